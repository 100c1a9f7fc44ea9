package com.smart.ezlife.callback;

public interface ConnectionCallback {
    void onConnecting(String data);
    void onCodeReceived(int authCode);
    void onConnectFailed(String data);
    void onConnected();
    void onDisconnected(String data);
    void onStateChanged(int state);
    void onReconnect();
    void onClose();
    void onFinish();
}
