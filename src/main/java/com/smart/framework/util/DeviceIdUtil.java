package com.smart.framework.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.smart.ezlife.MyApp;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceIdUtil {
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * The phone's ANDROID_ID. Where the system gives none, a random id is made once and kept in
     * the preference "device_id".
     */
    public static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PreferenceHelper.getString("device_id");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = randomUuid().replace("-", "");
                PreferenceHelper.putString("device_id", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * Maker, model and Android version, e.g. "Google Pixel 7 Android 14".
     */
    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    public static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Message id of a request sent from this phone: "AND-", the phone id, the time in
     * milliseconds and a sequence number, e.g. "AND-1a2b3c-1700000000000-7".
     */
    public static String newId() {
        return "AND-" + getDeviceId(MyApp.getInstance()) + "-" + System.currentTimeMillis() + "-"
                + sequence.incrementAndGet();
    }

    /**
     * Message id of a command stored as a task and sent later, so it carries no phone id.
     */
    public static String newTaskId() {
        return "TASK-" + randomUuid().replace("-", "");
    }
}
