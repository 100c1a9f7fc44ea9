/*
 * Stand-in for the PayPal Android SDK (not served on Maven Central): what PaymentActivity hands
 * back (extra EXTRA_RESULT_CONFIRMATION) when a payment is approved.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentConfirmation implements Parcelable {
    private ProofOfPayment proofOfPayment;

    PaymentConfirmation(ProofOfPayment proofOfPayment) {
        this.proofOfPayment = proofOfPayment;
    }

    public ProofOfPayment getProofOfPayment() {
        return proofOfPayment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(proofOfPayment.getPaymentId());
    }

    public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
        @Override
        public PaymentConfirmation createFromParcel(Parcel source) {
            return new PaymentConfirmation(new ProofOfPayment(source.readString()));
        }

        @Override
        public PaymentConfirmation[] newArray(int size) {
            return new PaymentConfirmation[size];
        }
    };
}
