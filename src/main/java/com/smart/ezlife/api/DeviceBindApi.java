/*
 * Sends a device type and a config token to device/bindDevice in silent mode, so no loading dialog
 * appears while the bind request is running.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class DeviceBindApi extends BaseApi {
    public DeviceBindApi(Context context) {
        super(context);
    }

    public void bindDevice(String deviceType, String configToken, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceType", deviceType);
        params.addParam("configToken", configToken);
        request(true, "device/bindDevice", params, null, callback);
    }
}
