package com.smart.ezlife.presenter;

public interface DeviceOperations {
    void addDevice(String name, String numberId, String version, int menuId, int[] devModeArray, int historyMin, int historyMax, String month);
    void loadDeviceList(String orgId);
    void renameDevice(String UserId, String Name);
}
