package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.activity.DelayTaskActivity;
import com.smart.ezlife.activity.DeviceOperationLightActivity;
import com.smart.ezlife.activity.DeviceSettingsActivity;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.device.model.ColorOperation;
import com.smart.ezlife.device.model.ColorTemperatureOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.customseekbar.IndicatorSeekBar;
import com.smart.framework.util.ValueScale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;

/**
 * The demo account's light from the home screen: power, brightness, colour temperature, colour and countdown, against
 * the stand-in cloud.
 */
public class LightTest extends CloudTest {

    private static Map<String, Object> state() {
        return StandInCloud.deviceState(StandInCloud.deviceIds("demo@example.com").get(1));
    }

    /** Taps the light, the second row of the home screen, and waits for the state it reports. */
    private static Activity openLight(Activity home) {
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity light = next(home);
        assertEquals(DeviceOperationLightActivity.class, light.getClass());
        until(() -> shows(light, "ON".equals(state().get("power")) ? "on" : "off"));
        return light;
    }

    private static boolean shows(Activity light, String power) {
        return ((TextView) light.findViewById(R.id.device_operation_light_information_display_one)).getText().toString()
                .equals("Smart Light is " + power);
    }

    private static Object field(Activity light, int id, String name) {
        return field(light.findViewById(id), name);
    }

    /** Hue, saturation and value of the colour circle's paint. */
    private static float[] shown(Activity light) {
        float[] hsv = new float[3];
        Color.colorToHSV(((Paint) field(light, R.id.device_operation_light_color_cv, "paint")).getColor(), hsv);
        return hsv;
    }

    private static double number(String name) {
        return ((Number) state().get(name)).doubleValue();
    }

