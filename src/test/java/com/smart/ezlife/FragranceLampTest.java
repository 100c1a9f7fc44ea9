/*
 * Drives the fragrance lamp's control screen and checks each change both in the device state
 * StandInCloud records and on screen. openLamp taps the third home row and waits until the status
 * line matches the power the cloud reports. on switches the lamp on only when it shows off, so
 * each test starts from a known state whatever the last one left. smoke draws the window ten times
 * over a second of looper time and counts the entries of the smoke effect's birthTimes array that
 * are zero or more, reading the array by reflection. The last test checks the particle motion
 * model alone, without a screen.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.renrenix.particle.Particle;
import com.renrenix.particle.modifier.LinearMotionModule;
import com.smart.ezlife.activity.DelayTaskActivity;
import com.smart.ezlife.activity.DeviceOperationFragranceLampActivity;
import com.smart.ezlife.activity.DeviceSettingsActivity;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.device.model.ColorOperation;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.customseekbar.IndicatorSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;

/**
 * The demo account's fragrance lamp from the home screen: power, brightness, power level with its smoke, colour and
 * countdown, against the stand-in cloud.
 */
public class FragranceLampTest extends CloudTest {

    /**
     * Index 2 of the demo account's ids, the same row openLamp taps.
     */
    private static String id() {
        return StandInCloud.deviceIds("demo@example.com").get(2);
    }

    /**
     * Keys read by the tests include power, brightness, powerLevel and color.
     */
    private static Map<String, Object> state() {
        return StandInCloud.deviceState(id());
    }

    /** Taps the lamp, the third row of the home screen, and waits for the state it reports. */
    private static Activity openLamp(Activity home) {
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity lamp = next(home);
        assertEquals(DeviceOperationFragranceLampActivity.class, lamp.getClass());
        // The expected word comes from the cloud: "ON" means the status line must say on, anything
        // else off.
        until(() -> shows(lamp, "ON".equals(state().get("power")) ? "on" : "off"));
        return lamp;
    }

    /** Switches the open lamp on. */
    private static Activity on(Activity lamp) {
        // A lamp already on is left alone, since a click would turn it off.
        if (shows(lamp, "off")) {
            click(lamp, R.id.device_operation_fragrance_lamp_power);
            until(() -> shows(lamp, "on"));
        }
        return lamp;
    }

    private static boolean shows(Activity lamp, String power) {
        // The whole line is compared, for example "Fragrance Lamp is on".
        return ((TextView) lamp.findViewById(R.id.device_operation_fragrance_lamp_information_display_one)).getText()
                .toString().equals("Fragrance Lamp is " + power);
    }

