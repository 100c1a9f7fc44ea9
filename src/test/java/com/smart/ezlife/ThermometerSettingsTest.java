/*
 * Drives the thermometer settings screen and its alarm notification screen end to end under
 * Robolectric, using CloudTest's home, click, next, until and destroyFinished helpers with
 * StandInCloud as the backend. Each test logs in through demoHome, taps the thermometer's row with
 * open, and reaches settings or alarms through the header button. Dialogs are then driven by
 * tapping views, dragging rulers and pickers, or typing into LabelEdit fields, and results are
 * read back from ThermometerSettings.config or the screen's text. The demo thermometer's config is
 * shared by several tests, so resetConfig restores it after each one. Toasts are awaited and then
 * cleared, so a later wait can't pass on an old toast.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.smart.ezlife.activity.DeviceInfoActivity;
import com.smart.ezlife.dialog.TemperatureUnitDialog;
import com.smart.ezlife.dialog.ThermThresholdDialog;
import com.smart.framework.component.CustomButton;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.SCheckBox;

import org.junit.After;
import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;
import standin.cloud.ThermometerSettings;

/** The thermometer's settings screen and its alarm notification screen, against the stand-in cloud. */
public class ThermometerSettingsTest extends CloudTest {
    /**
     * Account whose device list is read from StandInCloud; it is also typed as a contact in the
     * alarm test, where the owner's own account needs no code.
     */
    private static final String DEMO = "demo@example.com";

    /** The demo account's thermometer. */
    private static String thermometer() {
        // Takes index 3 of the demo account's device list, so the tests rely on the thermometer
        // sitting fourth in the order StandInCloud returns.
        return StandInCloud.deviceIds(DEMO).get(3);
    }

    /** The demo thermometer gets its default config back. */
    @After
    public void resetConfig() {
        // Without this, thresholds, report condition and unit saved by one test would still be in
        // the cloud when the next test opens the same device.
        ThermometerSettings.resetConfig(thermometer());
    }

    /**
     * CloudTest.home, and the login screen, finished once it has opened the home screen, goes as on a phone: created
     * again on a unit change (event 5), it would log the user out.
     */
    private static Activity demoHome() {
        Activity home = home();
        destroyFinished();
        return home;
    }

    /** Taps the device's row on the home screen. */
    private static Activity open(Activity home, String id) {
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        // Gives the list 600 ms to lay out and bind its rows, since
        // findViewHolderForAdapterPosition returns null for a row that is not bound yet.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The adapter position is taken as the device's index in the cloud's list, so the rows
        // must appear in that same order.
        list.findViewHolderForAdapterPosition(StandInCloud.deviceIds(DEMO).indexOf(id)).itemView
                .findViewById(R.id.item_device_item_ll).performClick();
        return next(home);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the toast, which then counts as seen. */
    private static void toast(String text) {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Two steps can show the same text, for example two saves that each toast Done; without
        // this reset, the second wait would pass at once on the first toast.
        ShadowToast.reset();
    }

    /** Taps a view of the dialog shown last. */
    private static void tapInDialog(int id) {
        tap(ShadowDialog.getLatestDialog(), id);
    }

    private static void tap(Dialog dialog, int id) {
        // Runs 600 ms of pending main-thread work first, then asserts the control is enabled, so
        // the test never taps a control the user could not tap.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(dialog.findViewById(id).isEnabled());
        dialog.findViewById(id).performClick();
        // Runs what the click posted to the main looper before the caller checks the outcome.
        ShadowLooper.idleMainLooper();
    }

    /** Drags a ruler or picker by dx, dy pixels (a ruler tick is 8 dp; to the right lowers its value). */
    private static void drag(View view, float dx, float dy) {
        // The three events share down time t and are spread over 1.5 s, and both the move and the
        // up sit at dx, dy, so the view ends exactly that far from the origin.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, dx, dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, dx, dy, 0));
        // A full second lets the ruler or picker finish settling and report its value before the
        // caller reads the label.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void theThresholdsAreSavedAndTheScreenMarksAReadingAboveThem() {
        Activity screen = open(demoHome(), thermometer());
        until(() -> text(screen, R.id.therm_top_temp_tv).endsWith("℃"));
        assertEquals(View.GONE, screen.findViewById(R.id.temp_warning_view).getVisibility());
        click(settings(screen), R.id.setting_threshold_rl);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One ruler tick in pixels: 8 dp times density, for example 8 × 1.5 = 12 px at density
        // 1.5; the drags below are counted in these ticks.
        float tick = 8 * screen.getResources().getDisplayMetrics().density;
        assertEquals("-40.0℃", text(dialog, R.id.lower_threshold_tv));
        assertEquals("120.0℃", text(dialog, R.id.high_threshold_tv));
        // A low limit above the high one is refused.
        drag(dialog.findViewById(R.id.ruler_low), -1700 * tick, 0);
        // A drag of −1700 ticks would raise the low limit by 170.0, from −40.0 to 130.0, which is
        // above the 120.0 high limit; the dialog refuses it and the label keeps −40.0.
        assertEquals("The low temperature limit must be below the high limit", ShadowToast.getTextOfLatestToast());
        assertEquals("-40.0℃", text(dialog, R.id.lower_threshold_tv));
        // A high limit of 15 °C, below any reading.
        drag(dialog.findViewById(R.id.ruler_high), 1050 * tick, 0);
        // Each tick is 0.1 °C, so 1050 ticks to the right give 120.0 − 105.0 = 15.0.
        assertEquals("15.0℃", text(dialog, R.id.high_threshold_tv));
        // Switches the dialog to humidity, after which the same ruler_high view sets the humidity
        // high limit.
        tapInDialog(R.id.title_hum_tv);
        drag(dialog.findViewById(R.id.ruler_high), 10 * tick, 0);
        assertEquals("90%", text(dialog, R.id.high_threshold_tv));
        tapInDialog(R.id.dialog_ok);
        toast("Done");
        // Each set is saved as [change, low, high]: the 0.5 °C and 5 % change steps and both lows
        // are untouched, and only the two highs are new.
        assertTrue(ThermometerSettings.config(thermometer()).contains("\"tSet\":[0.5,-40.0,15.0],\"hSet\":[5.0,0.0,90.0]"));

        // A new start of the app reads the thresholds from the cloud.
        Activity again = open(demoHome(), thermometer());
        until(() -> text(again, R.id.therm_top_temp_tv).endsWith("℃"));
        // A reading above the 15 °C high limit shows the temperature mark, while humidity stays
        // under 90 %, so its mark is hidden.
        assertEquals(View.VISIBLE, again.findViewById(R.id.temp_warning_view).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.hum_warning_view).getVisibility());
    }

