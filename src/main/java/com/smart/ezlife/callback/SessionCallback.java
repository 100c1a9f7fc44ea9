/*
 * Listener methods for a login and code flow: input errors, request failures, code results,
 * password set, and login outcome.
 */
package com.smart.ezlife.callback;

public interface SessionCallback {
    void onInputError(String message);
    void onRequestFailed(String error);
    void onLoginSucceeded(String message);
    void onCodeSent();
    void onPasswordSet();
    void onCodeFailed();
    void onLoginFailed();
}
