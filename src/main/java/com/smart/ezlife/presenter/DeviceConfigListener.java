package com.smart.ezlife.presenter;

public interface DeviceConfigListener {
    void configure(String name, String numberId, String version, int menuId, int[] devModeArray, int historyMin, int historyMax, String month);
}
