/*
 * Drives the thermometer's main screen and the screens reached from it under Robolectric: the
 * current reading, the day, week and month charts, the online state, the day history with its date
 * dialog, the e-mail export and the battery chart. Each test logs in through CloudTest.home in
 * openThermometer, which finds the thermometer as the demo device whose StandInCloud state has a
 * temperature key and taps its row. Chart state is read through drawn and points, which give zero
 * counts until data arrives, so until can poll them. Thermometers sets the unread count and
 * returns the last mail sent, and StandInCloud switches the device offline and online.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.smart.ezlife.activity.DeviceOperationThermometerActivity;
import com.smart.ezlife.activity.ThermometerSettingsActivity;
import com.smart.ezlife.data.DeviceConfig;
import com.smart.ezlife.dialog.DateSelectDialog;
import com.smart.framework.component.CustomEditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;
import standin.cloud.Thermometers;

/** The thermometer screen, its charts, the day history, the e-mail export and the battery chart, against the stand-in cloud. */
public class ThermometerTest extends CloudTest {

    /** The demo account's thermometer. */
    private static String thermometer() {
        // Takes the first device in list order whose state has a temperature reading, so the test
        // does not depend on the thermometer's position; with none, it fails with an
        // AssertionError.
        for (String id : StandInCloud.deviceIds("demo@example.com")) {
            if (StandInCloud.deviceState(id).containsKey("temperature")) {
                return id;
            }
        }
        throw new AssertionError("no thermometer");
    }

    /** Logs in as the demo account, runs the MQTT service the home screen starts, and taps the thermometer. */
    private static Activity openThermometer() {
        Activity home = home();
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        // Gives the list 600 ms to bind its rows, since an unbound row has no view holder.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        int row = StandInCloud.deviceIds("demo@example.com").indexOf(thermometer());
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity screen = next(home);
        assertEquals(DeviceOperationThermometerActivity.class, screen.getClass());
        return screen;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The number of lines and of points of the first line the chart draws. */
    private static String drawn(Activity screen, int chart) {
        LineChart c = screen.findViewById(chart);
        // Formats as lines x points, for example 2x31 for two lines whose first has 31 points, or
        // 0x0 while no data is set.
        return c.getData() == null ? "0x0" : c.getData().getDataSets().size() + "x" + points(screen, chart);
    }

    private static int points(Activity screen, int chart) {
        LineChart c = screen.findViewById(chart);
        return c.getData() == null ? 0 : c.getData().getDataSets().get(0).getEntryCount();
    }

    /** Picks a date in the date dialog the screen shows (a pick confirms at once). */
    private static void pick(Calendar day) {
        DatePicker picker = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The newest date dialog (a loading dialog may come after it).
            picker = shown.findViewById(R.id.datePickerView) != null ? shown.findViewById(R.id.datePickerView) : picker;
        }
        // If no shown dialog has a date picker, picker is still null and this line throws.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        ShadowLooper.idleMainLooper();
    }

    private static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        // Subtracting from DAY_OF_MONTH rolls over months and years, so 40 days back lands on the
        // right calendar day.
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    private static String format(Calendar day) {
        // The same yyyy-MM-dd form the screens show, in the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void theScreenShowsTheReadingTheThreeRangesAndTheReportsOverMqtt() {
        String id = thermometer();
        // 120 unread messages are more than the screen shows as a number, so the badge reads 99+.
        Thermometers.setUnreadCount(id, 120);
        Activity screen = openThermometer();
        until(() -> text(screen, R.id.therm_top_temp_tv).endsWith("℃") && text(screen, R.id.battery_tv).equals("96%"));
        assertTrue(text(screen, R.id.therm_top_hum_tv).endsWith(" %"));
        assertEquals("Built-in temperature and humidity sensor", text(screen, R.id.sensor_tv));
        until(() -> text(screen, R.id.msg_count_tv).equals("99+"));
        // The last 24 h: a reading every half hour, and those of the device since the cloud started.
        until(() -> points(screen, R.id.chart_temp) > 40);
        click(screen, R.id.recent_week_ll);
        // The week view has more than 6 × 24 = 144 humidity points.
        until(() -> points(screen, R.id.chart_hum) > 6 * 24);
        click(screen, R.id.recent_month_ll);
        // The month view draws two lines, the first with 31 points.
        until(() -> drawn(screen, R.id.chart_temp).equals("2x31"));

        StandInCloud.setDeviceOnline(id, false);
        until(() -> screen.findViewById(R.id.offline_tv).getVisibility() == View.VISIBLE);
        // With no unread messages left, the report that comes when the device is back online hides
        // the badge.
        Thermometers.setUnreadCount(id, 0);
        // Back online, the device sends a Report.Thermometer, which the screen shows.
        StandInCloud.setDeviceOnline(id, true);
        until(() -> screen.findViewById(R.id.top_status_rl).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.msg_count_tv).getVisibility() == View.GONE);

