/*
 * Listener methods for errors and their detail text, a checked login type, and login success.
 */
package com.smart.ezlife.callback;

public interface ErrorCallback {
    void onErrorOccurred(String errorMessage);
    void onLoginTypeChecked(int loginType);
    void onLoginSucceeded(String message);
    void onErrorDetail(String detailMessage);
}
