/*
 * Listener methods for a checked network band, a name message, and choosing Wi-Fi settings.
 */
package com.smart.ezlife.callback;

public interface ToggleCallback {
    void onNetworkChecked(boolean is5GHz);
    void onToggleName(String message);
    void onWifiSettingsChosen();
}
