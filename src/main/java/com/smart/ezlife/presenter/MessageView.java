/*
 * Declares device actions for renaming, unbinding, alias updates, firmware checks, user info and
 * restoring a device.
 */
package com.smart.ezlife.presenter;

public interface MessageView {
    void showRenameDialog(String hint, String name);
    void unbindDevice(String deviceId);
    void updateAlias(String deviceId, String alias);
    void checkFirmwareUpgrade(String deviceId);
    void loadDeviceUserInfo(String deviceId);
    void restoreDevice(String deviceId);
}
