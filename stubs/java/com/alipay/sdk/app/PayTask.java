/*
 * Stand-in for the Alipay SDK's PayTask (not served on Maven Central). No payment is ever made:
 * payV2 answers "6001" (cancelled by the user) unless a test has called setPaidForTest(true),
 * in which case it answers "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: makes every later payV2 answer paid (true) or cancelled (false).
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Runs the payment for the signed order string and returns the SDK's result map with the
     * keys resultStatus, result and memo.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "cancelled");
        }
        result.put("result", "");
        return result;
    }
}
