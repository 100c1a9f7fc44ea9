/*
 * Stand-in for the PayPal Android SDK (not served on Maven Central): the proof a completed
 * payment carries.
 */
package com.paypal.android.sdk.payments;

public class ProofOfPayment {
    private String paymentId;

    ProofOfPayment(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
