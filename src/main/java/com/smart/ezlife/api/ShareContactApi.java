/*
 * Manages who a device is shared with: it requests a verification code for a contact, adds a
 * contact with a code, and lists, updates or removes contacts. Every call shows the loading
 * dialog.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

public class ShareContactApi extends BaseApi {
    public ShareContactApi(Context context) {
        super(context);
    }

    public void getShareContactVerifyCode(String contact, String areaCode, int type, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // The contact goes under the account key here, while the other calls use the contact key
        // together with deviceID.
        params.addParam("account", contact);
        // Callers pass type as an int here but as a String in addShareContact.
        params.addParam("type", type);
        params.addParam("areaCode", areaCode);
        request("device/getShareDeviceContactVerifyCode", params, null, callback);
    }

    public void addShareContact(String deviceId, String type, String contact, String code, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("type", type);
        params.addParam("contact", contact);
        params.addParam("code", code);
        request("device/addShareDeviceContact", params, null, callback);
    }

    /**
     * A contact is identified by the device ID and the contact string together.
     */
    public void removeShareContact(String deviceId, String contact, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("contact", contact);
        request("device/removeShareDeviceContact", params, null, callback);
    }

    public void getShareContactList(String deviceId, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        request("device/getShareDeviceContactList", params, null, callback);
    }

    public void updateShareContact(String deviceId, String contact, int receiveAlarm, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("deviceID", deviceId);
        params.addParam("contact", contact);
        // receiveAlarm is the only setting this call changes, and it is sent as an int alongside
        // the contact it applies to.
        params.addParam("receiveAlarm", receiveAlarm);
        request("device/updateShareDeviceContact", params, null, callback);
    }
}