    /** Which of the report condition dialog's presets is ticked: 0, 1, 2, or -1 when its custom panel is open. */
    private static int ticked() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.check_in_condition_normal_cbx, R.id.check_in_condition_high_accuracy_cbx, R.id.check_in_condition_power_down_cbx};
        for (int i = 0; i < boxes.length; i++) {
            // A preset box carries a non-null tag only while it is ticked, so the first tagged box
            // gives the index.
            if (dialog.findViewById(boxes[i]).getTag() != null) {
                return i;
            }
        }
        // −2 means neither a preset nor the custom panel is showing.
        return dialog.findViewById(R.id.check_in_condition_custom_ll).getVisibility() == View.VISIBLE ? -1 : -2;
    }

    @Test
    public void theReportConditionIsSavedCustomOrPresetAndInFahrenheitThePresetsStayInCelsius() {
        Activity settings = settings(open(demoHome(), thermometer()));
        // The default condition (5 minutes, 0.5 °C, 5 %) is no preset: the custom panel opens.
        click(settings, R.id.setting_check_in_condition_rl);
        Dialog custom = ShadowDialog.getLatestDialog();
        assertEquals(-1, ticked());
        tap(custom, R.id.temp_change_increase_iv);
        tap(custom, R.id.humidity_change_decrease_iv);
        // One step up and one step down: 0.5 → 0.6 °C and 5 → 4 %, so a step is 0.1 °C or 1 %.
        assertEquals("0.6℃", text(custom, R.id.temp_change_tv));
        assertEquals("4%", text(custom, R.id.humidity_change_tv));
        // The minutes wheel (three rows) one row on: 10.
        View minutes = custom.findViewById(R.id.picker_minute);
        // A negative dy drags the wheel upward by one of its three rows, moving 5 minutes on to
        // 10.
        drag(minutes, 0, -minutes.getHeight() / 3f);
        tap(custom, R.id.dialog_ok);
        toast("Done");
        // Other keys may come before or between these fields, but statReportDuration must come
        // directly before tSet.
        assertTrue(ThermometerSettings.config(thermometer()).matches(".*\"statReportDuration\":10,\"tSet\":\\[0.6,.*\"hSet\":\\[4.0,.*"));

        click(settings, R.id.setting_temperature_unit_rl);
        // The second option is Fahrenheit, as the unit label checked below shows.
        tapInDialog(R.id.option2_rl);
        tapInDialog(R.id.dialog_ok);
        toast("Done");
        assertEquals("Fahrenheit (℉)", text(settings, R.id.setting_temperature_unit_tv));
        // Opened from a new home, the thermometer screen reads the unit the cloud now holds, so
        // its reading ends in ℉.
        Activity screen = open(demoHome(), thermometer());
        until(() -> text(screen, R.id.therm_top_temp_tv).endsWith("℉"));
        Activity again = settings(screen);
        click(again, R.id.setting_check_in_condition_rl);
        // The stored 0.6 °C change step is shown in °F: 0.6 × 1.8 = 1.08, which rounds to 1.1.
        assertEquals("1.1℉", text(ShadowDialog.getLatestDialog(), R.id.temp_change_tv));
        // Leaves the custom panel for the presets, then ticks the second preset, which is index 1
        // in ticked.
        tapInDialog(R.id.sample_custom_switch_tv);
        tapInDialog(R.id.check_in_condition_high_accuracy_rl);
        tapInDialog(R.id.dialog_ok);
        toast("Done");
        // The preset goes out in °C (15 minutes, 0.3 °C, 3 %); read back from the cloud, it is ticked.
        assertTrue(ThermometerSettings.config(thermometer()).matches(".*\"statReportDuration\":15,\"tSet\":\\[0.3,.*\"hSet\":\\[3.0,.*"));
        // Reopened from a fresh home, the dialog matches the cloud's 15 minutes, 0.3 °C and 3 % to
        // preset 1, even though the unit is now °F.
        click(settings(open(demoHome(), thermometer())), R.id.setting_check_in_condition_rl);
        assertEquals(1, ticked());
    }

    @Test
    public void theUnitAndThresholdDialogsShownAgainShowWhatTheyAreGiven() {
        Activity settings = settings(open(demoHome(), thermometer()));
        // Both dialogs are built directly, outside the settings flow, with listeners that do
        // nothing.
        TemperatureUnitDialog units = new TemperatureUnitDialog(settings, option -> { });
        units.showWithOption(1);
        units.dismiss();
        // Shown first with option 1 and then with option 0; the checks prove the second show
        // resets the boxes instead of keeping the first state.
        units.showWithOption(0);
        assertTrue(((SCheckBox) units.findViewById(R.id.option1_cbv)).isChecked());
        assertFalse(((SCheckBox) units.findViewById(R.id.option2_cbv)).isChecked());

        ThermThresholdDialog thresholds = new ThermThresholdDialog(settings, (high, low, highHumidity, lowHumidity) -> { });
        thresholds.showWithThresholds(30, 10, 80, 20, false);
        thresholds.dismiss();
        // With the last argument true, the high of 30 °C shows as 30 × 1.8 + 32 = 86.0 ℉, so the
        // flag passed on the second show is applied.
        thresholds.showWithThresholds(30, 10, 80, 20, true);
        assertEquals("86.0℉", text(thresholds, R.id.high_threshold_tv));
    }

    private static Activity settings(Activity thermometerScreen) {
        click(thermometerScreen, R.id.header_setting_btn);
        return next(thermometerScreen);
    }

    /** The points of the temperature chart's first line. */
    private static int points(Activity screen) {
        LineChart chart = screen.findViewById(R.id.chart_temp);
        // Returns 0 while the chart has no data, so until can poll it before the history arrives.
        return chart.getData() == null ? 0 : chart.getData().getDataSets().get(0).getEntryCount();
    }

    @Test
    public void aThermometerIsRenamedClearedAndRemoved() {
        // A freshly bound device is used, so renaming, clearing and removing it leave the demo
        // thermometer that other tests share untouched.
        String id = StandInCloud.bindNewDevice(DEMO, "thermometer_yt1");
        Activity screen = open(demoHome(), id);
        // Waits for the history to load, so the clear later has data to remove.
        until(() -> points(screen) > 40);
        Activity settings = settings(screen);
        click(settings, R.id.setting_rename_rl);
        LabelEdit name = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_edit);
        name.setText("");
        tapInDialog(R.id.dialog_ok);
        // An empty name is refused with a toast reading Name, and the same dialog's field is
        // reused for the next try.
        assertEquals("Name", ShadowToast.getTextOfLatestToast());
        name.setText("Greenhouse");
        tapInDialog(R.id.dialog_ok);
        toast("Done");
        assertEquals("Greenhouse", text(settings, R.id.setting_rename_tv));
        click(settings, R.id.setting_info_tv);
        // Only the intent is checked; DeviceInfoActivity is not built.
        assertEquals(DeviceInfoActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // A high temperature limit of 15 °C, then the clear: the default thresholds come back.
        click(settings, R.id.setting_threshold_rl);
        // The same 1050-tick drag as in the threshold test, taking the high limit from 120.0 to
        // 15.0 °C before the clear.
        drag(ShadowDialog.getLatestDialog().findViewById(R.id.ruler_high), 1050 * 8 * screen.getResources().getDisplayMetrics().density, 0);
        tapInDialog(R.id.dialog_ok);
        toast("Done");
        click(settings, R.id.setting_clear_data_tv);
        // Confirms the clear in the alert dialog.
        tapInDialog(R.id.dialog_alert_positive);
        toast("Done");
        Activity cleared = open(demoHome(), id);
        until(() -> text(cleared, R.id.therm_top_temp_tv).endsWith("℃"));
        // The home screen's row gave the screen its name.
        assertEquals("Greenhouse", text(cleared, R.id.header_tv));
        // Only what the device reported since, if anything.
        assertTrue(points(cleared) <= 1);
        // With the thresholds back at their defaults, no reading exceeds the high limit, so the
        // mark is hidden.
        assertEquals(View.GONE, cleared.findViewById(R.id.temp_warning_view).getVisibility());

        Activity last = settings(cleared);
        click(last, R.id.setting_threshold_rl);
        // 120.0 ℃ is the default high limit seen in the threshold test, so the clear reset the
        // thresholds too.
        assertEquals("120.0℃", text(ShadowDialog.getLatestDialog(), R.id.high_threshold_tv));
        tapInDialog(R.id.dialog_cancel);
        click(last, R.id.setting_rm_tv);
        // Confirming the removal brings the app back to the home screen.
        tapInDialog(R.id.dialog_alert_positive);
        Activity after = next(last);
        assertEquals(SingleMainActivity.class, after.getClass());
        RecyclerView list = after.findViewById(R.id.single_main_list_hlv);
        // The home list is polled until it settles at four rows, once the removed device is gone.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertFalse(StandInCloud.deviceIds(DEMO).contains(id));
    }

    /** The demo thermometer's alarm notification screen. */
    private static Activity alarms() {
        Activity settings = settings(open(demoHome(), thermometer()));
        click(settings, R.id.setting_alarm_notification_rl);
        return next(settings);
    }

    /** Taps the contact's Add or Delete in edit mode. */
    private static void edit(Activity alarms, int contact) {
        // edit_tv turns on edit mode, in which each contact row's edit label reads Add or Delete.
        click(alarms, R.id.edit_tv);
        click(alarms, contact == 1 ? R.id.alarm_notification_contact_1_edit_tv : R.id.alarm_notification_contact_2_edit_tv);
    }

    private static void type(Dialog dialog, int id, String text) {
        ((LabelEdit) dialog.findViewById(id)).setText(text);
        // Runs the work the field's listeners posted, such as the code row's visibility that the
        // alarm test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void alarmContactsAreAddedWithTheCodeFromTheCloudSwitchedAndRemoved() {
        Activity alarms = alarms();
        SCheckBox push = alarms.findViewById(R.id.app_push_checkbox);
        assertTrue(push.isChecked());
        click(alarms, R.id.app_push_checkbox);
        toast("Done");
        // Unticking push is saved into the navigator's shared config as receivePush 0.
        assertEquals(0, MyApp.navigator.getConfig().getReceivePush());

        edit(alarms, 1);
        Dialog add = ShadowDialog.getLatestDialog();
        // The country row is hidden, the whole row.
        assertEquals(View.INVISIBLE, add.findViewById(R.id.set_international_code_kv).getVisibility());
        type(add, R.id.contact_et, "friend@example.com");
        // The send button must be enabled here, which tap asserts.
        tap(add, R.id.send_code_btn);
        // The code comes; the button waits a minute before it sends another.
        until(() -> "60s".equals(((TextView) add.findViewById(R.id.send_code_btn)).getText().toString()));
        // contactCode gives the code the cloud issued for that contact.
        type(add, R.id.verify_code_et, ThermometerSettings.contactCode("friend@example.com"));
        tap(add, R.id.dialog_ok);
        until(() -> "friend@example.com".equals(text(alarms, R.id.alarm_notification_contact_1_tv)));
        // The owner's own account needs no code.
        edit(alarms, 2);
        Dialog own = ShadowDialog.getLatestDialog();
        type(own, R.id.contact_et, DEMO);
        assertEquals(View.GONE, own.findViewById(R.id.verify_code_rl).getVisibility());
        tap(own, R.id.dialog_ok);
        until(() -> DEMO.equals(text(alarms, R.id.alarm_notification_contact_2_tv)));

        SCheckBox first = alarms.findViewById(R.id.alarm_notification_contact_1_push_checkbox);
        assertTrue(first.isChecked());
        click(alarms, R.id.alarm_notification_contact_1_push_checkbox);
        toast("Done");
        // The box is looked up by id again on each poll until the saved state shows it unticked.
        until(() -> !((SCheckBox) alarms.findViewById(R.id.alarm_notification_contact_1_push_checkbox)).isChecked());

        // No third one: both rows offer Delete, and the tip's link writes to the service.
        click(alarms, R.id.edit_tv);
        assertEquals("Delete", text(alarms, R.id.alarm_notification_contact_1_edit_tv));
        assertEquals("Delete", text(alarms, R.id.alarm_notification_contact_2_edit_tv));
        TextView tip = alarms.findViewById(R.id.limit_tip_tv);
        ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class)[0].onClick(tip);
        assertEquals("mailto:service@mail.example", shadowOf(alarms).getNextStartedActivity().getDataString());
        // Deleting contact 1 moves contact 2 up into the first row.
        click(alarms, R.id.alarm_notification_contact_1_edit_tv);
        until(() -> DEMO.equals(text(alarms, R.id.alarm_notification_contact_1_tv)));
        edit(alarms, 1);
        // Deleting the remaining contact leaves the first row empty.
        until(() -> text(alarms, R.id.alarm_notification_contact_1_tv).isEmpty());
    }

    @Test
    public void aPhoneContactIsPickedWithItsCountryAndTheCodeWaitsAMinute() {
        Activity alarms = alarms();
        edit(alarms, 1);
        Dialog add = ShadowDialog.getLatestDialog();
        // This starts the contacts app for a result, which the test answers itself below.
        tap(add, R.id.from_contact_app);
        Intent pick = shadowOf(alarms).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A contact URI with id 7 under the pick intent's data URI; the cursor below is registered
        // for exactly that URI.
        Uri picked = Uri.withAppendedPath(pick.getData(), "7");
        // The cursor reports a first row, maps any column name to index 0 and returns one phone
        // number for any column, so whichever column the dialog reads, it gets that number.
        shadowOf(alarms.getContentResolver()).setCursor(picked, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return "+44 (7700) 900-123";
            }

            @Override
            public void close() {
            }
        });
        // Delivers the pick result as the contacts app would.
        shadowOf(alarms).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The dialog splits the picked number: +44 goes to the country code, and the rest,
        // stripped of spaces, brackets and dashes, becomes 7700900123.
        assertEquals("7700900123", ((LabelEdit) add.findViewById(R.id.contact_et)).getText());
        assertEquals("+44", ((KeyValueView) add.findViewById(R.id.set_international_code_kv)).getRightValue());

        tap(add, R.id.send_code_btn);
        CustomButton send = add.findViewById(R.id.send_code_btn);
        until(() -> "60s".equals(send.getText().toString()));
        assertFalse(send.isEnabled());
        // A full minute of clock time lets the countdown that started at 60s run out, so the
        // button shows its label again and is enabled.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("Send code", send.getText().toString());
        assertTrue(send.isEnabled());

        // Picks a code that surely differs from the issued one: 111111 if the issued code is
        // 000000, otherwise 000000.
        type(add, R.id.verify_code_et, "000000".equals(ThermometerSettings.contactCode("+447700900123")) ? "111111" : "000000");
        tap(add, R.id.dialog_ok);
        // A wrong code is refused with Failed, and no contact is added.
        toast("Failed");
        // The same dialog comes back with the number; now with the right code.
        click(alarms, R.id.alarm_notification_contact_1_edit_tv);
        // The cloud keys the code by the full number, the country code followed by the digits:
        // +447700900123.
        type(add, R.id.verify_code_et, ThermometerSettings.contactCode("+447700900123"));
        tap(add, R.id.dialog_ok);
        until(() -> "+447700900123".equals(text(alarms, R.id.alarm_notification_contact_1_tv)));
        edit(alarms, 1);
        until(() -> text(alarms, R.id.alarm_notification_contact_1_tv).isEmpty());
    }
}
