/*
 * Builds server addresses from a base format with one %s slot, filled with the current DOMAIN.
 * switchIp() moves DOMAIN between the primary and the backup host.
 */
package com.smart.ezlife.config;

import android.text.TextUtils;

public class ServerConfig {
    public static final boolean DEBUG = false;

    private static final String PRIMARY_IP = "203.0.113.10";
    private static final String BACKUP_IP = "server.example";
    private static String DOMAIN = PRIMARY_IP;
    private static int count = 0;

    // The system property ezlife.baseUrl (e.g. http://127.0.0.1:18080/ezlife/) points both at another server.
    public static String apiBaseUrl = System.getProperty("ezlife.baseUrl", "https://%s/ezlife/");
    public static String webBaseUrl = System.getProperty("ezlife.baseUrl", "https://%s/ezlife/");

    public static String buildApiUrl(String path) { return String.format(apiBaseUrl, DOMAIN) + path; }
    public static final int RESEND_INTERVAL_SECONDS = 60;

    /**
     * Alternates hosts on each call through count flipping between 0 and 1. The first call sets
     * the primary, the second the backup, the third the primary again.
     */
    public static void switchIp() {
        if (count == 0) {
            DOMAIN = PRIMARY_IP;
            count = 1;
        } else if (count == 1) {
            DOMAIN = BACKUP_IP;
            count = 0;
        }
    }

    public static String resolveUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = String.format(webBaseUrl, DOMAIN) + url;
        }
        return url;
    }

    public static String getBackupIp() {
        return BACKUP_IP;
    }
}
