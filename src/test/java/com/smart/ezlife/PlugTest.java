/*
 * Drives the demo account's plug screen under Robolectric while StandInCloud plays the server,
 * checking every result both in the cloud's recorded device state and on screen. openPlug opens
 * the first home row and waits until the screen's power text matches the cloud's, and each test
 * starts from it. Most waits use CloudTest's until; waitFor is for the countdown, which needs real
 * time to pass, so it advances the main looper and sleeps in step. The statistics test changes the
 * default Locale and puts it back in a finally block, so later tests run with the original one.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.activity.DeviceOperationPlugActivity;
import com.smart.ezlife.activity.PlugPowerStatChartActivity;
import com.smart.ezlife.activity.TotalStatisticsActivity;
import com.smart.framework.component.NumberPickerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;
import standin.cloud.StandInCloud;

/** The demo account's plug from the home screen: power, countdown and power statistics, against the stand-in cloud. */
public class PlugTest extends CloudTest {

    /**
     * The first device id of the demo account belongs to the plug, which the home list shows in
     * row 0.
     */
    private static String plugId() {
        return StandInCloud.deviceIds("demo@example.com").get(0);
    }

    private static Object power() {
        return StandInCloud.deviceState(plugId()).get("power");
    }

    /** Taps the plug, the first row of the home screen, and waits for its state. */
    private static Activity openPlug(Activity home) {
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity plug = next(home);
        assertEquals(DeviceOperationPlugActivity.class, plug.getClass());
        // The expected text comes from the cloud's power field, so the wait works whether the plug
        // starts on or off.
        until(() -> showsPower(plug, "ON".equals(power()) ? "on" : "off"));
        return plug;
    }

