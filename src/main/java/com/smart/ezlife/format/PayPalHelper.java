package com.smart.ezlife.format;

import android.app.Activity;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;

/**
 * Runs one PayPal payment for an activity: the PayPal service starts with the helper, the payment
 * screen is opened by startPayment, and the host activity hands its onActivityResult on to this
 * helper, which reports the outcome to the callback.
 */
public class PayPalHelper {
    private static final int REQUEST_CODE_PAYMENT = 901;
    private static final String CLIENT_ID = "YOUR_PAYPAL_CLIENT_ID";

    private static final PayPalConfiguration CONFIG = new PayPalConfiguration()
            .environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
            .clientId(CLIENT_ID);

    private Activity activity;
    private PaymentCallback callback;

    public PayPalHelper(Activity activity, PaymentCallback callback) {
        this.activity = activity;
        this.callback = callback;
        Intent intent = new Intent(activity, PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, CONFIG);
        activity.startService(intent);
    }

    /**
     * Opens PayPal's payment screen for a sale of amount in currency; the order number goes along
     * as the invoice number.
     */
    public void startPayment(BigDecimal amount, String currency, String description, String orderNo) {
        PayPalPayment payment = new PayPalPayment(amount, currency, description, PayPalPayment.PAYMENT_INTENT_SALE);
        payment.invoiceNumber(orderNo);
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, CONFIG);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Results of other requests are ignored. RESULT_OK reports the confirmation (null when PayPal
     * sent none) with no error; any other result, such as a cancel, reports only an error.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            PaymentConfirmation confirm = data != null ? data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION) : null;
            callback.onPaymentResult(confirm, null);
        } else {
            callback.onPaymentResult(null, "cancelled");
        }
    }

    public void stopService() {
        activity.stopService(new Intent(activity, PayPalService.class));
    }

    public interface PaymentCallback {
        /**
         * error is null when PayPal approved the payment; confirm then carries the payment id.
         */
        void onPaymentResult(PaymentConfirmation confirm, String error);
    }
}
