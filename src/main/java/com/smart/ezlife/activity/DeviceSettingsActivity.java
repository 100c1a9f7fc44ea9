/*
 * Shows a settings screen for the device held in MyApp.navigator and routes taps to rename,
 * unbind, restore, firmware-check, info and help-page actions. Most of these actions go through a
 * BindPresenter, which reports back through the StatusCallback methods. The network check
 * publishes an AES-encrypted state request over MQTT, remembers its message id and starts a
 * 15-second timer. onSubscribeResult matches the device's reply by sender and message id and
 * grades the link by how many one-second ticks have passed. If no matching reply comes, onFinish
 * reports the device unreachable. The fields waitingResponse, tickCount and pendingMsgId are the
 * state shared by the sender, the timer and the reply handler.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.callback.StatusCallback;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.MqttDataDownBean;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.BindPresenter;
import com.smart.ezlife.presenter.MessageView;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.NetworkUtil;
import com.smart.framework.util.PreferenceHelper;

/**
 * 设置页
 */
public class DeviceSettingsActivity extends EventActivity implements View.OnClickListener, StatusCallback {


    /**
     * The device being configured, taken from MyApp.navigator in onCreate; the screen finishes at
     * once when it is null, so later methods assume it is set.
     */
    private DeviceBean deviceBean = null;
    /**
     * Read from preferences in onCreate; an empty value blocks both renaming and unbinding.
     */
    private String userId = "";

    private KeyValueView nameView, checkNetworkBtn, removeDeviceBtn;

    private MessageView deviceController;

    /**
     * Message id of the latest state request; only a Rsp.State reply carrying this id is graded.
     */
    private String pendingMsgId;

    /**
     * Set by the timer's ticks and cleared by a graded reply, a timeout or a new request; replies
     * are graded only while it is true.
     */
    private boolean waitingResponse = false;

    /**
     * Counts one-second ticks since the last request and is reset in sendNetworkCheck, so it
     * approximates the reply delay in seconds.
     */
    private int tickCount = 0;

