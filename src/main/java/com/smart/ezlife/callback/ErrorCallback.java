package com.smart.ezlife.callback;

public interface ErrorCallback {
    void onErrorOccurred(String errorMessage);
    void onErrorCode(int errorCode);
    void onErrorMessage(String message);
    void onErrorDetail(String detailMessage);
}
