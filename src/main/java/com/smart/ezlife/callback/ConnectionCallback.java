/*
 * Listener methods for a connect-and-bind sequence: progress, state changes, socket and bind
 * outcomes, stopping, and scan timeout.
 */
package com.smart.ezlife.callback;

public interface ConnectionCallback {
    void onConnecting(String data);
    void onProgress(int progress);
    void onBoundOverSocket(String data);
    void onSocketFailed();
    void onBindFailed(String message);
    void onStateChanged(int state);
    void onStopConnecting();
    void onBindSucceeded();
    void onScanTimedOut();
}
