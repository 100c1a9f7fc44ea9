/*
 * Declares query, add and delete operations for a device's countdown task.
 */
package com.smart.ezlife.presenter;

public interface DeviceBindController {
    void queryCountDownTask(String deviceId);
    void addCountDownTask(String deviceId, int countdown, int state, String topic, String command);
    void deleteCountDownTask(String deviceId);
}
