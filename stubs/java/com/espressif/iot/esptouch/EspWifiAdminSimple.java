/*
 * Stand-in for ESPTouch's EspWifiAdminSimple (not served on Maven Central): reads the Wi-Fi the
 * phone is connected to.
 */
package com.espressif.iot.esptouch;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {
    private final Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    /**
     * The SSID to send for the network the user named. The stand-in sends the name as it is.
     */
    public String getWifiConnectedSsidAscii(String ssid) {
        return ssid;
    }

    /**
     * The BSSID of the access point the phone is connected to, null when it is on no Wi-Fi.
     */
    public String getWifiConnectedBssid() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return wifiInfo == null ? null : wifiInfo.getBSSID();
    }
}
