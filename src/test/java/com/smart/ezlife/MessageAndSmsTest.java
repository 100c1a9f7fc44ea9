/*
 * Drives two flows through the app under Robolectric while StandInCloud plays the server: a
 * thermometer's alarm and offline messages, and buying SMS credit. Tests set up cloud data first,
 * sign up or log in, then move from screen to screen with the CloudTest helpers (next, open,
 * click, until) and read views through the small lookups at the top. Dialogs are found with
 * ShadowDialog.getLatestDialog, so a step that opens a dialog has to run just before the lookup
 * that reads it. The purchase tests switch the two payment libraries to paid through test hooks
 * and reset them in a finally block.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.smart.ezlife.activity.MsgListActivity;
import com.smart.ezlife.activity.ProfileActivity;
import com.smart.ezlife.activity.SmsRechargeChoosePayMethodActivity;
import com.smart.ezlife.activity.SmsRechargeMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.cloud.Messages;
import standin.cloud.StandInCloud;

/** The thermometer's alarm messages, and buying SMS alarm credit, against the stand-in cloud. */
public class MessageAndSmsTest extends CloudTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the view in the list's row, or null when the row is not shown. */
    private static String row(Activity screen, int position, int id) {
        // Only rows the RecyclerView has laid out have a view holder, so a row scrolled out of
        // view gives null here, not an error.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Counts the adapter's items, laid out or not, so the count grows as soon as a page
        // arrives, before any scrolling.
        return list.getAdapter().getItemCount();
    }

    private static boolean unread(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Unlike row, this expects the row to be laid out: an off-screen position would fail with
        // a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.msg_unread_iv).getVisibility() == View.VISIBLE;
    }

    private static void tapInDialog(int id) {
        // Lets 600 ms of app time pass before fetching the latest dialog, then drains the main
        // looper so the click's work has run before the caller checks anything.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anOfflineAlarmAndOlderOnesAreListedPagedReadAndCleared() {
        String id = StandInCloud.bindNewDevice("alarms@example.com", "thermometer_yt1");
        long now = System.currentTimeMillis() / 1000;
        // Eleven alarms, one to eleven hours old, so they sort behind the offline message recorded
        // later in the test.
        for (int hours = 1; hours <= 11; hours++) {
            Messages.alarm(id, "Temperature too high", "Temperature 31.0°C is above 30.0°C", now - hours * 3600);
        }
        Activity home = signUp("alarms@example.com", "secret1");
        RecyclerView devices = home.findViewById(R.id.single_main_list_hlv);
        // The new account has this one device bound, so the home list is ready once it holds
        // exactly one row.
        until(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        runServices();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity thermometer = next(home);
        // Offline and back: the cloud records the offline message, the screen reads the count on the new reading.
        StandInCloud.setDeviceOnline(id, false);
        until(() -> thermometer.findViewById(R.id.offline_tv).getVisibility() == View.VISIBLE);
        StandInCloud.setDeviceOnline(id, true);
        // Eleven alarms plus the one offline message make the count of 12.
        until(() -> text(thermometer, R.id.msg_count_tv).equals("12"));

        click(thermometer, R.id.msg_iv);
        Activity messages = next(thermometer);
        // The first page brings 10 of the 12 messages, newest first, so row 0 is the offline
        // message.
        until(() -> rows(messages) == 10);
        assertEquals("Offline", row(messages, 0, R.id.title_tv));
        assertEquals("The thermometer went offline", row(messages, 0, R.id.detail_tv));
        assertTrue(unread(messages, 0));
        ((RecyclerView) messages.findViewById(R.id.recycler_view)).scrollToPosition(9);
        // Scrolling to the last loaded row loads the next page: 12 messages plus one footer row
        // make 13.
        until(() -> rows(messages) == 13);
        ((RecyclerView) messages.findViewById(R.id.recycler_view)).scrollToPosition(12);
        ShadowLooper.idleMainLooper();
        // Position 12 is the footer rather than a message; position 11 is the oldest alarm.
        assertEquals("No more", row(messages, 12, R.id.no_data_tv));
        assertEquals("Temperature too high", row(messages, 11, R.id.title_tv));

        // The header's back arrow.
        ((MsgListActivity) messages).goBack(null);
        // The count disappears once the list has been opened, because opening it marked the
        // messages read.
        until(() -> thermometer.findViewById(R.id.msg_count_tv).getVisibility() == View.GONE);

        // The manifest's link opens the same list, now read.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ezlife://app/msgList?deviceID=" + id));
        // Resolving the link through the package manager checks that the manifest's intent filter
        // sends this URI to the message list.
        assertEquals(MsgListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Activity again = open(MsgListActivity.class, link);
        until(() -> rows(again) == 10);
        assertFalse(unread(again, 0));
        click(again, R.id.clear_msg_tv);
        assertEquals("Clear all messages?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message)));
        tapInDialog(R.id.dialog_alert_positive);
        // After clearing, the adapter holds one row, the "No data" placeholder, and the clear link
        // is hidden.
        until(() -> rows(again) == 1 && "No data".equals(row(again, 0, R.id.no_data_tv)));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.clear_msg_tv).getVisibility());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** From the profile: the recharge screen with its packages listed. */
    private static Activity packages(Activity profile) {
        click(profile, R.id.recharge_now_tv);
        Activity store = next(profile);
        assertEquals(SmsRechargeMainActivity.class, store.getClass());
        // Waits for all three packages and for the first row to be bound, so row() on position 0
        // returns text and not null.
        until(() -> rows(store) == 3 && row(store, 0, R.id.title_tv) != null);
        return store;
    }

    /** Long-presses the first package and opens the payment screen it starts. */
    private static Activity buy(Activity store) {
        RecyclerView list = store.findViewById(R.id.recycler_view);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Only a long press starts a purchase; the first test checks that a plain tap starts no
        // screen.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Activity pay = next(store);
        assertEquals(SmsRechargeChoosePayMethodActivity.class, pay.getClass());
        return pay;
    }

    /** Taps PayPal and runs the PayPal screen the order starts, handing its answer back. */
    private static void payPal(Activity pay) {
        click(pay, R.id.pay_with_paypal_rl);
        // A one-element array lets the lambda below store the entry it found, because a lambda
        // cannot assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The list of screens started for a result also holds those started before.
        until(() -> (started[0] = shadowOf(pay).getNextStartedActivityForResult()) != null && started[0].requestCode != -1);
        Activity paypal = open(PaymentActivity.class, started[0].intent);
        // Hands PaymentActivity's result code and intent back to the payment screen, as the
        // platform would once that screen finishes.
        shadowOf(pay).receiveResult(started[0].intent, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** The message of the alert dialog shown last, or null (a loading dialog may come after it). */
    private static String dialogMessage() {
        // Null when no dialog has been shown yet, or when the latest dialog has no alert message
        // view.
        View message = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message);
        return message == null ? null : text(message);
    }

    @Test
    public void aPurchaseThatPayPalDoesNotPayEndsInTheFailureDialogAndIsListedUnpaid() {
        // No payment hook is set in this test, so PayPal does not pay.
        logIn("demo@example.com", "demo123");
        Activity profile = open(ProfileActivity.class, null);
        Activity store = packages(profile);
        assertEquals("50 SMS", row(store, 0, R.id.title_tv));
        assertEquals("¥10.0", row(store, 0, R.id.price_cny_tv));
        assertEquals("$1.5", row(store, 0, R.id.price_usd_tv));
        // A plain tap buys nothing; only a long press does.
        ((RecyclerView) store.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNull(shadowOf(store).getNextStartedActivity());
        Activity pay = buy(store);
        assertEquals("50 SMS", text(pay, R.id.goods_title_tv));
        payPal(pay);
        until(() -> "Payment failed".equals(dialogMessage()));
        // A failed payment adds nothing, so the credit stays at 0.
        until(() -> text(profile, R.id.remainder_sms_tv).equals("SMS left: 0"));

        click(store, R.id.sms_recharge_record_tv);
        Activity records = next(store);
        until(() -> rows(records) >= 2 && row(records, 0, R.id.title_tv) != null);
        assertEquals("50 SMS (unpaid)", row(records, 0, R.id.title_tv));
        assertEquals("+50", row(records, 0, R.id.sms_count_tv));
        // The record shows the package's USD price with two decimals because the order went
        // through PayPal.
        assertEquals("1.50 USD", row(records, 0, R.id.price_tv));
    }

    @Test
    public void paidByAlipayAndByPayPalTheCreditGrowsAndTheStoreCloses() {
        signUp("sms@example.com", "secret1");
        Activity profile = open(ProfileActivity.class, null);
        until(() -> text(profile, R.id.remainder_sms_tv).equals("SMS left: 0"));
        // Both permissions are granted before the store opens, so the Alipay path runs with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both payment libraries report a paid order until the finally block resets them, so later
        // tests see unpaid payments again.
        PayTask.setPaidForTest(true);
        PaymentActivity.setPaidForTest("PAY-1");
        try {
            Activity store = packages(profile);
            click(buy(store), R.id.pay_with_ali_rl);
            until(() -> "Payment succeeded".equals(dialogMessage()));
            // Event 8: the store closes and the profile reads the credit again.
            until(() -> store.isFinishing() && text(profile, R.id.remainder_sms_tv).equals("SMS left: 50"));
            payPal(buy(packages(profile)));
            // Two 50-SMS packages bought, one through Alipay and one through PayPal, bring the
            // credit to 100.
            until(() -> text(profile, R.id.remainder_sms_tv).equals("SMS left: 100"));
        } finally {
            PayTask.setPaidForTest(false);
            PaymentActivity.setPaidForTest(null);
        }
    }
}
