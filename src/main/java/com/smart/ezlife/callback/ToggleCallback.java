package com.smart.ezlife.callback;

public interface ToggleCallback {
    void onToggleChanged(boolean isOn);
    void onToggleName(String message);
    void onToggleDone();
}
