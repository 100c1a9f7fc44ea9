package com.smart.ezlife.format;

import android.os.SystemClock;

/**
 * Guards against a double tap opening a screen twice.
 */
public class ClickThrottle {
    private static final long MIN_CLICK_INTERVAL_MS = 500;
    private static long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    /**
     * True when this call comes less than 500 ms after the last accepted one; such a call does not
     * move the reference time.
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
