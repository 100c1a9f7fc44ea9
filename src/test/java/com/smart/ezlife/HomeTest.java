/*
 * Checks the home screen's device list against StandInCloud's demo account of four devices. Rows
 * show online marks, power switches and thermometer readings from device reports; a pull reloads
 * the list and marks a device that stays silent offline after 15 seconds; a drag in sort mode
 * reorders the account. The row helpers find a device's row by its index in the account's id list,
 * idle the looper 20 ms first so changed rows are laid out, and look the view up again each time
 * because a report can rebind a row. Further tests cover the header menu and its popup classes,
 * the add and shop buttons, push registration for a new account, the daily app-version check, and
 * two custom views built without optional attributes.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.activity.ChooseYourProductActivity;
import com.smart.ezlife.activity.DeviceOperationPlugActivity;
import com.smart.ezlife.activity.ProfileActivity;
import com.smart.ezlife.activity.WebActivity;
import com.smart.ezlife.component.SettingPopupWindow;
import com.smart.ezlife.component.popup.ActionItem;
import com.smart.ezlife.component.popup.ActionPopup;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.dialog.UpgradeDialog;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.component.ImageTextView2;
import com.smart.framework.component.SCheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.cloud.StandInCloud;

/** The home screen's live devices: MQTT state, the power switch, sorting, its menu and buttons, push and upgrades. */
public class HomeTest extends CloudTest {
    /**
     * The demo account's id order is the list's row order, which the row helpers rely on.
     */
    private static final String DEMO = "demo@example.com";

    private static RecyclerView list(Activity home) {
        return home.findViewById(R.id.single_main_list_hlv);
    }

    /** The row at a position, after the list has laid out what changed. */
    private static View row(Activity home, int pos) {
        // Without this idle, a row changed by a report may have no view holder yet, and the lookup
        // would return null.
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return list(home).findViewHolderForAdapterPosition(pos).itemView;
    }

    private static View row(Activity home, String deviceId) {
        // An id that is not in the account gives index -1, and no row can be found for it.
        return row(home, StandInCloud.deviceIds(DEMO).indexOf(deviceId));
    }

    private static boolean offline(Activity home, String deviceId) {
        // The offline label is visible only while the device is marked offline.
        return row(home, deviceId).findViewById(R.id.device_online_state_tv).getVisibility() == View.VISIBLE;
    }

    private static SCheckBox powerSwitch(Activity home, String deviceId) {
        return row(home, deviceId).findViewById(R.id.item_device_cbv);
    }

    /** The thermometer's reading, looked up each time: a state report may bind its row to a new view. */
    private static String reading(Activity home, String deviceId) {
        return ((TextView) row(home, deviceId).findViewById(R.id.item_extra_info_tv)).getText().toString();
    }

    private static String name(Activity home, int pos) {
        return ((TextView) row(home, pos).findViewById(R.id.item_device_name)).getText().toString();
    }

    /** A finger on the target at the middle of the view at, moved by dy in steps, then lifted. */
    private static void swipe(View target, View at, float dy) {
        int[] t = new int[2];
        int[] a = new int[2];
        // Both window positions are taken so the finger point is given in the target's
        // coordinates: the at view's centre shifted by its offset from the target's top-left
        // corner.
        target.getLocationInWindow(t);
        at.getLocationInWindow(a);
        swipe(target, a[0] - t[0] + at.getWidth() / 2f, a[1] - t[1] + at.getHeight() / 2f, 0, dy);
    }

    /** Long-presses the list into sort mode and drags the first row below the second. */
    private static void dragFirstRowDown(Activity home) {
        // A long press puts the list into sort mode, which shows each row's sort handle.
        row(home, 0).findViewById(R.id.item_device_item_ll).performLongClick();
        View first = row(home, 0);
        // Dragging the handle down by 1.3 row heights carries the first row past the middle of the
        // second.
        swipe(list(home), first.findViewById(R.id.item_device_sort_iv), first.getHeight() * 1.3f);
    }

