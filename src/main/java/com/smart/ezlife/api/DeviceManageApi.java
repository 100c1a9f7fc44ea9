/*
 * Groups the per-device management calls: user info, unbinding, renaming, firmware checks and
 * upgrades, restore, config and data clearing. Each method posts the device ID under the deviceID
 * key, plus at most one extra value, to its own endpoint. All of them use the overload that shows
 * the loading dialog.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.DeviceConfig;
import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class DeviceManageApi extends BaseApi {
    public DeviceManageApi(Context context) {
        super(context);
    }

    /**
     * Uses the same userManage/getUserInfo path as UserApi.getUserInfo, but adds the device ID and
     * shows the dialog, where that call stays silent.
     */
    public void getDeviceUserInfo(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("userManage/getUserInfo", params, null, callback);
    }

    public void unbindDevice(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/unBindDevice", params, null, callback);
    }

    public void updateAlias(String deviceId, String alias, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("alias", alias);
        request("device/updateAlias", params, null, callback);
    }

    /**
     * This call and userCheckFirmwareUpgrade differ only in endpoint path, and both send just the
     * device ID.
     */
    public void checkFirmwareUpgrade(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/checkFirmwareUpgrade", params, null, callback);
    }

    public void restoreDevice(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/restore", params, null, callback);
    }

    public void setDeviceConfig(String deviceId, DeviceConfig config, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        // The DeviceConfig object is handed to RequestParams as is; how it is encoded is up to
        // that class.
        params.addParam("deviceConfig", config);
        request("device/setDeviceConfig", params, null, callback);
    }

    public void userCheckFirmwareUpgrade(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/userCheckFirmwareUpgrade", params, null, callback);
    }

    public void upgradeFirmware(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/upgradeFirmware", params, null, callback);
    }

    /**
     * Posts to device/clearData, a different path from restoreDevice's device/restore, though both
     * take only the device ID.
     */
    public void clearDeviceData(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/clearData", params, null, callback);
    }
}
