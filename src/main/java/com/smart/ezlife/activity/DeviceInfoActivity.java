/*
 * Shows the details of one device passed in through the intent and runs its firmware upgrade. On
 * creation the device fields are filled in and a silent firmware check runs. Tapping the upgrade
 * entry repeats the check with a loading indicator and toasts, and opens the upgrade dialog when a
 * newer version exists. Confirming that dialog starts an upgrade only when the intent's
 * "battery_enough" flag is true; onSubscribeResult rewrites that flag whenever the device reports
 * its battery over MQTT. One device model is upgraded over HTTP and all others by an encrypted
 * MQTT command, where a 10-second UpgradeTimer waits for the device's reply.
 */
package com.smart.ezlife.activity;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceManageApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.data.model.FirmwareResponse;
import com.smart.ezlife.dialog.UpgradeDialog;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.format.FileSizeFormatter;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.framework.base.EventActivity;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.component.DialogHelper;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.DateUtils;

import java.util.Map;

public class DeviceInfoActivity extends EventActivity implements View.OnClickListener{

    private KeyValueView nicknameView; //昵称
    private KeyValueView bindTimeView; //绑定时间
    private KeyValueView deviceVersionView; //设备型号
    private KeyValueView deviceIdView; //设备编号
    private KeyValueView connectSsidView; //连接wifi名

    private TextView newVersionView; // 最新版本
    private TextView currentVersionView; //当前版本

