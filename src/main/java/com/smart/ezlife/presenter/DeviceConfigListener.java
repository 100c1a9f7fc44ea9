/*
 * Declares saving a device's delay task with schedule, topic and command.
 */
package com.smart.ezlife.presenter;

public interface DeviceConfigListener {
    void saveDelayTask(String deviceId, String taskId, String topic, int delayTime, int[] weeks, int enable, int state, String command);
}
