/*
 * Loads, saves and deletes a device's delay tasks through DelayTaskApi, and also acts as the row
 * listener for the TimerListAdapter it builds. A successful load replaces the task list, wraps it
 * in a new adapter and hands that adapter to the DataCallback. Row clicks, switches and delete
 * taps then look up the task by position in that same list and forward it. Successful saves and
 * deletes only signal onTasksChanged, and any reload is left to the callback's owner.
 */
package com.smart.ezlife.presenter;

import android.content.Context;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.adapter.TimerListAdapter;
import com.smart.ezlife.api.DelayTaskApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.DataCallback;
import com.smart.ezlife.data.model.DelayTaskData;
import com.smart.ezlife.data.model.DelayTaskData.DelayTaskBean;
import com.smart.ezlife.data.model.StringData;
import com.smart.framework.component.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceListPresenter implements TimerListAdapter.TimerActionListener, DeviceOperations {
    private Context context;
    private DelayTaskApi api;
    private DataCallback callback;
    /**
     * Null until the first successful load builds it; onListChanged depends on it.
     */
    private TimerListAdapter adapter;
    /**
     * The same list object is given to the adapter, so a row position also indexes this list.
     */
    private List<DelayTaskBean> tasks = new ArrayList<>();

    public DeviceListPresenter(Context appContext, DataCallback callback) {
        this.context = appContext;
        this.api = new DelayTaskApi(appContext);
        this.callback = callback;
    }

    @Override
    public void saveDelayTask(String deviceId, String taskId, String topic, int delayTime, int[] weeks, int enable, int state, String command) {
        api.addDelayTask(deviceId, taskId, topic, delayTime, weeks, enable, state, command, new ResultCallback<DelayTaskData>() {
            @Override
            public void onSuccess(DelayTaskData result) {
                if (result != null && result.isSuccess()) {
                    // Nothing is refreshed here; the callback is only told that the tasks changed.
                    callback.onTasksChanged();
                } else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onSaveFailed(message);
            }
        });
    }


    @Override
    public void loadDelayTasks(String deviceId) {
        api.queryDelayTask(deviceId, new ResultCallback<DelayTaskData>() {
            @Override
            public void onSuccess(DelayTaskData result) {
                if (result != null && result.isSuccess()) {
                    showTasks(result.getData());
                } else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onLoadFailed(message);
            }
        });
    }

    @Override
    public void onItemClick(View view, int pos) {
        // pos comes from the adapter, which shows this same list, so the index matches as long as
        // no later load has replaced the list.
        callback.onTaskClicked(tasks.get(pos));
    }

    @Override
    public void onItemLongClick(View view, int pos) {

    }

    @Override
    public void onSwitchChanged(View view, int pos, int enabled) {
        // enabled is passed on unchanged, together with the task at that row.
        callback.onTaskSwitched(tasks.get(pos), enabled);
    }

    @Override
    public void onDeleteClick(View view, int pos) {
        // Only the task id is forwarded; the callback decides whether to call deleteDelayTask.
        callback.onDeleteClicked(tasks.get(pos).getTaskId());
    }

    /**
     * A null list from the server leaves the current list and adapter as they are.
     */
    private void showTasks(List<DelayTaskBean> taskList) {
        if (taskList != null) {
            // Empties the list the previous adapter was built on, before the field switches to the
            // new one.
            tasks.clear();
            this.tasks = taskList;
            // A single null entry stops the display with a data-error toast and builds no adapter,
            // although the field already holds the new list.
            for (DelayTaskBean bean : tasks) {
                if (bean == null) {
                    ToastUtils.show(R.string.data_exception_hint, context);
                    return;
                }
            }
            this.adapter = new TimerListAdapter(context, this.tasks, this);
            callback.onDataLoaded(this.adapter);
        }
    }

    @Override
    public void deleteDelayTask(String deviceId, String taskId) {
        api.delDelayTask(deviceId, taskId, new ResultCallback<StringData>() {
            @Override
            public void onSuccess(StringData result) {
                if (result != null && result.isSuccess()) {
                    // Success reports a message first and then onTasksChanged, so the callback
                    // receives both in that order.
                    callback.onDeleted(context.getString(R.string.success));
                    callback.onTasksChanged();
                } else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onDeleteFailed(message);
            }
        });
    }

    @Override
    public void onListChanged() {
        // Valid only after a load has built the adapter; before that, the field is null.
        adapter.notifyDataSetChanged();
    }
}
