package com.smart.ezlife.callback;

public interface SessionCallback {
    void onSessionStart(String sessionId);
    void onSessionData(String data);
    void onSessionEnd(String reason);
    void onSessionPause();
    void onSessionResume();
    void onSessionTimeout();
    void onSessionClosed();
}