    /** Draws the screen for a second, as the display does, and counts the smoke particles then on it. */
    private static long smoke(Activity lamp) {
        View screen = lamp.getWindow().getDecorView();
        // The decor view is drawn into an offscreen bitmap of its own size, so nothing has to be
        // shown on a real display.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            // Each of the ten passes first advances the main looper 100 ms, so the effect moves on
            // as between display frames.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            screen.draw(canvas);
        }
        // Only entries of zero or more are counted as particles.
        return Arrays.stream((long[]) field(field(lamp, "smokeEffect"), "birthTimes")).filter(t -> t >= 0).count();
    }

    private static double number(String name) {
        // The state map may hold any Number type, so values are compared as doubles.
        return ((Number) state().get(name)).doubleValue();
    }

    @Test
    public void thePowerButtonSwitchesTheLampAndItsSmokeAndALampThatLeavesShowsOffline() {
        Activity lamp = on(openLamp(home()));
        View bars = lamp.findViewById(R.id.device_operation_fragrance_lamp_total_seekbar_rl);
        // The seek bars show while the lamp is on; once it is off they become INVISIBLE rather
        // than GONE.
        assertEquals(View.VISIBLE, bars.getVisibility());
        // The lamp's report carries its signal strength.
        until(() -> smoke(lamp) > 0 && lamp.findViewById(R.id.top_right_ll).getVisibility() == View.VISIBLE);
        click(lamp, R.id.device_operation_fragrance_lamp_power);
        until(() -> "OFF".equals(state().get("power")) && shows(lamp, "off") && bars.getVisibility() == View.INVISIBLE);
        // The smoke count must reach zero on a later draw; it is checked apart from the power
        // state above.
        until(() -> smoke(lamp) == 0);
        click(lamp, R.id.device_operation_fragrance_lamp_power);
        until(() -> "ON".equals(state().get("power")) && smoke(lamp) > 0);

        View offline = lamp.findViewById(R.id.device_operation_fragrance_lamp_no_available_rl);
        // Taking the lamp offline shows the no-available overlay, and it goes back to GONE once
        // the lamp returns.
        StandInCloud.setDeviceOnline(id(), false);
        until(() -> offline.getVisibility() == View.VISIBLE);
        StandInCloud.setDeviceOnline(id(), true);
        until(() -> offline.getVisibility() == View.GONE);
    }

    @Test
    public void theBrightnessBarDimsTheLampAndTheScreenOpensOnIt() {
        Activity home = home();
        Activity lamp = on(openLamp(home));
        View circle = lamp.findViewById(R.id.device_operation_fragrance_lamp_brightness_cv);
        // The circle's radius is read by reflection before the slide, so the dimmed lamp must draw
        // a smaller circle.
        int radius = (Integer) field(circle, "radius");
        int value = slide(lamp, R.id.device_operation_fragrance_lamp_brightness_seekbar, 0.3f);
        // slide returns the value the bar settled on; at 0.3 of the way the test accepts anything
        // strictly between 20 and 40.
        assertTrue(value > 20 && value < 40);
        until(() -> number("brightness") == value && (Integer) field(circle, "radius") < radius);
        // Opening the lamp again from the same home screen must start the bar at the brightness
        // just set.
        lamp.finish();
        IndicatorSeekBar bar = openLamp(home).findViewById(R.id.device_operation_fragrance_lamp_brightness_seekbar);
        assertEquals(value, bar.getProgress());
    }

    @Test
    public void thePowerLevelBarSetsTheLampsLevelAndTheSmokeGoesOn() {
        Activity lamp = on(openLamp(home()));
        IndicatorSeekBar bar = lamp.findViewById(R.id.device_operation_fragrance_lamp_power_level_seekbar);
        int value = slide(lamp, R.id.device_operation_fragrance_lamp_power_level_seekbar, 0.9f);
        // At 0.9 of the way the value must lie strictly between 80 and 100.
        assertTrue(value > 80 && value < 100);
        // All three must hold at once: the cloud's powerLevel, the bar's progress after the
        // report, and smoke on screen.
        until(() -> number("powerLevel") == value && bar.getProgress() == value && smoke(lamp) > 0);
    }

    @Test
    public void aPickedColourChangesTheLamp() {
        Activity lamp = on(openLamp(home()));
        click(lamp, R.id.device_operation_fragrance_lamp_color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View picker = dialog.findViewById(R.id.color_picker_view);
        // The picker gets half a second of looper time to lay out before its size is used.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The third layer from the white ring (saturation 0.6), below the centre.
        DisplayMetrics screen = picker.getResources().getDisplayMetrics();
        // On a phone whose numbers have a decimal comma.
        Locale phone = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The tap is at the horizontal centre (width >> 1 halves the width) and 200 dp below
            // the vertical centre, turned into pixels by the screen density.
            tap(picker, picker.getWidth() >> 1, (picker.getHeight() >> 1) + 200 * screen.density);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        } finally {
            // The default locale is put back in finally, so the German one does not reach later
            // tests even if the tap throws.
            Locale.setDefault(phone);
        }
        // A pick closes the dialog.
        assertTrue(!dialog.isShowing());
        float[] shown = new float[3];
        Paint paint = (Paint) field(lamp.findViewById(R.id.device_operation_fragrance_lamp_color_cv), "paint");
        until(() -> {
            Color.colorToHSV(paint.getColor(), shown);
            // The hue drawn on screen must lie within one degree of the cloud's stored h, and the
            // stored s within 0.01 of 0.6.
            return Math.abs(color("h") - shown[0]) < 1 && Math.abs(color("s") - 0.6) < 0.01;
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLampWhoseModelHasNoColourSwitchesOn() {
        Activity home = home();
        // The lamp's description lists no colour operation.
        ((List<DeviceBean>) field(home, "devices")).get(2).getOpers().removeIf(op -> op instanceof ColorOperation);
        // The home screen's device list was edited in place through reflection, so the lamp screen
        // gets a bean with no ColorOperation and must still show its bars once on.
        Activity lamp = on(openLamp(home));
        assertEquals(View.VISIBLE, lamp.findViewById(R.id.device_operation_fragrance_lamp_total_seekbar_rl).getVisibility());
    }

    private static double color(String part) {
        // The colour is stored as a nested map whose parts include h and s.
        return ((Number) ((Map<?, ?>) state().get("color")).get(part)).doubleValue();
    }

    @Test
    public void aCountdownIsSetAndCancelledAndTheScheduleAndSettingsOpen() {
        Activity lamp = openLamp(home());
        click(lamp, R.id.device_operation_fragrance_lamp_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.picker_hour)).setPickedIndexRelativeToRaw(1);
        ((NumberPickerView) dialog.findViewById(R.id.picker_minute)).setPickedIndexRelativeToRaw(0);
        // The hour picker is set to index 1 and the minute picker to 0, and OK starts the
        // countdown.
        dialog.findViewById(R.id.dialog_ok).performClick();
        View row = lamp.findViewById(R.id.device_operation_countdown_task_total_ll);
        until(() -> row.getVisibility() == View.VISIBLE);
        // The label follows the current power: a lamp that is on turns off when the countdown
        // ends, one that is off turns on.
        String turns = "ON".equals(state().get("power")) ? "Turns off in" : "Turns on in";
        assertEquals(turns, ((TextView) lamp.findViewById(R.id.device_operation_countdown_task_two)).getText().toString());
        // Tapping the countdown row asks for a confirmation; its positive button cancels the
        // countdown and the row hides.
        click(lamp, R.id.device_operation_countdown_task_total_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        until(() -> row.getVisibility() == View.GONE);

        click(lamp, R.id.device_operation_fragrance_lamp_delay);
        // Only the started intent's class is checked; the schedule and settings screens are not
        // run here.
        assertEquals(DelayTaskActivity.class.getName(), shadowOf(lamp).getNextStartedActivity().getComponent().getClassName());
        click(lamp, R.id.header_setting_btn);
        assertEquals(DeviceSettingsActivity.class.getName(), shadowOf(lamp).getNextStartedActivity().getComponent().getClassName());
    }

    /** The linear motion model moves a particle its speed times its age, as the emitter moves it frame by frame. */
    @Test
    public void theLinearMotionModelMovesAParticleAtASteadySpeed() {
        Particle particle = new Particle();
        LinearMotionModule motion = new LinearMotionModule(0.1f, 90);
        for (long age = 0; age < 1000; age += 20) {
            // The loop applies velocityY for 20 ms per step, 50 steps in all; 100 is 0.1 times
            // 1000 ms, and the 0.5 tolerance absorbs float rounding.
            motion.update(particle, age);
            particle.y += particle.velocityY * 20;
        }
        assertEquals(100f, particle.y, 0.5f);
    }
}
