/*
 * Drives the add-device flow through real screens under Robolectric, with StandInCloud answering
 * the app's requests from other threads. The shadowed WifiManager, set by wifi(), supplies the
 * network the Wi-Fi and connect screens read. Each test opens its screens through the CloudTest
 * helpers, which idle the main looper so queued work and cloud replies reach the views before
 * anything is asserted. The tests that switch pairing off in Provisioning switch it back on in
 * finally, because the cloud's state outside the sandbox is shared by every test in the JVM.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.smart.ezlife.activity.ChooseYourProductActivity;
import com.smart.ezlife.activity.SelectNetworkActivity;
import com.smart.ezlife.activity.StartConnectNetworkActivity;
import com.smart.ezlife.adapter.ChooseProductAdapter;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.dialog.NetworkAbnormalDialog;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.circleview.CircleProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import standin.cloud.Provisioning;
import standin.cloud.StandInCloud;

/** Adding a device: the product list, the QR scan, the Wi-Fi screen, provisioning and binding on the stand-in cloud. */
public class AddDeviceTest extends CloudTest {

    /** The phone's Wi-Fi, as the system reports it. */
    private static void wifi(String ssid, int frequency) {
        // The BSSID is fixed and only the SSID and frequency vary; 2437 MHz lies in the 2.4 GHz
        // band and 5180 MHz in the 5 GHz band.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setFrequency(frequency);
        // The screens read the connection from this shadowed WifiManager, so a later call replaces
        // what an earlier one set.
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * There are two overloads because Activity and Dialog share no supertype that declares
     * findViewById.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * These are the extras the Wi-Fi screen passes on, as the second test checks, so the connect
     * screen can start without the screens before it.
     */
    private static Intent connectIntent(String password) {
        return new Intent(RuntimeEnvironment.getApplication(), StartConnectNetworkActivity.class)
                .putExtra("deviceType", "plug_yt1").putExtra("selectWifiName", "HomeNet").putExtra("selectWifiPwd", password);
    }

    /** Waits, up to the 58 s the search for a device takes, for a dialog other than the given one. */
    private static Dialog nextDialog(Dialog after) throws InterruptedException {
        long end = System.currentTimeMillis() + 70000;
        // The loop ends only when a dialog other than the given one is showing, and the deadline
        // leaves 12 s beyond the 58 s search.
        while (ShadowDialog.getLatestDialog() == after || !ShadowDialog.getLatestDialog().isShowing()) {
            assertTrue(System.currentTimeMillis() < end);
            // Idling runs the posted UI work, and the sleep gives the provisioning threads real
            // time to move on.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aPlugAddedFromTheHomeScreenIsListedOnlineThere() {
        // A fresh account starts with no devices, so the count of one checked later comes from
        // this flow alone.
        String account = "adder@example.com";
        Activity home = signUp(account, "adder12");
        runServices();
        wifi("HomeNet", 2437);

        click(home, R.id.single_main_add_device_btn);
        Activity products = next(home);
        RecyclerView list = products.findViewById(R.id.choose_product_list_rl);
        ChooseProductAdapter adapter = (ChooseProductAdapter) list.getAdapter();
        // The list holds four products; the loop then finds the plug's position rather than
        // assuming one.
        assertEquals(4, adapter.getItemCount());
        int plug = 0;
        while (!"plug_yt1".equals(adapter.getItem(plug).getDevice())) {
            plug++;
        }
        // Idling lets the list lay out and bind its rows, so findViewHolderForAdapterPosition
        // returns a holder.
        ShadowLooper.idleMainLooper();
        // A row bound again to a product with no icon shows its placeholder, not the picture it held.
        SimpleDraweeView icon = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_list_choose_product_head_imv);
        // Row 0 must first show a loaded picture, or the later check for no picture would pass
        // without proving anything.
        until(() -> icon.getHierarchy().hasImage());
        String path = adapter.getItem(0).getIcon();
        adapter.getItem(0).setIcon(null);
        // The "icon" payload takes the adapter's partial rebind path, not a full bind of the row.
        adapter.notifyItemChanged(0, "icon");
        ShadowLooper.idleMainLooper();
        assertFalse(icon.getHierarchy().hasImage());
        // Restoring the path leaves the product data as it was for the steps that follow.
        adapter.getItem(0).setIcon(path);
        list.findViewHolderForAdapterPosition(plug).itemView.findViewById(R.id.item_list_choose_product_item_ll).performClick();
        Activity add = next(products);
        click(add, R.id.add_device_help_tv);
        // Reading the help intent here also removes it from the queue, so next(add) gets the
        // screen started by the next button.
        assertEquals(WebUrls.faqUrl, shadowOf(add).getNextStartedActivity().getStringExtra("url"));
        click(add, R.id.add_device_next_btn);
        Activity network = next(add);
        // The name comes from the connection set by wifi("HomeNet", 2437) at the start.
        assertEquals("HomeNet", text(network, R.id.select_wifi_name));
        type(network, R.id.select_wifi_password, "secret123");
        click(network, R.id.add_device_next_btn);
        Activity connect = next(network);

        // This waits up to the 15 s of until() for provisioning and binding on the cloud to report
        // success.
        until(() -> text(connect, R.id.start_connect_wifi_state).equals(connect.getString(R.string.start_connect_network_succ_state)));
        assertEquals("100%", text(connect, R.id.one_hundred_percent_tv));
        // On success the cancel button's label changes, and the same button now leads to the home
        // screen.
        assertEquals(connect.getString(R.string.start_connect_network_succ_btn), text(connect, R.id.start_connect_network_cancel_btn));
        assertEquals(1, StandInCloud.deviceIds(account).size());
        click(connect, R.id.start_connect_network_cancel_btn);
        Activity newHome = next(connect);
        RecyclerView devices = newHome.findViewById(R.id.single_main_list_hlv);
        until(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper();
        // The row's state label stays hidden for the new device, which is how the home list shows
        // it online.
        assertEquals(View.GONE, devices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.device_online_state_tv).getVisibility());
    }

    @Test
    public void theWiFiScreenRefusesAShortPasswordWarnsOf5GHzAndKeepsThePassword() {
        logIn("demo@example.com", "demo123");
        // A 5 GHz frequency makes the next button show a warning instead of moving on.
        wifi("HomeNet", 5180);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectNetworkActivity.class).putExtra("deviceType", "plug_yt1");
        Activity network = open(SelectNetworkActivity.class, intent);
        // Seven characters keep the button disabled, and eight enable it.
        type(network, R.id.select_wifi_password, "1234567");
        assertFalse(network.findViewById(R.id.add_device_next_btn).isEnabled());
        type(network, R.id.select_wifi_password, "12345678");
        click(network, R.id.add_device_next_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkAbnormalDialog && dialog.isShowing());
        assertEquals(network.getString(R.string.con_network_abnormal_one_body_hint), text(dialog, R.id.message));
        dialog.findViewById(R.id.one_button).performClick();
        // The dialog's only button opens the system Wi-Fi settings.
        assertEquals("com.android.settings.Settings$WifiSettingsActivity", shadowOf(network).getNextStartedActivity().getComponent().getClassName());

        wifi("HomeNet", 2437);
        // A new instance of the screen shows the password typed on the earlier one, so the
        // password outlives that screen.
        Activity again = open(SelectNetworkActivity.class, intent);
        assertEquals("12345678", ((LabelEdit) again.findViewById(R.id.select_wifi_password)).getText());
        click(again, R.id.add_device_next_btn);
        Intent started = shadowOf(again).getNextStartedActivity();
        assertEquals("HomeNet", started.getStringExtra("selectWifiName"));
        assertEquals("12345678", started.getStringExtra("selectWifiPwd"));
    }

