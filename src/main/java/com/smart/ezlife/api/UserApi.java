package com.smart.ezlife.api;

import android.content.Context;

import com.smart.ezlife.data.model.BaseData;
import com.smart.framework.network.RequestParams;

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
     * field becomes the parameter key, so each call changes exactly one user field.
     */
    public void modifyUserInfo(boolean phoneBusiness, String field, String value, ResultCallback<? extends BaseData> callback) {
        RequestParams params = new RequestParams();
        // The key is not checked against any list of allowed fields.
        params.addParam(field, value);
        request(phoneBusiness, "userManage/modifyUserInfo", params, null, callback);
    }

    public void loginOut(ResultCallback<? extends BaseData> callback) {
        // Logging out shows the loading dialog; the two queries above run without it.
        request("userManage/loginOut", new RequestParams(), null, callback);
    }
}
