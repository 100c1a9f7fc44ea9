/*
 * Stand-in for com.log.core.util.LogUtil (a logging library that is not served on Maven Central):
 * hands each message on to android.util.Log.
 */
package com.log.core.util;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "LogUtil";

    /**
     * Writes the message at debug level.
     */
    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
