/*
 * Requests a device's electricity statistics: an overall sum, and a series between start and end
 * grouped by the caller's unit string.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class ElectricStatApi extends BaseApi {
    public ElectricStatApi(Context context) {
        super(context);
    }

    public void getElectricStatSum(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("stat/getElectricStatSum", params, null, callback);
    }

    /**
     * getElectricStat and getElectricStatOnline post identical parameters to the same
     * stat/getElectricStat path. The only difference is that this one shows the loading dialog and
     * the other runs silently.
     */
    public void getElectricStat(String deviceId, long start, long end, String unit, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        // The bounds are longs, so they are passed on without narrowing to int.
        params.addParam("start", start);
        params.addParam("end", end);
        params.addParam("unit", unit);
        request("stat/getElectricStat", params, null, callback);
    }

    public void getElectricStatOnline(String deviceId, long start, long end, String unit, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("start", start);
        params.addParam("end", end);
        params.addParam("unit", unit);
        request(true, "stat/getElectricStat", params, null, callback);
    }
}