    @Test
    public void theWiFiScreenShowsANameWithoutQuotesAndAsksForLocationAfterAPause() {
        logIn("demo@example.com", "demo123");
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // A name that is not UTF-8: the system reports it in hex, without quotes.
        shadowOf(manager).setConnectionInfo(new WifiInfo.Builder().setSsid(new byte[]{(byte) 0xC4, (byte) 0xE3}).build());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectNetworkActivity.class).putExtra("deviceType", "plug_yt1");
        // The controller is kept here, unlike with open(), so the test can pause and resume the
        // screen itself.
        ActivityController<SelectNetworkActivity> screen = Robolectric.buildActivity(SelectNetworkActivity.class, intent).setup();
        // The hex form is shown in lower case, as given, with no quotes added.
        assertEquals("c4e3", text(screen.get(), R.id.select_wifi_name));
        // Back from elsewhere with no name readable, the screen asks for location; the question pauses it.
        screen.pause();
        // A connection built with no SSID leaves the screen no name to read when it resumes.
        shadowOf(manager).setConnectionInfo(new WifiInfo.Builder().build());
        screen.resume();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen.get()).getLastRequestedPermission().requestedPermissions[0]);
        screen.pause();
    }

    @Test
    public void withNoDeviceToFindCancelAsksAndTheSearchEndsInTheTimeoutDialog() throws InterruptedException {
        wifi("HomeNet", 2437);
        // With pairing off the search finds no device; finally turns it back on for the tests
        // after this one.
        Provisioning.setPairing(false);
        try {
            StartConnectNetworkActivity first = open(StartConnectNetworkActivity.class, connectIntent("secret123"));
            // The first state shown is the step that searches for the device.
            assertEquals(first.getString(R.string.start_connect_step_esp), text(first, R.id.start_connect_wifi_state));
            click(first, R.id.start_connect_network_cancel_btn);
            Dialog cancel = ShadowDialog.getLatestDialog();
            assertEquals(first.getString(R.string.con_network_abnormal_two_body_hint), text(cancel, R.id.message));
            // The negative button confirms the cancel and ends the screen.
            cancel.findViewById(R.id.negativeButton).performClick();
            assertTrue(first.isFinishing());

            StartConnectNetworkActivity second = open(StartConnectNetworkActivity.class, connectIntent("secret123"));
            // The cancel dialog stays the latest until the timeout dialog replaces it, so the wait
            // starts from it.
            Dialog timeout = nextDialog(cancel);
            assertEquals(second.getString(R.string.start_connect_network_esp_time_out_dialog_body), text(timeout, R.id.message));
            timeout.findViewById(R.id.one_button).performClick();
            // Closing the timeout dialog leaves the screen in its error state.
            assertEquals(second.getString(R.string.start_connect_network_error_state), text(second, R.id.start_connect_wifi_state));
        } finally {
            Provisioning.setPairing(true);
        }
    }

    /**
     * The connect screen's ring ends on the progress last reported, also when reports, and the device's binding that
     * fills it, come faster than the ring moves.
     */
    @Test
    public void theRingEndsOnTheLastProgressThoughItStillMoved() {
        wifi("HomeNet", 2437);
        Provisioning.setPairing(false);
        try {
            StartConnectNetworkActivity screen = open(StartConnectNetworkActivity.class, connectIntent("secret123"));
            CircleProgressBar ring = screen.findViewById(R.id.start_connect_network_cap);
            // The reports are 40, 60 and 80, sent without idling, so none of the ring's moves has
            // finished.
            for (int progress = 40; progress <= 80; progress += 20) {
                screen.onProgress(progress);
            }
            // Binding sets the target to 100 while the ring is still moving towards the earlier
            // reports.
            screen.onBindSucceeded();
            // Three seconds of main-looper time let every queued animation step run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The ring's private progress field is read through reflection, with a tolerance of
            // 0.01 for the float.
            assertEquals(100f, (float) field(ring, "progress"), 0.01f);
        } finally {
            Provisioning.setPairing(true);
        }
    }

    @Test
    public void aScannedQrCodeIsShownOnTheProductScreen() throws Exception {
        // With the camera already granted, the scan screen opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ChooseYourProductActivity products = open(ChooseYourProductActivity.class, null);
        click(products, R.id.choose_product_scan_qr_code);
        ShadowActivity.IntentForResult scan = shadowOf(products).getNextStartedActivityForResult();
        // The scan screen is started for a result; its class is read from the intent and opened as
        // the system would open it.
        Activity capture = open(Class.forName(scan.intent.getComponent().getClassName()).asSubclass(Activity.class), scan.intent);
        // The system makes the preview's surface, and the screen opens the camera on it.
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The screen keeps its camera in a private field, reached through reflection.
        Camera camera = (Camera) field(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is drawn at the preview's size, so each of its pixels matches one frame pixel.
        BitMatrix code = new QRCodeWriter().encode("EZ-PLUG-0001", BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame: the code's luminance, then neutral colour.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // The fill covers the whole array, and the loop below then writes over only the luminance
        // plane.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // A set module becomes black (0) and the rest white (255).
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        // The frame goes to the preview callback the screen registered, which decodes it.
        shadowOf(camera).invokePreviewCallback(frame);
        until(capture::isFinishing);
        // The capture screen's result is handed back to the product screen, as the system would do
        // when the capture screen finishes.
        shadowOf(products).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // The product screen shows the scanned text in a toast.
        assertEquals("EZ-PLUG-0001", ShadowToast.getTextOfLatestToast());
    }
}
