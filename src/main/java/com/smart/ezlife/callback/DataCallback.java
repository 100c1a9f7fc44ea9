package com.smart.ezlife.callback;

import com.smart.ezlife.adapter.TimerListAdapter;
import com.smart.ezlife.data.model.DelayTaskData;

public interface DataCallback {
    void onDataUpdated(String key);
    void onDataWarning(String updateType);
    void onSubscribeResult(DelayTaskData.DelayTaskBean bean);
    void onDataKey(String type);
    void onRecordAddedAt(DelayTaskData.DelayTaskBean bean, int position);
    void onDataRemoved(String updateType);
    void onDataError(String message);
    void onDataCleared();
    void onDataLoaded(TimerListAdapter adapter);
}