    @Test
    public void thePowerButtonSwitchesTheLightAndALightThatLeavesShowsOffline() {
        Activity light = openLight(home());
        View bars = light.findViewById(R.id.device_operation_light_total_seekbar_rl);
        click(light, R.id.device_operation_light_power);
        until(() -> "OFF".equals(state().get("power")) && shows(light, "off") && bars.getVisibility() == View.INVISIBLE);
        // The light's report carries its signal strength.
        until(() -> light.findViewById(R.id.top_right_ll).getVisibility() == View.VISIBLE);
        click(light, R.id.device_operation_light_power);
        until(() -> "ON".equals(state().get("power")) && shows(light, "on") && bars.getVisibility() == View.VISIBLE);

        View offline = light.findViewById(R.id.device_operation_light_no_available_rl);
        String id = StandInCloud.deviceIds("demo@example.com").get(1);
        StandInCloud.setDeviceOnline(id, false);
        until(() -> offline.getVisibility() == View.VISIBLE);
        StandInCloud.setDeviceOnline(id, true);
        until(() -> offline.getVisibility() == View.GONE);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aLightWhoseModelHasNoPowerOperationShowsTheSignalItReports() {
        Activity home = home();
        // The light's description lists no power operation.
        ((List<DeviceBean>) field(home, "devices")).get(1).getOpers().removeIf(op -> op instanceof PowerOperation);
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity light = next(home);
        // The answer to the screen's state request carries the signal strength.
        until(() -> light.findViewById(R.id.top_right_ll).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theBrightnessBarDimsTheLightAndTheCirclesShrinkWithIt() {
        Activity home = home();
        Activity light = openLight(home);
        int radius = (Integer) field(light, R.id.device_operation_light_brightness_cv, "radius");
        int value = slide(light, R.id.device_operation_light_brightness_seekbar, 0.3f);
        assertTrue(value > 20 && value < 40);
        until(() -> number("brightness") == value);
        assertTrue((Integer) field(light, R.id.device_operation_light_brightness_cv, "radius") < radius);
        light.finish();
        // Opened again, the screen shows what the light reports.
        IndicatorSeekBar bar = openLight(home).findViewById(R.id.device_operation_light_brightness_seekbar);
        assertEquals(value, bar.getProgress());
    }

    @Test
    public void theColourTemperatureBarWarmsTheLight() {
        Activity light = openLight(home());
        // The picker's white ring: colour temperature instead of a colour.
        pick(light, 75, 270);
        // The light takes the ring's 4000 K, and the bar is moved once the screen has heard its answer.
        int white = ValueScale.toPercent(4000);
        until(() -> state().get("color") == null && number("colorTemperature") == white
                && Integer.valueOf(white).equals(((ColorTemperatureOperation) field(light, "colorTemperatureOption")).getValue()));
        until(() -> light.findViewById(R.id.device_operation_light_temperature_seekbar_rl).getVisibility() == View.VISIBLE);
        // The light's answer held no colour: the colour is cleared, and its command still builds.
        ColorOperation color = (ColorOperation) field(light, "colorOption");
        assertNull(color.getValue());
        assertEquals(Map.of("color", Map.of()), color.getCmd());
        int value = slide(light, R.id.device_operation_light_temperature_seekbar, 0.1f);
        // A warm light: an orange hue.
        until(() -> number("colorTemperature") == value && Math.abs(shown(light)[0] - 30) <= 1 && shown(light)[1] > 0.3);
    }

    @Test
    public void aPickedColourChangesTheLightAndThePickerOpensOnIt() {
        Activity light = openLight(home());
        // The third layer from the white ring (saturation 0.6), below the centre.
        float[] first = pick(light, 200, 100);
        until(() -> state().get("color") instanceof Map && Math.abs(color("h") - shown(light)[0]) < 1);
        assertEquals(first[0], color("h"), 1);
        assertEquals(0.6, color("s"), 0.01);
        assertEquals(View.GONE, light.findViewById(R.id.device_operation_light_temperature_seekbar_rl).getVisibility());
        // The circle shows the pick at once; the picker opens on the colour the light answers with, once that is heard.
        until(() -> {
            float[] heard = (float[]) ((ColorOperation) field(light, "colorOption")).getValue();
            return heard != null && Math.abs(heard[0] - first[0]) < 1;
        });

        // The picker opens with the light's colour at the top: straight up, the inner layer is the same hue, paler.
        assertEquals(first[0], pick(light, 120, 270)[0], 1);
        until(() -> color("s") < 0.3);
        assertEquals(first[0], color("h"), 1);
    }

    private static double color(String part) {
        return ((Number) ((Map<?, ?>) state().get("color")).get(part)).doubleValue();
    }

    /**
     * Opens the colour picker and taps it at the distance (dp) from its centre and the angle (degrees clockwise from
     * three o'clock); returns the colour the circle then shows.
     */
    private static float[] pick(Activity light, float dp, double angle) {
        click(light, R.id.device_operation_light_color);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View picker = dialog.findViewById(R.id.color_picker_view);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        DisplayMetrics screen = picker.getResources().getDisplayMetrics();
        float x = (picker.getWidth() >> 1) + (float) (dp * screen.density * Math.cos(Math.toRadians(angle)));
        float y = (picker.getHeight() >> 1) + (float) (dp * screen.density * Math.sin(Math.toRadians(angle)));
        // The ring is larger than the screen: the spot must be one the user sees.
        int[] at = new int[2];
        picker.getLocationOnScreen(at);
        assertTrue(at[0] + x > 0 && at[0] + x < screen.widthPixels && at[1] + y > 0 && at[1] + y < screen.heightPixels);
        tap(picker, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(!dialog.isShowing());
        return shown(light);
    }

    @Test
    public void aCountdownIsSetAndCancelledAndTheScheduleAndSettingsOpen() {
        Activity light = openLight(home());
        click(light, R.id.device_operation_light_timer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPickerView) dialog.findViewById(R.id.picker_hour)).setPickedIndexRelativeToRaw(1);
        ((NumberPickerView) dialog.findViewById(R.id.picker_minute)).setPickedIndexRelativeToRaw(0);
        dialog.findViewById(R.id.dialog_ok).performClick();
        View row = light.findViewById(R.id.device_operation_countdown_task_total_ll);
        until(() -> row.getVisibility() == View.VISIBLE);
        assertEquals("Turns off in", ((TextView) light.findViewById(R.id.device_operation_countdown_task_two)).getText().toString());
        click(light, R.id.device_operation_countdown_task_total_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_positive).performClick();
        until(() -> row.getVisibility() == View.GONE);

        click(light, R.id.device_operation_light_delay);
        assertEquals(DelayTaskActivity.class.getName(), shadowOf(light).getNextStartedActivity().getComponent().getClassName());
        click(light, R.id.header_setting_btn);
        assertEquals(DeviceSettingsActivity.class.getName(), shadowOf(light).getNextStartedActivity().getComponent().getClassName());
    }
}
