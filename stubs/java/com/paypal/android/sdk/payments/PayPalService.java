/*
 * Stand-in for the PayPal Android SDK's PayPalService (not served on Maven Central). The real
 * service keeps the PayPal session for PaymentActivity; the stand-in talks to no one, so it
 * holds nothing.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {
    public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
