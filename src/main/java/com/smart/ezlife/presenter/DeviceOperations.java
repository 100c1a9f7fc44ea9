/*
 * Declares saving, loading and deleting a device's delay tasks, keyed by device and task id.
 */
package com.smart.ezlife.presenter;

public interface DeviceOperations {
    void saveDelayTask(String deviceId, String taskId, String topic, int delayTime, int[] weeks, int enable, int state, String command);
    void loadDelayTasks(String deviceId);
    void deleteDelayTask(String deviceId, String taskId);
}