    /** Pulls the list down and lets go; the host runs no view animation, so the spinner's settling is ended here. */
    private static void pullToRefresh(Activity home) throws ReflectiveOperationException {
        ViewGroup layout = home.findViewById(R.id.swipe_container);
        // The finger starts at the list's centre inside the refresh layout and moves 600 px down.
        swipe(layout, list(home), 600);
        // View declares onAnimationEnd as protected, so it is reached by reflection and made
        // accessible before it is called.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // The spinner is the layout's child beside the list.
        end.invoke(layout.getChildAt(layout.getChildAt(0) == list(home) ? 1 : 0));
    }

    @Test
    public void theDevicesShowTheirLiveStateAndTheThermometersReadings() throws InterruptedException {
        List<String> ids = StandInCloud.deviceIds(DEMO);
        SingleMainActivity home = home();
        for (String id : ids) {
            // Every device starts online.
            assertFalse(offline(home, id));
            // The type's icon, fetched from the cloud (a state report may bind the row to a new view meanwhile).
            until(() -> ((SimpleDraweeView) row(home, id).findViewById(R.id.item_device_img_imv)).getHierarchy().hasImage());
        }
        // The demo plug starts off and the light starts on.
        assertFalse(powerSwitch(home, ids.get(0)).isChecked());
        assertTrue(powerSwitch(home, ids.get(1)).isChecked());

        String thermometer = ids.get(3);
        StandInCloud.setDeviceOnline(thermometer, false);
        until(() -> offline(home, thermometer));
        String before = reading(home, thermometer);
        // The one-second sleep ensures a reading sent afterwards carries a different time from the
        // one captured while the thermometer was offline.
        Thread.sleep(1000);
        StandInCloud.setDeviceOnline(thermometer, true);
        // Back online a second later it sends a new reading at once: its time changes on the row.
        until(() -> !offline(home, thermometer) && !before.equals(reading(home, thermometer)));
        // The row starts with the cloud's temperature followed by ℃; for a temperature of 23 it
        // starts with 23℃.
        assertTrue(reading(home, thermometer).startsWith(StandInCloud.deviceState(thermometer).get("temperature") + "℃"));
    }

    @Test
    public void aTopicSetAgainWhileConnectedIsHeard() throws InterruptedException {
        SingleMainActivity home = home();
        String thermometer = StandInCloud.deviceIds(DEMO).get(3);
        ArrayList<String> topics = new ArrayList<>();
        // Each device's subscription topic is taken from the home screen's devices field, read by
        // reflection.
        for (Object device : (List<?>) field(home, "devices")) {
            topics.add(((DeviceBean) device).getSubscriptionTopic());
        }
        ArrayList<String> others = new ArrayList<>(topics);
        others.remove("mtopic/thermometer_yt1/" + thermometer + "/up");
        // The topics are set once without the thermometer's up topic and then again with it, while
        // connected; the reading change below shows its reports still arrive.
        SimpleMqttService.setTopics(others);
        SimpleMqttService.setTopics(topics);
        String before = reading(home, thermometer);
        // The sleep makes the next reading's time differ from the captured one.
        Thread.sleep(1000);
        StandInCloud.setDeviceOnline(thermometer, false);
        StandInCloud.setDeviceOnline(thermometer, true);
        // Back online it sends a new reading at once.
        until(() -> !before.equals(reading(home, thermometer)));
    }

