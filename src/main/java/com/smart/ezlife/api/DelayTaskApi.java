/*
 * Adds, lists and deletes a device's scheduled delay tasks. Unlike countdowns, these carry a task
 * ID, a set of weekdays, an enable flag and the phone's GMT offset. Every call shows the loading
 * dialog.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;
import com.smart.framework.util.DateUtils;

public class DelayTaskApi extends BaseApi {
    public DelayTaskApi(Context context) {
        super(context);
    }

    public void addDelayTask(String deviceId, String taskId, String topic, int delayTime, int[] weeks, int enable, int state, String command, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        // Integer division by 1000 truncates, so 45999 is sent as 45.
        params.addParam("time", delayTime / 1000);
        params.addParam("week", weeks);
        params.addParam("switchFlag", enable);
        params.addParam("powerState", state);
        params.addParam("topic", topic);
        params.addParam("command", command);
        params.addParam("taskId", taskId);
        // The offset is computed at call time, so the server receives the zone the phone is in
        // when the task is saved.
        params.addParam("timeZone", DateUtils.gmtOffsetString());
        request("delay/addDelayTask", params, null, callback);
    }

    public void queryDelayTask(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("delay/queryDelayTask", params, null, callback);
    }

    /**
     * The device ID and the task ID together select the entry to delete.
     */
    public void delDelayTask(String deviceId, String taskId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("taskId", taskId);
        request("delay/delDelayTask", params, null, callback);
    }
}
