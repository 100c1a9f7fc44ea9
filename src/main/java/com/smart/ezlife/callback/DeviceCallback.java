/*
 * Listener methods for a found device name, a chart load error, and a device reset.
 */
package com.smart.ezlife.callback;

public interface DeviceCallback {
    void onDeviceFound(String deviceName);
    void onChartLoadFailed(String error);
    void onDeviceReset();
}