    private static boolean showsPower(Activity plug, String state) {
        return text(plug, R.id.device_operation_plug_information_display_one).equals("Smart Plug is " + state);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Like until, for longer, with the app's clock keeping pace with the real one (the countdown row ticks). */
    private static void waitFor(long seconds, BooleanSupplier done) {
        // Each pass advances the main looper 200 ms and sleeps 200 ms, so app time and wall-clock
        // time move forward together until the condition holds or the time runs out.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the loop, so running out of time fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void thePowerButtonSwitchesThePlugAndAPlugThatDoesNotAnswerShowsOffline() {
        Activity home = home();
        Activity plug = openPlug(home);
        // Each of the four buttons must be visible and must have its icon image loaded.
        for (int id : new int[]{R.id.device_operation_plug_power, R.id.device_operation_plug_delay,
                R.id.device_operation_plug_timer, R.id.device_operation_plug_statis}) {
            assertEquals(View.VISIBLE, plug.findViewById(id).getVisibility());
            SimpleDraweeView icon = plug.findViewById(id).findViewById(R.id.cm_image_text_head);
            until(() -> icon.getHierarchy().hasImage());
        }
        click(plug, R.id.device_operation_plug_power);
        until(() -> "ON".equals(power()) && showsPower(plug, "on"));
        // The plug's report carries its signal strength.
        until(() -> plug.findViewById(R.id.top_right_ll).getVisibility() == View.VISIBLE);
        click(plug, R.id.device_operation_plug_power);
        until(() -> "OFF".equals(power()) && showsPower(plug, "off"));
        // The screen is finished before the plug goes offline, so the screen opened next starts
        // with the plug already gone.
        plug.finish();

        // The plug leaves while the home screen still lists it online: its screen asks, hears nothing, shows offline.
        StandInCloud.setDeviceOnline(plugId(), false);
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity gone = next(home);
        View offline = gone.findViewById(R.id.device_operation_plug_no_available_rl);
        // Advances eleven seconds of app time without a real wait, so the screen's request stays
        // unanswered that long before offline is checked.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, offline.getVisibility());
        StandInCloud.setDeviceOnline(plugId(), true);
        // Once the plug is back online the offline layer goes away by itself, without reopening
        // the screen.
        until(() -> offline.getVisibility() == View.GONE);
    }

    @Test
    public void aOneMinuteCountdownCanBeCancelledAndSwitchesThePlugWhenItFallsDue() {
        Activity home = home();
        Activity plug = openPlug(home);
        View row = plug.findViewById(R.id.device_operation_countdown_task_total_ll);
        setCountdownOfOneMinute(plug);
        until(() -> row.getVisibility() == View.VISIBLE);
        assertEquals("Turns on in", text(plug, R.id.device_operation_countdown_task_two));
        plug.finish();

        // Opened again, the screen loads the task from the cloud; cancelling it after the confirm removes it.
        Activity again = openPlug(home);
        View rowAgain = again.findViewById(R.id.device_operation_countdown_task_total_ll);
        until(() -> rowAgain.getVisibility() == View.VISIBLE);
        click(again, R.id.device_operation_countdown_task_total_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        until(() -> rowAgain.getVisibility() == View.GONE);
        again.finish();
        Activity third = openPlug(home);
        View rowThird = third.findViewById(R.id.device_operation_countdown_task_total_ll);
        // On the third opening, about 1.5 s of real time passes with the looper running; the row
        // stays hidden, showing that the cancelled task did not come back from the cloud.
        long queried = System.currentTimeMillis();
        waitFor(2, () -> System.currentTimeMillis() > queried + 1500);
        assertEquals(View.GONE, rowThird.getVisibility());

        setCountdownOfOneMinute(third);
        until(() -> rowThird.getVisibility() == View.VISIBLE);
        // The countdown set for one minute has up to 75 real seconds to fall due and switch the
        // plug on in the cloud.
        waitFor(75, () -> "ON".equals(power()));
        until(() -> showsPower(third, "on"));
        click(third, R.id.device_operation_plug_power);
        until(() -> "OFF".equals(power()));
    }

    /** The timer button's dialog, 0 hours and 1 minute picked, OK. */
    private static void setCountdownOfOneMinute(Activity plug) {
        click(plug, R.id.device_operation_plug_timer);
        // Only the dialog the timer button just opened is fetched as the latest one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.picker_hour)).setPickedIndexRelativeToRaw(0);
        ((NumberPickerView) dialog.findViewById(R.id.picker_minute)).setPickedIndexRelativeToRaw(1);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Drains the looper so the countdown request has been sent before the caller starts
        // waiting for the row.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theStatisticsShowTheLiveValuesTheTotalTheMonthsAndAMonthsDailyChart() {
        Activity plug = openPlug(home());
        click(plug, R.id.device_operation_plug_power);
        until(() -> "ON".equals(power()) && showsPower(plug, "on"));
        click(plug, R.id.device_operation_plug_statis);
        Activity stats = next(plug);
        assertEquals(TotalStatisticsActivity.class, stats.getClass());
        // The live values show once the voltage reads 220.00.
        until(() -> "220.00".equals(text(stats, R.id.current_voltage_tv)));
        // The plug draws 60 W.
        assertEquals("0.27", text(stats, R.id.electric_current_tv));
        assertEquals("60.00", text(stats, R.id.current_power_consumption_tv));

        RecyclerView months = stats.findViewById(R.id.power_dissipation_rl);
        // More than 12 rows means at least a year heading plus a full year of months.
        until(() -> months.getAdapter() != null && months.getAdapter().getItemCount() > 12);
        // A short idle lets the RecyclerView lay out its children, which getChildAt reads next.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The first rows: this year's heading, then the newest month.
        assertTrue(((TextView) months.getChildAt(0).findViewById(R.id.total_statistics_item_years_text)).getText().toString().startsWith("Year "));
        View month = months.getChildAt(1);
        String monthValue = ((TextView) month.findViewById(R.id.total_statistics_item_value_tv)).getText().toString();
        // The total holds the whole history, more than the newest month.
        until(() -> text(stats, R.id.current_electricity_ct).matches("[0-9.]+"));
        // The total is parsed as a number here, so the regex wait above keeps this step from
        // running while the field holds something else.
        assertTrue(Double.parseDouble(text(stats, R.id.current_electricity_ct)) > Double.parseDouble(monthValue));

        // On a phone whose numbers take a decimal comma (its texts stay English).
        Locale locale = Locale.getDefault();
        // With a German default locale, numbers that follow Locale.getDefault would be formatted
        // with a decimal comma; the checks below expect the same text as the list and English
        // words in the hint.
        Locale.setDefault(Locale.GERMANY);
        try {
            month.performClick();
            Activity chart = next(stats);
            assertEquals(PlugPowerStatChartActivity.class, chart.getClass());
            assertEquals(monthValue, text(chart, R.id.power_dissipation_statement_the_month_electricity_tv));
            assertTrue(text(chart, R.id.power_dissipation_statement_month_hint).matches("Electricity used in [A-Z][a-z]+ 20[0-9]{2}"));
            LineChartView line = chart.findViewById(R.id.power_dissipation_statement_line_chart);
            // The month's days, once they replace the placeholder line the chart shows until the reply comes.
            until(() -> line.getLineChartData().getLines().size() == 1 && Math.abs(Double.parseDouble(monthValue)
                    - line.getLineChartData().getLines().get(0).getValues().stream().mapToDouble(PointValue::getY).sum()) < 0.2);
        } finally {
            Locale.setDefault(locale);
        }
        // The power button is tapped on the plug screen, which is still open under the statistics,
        // and the cloud must report the plug off again.
        click(plug, R.id.device_operation_plug_power);
        until(() -> "OFF".equals(power()));
    }
}
