/*
 * Stand-in for Tencent XG push (not served on Maven Central). It answers as a device without a
 * push service does: every registration fails with ERROR_NO_PUSH_SERVICE (and is logged), no
 * notification is ever shown, so there is none to cancel and the notification styles given go unused.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class XGPushManager {
    public static final int ERROR_NO_PUSH_SERVICE = -1;

    public static void registerPush(Context context, String account) {
        registerPush(context, account, null);
    }

    /**
     * Binds the account to this device's push token. With no push service the callback is told
     * at once that it failed.
     */
    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        Log.i("XGPushManager", "registerPush " + account);
        if (callback != null) {
            callback.onFail(account, ERROR_NO_PUSH_SERVICE, "no push service");
        }
    }

    public static void cancelNotifaction(Context context, int id) {
    }

    public static void cancelAllNotifaction(Context context) {
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }

    public static void setPushNotificationBuilder(Context context, int notificationBuilderId,
                                                  XGCustomPushNotificationBuilder builder) {
    }

    public static void setDefaultNotificationBuilder(Context context,
                                                     XGCustomPushNotificationBuilder builder) {
    }
}