    private DeviceManageApi deviceApi;
    /**
     * Device read from the Serializable "deviceBean" extra. Every later method reads its ID, model
     * or key, so onCreate closes the screen before anything else runs when it is missing.
     */
    private DeviceBean deviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_device_info);

        deviceApi = new DeviceManageApi(this);
        deviceBean = (DeviceBean) getIntent().getSerializableExtra("deviceBean");
        // Without a device there is nothing to show or check, so the activity finishes and returns
        // before views are bound or the network is called.
        if(deviceBean == null){
            finish();
            return;
        }

        initView();
        // Passing false keeps this first check silent: success only fills the version labels, and
        // failure or "no update" shows no toast.
        checkFirmwareUpdate(false);
    }

    // 页面初始化
    private void initView() {
        nicknameView = (KeyValueView)findViewById(R.id.device_info_nickname_kvv);
        bindTimeView = (KeyValueView)findViewById(R.id.device_info_bind_time_kvv);
        deviceVersionView = (KeyValueView)findViewById(R.id.device_info_device_version_kvv);
        deviceIdView = (KeyValueView)findViewById(R.id.device_info_device_id_kvv);
        connectSsidView = (KeyValueView)findViewById(R.id.device_info_connect_ssid_kvv);

        newVersionView = (TextView)findViewById(R.id.setting_firmware_new_version_tv);
        currentVersionView = (TextView)findViewById(R.id.setting_firmware_version_tv);

        String alias = deviceBean.getAlias();
        if(!TextUtils.isEmpty(alias)){
            nicknameView.setValue(alias);
        }
        String bindTime = deviceBean.getBindTime();
        if(!TextUtils.isEmpty(bindTime)){
            // The bind time is a string that Long.valueOf parses as milliseconds before it is
            // formatted as yyyy-MM-dd HH:mm:ss.
            bindTimeView.setValue(DateUtils.formatMillis(Long.valueOf(bindTime), "yyyy-MM-dd HH:mm:ss"));
        }

        deviceVersionView.setValue(deviceBean.getDevice());
        deviceIdView.setValue(deviceBean.getDeviceID());
        // 测量报告中包含ssid
        if (deviceBean.getReportDeviceInfo() != null && !TextUtils.isEmpty(deviceBean.getReportDeviceInfo().ssid)) {
            connectSsidView.setValue(deviceBean.getReportDeviceInfo().ssid);
        }
    }

    @Override
    public void onClick(View v) {
        // 固件升级
        if(v.getId() == R.id.setting_firmware_upgrade_tv) {
            // Every callback branch that runs with hasClicked true hides this loading indicator
            // again.
            showLoading();
            checkFirmwareUpdate(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling a pending countdown keeps its onFinish from showing a toast after the screen
        // is gone.
        if(timer != null){
            timer.stopTimer();
        }
        super.onDestroy();
    }

    // 检查最新固件版本
    private void checkFirmwareUpdate(boolean hasClicked) {
        // hasClicked separates the silent check from onCreate from the one the user starts. Only
        // the user's check hides the loading indicator, shows toasts and may open the upgrade
        // dialog.
        deviceApi.userCheckFirmwareUpgrade(deviceBean.getDeviceID(), new ResultCallback<FirmwareResponse>() {

            @Override
            public void onSuccess(FirmwareResponse obj) {
                if (obj == null || !obj.isSuccess() || obj.getData() == null) {
                    if(hasClicked){
                        hideLoading();
                        ToastUtils.show(R.string.upgrade_check_fail, getApplicationContext());
                    }
                    return;
                }

                newVersionView.setText("v" + obj.getData().getNewVer());
                // Each label is shown only when its version string is non-empty. The new-version
                // label's visibility then acts as the "update available" signal tested below, and
                // it is hidden again once an upgrade has been sent.
                newVersionView.setVisibility(TextUtils.isEmpty(obj.getData().getNewVer()) ? View.GONE : View.VISIBLE);
                currentVersionView.setText("v" + obj.getData().getOldVer());
                currentVersionView.setVisibility(TextUtils.isEmpty(obj.getData().getOldVer()) ? View.GONE : View.VISIBLE);
                if(hasClicked){
                    hideLoading();
                    if(newVersionView.getVisibility() != View.VISIBLE){
                        ToastUtils.show(R.string.upgrade_no_update_available, getApplicationContext());
                    }else{
                        showUpgradeDialog(obj.getData());
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if(hasClicked){
                    hideLoading();
                    ToastUtils.show(msg, DeviceInfoActivity.this);
                }
            }
        });
    }

    /** 重启设备提示对话框 */
    private void showRebootToUpgradeDialog() {
        DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(DeviceInfoActivity.this);
        builder.setMessage(R.string.sensor_reboot_to_firmware_upgrade);
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /** 自动升级提示对话框 */
    private void showAutoUpgradeDialog() {
        DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(DeviceInfoActivity.this);
        builder.setCancelable(true);
        builder.setMessage(R.string.sensor_will_auto_firmware_upgrade);
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 固件升级对话框
    private void showUpgradeDialog(FirmwareResponse.FirmwareInfo data) {
        Resources resources = getResources();
        String title = resources.getString(R.string.upgrade_dialog_title, data.getNewVer());
        String content1 = resources.getString(R.string.upgrade_date, data.getUpdateDate());
        String content2 = resources.getString(R.string.firmware_size, FileSizeFormatter.format(data.getSize()));
        String content3 = data.getDesc();
        String btn1 = resources.getString(R.string.upgrade_dialog_download);
        String btn2 = resources.getString(R.string.upgrade_dialog_download_later);

        // The confirm button is routed through onUpgradeDialogConfirm, so the battery check
        // applies before any upgrade request goes out.
        DialogInterface.OnClickListener onConfirmClickListener = (dialog, which) -> DeviceInfoActivity.this.onUpgradeDialogConfirm(dialog, which);
        UpgradeDialog dialog = new UpgradeDialog(this, onConfirmClickListener, null);
        dialog.setCancelable(true);
        dialog.showUpgradeInfo(title, content1, content2, content3, btn1, btn2);
    }

    // 点击固件升级对话框的确认按钮
    private void onUpgradeDialogConfirm(DialogInterface dialog, int which) {
        // The flag defaults to false. Unless the launching intent carried it, or a
        // Report.Thermometer message has arrived since, confirming shows the low-battery dialog
        // instead of upgrading.
        if(getIntent().getBooleanExtra("battery_enough", false)){
            startUpgrade();
        }else {
            //电池电量较低
            showBatteryNotEnoughDialog();
        }
    }

    //  电池电量较低提示对话框
    private void showBatteryNotEnoughDialog() {
        DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(this);
        builder.setCancelable(true);
        builder.setMessage(R.string.firmware_upgrade_battery_not_enough);
        builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    // 发送固件升级指令
    private void startUpgrade() {
        final String thermometer_yt1 = "thermometer_yt1"; // 使用http升级固件的设备
        // 对http固件升级特殊处理
        if(thermometer_yt1.equals(deviceBean.getDevice())){
            deviceApi.upgradeFirmware(deviceBean.getDeviceID(), new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData obj) {
                    if(obj != null && obj.isSuccess()){
                        // 发送成功后隐藏更新的图标
                        newVersionView.setVisibility(View.GONE);
                        // 提示需要重启升级
                        showRebootToUpgradeDialog();
                        return;
                    }
                    ToastUtils.show(R.string.submit_fail, getApplicationContext());
                }
                @Override
                public void onFailure(String msg) {
                    ToastUtils.show(msg, DeviceInfoActivity.this);
                }
            });
        }else{ // 通过MQTT发送升级指令
            // Every other model gets the upgrade request as JSON, encrypted with the device's own
            // key and published over MQTT. The reply arrives as Rsp.UpgradeFirmware in
            // onSubscribeResult.
            String cipher = JsonUtil.toJson(buildUpgradeRequest());
            cipher = AesCipher.encrypt(cipher, deviceBean.getDeviceKey());
            boolean flag = SimpleMqttService.publishAsync(deviceBean.getDevice(), deviceBean.getDeviceID(), cipher);
            // When publishing is accepted, the timer gives the device 10 seconds to answer before
            // a failure toast. When it is refused, the same toast is shown at once.
            if (flag) {
                if (timer == null) { //10秒计时器
                    timer = new UpgradeTimer();
                }
                // ticked becomes true only after a tick of a running countdown, so a timer left
                // running from an earlier tap is cancelled before it is started again.
                if (timer.ticked) {
                    timer.stopTimer();
                }
                timer.start(); //启动计时器
            } else {
                ToastUtils.show(R.string.device_operation_lack_parameter, getApplicationContext());
            }
        }
    }

    /**
     * Created on the first MQTT upgrade and reused after that. It stays null until then, which is
     * why onDestroy and the reply handler check it first.
     */
    private DeviceInfoActivity.UpgradeTimer timer;

    @Override
    public void onSubscribeResult(MqttMessage mqttMessage) {
        String from;
        try {
            from = mqttMessage.getSender(); //发送者ID
            // Messages from any other sender are ignored. The payload is decrypted with this
            // device's key, and the JSON object is cut out of the decrypted text before it is
            // parsed.
            if (deviceBean.getDeviceID().equals(from)) {

                String decryptJson = AesCipher.decrypt(mqttMessage.getPayloadString(), deviceBean.getDeviceKey()); //解密json
                String rawJson = JsonUtil.extractJsonObject(decryptJson); //截取json对象
                //解析原始json
                MqttDataBean mqttDataBean = JsonUtil.fromJson(rawJson, MqttDataBean.class);
                if (mqttDataBean == null) return;
                if (mqttDataBean.getCmd() == null) return;
                String cmd = mqttDataBean.getCmd();
                if ("Report.Thermometer".equals(cmd)) {
                    Map<String, Object> reported = mqttDataBean.getReported();
                    // Battery counts as enough when the capacity, truncated to int, is at least
                    // 50: 49.9 becomes 49 and fails, 50.0 passes. Values are cast to double, so
                    // any other type throws and is handled by the catch below.
                    boolean flag = false; //电池电量, 默认　电量不足
                    if (reported.containsKey("batteryCapacity")) {
                        double bat = (double)reported.get("batteryCapacity");
                        if ((int)bat >= 50) {
                            flag = true;
                        }
                    }

                    // When the capacity is below 50 or missing, the upgrade is still allowed if
                    // powerType is 1 (USB power). Any other or missing powerType leaves the flag
                    // false.
                    if (!flag) { //电量不足的时候只支持 usb供电
                        if (reported.containsKey("powerType")) {
                            double powertype = (double) reported.get("powerType");
                            // 1usb供电(充电中)
                            if ((int) powertype == 1) {
                                flag = true;
                            }
                        }
                    }
                    // Writing into this activity's own intent stores the result for
                    // onUpgradeDialogConfirm. Each report overwrites the previous value, so the
                    // latest report decides.
                    getIntent().putExtra("battery_enough", flag);

                } else if ("Rsp.UpgradeFirmware".equals(cmd)) {//固件升级 结果回复
                    // The device's reply ends the 10-second wait, so no failure toast follows.
                    if(timer != null){
                        timer.stopTimer();
                    }
                    // 发送成功后隐藏更新的图标
                    newVersionView.setVisibility(View.GONE);
                    // 提示将自动开始更新
                    showAutoUpgradeDialog();
                }
            }
        } catch (Exception e) {
            // Any exception while decrypting, parsing or casting, including one from a missing
            // reported map, is printed and the message is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Ten-second countdown with one-second ticks, used only to detect a missing MQTT upgrade
     * reply. Its ticks only mark it as running.
     */
    private class UpgradeTimer extends CountDownTimer{
        boolean ticked = false;
        public UpgradeTimer(){
            super(10000,1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticked = true;
        }

        @Override
        public void onFinish() {
            // The toast is skipped when the activity is already finishing.
            if(isFinishing()) return;
            ToastUtils.show(R.string.device_operation_lack_parameter, getApplicationContext());
        }

        /**
         * Clears ticked together with cancelling, so the next startUpgrade sees the timer as idle.
         */
        public void stopTimer() {
            this.ticked = false;
            super.cancel();
        }
    }
}
