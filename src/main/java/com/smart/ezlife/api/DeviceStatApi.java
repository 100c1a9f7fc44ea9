/*
 * Fetches sensor statistics and the message list for one device. The temperature, humidity and
 * battery calls let the caller choose silent mode, so a caller can refresh without the loading
 * dialog. The message and email calls always run silently. Range-based calls pass the range string
 * through unchanged.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class DeviceStatApi extends BaseApi {
    public DeviceStatApi(Context context) {
        super(context);
    }

    /**
     * Unlike the stat calls below, it sends no range.
     */
    public void getNewestTemperatureHumidity(boolean silent, String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request(silent, "stat/getNewestTemperatureHumidity", params, null, callback);
    }

    /**
     * The range is sent as a string under the range key. The humidity, combined and battery calls
     * use the same pair of deviceID and range.
     */
    public void getTemperatureStat(boolean silent, String deviceId, String range, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("range", range);
        request(silent, "stat/getTemperatureStat", params, null, callback);
    }

    public void getHumidityStat(boolean silent, String deviceId, String range, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("range", range);
        request(silent, "stat/getHumidityStat", params, null, callback);
    }

    public void getTemperatureHumidityStat(boolean silent, String deviceId, String range, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("range", range);
        request(silent, "stat/getTemperatureHumidityStat", params, null, callback);
    }

    public void getBatteryStat(boolean silent, String deviceId, String range, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("range", range);
        request(silent, "stat/getBatteryStat", params, null, callback);
    }

    /**
     * olderThan is optional. Null omits the time key entirely, while a value such as 12345 is sent
     * as time=12345.
     */
    public void getMsgList(String deviceId, Integer olderThan, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        // The value is checked against null rather than unboxed, so a missing value never becomes
        // a zero in the request.
        if (olderThan != null)
            params.addParam("time", olderThan);
        request(true, "device/getMsgList", params, null, callback);
    }

    public void getUnreadMsgCount(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request(true, "device/getUnreadMsgCount", params, null, callback);
    }

    /**
     * The message housekeeping calls, this one and clearMsg, take only the device ID and run
     * silently.
     */
    public void markMsgRead(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request(true, "device/markMsgRead", params, null, callback);
    }

    public void clearMsg(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request(true, "device/clearMsg", params, null, callback);
    }

    /**
     * Sends start and end as ints, unlike ElectricStatApi, which takes long bounds, so values past
     * Integer.MAX_VALUE cannot be passed here.
     */
    public void sendStatRecordToEmail(String deviceId, String email, int start, int end, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("email", email);
        params.addParam("start", start);
        params.addParam("end", end);
        request(true, "stat/sendStatRecordToEmail", params, null, callback);

    }

}
