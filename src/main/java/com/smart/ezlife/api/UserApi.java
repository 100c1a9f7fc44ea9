/*
 * Handles account calls: login, logout, registration, password reset and change, verification
 * codes, profile reads and edits, SMS balance and the device type list. Every password in this
 * class is hashed with HashUtil.encode before it is added to a request. Reads of user info, SMS
 * balance and device types run silently, while login, registration and the password calls show the
 * loading dialog.
 */
package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;
import com.smart.framework.network.crypto.HashUtil;

public class UserApi extends BaseApi {
    public UserApi(Context context) {
        super(context);
    }

    public void getUserInfo(ResultCallback<? extends BaseData> callback) {
        request(true, "userManage/getUserInfo", new RequestParams(), null, callback);
    }

    public void getRemainderSmsCount(ResultCallback<? extends BaseData> callback){
        request(true, "userManage/getRemainderSmsCount", new RequestParams(), null, callback);
    }

    /**
     * field is used as the parameter key itself, so the call changes exactly the property the
     * caller names; for example, field "f" with value "v" sends f=v.
     */
    public void modifyUserInfo(boolean silent, String field, String value, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam(field, value);
        request(silent, "userManage/modifyUserInfo", params, null, callback);
    }

    public void loginOut(ResultCallback<? extends BaseData> callback) {
        request("userManage/loginOut", new RequestParams(), null, callback);
    }

    public void queryVerCode(String account, int codeType, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("account", account);
        params.addParam("type", codeType);
        request("userManage/queryVerCode", params, null, callback);
    }

    public void loadDeviceTypes(double version, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("version", version);
        request(true, "device/typeList", params, null, callback);
    }

    public void login(int type, String account, String password, String deviceName, String deviceInfo, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // type is sent as a string here, while register and resetPassword send it as an int.
        params.addParam("type", String.valueOf(type));
        params.addParam("account", account);
        params.addParam("pwd", HashUtil.encode(password));
        // deviceName is sent under the deviceID key, and deviceInfo goes under DeviceInfo with a
        // capital D.
        params.addParam("deviceID", deviceName);
        params.addParam("DeviceInfo", deviceInfo);
        request("userManage/login", params, null, callback);
    }

    public void register(int type, String verificationCode, String phoneNum, String password, String areaCode, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("type", type);
        params.addParam("code", verificationCode);
        // Type 1 sends the phone number as the account on its own. Any other type puts the area
        // code in front, so areaCode "44" and phoneNum "700" give the account "44700".
        if(type == 1){
            params.addParam("account", phoneNum);
        }else {
            params.addParam("account", areaCode + phoneNum);
        }
        params.addParam("pwd", HashUtil.encode(password));
        request("userManage/register", params, null, callback);
    }

    public void resetPassword(int type, String verificationCode, String phoneNum, String newPassword, String areaCode, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("type", type);
        params.addParam("code", verificationCode);
        // Uses the same account rule as register: type 1 uses phoneNum alone, and other types put
        // areaCode in front.
        if(type == 1){
            params.addParam("account", phoneNum);
        }else {
            params.addParam("account", areaCode + phoneNum);
        }
        params.addParam("pwd", HashUtil.encode(newPassword));
        request("userManage/resetPwd", params, null, callback);
    }

    public void changePassword(String oldPassword, String newPassword, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // Both passwords are hashed, with the new one under newPwd and the current one under pwd.
        params.addParam("newPwd", HashUtil.encode(newPassword));
        params.addParam("pwd", HashUtil.encode(oldPassword));
        request("userManage/changePwd", params, null, callback);
    }
}
