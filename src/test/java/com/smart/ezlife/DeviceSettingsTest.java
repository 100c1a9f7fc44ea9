/*
 * Drives a device's settings screen and the info screen it opens, starting from the home list, and
 * checks each outcome both on screen and in StandInCloud's records for the demo account. The
 * settings helper taps a list row, then the device screen's header settings button, and returns
 * the activity started after it. The other helpers read a KeyValueView's right-hand value, match
 * the newest toast, tap inside the latest dialog and read a row's device name. Device rows are
 * shared by index across tests, so the network test puts latency and online state back as its last
 * steps.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.smart.ezlife.activity.DeviceInfoActivity;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.dialog.UpgradeDialog;
import com.smart.ezlife.activity.WebActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.LabelEdit;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import standin.cloud.DeviceManage;
import standin.cloud.StandInCloud;

/** A device's settings and info screens, opened with its screen's settings button, against the stand-in cloud. */
public class DeviceSettingsTest extends CloudTest {

    /**
     * Rows index the account's id list in StandInCloud's order, which the tests treat as the home
     * list's row order: row 2 is the fragrance lamp and row 3 the thermometer.
     */
    private static String demoDevice(int row) {
        return StandInCloud.deviceIds("demo@example.com").get(row);
    }

    /** Taps the home screen's row, then the device screen's settings button (DeviceSettingsActivity, a thermometer's own). */
    private static Activity settings(Activity home, int row) {
        RecyclerView list = home.findViewById(R.id.single_main_list_hlv);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen; the click goes to the row's inner item layout.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_device_item_ll).performClick();
        Activity device = next(home);
        // The header button belongs to the device screen, so the settings screen is whatever that
        // screen starts next.
        click(device, R.id.header_setting_btn);
        return next(device);
    }

    private static String value(Activity screen, int id) {
        // KeyValueView keeps a row's result on its right side, for example "Good" after a network
        // check, and the tests compare that text.
        return ((KeyValueView) screen.findViewById(id)).getRightValue();
    }

