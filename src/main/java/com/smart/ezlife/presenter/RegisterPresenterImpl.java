/*
 * Runs the account requests behind registration (register, verification code, login, password
 * reset) through UserApi and reports them to a SessionCallback. Register and reset notify the view
 * only on success or transport failure; a rejected or null reply gets just a toast. Code sending
 * and login always end in a callback, so a waiting view is told about every outcome. A successful
 * login stores the session in PreferenceHelper before the view hears of it.
 */
package com.smart.ezlife.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.smart.ezlife.R;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.UserApi;
import com.smart.ezlife.callback.SessionCallback;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.EmptyData;
import com.smart.ezlife.data.model.LoginData;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

/**
 * All results go to the SessionCallback; register and reset share onPasswordSet and
 * onRequestFailed, so the view cannot tell them apart by callback.
 */
public class RegisterPresenterImpl implements RegisterPresenter {

    private Context context;
    private UserApi repository;
    private SessionCallback view;

    public RegisterPresenterImpl(Context context, SessionCallback callback) {
        this.context = context;
        this.repository = new UserApi(context);
        this.view = callback;
    }

    @Override
    public void initialize() {

    }

    @Override
    public void register(int accountType, String verificationCode, String account, String password, String areaCode) {
        // A rejected or null registration reply only shows a toast; the view gets no callback.
        repository.register(accountType, verificationCode, account, password, areaCode, new ResultCallback<EmptyData>() {

            @Override
            public void onSuccess(EmptyData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    view.onPasswordSet();
                } else if (baseData != null) {
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                view.onRequestFailed(error);
            }
        });
    }

    @Override
    public void sendCode(String account, int accountType) {
        // The verification code request takes the account before its type, which matches
        // sendCode's own argument order and differs from register.
        repository.queryVerCode(account, accountType, new ResultCallback<BaseData>() {

            @Override
            public void onSuccess(BaseData baseData) {
                // Every failure, server or transport, shows a toast and then calls
                // onCodeFailed.
                if (baseData != null && baseData.isSuccess()) {
                    view.onCodeSent();
                } else {
                    if (baseData != null) {
                        ToastUtils.show(context, baseData.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                    view.onCodeFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                // The transport error text itself is shown, through the overload that takes the
                // text first.
                ToastUtils.show(error, context);
                view.onCodeFailed();
            }
        });
    }

    @Override
    public void login(int loginType, String account, String password, String deviceId, String deviceInfo) {
        // Same checks and order as LoginPresenterImpl, but errors go to onInputError.
        if (TextUtils.isEmpty(password)) {
            view.onInputError(context.getResources().getString(R.string.user_login_pwd_null_hint));
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            view.onInputError(context.getResources().getString(R.string.user_login_device_id_null_hint));
            return;
        }
        if (TextUtils.isEmpty(deviceInfo)) {
            view.onInputError(context.getResources().getString(R.string.user_login_device_info_null_hint));
            return;
        }
        repository.login(loginType, account, password, deviceId, deviceInfo, new ResultCallback<LoginData>() {

            @Override
            public void onSuccess(LoginData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    // 登录成功后保存信息
                    PreferenceHelper.putToken(baseData.getData().getAppToken());
                    // Uses the same "user_id" and "user_account" keys as LoginPresenterImpl, so
                    // either login path leaves the same stored session.
                    PreferenceHelper.putString("user_id", baseData.getData().getUserId());
                    PreferenceHelper.putString("user_account", baseData.getData().getAccount());
                    view.onLoginSucceeded(baseData.getMsg());
                } else {
                    if (baseData != null) {
                        // Unlike LoginPresenterImpl, which toasts the server message, this toasts
                        // the server code.
                        ToastUtils.show(context, baseData.getCode());
                    } else {
                        ToastUtils.show(context, 0);
                    }
                    // Every failed login, server or transport, ends in onLoginFailed after a
                    // toast.
                    view.onLoginFailed();
                }
            }

            @Override
            public void onFailure(String error) {
                ToastUtils.show(error, context);
                view.onLoginFailed();
            }
        });
    }

    @Override
    public void resetPassword(int accountType, String verificationCode, String account, String password, String areaCode) {
        // Same handling as register: only success (onPasswordSet) and transport failure
        // (onRequestFailed) reach the view.
        repository.resetPassword(accountType, verificationCode, account, password, areaCode, new ResultCallback<EmptyData>() {

            @Override
            public void onSuccess(EmptyData baseData) {
                if (baseData != null && baseData.isSuccess()) {
                    view.onPasswordSet();
                } else if (baseData != null) {
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                view.onRequestFailed(error);
            }
        });
    }

}
