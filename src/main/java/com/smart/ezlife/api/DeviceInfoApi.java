/*
 * Fetches details for one device by posting its ID under the deviceID key to
 * device/findDeviceInfo, with the loading dialog shown while the request runs.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class DeviceInfoApi extends BaseApi {
    public DeviceInfoApi(Context context) {
        super(context);
    }

    public void findDeviceInfo(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/findDeviceInfo", params, null, callback);
    }
}
