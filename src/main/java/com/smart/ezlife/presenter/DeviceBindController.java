package com.smart.ezlife.presenter;

public interface DeviceBindController {
    void loadDeviceInfo(String ctID);
    void bindDevice(String ctID, int loop, int period, String companyId, String bindTime);
    void unbindDevice(String ctID);
}
