/*
 * Stand-in for the PayPal Android SDK (not served on Maven Central): the payment that
 * PaymentActivity is asked to make (extra PaymentActivity.EXTRA_PAYMENT).
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * Carries one payment's amount, currency code, short description, payment intent and optional
 * invoice number, and sends them through a Parcel as five strings in that order, with the amount
 * in plain decimal form.
 */
public class PayPalPayment implements Parcelable {
    public static final String PAYMENT_INTENT_SALE = "sale";

    private BigDecimal amount;
    private String currencyCode;
    private String shortDescription;
    private String paymentIntent;
    private String invoiceNumber;

    public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.shortDescription = shortDescription;
        this.paymentIntent = paymentIntent;
    }

    public PayPalPayment invoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount.toPlainString());
        dest.writeString(currencyCode);
        dest.writeString(shortDescription);
        dest.writeString(paymentIntent);
        dest.writeString(invoiceNumber);
    }

    public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
        @Override
        public PayPalPayment createFromParcel(Parcel source) {
            PayPalPayment payment = new PayPalPayment(new BigDecimal(source.readString()),
                    source.readString(), source.readString(), source.readString());
            return payment.invoiceNumber(source.readString());
        }

        @Override
        public PayPalPayment[] newArray(int size) {
            return new PayPalPayment[size];
        }
    };
}
