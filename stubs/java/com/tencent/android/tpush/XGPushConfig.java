/*
 * Stand-in for Tencent XG push (not served on Maven Central): there is no push service, so no
 * device token is ever issued.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /**
     * The token the push service issued to this device; empty, as no registration ever succeeds.
     */
    public static String getToken(Context context) {
        return "";
    }
}
