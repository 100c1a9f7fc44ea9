/*
 * Creates, queries and deletes a device's countdown task on the server. Each call shows the
 * loading dialog and identifies the task by device ID alone.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class CountDownApi extends BaseApi {
    public CountDownApi(Context context) {
        super(context);
    }

    public void addCountDownTask(String deviceId, int countdown, int state, String topic, String command, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        // Integer division by 1000 drops the remainder before sending, so 90500 becomes 90 and
        // anything under 1000 becomes 0.
        params.addParam("time", countdown / 1000);
        params.addParam("topic", topic);
        params.addParam("command", command);
        params.addParam("powerState", state);
        request("delay/addCountDownTask", params, null, callback);
    }

    public void queryCountDownTask(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("delay/queryCountDownTask", params, null, callback);
    }

    /**
     * Takes no task ID, so the task to delete is identified by the device ID only.
     */
    public void delCountDownTask(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("delay/delCountDownTask", params, null, callback);
    }
}