    private static void toast(String text) {
        // Only the most recent toast is compared, so the expected text must be the last one shown.
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a view of the dialog shown last. */
    private static void tapInDialog(int id) {
        // The dialog gets 600 ms of main-looper time before its view is looked up; the idle after
        // the click runs whatever the click posted.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String name(Activity home, int row) {
        // Returns null when the row has no view holder yet, so a caller polling for a name keeps
        // trying instead of failing on a missing row.
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.single_main_list_hlv)).findViewHolderForAdapterPosition(row);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.item_device_name)).getText().toString();
    }

    @Test
    public void aDeviceIsRenamedRestoredAndRemoved() {
        // The new plug is bound after the demo account's four devices, which is why the steps
        // below use row 4 and expect four rows once it is removed.
        String id = StandInCloud.bindNewDevice("demo@example.com", "plug_yt1");
        Activity home = home();
        Activity settings = settings(home, 4);
        click(settings, R.id.device_setting_name_btn);
        ((LabelEdit) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_input_edit)).setText("Desk plug");
        // The name is confirmed with the dialog's OK, and the settings row shows it once the
        // change comes back.
        tapInDialog(R.id.dialog_ok);
        until(() -> "Desk plug".equals(value(settings, R.id.device_setting_name_btn)));
        // Back on the home screen, and on a new one, which reads the cloud's list.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(home);
        Activity fresh = open(home.getClass(), null);
        // Both the restarted screen and the fresh one must show the name at row 4 before the
        // plug's settings are opened again from the fresh screen.
        until(() -> "Desk plug".equals(name(home, 4)) && "Desk plug".equals(name(fresh, 4)));

        Activity again = settings(fresh, 4);
        // Restoring settings needs a confirmation in the alert and reports success by toast; the
        // device stays bound.
        click(again, R.id.device_setting_restore_setting_btn);
        tapInDialog(R.id.dialog_alert_positive);
        toast("success");
        // Removing the device ends the settings screen and the screens below it, and a home screen
        // is started in their place.
        click(again, R.id.device_setting_remove_device_btn);
        tapInDialog(R.id.dialog_alert_positive);
        Activity after = next(again);
        assertEquals(home.getClass(), after.getClass());
        RecyclerView list = after.findViewById(R.id.single_main_list_hlv);
        // Four rows means only the new plug went; the id check below confirms it is gone from the
        // account too.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        assertFalse(StandInCloud.deviceIds("demo@example.com").contains(id));
        assertTrue(again.isFinishing() && home.isFinishing());
    }

    @Test
    public void theNetworkCheckIsGradedByHowSoonTheDeviceAnswers() {
        Activity settings = settings(home(), 0);
        // The device answers half a second later (a reply that comes before the check's first tick counts for none).
        DeviceManage.setLatency(demoDevice(0), 500);
        // The first check runs with the 500 ms latency and no extra looper time, and is graded
        // Good.
        click(settings, R.id.device_setting_check_network_btn);
        toast("The device network is good");
        assertEquals("Good", value(settings, R.id.device_setting_check_network_btn));
        click(settings, R.id.device_setting_check_network_btn);
        // The second check has the main looper advanced seven seconds while it runs, and the same
        // 500 ms answer is then graded Fair.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        toast("The device network is fair");
        assertEquals("Fair", value(settings, R.id.device_setting_check_network_btn));

        // Offline, the device does not answer; after 16 seconds of looper time the check reports
        // Unavailable.
        StandInCloud.setDeviceOnline(demoDevice(0), false);
        click(settings, R.id.device_setting_check_network_btn);
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        toast("The device is not reachable over the network");
        assertEquals("Unavailable", value(settings, R.id.device_setting_check_network_btn));
        // Online state and latency go back so later tests find device 0 answering at once.
        StandInCloud.setDeviceOnline(demoDevice(0), true);
        DeviceManage.setLatency(demoDevice(0), 0);
    }

    @Test
    public void theInfoScreenOffersNewerFirmwareAndTheDeviceInstallsIt() {
        String lamp = demoDevice(2);
        Activity settings = settings(home(), 2);
        click(settings, R.id.device_setting_check_update_btn);
        // Before any firmware is offered, the check reports the installed 1.0.0 as the newest.
        toast("Firmware 1.0.0 is the newest");
        click(settings, R.id.device_setting_info_btn);
        Activity info = next(settings);
        assertEquals(DeviceInfoActivity.class, info.getClass());
        // The device goes to the info screen as a serialized extra, which keeps its controls.
        Parcel parcel = Parcel.obtain();
        // Writing the intent to a parcel and reading it back forces its extras through
        // serialization, so the check below sees a rebuilt DeviceBean rather than the sender's
        // object.
        info.getIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DeviceBean passed = (DeviceBean) Intent.CREATOR.createFromParcel(parcel).getSerializableExtra("deviceBean");
        assertEquals(DeviceOperation.TYPE_POWER, passed.getPowerOperation().getType());
        TextView current = info.findViewById(R.id.setting_firmware_version_tv);
        TextView newest = info.findViewById(R.id.setting_firmware_new_version_tv);
        // The current version is shown with a leading v; with nothing newer offered, the
        // new-version label stays hidden.
        until(() -> "v1.0.0".equals(current.getText().toString()));
        assertEquals(View.GONE, newest.getVisibility());
        // The bind time must have the form yyyy-MM-dd HH:mm:ss with a year starting 20.
        assertTrue(value(info, R.id.device_info_bind_time_kvv).matches("20\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("fragrance_lamp_yt1", value(info, R.id.device_info_device_version_kvv));
        assertEquals(lamp, value(info, R.id.device_info_device_id_kvv));
        assertEquals("HomeWiFi", value(info, R.id.device_info_connect_ssid_kvv));
        // With nothing newer, tapping upgrade only gives a toast.
        click(info, R.id.setting_firmware_upgrade_tv);
        toast("You have the latest version");

        // The settings screen's check picks up the offered 1.1.0, and the info screen that is
        // still open offers it when its upgrade button is tapped.
        DeviceManage.offerFirmware(lamp, "1.1.0");
        click(settings, R.id.device_setting_check_update_btn);
        toast("Firmware 1.1.0 is available");
        click(info, R.id.setting_firmware_upgrade_tv);
        until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals("New version 1.1.0", ((TextView) upgrade.findViewById(R.id.dialog_upgrade_title_tv)).getText().toString());
        // The settings screen passes no battery_enough (only a thermometer's screens do): the upgrade is refused.
        tapInDialog(R.id.dialog_ok);
        // The refusal shows an alert, which is now the latest dialog.
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message);
        assertEquals("The battery is too low to upgrade the firmware. Please charge the device first.", message.getText().toString());

        // With the extra the upgrade is sent over MQTT; the device installs it and answers.
        Activity enough = open(DeviceInfoActivity.class, new Intent(info.getIntent()).putExtra("battery_enough", true));
        // A second info screen is opened from a copy of the same intent with battery_enough set to
        // true.
        TextView offered = enough.findViewById(R.id.setting_firmware_new_version_tv);
        click(enough, R.id.setting_firmware_upgrade_tv);
        until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        tapInDialog(R.id.dialog_ok);
        // The new-version label hides once the upgrade is answered; the alert then says when it
        // installs, and the firmware record reads 1.1.0.
        until(() -> View.GONE == offered.getVisibility());
        message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message);
        assertEquals("The sensor will upgrade its firmware automatically the next time it reports.", message.getText().toString());
        assertEquals("1.1.0", DeviceManage.firmware(lamp));
    }

    @Test
    public void aThermometerUpgradesOverHttp() {
        String thermometer = demoDevice(3);
        Activity settings = settings(home(), 3);
        // The thermometer's settings screen has its own info row, setting_info_tv, which opens the
        // info screen.
        click(settings, R.id.setting_info_tv);
        Activity info = next(settings);
        DeviceManage.offerFirmware(thermometer, "2.0.0");
        // The sensor comes back and reports its battery (96 %), which the info screen reads.
        StandInCloud.setDeviceOnline(thermometer, false);
        StandInCloud.setDeviceOnline(thermometer, true);
        // The info screen writes battery_enough into its own intent from the sensor's report; the
        // upgrade is tapped only once it is true, since the lamp test shows that an upgrade
        // without it is refused.
        until(() -> info.getIntent().getBooleanExtra("battery_enough", false));
        click(info, R.id.setting_firmware_upgrade_tv);
        TextView offered = info.findViewById(R.id.setting_firmware_new_version_tv);
        until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        tapInDialog(R.id.dialog_ok);
        until(() -> View.GONE == offered.getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_message);
        // For the thermometer the alert asks for a restart, and the firmware record already reads
        // 2.0.0.
        assertEquals("Restart the sensor to start the firmware upgrade.", message.getText().toString());
        assertEquals("2.0.0", DeviceManage.firmware(thermometer));
    }

    @Test
    public void theVoiceAssistantRowsOpenTheirHelpPages() throws Exception {
        Activity settings = settings(home(), 1);
        // Each pair holds a settings row id and the help page name its URL must end in.
        for (Object[] row : new Object[][]{{R.id.device_setting_third_party_support_anamzon, "alexa"},
                {R.id.device_setting_third_party_support_goolge, "google"}}) {
            click(settings, (Integer) row[0]);
            Activity web = next(settings);
            assertEquals(WebActivity.class, web.getClass());
            // The WebView shadow records the URL the web screen loaded; the URL must point at
            // StandInCloud's local HTTP port, with a path such as /yms/help/alexa and the query
            // ?&language=en.
            String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals("http://127.0.0.1:" + StandInCloud.HTTP_PORT + "/yms/help/" + row[1] + "?&language=en", url);
            // The page is then fetched from that server and must carry a heading naming it, for
            // example help/google; try-with-resources closes the stream even when the assertion
            // fails.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>help/" + row[1] + "</h1>"));
            }
        }
    }
}
