/*
 * Classifies account text for the login screen and performs the login request through UserApi,
 * reporting to an ErrorCallback. login checks its inputs locally first and sends a request only
 * when they are all present. A successful reply stores the session in PreferenceHelper before
 * telling the view, and a transport failure is reported as detail text.
 */
package com.smart.ezlife.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smart.ezlife.R;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.UserApi;
import com.smart.ezlife.callback.ErrorCallback;
import com.smart.ezlife.data.model.LoginData;
import com.smart.ezlife.format.LoginTypeUtil;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

public class LoginPresenterImpl implements LoginPresenter {

    private Context context;
    private UserApi repository;
    private ErrorCallback callback;

    public LoginPresenterImpl(Context context, ErrorCallback callback) {
        this.context = context;
        this.repository = new UserApi(context);
        this.callback = callback;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void checkLoginType(String account) {
        // The view only ever receives 1 or 2; any other result from LoginTypeUtil is reported as
        // 1.
        int accountType = LoginTypeUtil.getLoginType(account);
        if (accountType == 1) {
            callback.onLoginTypeChecked(accountType);
        } else if (accountType == 2) {
            callback.onLoginTypeChecked(accountType);
        } else {
            callback.onLoginTypeChecked(1);
        }
    }

    @Override
    public void login(int accountType, String account, String password, String deviceId, String deviceInfo) {
        // Checks run in this order: password, device id, device info. The first empty one reports
        // its message and stops. The account itself is not checked here.
        if (TextUtils.isEmpty(password)) {
            callback.onErrorOccurred(context.getResources().getString(R.string.user_login_pwd_null_hint));
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            callback.onErrorOccurred(context.getResources().getString(R.string.user_login_device_id_null_hint));
            return;
        }
        if (TextUtils.isEmpty(deviceInfo)) {
            callback.onErrorOccurred(context.getResources().getString(R.string.user_login_device_info_null_hint));
            return;
        }
        repository.login(accountType, account, password, deviceId, deviceInfo, new ResultCallback<LoginData>() {

            @Override
            public void onSuccess(LoginData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    // Token, user id and account are stored before onLoginSucceeded runs.
                    PreferenceHelper.putToken(baseData.getData().getAppToken());
                    PreferenceHelper.putString("user_id", baseData.getData().getUserId());
                    PreferenceHelper.putString("user_account", baseData.getData().getAccount());
                    callback.onLoginSucceeded(baseData.getMsg());
                } else if (baseData != null && !TextUtils.isEmpty(baseData.getMsg())) {
                    ToastUtils.show(baseData.getMsg(), context);
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                // Transport failures use onErrorDetail, which keeps them apart from the input
                // errors sent to onErrorOccurred.
                callback.onErrorDetail(error);
            }
        });
    }

    @Override
    public void release() {

    }

}
