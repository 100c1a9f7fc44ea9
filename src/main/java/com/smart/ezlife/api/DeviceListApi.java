/*
 * Loads the device list and the MQTT server details without a loading dialog, and sends a
 * reordered device list with the dialog shown.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

import java.util.List;

public class DeviceListApi extends BaseApi {
    public DeviceListApi(Context context) {
        super(context);
    }

    public void queryDevice(ResultCallback<? extends BaseData> callback) {
        request(true, "device/queryDevice", new RequestParams(), null, callback);
    }

    public void getMqttServer(ResultCallback<? extends BaseData> callback) {
        request(true, "mqtt/getServer", new RequestParams(), null, callback);
    }

    public void sortDevice(List<String> list, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // The whole list goes under one key, and the IDs are sent in the list's order.
        params.addParam("deviceIdList", list);
        request("device/sortDevice", params, null, callback);
    }
}
