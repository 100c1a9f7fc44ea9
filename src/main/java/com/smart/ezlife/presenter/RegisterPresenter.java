package com.smart.ezlife.presenter;

/**
 * Contract for registration, verification codes, login and password reset.
 */
public interface RegisterPresenter {

    public abstract void initialize();

    /**
     * A mobile account is sent as areaCode + account; an e-mail account (type 1) is sent alone.
     */
    public abstract void register(int accountType, String verificationCode, String account, String password, String areaCode);

    public abstract void sendCode(String account, int accountType);

    public abstract void login(int loginType, String account, String password, String deviceId, String deviceInfo);

    public abstract void resetPassword(int accountType, String verificationCode, String account, String password, String areaCode);

}