        click(screen, R.id.header_setting_btn);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThermometerSettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The screen passes battery_enough true to the settings screen at the 96% shown above.
        assertTrue(settings.getBooleanExtra("battery_enough", false));
        click(screen, R.id.msg_iv);
        assertEquals(id, shadowOf(screen).getNextStartedActivity().getStringExtra("deviceID"));
    }

    @Test
    public void theDayHistoryMovesBetweenDays() {
        Activity screen = openThermometer();
        click(screen, R.id.more_tv);
        Activity more = next(screen);
        until(() -> points(more, R.id.chart_temp) > 0);
        assertEquals(format(daysAgo(0)), text(more, R.id.current_date_tv));
        // Next day is disabled while the history shows today.
        assertFalse(more.findViewById(R.id.next_day_tv).isEnabled());
        click(more, R.id.pre_day_tv);
        // Yesterday has one humidity line of 48 points, one for each half hour of 24 hours.
        until(() -> drawn(more, R.id.chart_hum).equals("1x48"));
        assertEquals(format(daysAgo(1)), text(more, R.id.current_date_tv));
        click(more, R.id.current_date_tv);
        pick(daysAgo(40));
        // Forty days back, the chart has a single temperature point.
        until(() -> drawn(more, R.id.chart_temp).equals("1x1"));
        assertEquals(format(daysAgo(40)), text(more, R.id.current_date_tv));
        click(more, R.id.next_day_tv);
        // Next day moves one day forward, from 40 to 39 days ago.
        assertEquals(format(daysAgo(39)), text(more, R.id.current_date_tv));
        // A date dialog shown again opens on the date it is given then.
        DateSelectDialog dates = new DateSelectDialog(more, R.style.ZZBDatePickerDialogLStyle);
        dates.showWithRange(daysAgo(40), null, null);
        dates.dismiss();
        dates.showWithRange(daysAgo(3), null, null);
        assertEquals(daysAgo(3).get(Calendar.DAY_OF_MONTH), ((DatePicker) dates.findViewById(R.id.datePickerView)).getDayOfMonth());
    }

    @Test
    public void theRecordsOfTheChosenDaysGoByMailAndABadAddressIsRefused() {
        Activity screen = openThermometer();
        click(screen, R.id.more_tv);
        Activity more = next(screen);
        click(more, R.id.send_to_email_tv);
        Activity send = next(more);
        // The address field starts filled with the account's own address.
        assertEquals("demo@example.com", text(send, R.id.email_et));
        click(send, R.id.start_date_tv);
        DatePicker picker = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The newest date dialog (a loading dialog may come after it).
            picker = shown.findViewById(R.id.datePickerView) != null ? shown.findViewById(R.id.datePickerView) : picker;
        }
        // The start date dialog opens in 2018.
        assertEquals(2018, picker.getYear());
        pick(daysAgo(2));
        click(send, R.id.end_date_tv);
        picker = ShadowDialog.getLatestDialog().findViewById(R.id.datePickerView);
        // The end date dialog opens on today's date.
        assertEquals(daysAgo(0).get(Calendar.DAY_OF_MONTH), picker.getDayOfMonth());
        pick(daysAgo(1));

        ((CustomEditText) send.findViewById(R.id.email_et)).setText("me@example");
        // The address without .com is refused with a toast, while the same address with .com is
        // accepted below.
        click(send, R.id.send_to_email_btn);
        assertEquals("Enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        ((CustomEditText) send.findViewById(R.id.email_et)).setText("me@example.com");
        click(send, R.id.send_to_email_btn);
        // The screen finishes once the mail has been sent.
        until(send::isFinishing);
        String mail = Thermometers.lastMail("me@example.com");
        assertTrue(mail, mail.contains("from " + format(daysAgo(2)) + " to " + format(daysAgo(1))));
        // Two days of 48 records each plus three other lines: 3 + 96 = 99 lines.
        assertEquals(3 + 2 * 48, mail.split("\n").length);
    }

    @Test
    public void theBatteryAreaOpensTheBatteryChart() {
        Activity screen = openThermometer();
        click(screen, R.id.top_left_ll);
        Activity battery = next(screen);
        // Waits until the battery chart has more than 300 points.
        until(() -> points(battery, R.id.chart_battery) > 300);
    }

    @Test
    public void fahrenheitAndTheAlarmMarksFollowTheDevicesConfig() {
        Activity screen = openThermometer();
        until(() -> text(screen, R.id.therm_top_temp_tv).endsWith("℃"));
        // As the settings screen leaves it after a save: °F, a high temperature alarm at 10 °C.
        DeviceConfig config = MyApp.navigator.getConfig();
        // Works on a copy so the original config can be put back in finally, since other tests
        // read the same navigator config.
        DeviceConfig changed = config.copy();
        changed.setTemperatureUnit(1);
        // tSet is [change, low, high], so this sets a high temperature limit of 10 °C while
        // keeping the 0.5 change and the −40 low.
        changed.settSet(Arrays.asList(0.5f, -40f, 10f));
        MyApp.navigator.setConfig(changed);
        try {
            // Opens a new thermometer screen directly, with no intent, so it reads the changed
            // config.
            Activity again = open(DeviceOperationThermometerActivity.class, null);
            until(() -> text(again, R.id.therm_top_temp_tv).endsWith("℉"));
            assertEquals(View.VISIBLE, again.findViewById(R.id.temp_warning_view).getVisibility());
            assertEquals(View.GONE, again.findViewById(R.id.hum_warning_view).getVisibility());
            assertEquals("Temperature (℉)", text(again, R.id.chart_temp_unit_tv));
        } finally {
            MyApp.navigator.setConfig(config);
        }
    }
}
