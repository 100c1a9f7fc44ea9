/*
 * Stand-in for the PayPal Android SDK's PaymentActivity (not served on Maven Central). No
 * payment is ever made: the screen closes at once with RESULT_CANCELED, unless a test has called
 * setPaidForTest(paymentId), in which case it closes with RESULT_OK and a PaymentConfirmation
 * holding that payment id.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payments.PaymentActivity.EXTRA_PAYMENT";
    public static final String EXTRA_RESULT_CONFIRMATION = "com.paypal.android.sdk.paymentConfirmation";

    private static volatile String paidPaymentIdForTest;

    /**
     * For tests only: a payment id makes every later payment approved with that id; null makes
     * them cancelled again.
     */
    public static void setPaidForTest(String paymentId) {
        paidPaymentIdForTest = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String paymentId = paidPaymentIdForTest;
        if (paymentId == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_CONFIRMATION, new PaymentConfirmation(new ProofOfPayment(paymentId)));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
