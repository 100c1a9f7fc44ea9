package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;
import com.smart.framework.network.crypto.HashUtil;

public class UserApi2 extends BaseApi {

    public UserApi2(Context appContext) {
        super(appContext);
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
        params.addParam("type", String.valueOf(type));
        params.addParam("account", account);
        params.addParam("pwd", HashUtil.encode(password));
        params.addParam("deviceID", deviceName);
        params.addParam("DeviceInfo", deviceInfo);
        request("userManage/login", params, null, callback);
    }

    public void register(int type, String verificationCode, String phoneNum, String password, String areaCode, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        params.addParam("type", type);
        params.addParam("code", verificationCode);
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
        params.addParam("newPwd", HashUtil.encode(newPassword));
        params.addParam("pwd", HashUtil.encode(oldPassword));
        request("userManage/changePwd", params, null, callback);
    }
}
