/*
 * Sends the same request as ElectricStatApi.getElectricStat: the same stat/getElectricStat path,
 * the same four parameters and the loading dialog shown, so a caller gets an identical call
 * through either class.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class PowerStatApi extends BaseApi {
    public PowerStatApi(Context context) {
        super(context);
    }

    public void getElectricStat(String deviceId, long start, long end, String unit, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("start", start);
        params.addParam("end", end);
        params.addParam("unit", unit);
        request("stat/getElectricStat", params, null, callback);
    }
}
