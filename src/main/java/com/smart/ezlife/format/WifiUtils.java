package com.smart.ezlife.format;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * The SSID of the connected Wi-Fi as the platform reports it, in quotes (for example "Home"
     * with the quotes), or "&lt;unknown ssid&gt;" when it cannot be read. Null when there is no
     * Wi-Fi service or connection info.
     */
    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null ? info.getSSID() : null;
    }
}