    @Test
    public void aPullReloadsAndADeviceThatDoesNotAnswerIn15sIsMarkedOffline() throws Exception {
        String light = StandInCloud.deviceIds(DEMO).get(1);
        SingleMainActivity home = home();
        // Unpowered, the light stays bound but answers nothing; the finally block powers it again
        // even when an assertion fails.
        StandInCloud.setDevicePowered(light, false);
        try {
            pullToRefresh(home);
            // Right after the pull the spinner is refreshing, and it must stop once the reload
            // ends.
            assertTrue(((SwipeRefreshLayout) home.findViewById(R.id.swipe_container)).isRefreshing());
            until(() -> !((SwipeRefreshLayout) home.findViewById(R.id.swipe_container)).isRefreshing());
            // The reloaded list asked each device for its state; the others answer at once, the light never.
            for (int i = 0; i < 20; i++) {
                // Twenty rounds of idling plus 50 ms sleeps give the other devices about a second
                // of real time to answer.
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            // Before 15 seconds of looper time pass the light still shows online; after them its
            // row marks it offline and its switch stops taking taps, while the plug stays online.
            assertFalse(offline(home, light));
            ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
            assertTrue(offline(home, light));
            assertFalse(powerSwitch(home, light).isClickable());
            assertFalse(offline(home, StandInCloud.deviceIds(DEMO).get(0)));
        } finally {
            StandInCloud.setDevicePowered(light, true);
        }
    }

    @Test
    public void theSwitchTurnsThePlugOnAndOffAsItReports() {
        String plug = StandInCloud.deviceIds(DEMO).get(0);
        SingleMainActivity home = home();
        // Each click sends a command, and the switch must match the state the plug then reports:
        // ON after the first click, OFF after the second.
        powerSwitch(home, plug).performClick();
        until(() -> "ON".equals(StandInCloud.deviceState(plug).get("power")) && powerSwitch(home, plug).isChecked());
        powerSwitch(home, plug).performClick();
        until(() -> "OFF".equals(StandInCloud.deviceState(plug).get("power")) && !powerSwitch(home, plug).isChecked());
    }

    @Test
    public void aDraggedRowKeepsItsPlaceAcrossAReload() {
        List<String> ids = StandInCloud.deviceIds(DEMO);
        SingleMainActivity home = home();
        String first = name(home, 0);
        String second = name(home, 1);
        dragFirstRowDown(home);
        // In sort mode the add-device button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.single_main_add_device_btn).getVisibility());
        // A tap on a row while sorting opens nothing.
        row(home, 0).findViewById(R.id.item_device_item_ll).performClick();
        // No activity is started by a row tap while sorting.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Clicking single_main_sort_down_tv sends the order: the account's ids must show the first
        // two swapped and the other two unchanged.
        click(home, R.id.single_main_sort_down_tv);
        until(() -> StandInCloud.deviceIds(DEMO).equals(Arrays.asList(ids.get(1), ids.get(0), ids.get(2), ids.get(3))));

        // A new home screen reads the saved order from the cloud, so the swapped names must show
        // there too.
        SingleMainActivity reloaded = open(SingleMainActivity.class, null);
        until(() -> list(reloaded).getAdapter() != null && list(reloaded).getAdapter().getItemCount() == 4);
        assertEquals(second, name(reloaded, 0));
        assertEquals(first, name(reloaded, 1));

        // Back ends sorting as Done does: the first order is sent back.
        dragFirstRowDown(reloaded);
        // Back while sorting sends the earlier order and leaves the screen open.
        reloaded.onBackPressed();
        until(() -> StandInCloud.deviceIds(DEMO).equals(ids));
        assertFalse(reloaded.isFinishing());
    }

    @Test
    public void theMenuAddAndARowTapOpenTheirScreens() {
        String plug = StandInCloud.deviceIds(DEMO).get(0);
        SingleMainActivity home = home();
        click(home, R.id.header_more_btn);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tracks)).getChildAt(0).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(home, R.id.single_main_add_device_btn);
        assertEquals(ChooseYourProductActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        row(home, plug).findViewById(R.id.item_device_item_ll).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DeviceOperationPlugActivity.class.getName(), started.intent.getComponent().getClassName());
        // Device screens are started for a result with request code 104, and the app's navigator
        // holds the tapped device's id.
        assertEquals(104, started.requestCode);
        assertEquals(plug, MyApp.navigator.getDeviceID());
        // Back from the device screen, its row shows what the screen changed.
        MyApp.navigator.setAlias("Desk plug");
        // Even a cancelled result refreshes the row from the navigator's alias, so the plug's row
        // 0 shows the new name.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Desk plug", name(home, 0));
    }

    @Test
    public void aMenuShownAgainHasItsRowOnceAndItsBackgroundAndASizedPopupKeepsItsSize() {
        SingleMainActivity home = home();
        View anchor = home.findViewById(R.id.header_more_btn);
        ActionPopup menu = new ActionPopup(anchor);
        ActionItem item = new ActionItem();
        item.setTitle("Profile");
        menu.addItem(item);
        ColorDrawable background = new ColorDrawable(Color.WHITE);
        menu.setBackground(background);
        // Showing the same ActionPopup twice must not add its item's row twice, and the window
        // keeps the very drawable set as its background.
        menu.showPopup();
        menu.dismiss();
        menu.showPopup();
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(1, ((ViewGroup) shown.getContentView().findViewById(R.id.tracks)).getChildCount());
        assertSame(background, shown.getBackground());
        menu.dismiss();

        // A SettingPopupWindow built with 300 by 200 must give its window those sizes when shown
        // as a drop-down.
        SettingPopupWindow sized = new SettingPopupWindow(home, 300, 200);
        sized.showAsDropDown(anchor);
        ViewGroup.LayoutParams window = sized.getContentView().getRootView().getLayoutParams();
        assertEquals(300, window.width);
        assertEquals(200, window.height);
        sized.dismiss();
    }

    @Test
    public void anEmptyHomeRegistersPushForTheAccountAndOffersTheShop() {
        // A new account has no devices.
        String account = "empty@example.com";
        // A new account has no devices, so the empty-state content is shown in place of the list.
        Activity home = signUp(account, "empty12");
        until(() -> home.findViewById(R.id.single_main_content_rl).getVisibility() == View.VISIBLE);

        // Push registration is seen through Robolectric's log capture, as an XGPushManager entry
        // naming the account.
        assertTrue(ShadowLog.getLogsForTag("XGPushManager").stream().anyMatch(l -> l.msg.equals("registerPush " + account)));
        click(home, R.id.single_main_content_bottom_buy_here_btn);
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shop.getComponent().getClassName());
        // The shop button opens the web screen with the mall URL as its url extra.
        assertEquals(WebUrls.mallUrl, shop.getStringExtra("url"));
    }

    @Test
    public void theHomeScreenChecksForANewerAppOnceADay() {
        // 99.0 is set as the newest app version so the check offers it; finally clears it for the
        // other tests.
        StandInCloud.setNewestAppVersion("99.0", "http://127.0.0.1/app.apk");
        try {
            logIn(DEMO, "demo123");
            until(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("New version 99.0", ((TextView) offer.findViewById(R.id.dialog_upgrade_title_tv)).getText().toString());
            offer.findViewById(R.id.dialog_cancel).performClick();
            // The same day the home screen does not ask again.
            open(SingleMainActivity.class, null);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            // After cancelling, a new home screen idled for two seconds leaves the same dialog as
            // the latest, so no second offer was made that day.
            assertSame(offer, ShadowDialog.getLatestDialog());
        } finally {
            StandInCloud.setNewestAppVersion(null, null);
        }
    }

    /**
     * Views built in code or from a layout that leaves out optional attributes: a switch built in code, one with no
     * grey images in grey mode, and an image label with no text size (its text view is built in code).
     */
    @Test
    public void viewsWithoutTheirOptionalAttributesWork() {
        Context app = RuntimeEnvironment.getApplication();
        SCheckBox built = new SCheckBox(app);
        // Built with only a context, the switch still toggles on a click.
        built.performClick();
        assertTrue(built.isChecked());
        SCheckBox noGrey = new SCheckBox(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sCheckBoxCheckedImage, "@drawable/oval_tick_select_drawable")
                .addAttribute(R.attr.sCheckBoxUncheckedImage, "@drawable/oval_tick_drawable").build());
        noGrey.setAlternateImages(true);
        // Given checked and unchecked images but no grey ones, the switch in alternate-image mode
        // must still toggle.
        noGrey.performClick();
        assertTrue(noGrey.isChecked());

        ImageTextView2 label = new ImageTextView2(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sImageTextText, "Plug").build());
        // With only its text set, the label's text view, found by its fixed id, shows that text at
        // a positive size.
        TextView text = label.findViewById(ImageTextView2.TEXT_VIEW_ID);
        assertEquals("Plug", text.getText().toString());
        assertTrue(text.getTextSize() > 0);
    }
}
