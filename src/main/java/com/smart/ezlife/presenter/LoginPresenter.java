/*
 * Contract for the login screen: classify an account, then log in with credentials plus the
 * device's id and info.
 */
package com.smart.ezlife.presenter;

public interface LoginPresenter {

    public abstract void initialize();

    public abstract void checkLoginType(String account);

    public abstract void login(int accountType, String account, String password, String deviceId, String deviceInfo);

    public abstract void release();

}
