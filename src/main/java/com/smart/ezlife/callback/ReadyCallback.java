package com.smart.ezlife.callback;

public interface ReadyCallback {
    void onReady(String deviceId);
}
