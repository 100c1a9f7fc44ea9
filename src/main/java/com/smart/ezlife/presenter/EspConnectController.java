/*
 * Declares scanning, socket connection, messaging, stopping and a network-error dialog for device
 * provisioning.
 */
package com.smart.ezlife.presenter;

public interface EspConnectController {
    void startScan(String ssid, String password, String deviceCount);
    void connectDevice(String ip,int port);
    void sendMessage(String message);
    void stop();
    void showNetworkAbnormalDialog();
}
