package com.smart.ezlife.callback;

public interface DeviceCallback {
    void onDeviceFound(String deviceName);
    void onDeviceLost(String deviceName);
    void onDeviceReset();
}
