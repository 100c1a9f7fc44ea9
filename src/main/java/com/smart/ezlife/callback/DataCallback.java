/*
 * Listener methods for a list of delay tasks: load, save and delete failures, a clicked task, a
 * switched task with its enable value, delete requests and results, list changes, and the loaded
 * adapter.
 */
package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.TimerListAdapter;
import com.smart.ezlife.data.model.DelayTaskData;

public interface DataCallback {
    void onLoadFailed(String message);
    void onDeleteFailed(String message);
    void onTaskClicked(DelayTaskData.DelayTaskBean bean);
    void onSaveFailed(String message);
    void onTaskSwitched(DelayTaskData.DelayTaskBean bean, int enable);
    void onDeleteClicked(String taskId);
    void onDeleted(String message);
    void onTasksChanged();
    void onDataLoaded(TimerListAdapter adapter);
}