    /**
     * Runs for 15 s with a tick each second; the ticks measure the wait, and finishing means no
     * matching reply arrived in time.
     */
    private CountDownTimer responseTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            waitingResponse = true;
            tickCount++;
        }

        @Override
        public void onFinish() {
            // Skips all view work when the activity is already going away.
            if (isFinishing()) {
                return;
            }

            waitingResponse = false;
            hideLoading();
            onMessage(getString(R.string.user_device_network_unavailable));
            checkNetworkBtn.setValue(getString(R.string.user_device_network_unavailable_short));

            this.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));

        setContentView(R.layout.activity_device_settings);

        // The device comes from a shared static field, not from the intent, so this screen relies
        // on the caller having set it.
        deviceBean = MyApp.navigator;
        if (deviceBean == null) {
            finish();
            return;
        }

        userId = PreferenceHelper.getString("user_id");

        String deviceName = getIntent().getStringExtra("deviceName");

        // The presenter gets this activity both as context and as its callback, so its results
        // arrive in the on* methods below.
        deviceController = new BindPresenter(this, this);

        bindViews();

        nameView.setValue(deviceName);
    }

    private void bindViews() {
        findViewById(R.id.device_setting_info_btn).setOnClickListener(this);
        nameView = ((KeyValueView) findViewById(R.id.device_setting_name_btn));
        checkNetworkBtn = ((KeyValueView) findViewById(R.id.device_setting_check_network_btn));
        removeDeviceBtn = ((KeyValueView) findViewById(R.id.device_setting_remove_device_btn));

        nameView.setOnClickListener(this);
        // For the thermometer_yt1 model the network-check row is hidden and gets no click
        // listener.
        if ("thermometer_yt1".equals(deviceBean.getDevice())) {
            checkNetworkBtn.setVisibility(View.GONE);
        } else {
            checkNetworkBtn.setOnClickListener(this);
        }
        removeDeviceBtn.setOnClickListener(this);
        findViewById(R.id.device_setting_third_party_support_anamzon).setOnClickListener(this);
        findViewById(R.id.device_setting_third_party_support_goolge).setOnClickListener(this);
        findViewById(R.id.device_setting_check_update_btn).setOnClickListener(this);
        findViewById(R.id.device_setting_restore_setting_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.device_setting_check_network_btn:
                checkNetwork();
                break;
            case R.id.device_setting_check_update_btn:
                deviceController.checkFirmwareUpgrade(deviceBean.getDeviceID());
                break;
            case R.id.device_setting_info_btn:
                intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("deviceBean", deviceBean);
                startActivity(intent);
                break;
            case R.id.device_setting_name_btn:
                // Renaming needs both a user id and a device id; otherwise a data-error toast is
                // shown and no dialog opens.
                if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceBean.getDeviceID())) {
                    ToastUtils.show(R.string.data_exception_hint, this);
                    return;
                }
                deviceController.showRenameDialog(getResources().getString(R.string.device_setting_modify_nickname_hint), nameView.getRightValue());
                break;
            case R.id.device_setting_remove_device_btn:
                // The row id goes to the dialog and comes back in onDialogConfirm, which is how
                // the two confirmations are told apart.
                showConfirmDialog(R.id.device_setting_remove_device_btn, getString(R.string.device_setting_confirm_remove_device));
                break;
            case R.id.device_setting_restore_setting_btn:
                showConfirmDialog(R.id.device_setting_restore_setting_btn, getString(R.string.device_setting_confirm_clear_data_setting));
                break;
            case R.id.device_setting_third_party_support_anamzon:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", WebUrls.alexaHelpUrl);
                startActivity(intent);
                break;
            case R.id.device_setting_third_party_support_goolge:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", WebUrls.googleHelpUrl);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDialogConfirm(int id) {
        if (id == R.id.device_setting_remove_device_btn) {
            // Unbinding needs both a user id and a device id, while restoring below needs only the
            // device id.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(deviceBean.getDeviceID())) {
                ToastUtils.show(R.string.data_exception_hint, this);
                return;
            }
            deviceController.unbindDevice(deviceBean.getDeviceID());
        } else if (id == R.id.device_setting_restore_setting_btn) {
            if (TextUtils.isEmpty(deviceBean.getDeviceID())) {
                ToastUtils.show(R.string.data_exception_hint, this);
                return;
            }
            deviceController.restoreDevice(deviceBean.getDeviceID());
        }
    }

    private void sendNetworkCheck() {
        // Without a device key nothing is sent, and neither loading nor the timer starts, so the
        // tap has no visible effect.
        if (!TextUtils.isEmpty(deviceBean.getDeviceKey())) {
            MqttDataDownBean dataDownBean = buildStateRequest();
            // The request is serialized to JSON and encrypted with the device key, the same key
            // onSubscribeResult uses to decrypt the reply.
            String iotServiceReq = AesCipher.encrypt(JsonUtil.toJson(dataDownBean), deviceBean.getDeviceKey());
            SimpleMqttService.publishAsync(deviceBean.getDevice(), deviceBean.getDeviceID(), iotServiceReq);
            // The reply is later matched against this id.
            pendingMsgId = dataDownBean.getMsgId();
            tickCount = 0;

            showLoading();

            // A check that is still pending is cancelled, so its timer cannot fire onFinish over
            // the new request.
            if (waitingResponse) {
                responseTimer.cancel();
                waitingResponse = false;
            }

            responseTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onFinish from touching views after teardown.
        responseTimer.cancel();

        super.onDestroy();
    }

    private void checkNetwork() {
        // With no phone connection, a toast is shown and no request is published.
        if (!NetworkUtil.isNetworkConnecting(this)) {
            onMessage(getString(R.string.user_Mobile_network_unavailable));
            return;
        }

        sendNetworkCheck();
    }

    @Override
    public void onDeviceUserInfo(BaseData userInfo) {
    }

    @Override
    public void onRenameConfirmed(String alias) {
        // Sends the alias entered in the rename dialog; the label changes only when onAliasChanged
        // reports the update.
        deviceController.updateAlias(deviceBean.getDeviceID(), alias);
    }

    @Override
    public void onRequestFailed(String error) {
    }

    @Override
    public void onAliasChanged(String alias) {
        nameView.setValue(alias);
        // The new name is kept in the shared device bean as well as on screen.
        deviceBean.setAlias(alias);
    }

    @Override
    public void onMessage(String message) {
        ToastUtils.show(message, this);
    }

    @Override
    public void onUnbound(String message) {
        // Once the device is unbound, this screen is left for the main screen.
        goToMain();
    }

    @Override
    public void onSubscribeResult(MqttMessage message) {
        try {
            String deviceId = message.getSender();
            // Messages from any other device are ignored.
            if (this.deviceBean.getDeviceID().equals(deviceId)) {
                // The payload is decrypted with the device key, the JSON object is pulled out of
                // the result and parsed; any failure lands in the catch below.
                MqttDataBean mqttDataBean = JsonUtil.fromJson(JsonUtil.extractJsonObject(AesCipher.decrypt(message.getPayloadString(), this.deviceBean.getDeviceKey())), MqttDataBean.class);
                if (null != mqttDataBean && "Rsp.State".equals(mqttDataBean.getCmd())) {
                    // A reply to an older request carries a different id and is dropped.
                    if (pendingMsgId != null && pendingMsgId.equals(mqttDataBean.getMsgId())) {
                        if (waitingResponse) {
                            responseTimer.cancel();
                            waitingResponse = false;

                            // Grades by elapsed ticks: for example, a reply after 3 ticks is good,
                            // after 8 normal and after 12 unstable.
                            if (tickCount <= 5) {
                                checkNetworkBtn.setValue(getString(R.string.user_device_network_good_short));
                                onMessage(getString(R.string.user_device_network_good));
                            } else if (tickCount <= 10) {
                                checkNetworkBtn.setValue(getString(R.string.user_device_network_normal_short));
                                onMessage(getString(R.string.user_device_network_normal));
                            } else if (tickCount <= 15) {
                                checkNetworkBtn.setValue(getString(R.string.user_device_network_unstable_short));
                                onMessage(getString(R.string.user_device_network_unstable));
                            }
                            hideLoading();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Decryption or parsing errors are only logged; the timer keeps running, so onFinish
            // still reports the device unreachable.
            e.printStackTrace();
        }
    }
}
