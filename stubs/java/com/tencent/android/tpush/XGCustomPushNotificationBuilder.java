/*
 * Stand-in for Tencent XG push (not served on Maven Central): the style of the notifications a
 * push shows. The stand-in shows none, so the settings change nothing.
 */
package com.tencent.android.tpush;

import android.net.Uri;
import android.widget.RemoteViews;

public class XGCustomPushNotificationBuilder {
    public XGCustomPushNotificationBuilder setSound(Uri sound) {
        return this;
    }

    public XGCustomPushNotificationBuilder setbigContentView(RemoteViews bigContentView) {
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTextId(int layoutTextId) {
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTitleId(int layoutTitleId) {
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutIconId(int layoutIconId) {
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutTimeId(int layoutTimeId) {
        return this;
    }

    public XGCustomPushNotificationBuilder setLayoutIconDrawableId(int layoutIconDrawableId) {
        return this;
    }

    public XGCustomPushNotificationBuilder setIcon(int icon) {
        return this;
    }

    public XGCustomPushNotificationBuilder setSmallIcon(int smallIcon) {
        return this;
    }

    public XGCustomPushNotificationBuilder setNotificationLargeIcon(int notificationLargeIcon) {
        return this;
    }
}
