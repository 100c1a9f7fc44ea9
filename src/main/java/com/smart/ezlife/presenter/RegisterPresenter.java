package com.smart.ezlife.presenter;

/**
 * Contract for registration, verification codes, login and password reset.
 */
public interface RegisterPresenter {

    public abstract void initialize();

    /**
     * ver is passed on unchanged with the register request.
     */
    public abstract void register(int accountType, String account, String password, String ver, String deviceInfo);

    public abstract void sendCode(String account, int accountType);

    public abstract void login(int loginType, String account, String password, String deviceId, String deviceInfo);

    public abstract void resetPassword(int accountType, String account, String password, String ver, String deviceInfo);

}
