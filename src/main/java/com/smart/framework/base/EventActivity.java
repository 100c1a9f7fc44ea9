/*
 * Base screen that reapplies a saved language in onCreate and registers with the default EventBus,
 * then routes each MessageEvent to recreate() or to empty hook methods that subclasses override.
 * It also offers a confirm dialog whose buttons report back with the caller's request code, and
 * one loading dialog that stop and destroy close. It provides navigation that finishes all
 * activities in ActivityHelper, and static builders for MQTT down-requests that share a command
 * name, a fresh id, a time in seconds and version "1.0". EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package com.smart.framework.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.smart.ezlife.R;
import com.smart.ezlife.data.MqttDataDownBean;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.framework.component.DialogHelper;
import com.smart.framework.component.LoadingDialog;
import com.smart.framework.config.AppConstants;
import com.smart.framework.util.ActivityLifecycleUtil;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.LocaleUtil;
import com.smart.framework.util.PreferenceHelper;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EventActivity extends BaseActivity {

    /**
     * Last dialog built by showConfirmDialog; each call replaces it.
     */
    private DialogHelper dialog;
    /**
     * Created lazily by showLoading; onStop only hides it while onDestroy dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs inside the onCreate chain, before any subclass code placed after its own
        // super.onCreate call.
        updateLanguage();
        // Registration makes onEventMainThread receive posted events; the matching unregister in
        // onDestroy lets the bus drop its reference to this activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
        ActivityLifecycleUtil.onActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        ActivityHelper.removeActivity(this);
    }

    /**
     * MAIN mode delivers on the UI thread, so recreate() and the hooks may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        int code = event.getCode();
        // Codes 1, 5 and 7 rebuild the screen, 2 and 4 call refresh hooks, 3 passes the payload
        // on; any other code is ignored.
        switch (code) {
            case 1:
                recreate();
                break;

            case 2:
                onDataRefresh();
                break;

            case 3:
                // The event data must be an MqttMessage, or the cast throws ClassCastException.
                onSubscribeResult((MqttMessage) event.getData());
                break;

            case 4:
                onStatusRefresh();
                break;

            case 5:
            case 7:
                recreate();
                break;
        }
    }

    /**
     * Applies the stored "current_language" only when it is non-empty and differs from the current
     * configuration's language. For example, stored "zh" against "en" calls setLocale with "zh"
     * and "CN"; stored "fr" would use "US", since every code other than "zh" gets that country.
     * Both this activity and the application context are updated, so later lookups through either
     * use the same locale.
     */
    public void updateLanguage() {
        String oldLanguage = PreferenceHelper.getString("current_language");
        Locale locale = this.getResources().getConfiguration().locale;
        // A null locale becomes "", so any non-empty stored language counts as different.
        String language = locale != null ? locale.getLanguage() : "";
        if (!TextUtils.isEmpty(oldLanguage) && !oldLanguage.equals(language)) {
            String country = "";
            if (oldLanguage.equals("zh")) {
                country = "CN";
            } else {
                country = "US";
            }

            LocaleUtil.setLocale(this, oldLanguage, country);
            LocaleUtil.setLocale(getApplicationContext(), oldLanguage, country);
        }
    }

    /**
     * These hooks do nothing here; onEventMainThread and the confirm dialog buttons call them, and
     * subclasses override the ones they need.
     */
    public void onDataRefresh() {}

    public void onSubscribeResult(MqttMessage result) {}

    public void onDialogConfirm(final int requestCode) {}

    public void onStatusRefresh() {}

    public void onDialogCancel(final int requestCode) {}

    /**
     * requestCode is passed back to onDialogConfirm or onDialogCancel, so one activity can tell
     * several dialogs apart; each button dismisses the dialog before calling its hook.
     */
    public void showConfirmDialog(final int requestCode, String message) {
        DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDialogCancel(requestCode);
                    }
                });
        builder.setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDialogConfirm(requestCode);
                    }
                });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Static, so code without an activity instance can close every screen held by ActivityHelper.
     */
    public static void clearSession(){
        ActivityHelper.finishAllActivities();
    }

    public void goToLogin(){
        // The next screen is started first; startActivity returns before that screen's onCreate
        // registers it, so the clear closes only the screens already registered.
        startActivityWithTitle(AppConstants.LOGIN_ACTIVITY);
        clearSession();
    }

    public void goToMain(){
        startActivityWithTitle(AppConstants.MAIN_ACTIVITY);
        clearSession();
    }

    /**
     * Null or empty uuid or productKey gives ""; "u1" and "p1" give "mtopic/u1/p1/down".
     */
    public static String buildDownTopic(String uuid, String productKey) {
        if (TextUtils.isEmpty(uuid) || TextUtils.isEmpty(productKey)) return "";
        return String.format("mtopic/%s/%s/down", uuid, productKey);
    }

    /**
     * Wraps the caller's desired map in a "Req.Control" request stamped with a new id and the
     * current GMT seconds.
     */
    public static MqttDataDownBean buildControlRequest(Map<String, Object> desired) {
        MqttDataDownBean request = new MqttDataDownBean();
        request.setCmd("Req.Control");
        request.setMsgId(DeviceIdUtil.newId());
        request.setT(DateUtils.currentGmtSeconds());
        request.setDesired(desired);
        request.setVer("1.0");
        return request;
    }


    /**
     * Like buildControlRequest but with a one-entry desired map, an id from newTaskId, and the
     * result serialized to JSON. For example, key "k" and value "v" give desired {k: "v"}.
     */
    public static String buildSingleControlRequest(String key, String value) {
        Map<String, Object> desired = new ArrayMap<>();
        desired.put(key, value);
        MqttDataDownBean request = new MqttDataDownBean();
        request.setCmd("Req.Control");
        request.setMsgId(DeviceIdUtil.newTaskId());
        request.setT(DateUtils.currentGmtSeconds());
        request.setDesired(desired);
        request.setVer("1.0");
        return JsonUtil.toJson(request);
    }

    /**
     * State request with no desired map, stamped with the current time.
     */
    public static MqttDataDownBean buildStateRequest() {
        MqttDataDownBean dataBean = new MqttDataDownBean();
        dataBean.setCmd("Req.State");
        dataBean.setMsgId(DeviceIdUtil.newId());
        dataBean.setT(DateUtils.currentGmtSeconds());
        dataBean.setVer("1.0");
        return dataBean;
    }

    /**
     * Same as buildStateRequest but uses the caller's time instead of the clock.
     */
    public static MqttDataDownBean buildStateRequestAt(int time) {
        MqttDataDownBean dataBean = new MqttDataDownBean();
        dataBean.setCmd("Req.State");
        dataBean.setMsgId(DeviceIdUtil.newId());
        dataBean.setT(time);
        dataBean.setVer("1.0");
        return dataBean;
    }

    /**
     * The electric-state and upgrade requests differ from buildStateRequest only in the command
     * name.
     */
    public static MqttDataDownBean buildElectricStateRequest() {
        MqttDataDownBean dataBean = new MqttDataDownBean();
        dataBean.setCmd("Req.ElectricState");
        dataBean.setMsgId(DeviceIdUtil.newId());
        dataBean.setT(DateUtils.currentGmtSeconds());
        dataBean.setVer("1.0");
        return dataBean;
    }

    public static MqttDataDownBean buildUpgradeRequest() {
        MqttDataDownBean dataBean = new MqttDataDownBean();
        dataBean.setCmd("Req.UpgradeFirmware");
        dataBean.setMsgId(DeviceIdUtil.newId());
        dataBean.setT(DateUtils.currentGmtSeconds());
        dataBean.setVer("1.0");
        return dataBean;
    }

    /**
     * A new dialog is made only when none is showing, so repeated calls do not stack dialogs; one
     * merely hidden by onStop is replaced rather than shown again.
     */
    public void showLoading(){
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
        }
    }

    public void hideLoading(){
        // Acts only on a showing dialog; one hidden by onStop is left for onDestroy to dismiss.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hide();
            loadingDialog.dismiss();
        }
    }
}
