/*
 * Edits the settings of the thermometer held in MyApp.navigator: its alias, temperature unit,
 * alarm thresholds and check-in condition, plus unbinding it and clearing its data. Each editor
 * dialog hands its values to a save method. That method compares them with the current
 * DeviceConfig and builds a changed copy only when they differ. It sends the copy with
 * DeviceManageApi and puts it into the device bean only after the server reports success, so the
 * bean holds the last confirmed config. Unit changes and cleared data are announced on the event
 * bus.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceManageApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.DeviceConfig;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.dialog.RenameDialog;
import com.smart.ezlife.dialog.TemperatureUnitDialog;
import com.smart.ezlife.dialog.ThermCheckInConditionDialog;
import com.smart.ezlife.dialog.ThermThresholdDialog;
import com.smart.ezlife.format.MessageEvent;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ThermometerSettingsActivity extends EventActivity implements View.OnClickListener {
    private TextView aliasText;
    private TextView unitText;

    private DeviceManageApi deviceService;
    /**
     * This is the same object as MyApp.navigator, so alias and config changes made here show up
     * through that reference too.
     */
    private DeviceBean device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));
        setContentView(R.layout.activity_thermometer_settings);
        device = MyApp.navigator;
        // Without a device ID no request can be addressed, so the screen closes at once; the
        // return keeps initViews from reading a null device.
        if(device == null || TextUtils.isEmpty(device.getDeviceID())){
            finish();
            return;
        }
        deviceService = new DeviceManageApi(this);

        initViews();
    }

    private void initViews(){
        aliasText = findViewById(R.id.setting_rename_tv);
        aliasText.setText(device.getAlias());

        unitText = findViewById(R.id.setting_temperature_unit_tv);
        // Unit 1 is shown as Fahrenheit and any other value as Celsius.
        if (device.getConfig().getTemperatureUnit() == 1) {
            unitText.setText(R.string.fahrenheit);
        }else{
            unitText.setText(R.string.celsius);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.setting_rm_tv:
                // onDialogConfirm acts on the same view ids that are passed to showConfirmDialog,
                // and uses them to choose between unbinding and clearing.
                showConfirmDialog(R.id.setting_rm_tv, getString(R.string.device_setting_confirm_remove_device));
                break;
            case R.id.setting_clear_data_tv:
                showConfirmDialog(R.id.setting_clear_data_tv, getString(R.string.device_setting_confirm_clear_data_setting));
                break;
            case R.id.setting_threshold_rl:
                ThermThresholdDialog thresholdDialog = new ThermThresholdDialog(this, (tempUpper, tempLower, humUpper, humLower) -> saveThresholds(tempUpper, tempLower, humUpper, humLower));
                DeviceConfig config = device.getConfig();
                // The dialog takes upper bounds before lower ones, so indices 2 then 1 are passed.
                // Both lists must hold three values, or get throws.
                thresholdDialog.showWithThresholds(config.gettSet().get(2), config.gettSet().get(1), config.gethSet().get(2), config.gethSet().get(1), config.getTemperatureUnit() == 1);
                break;
            case R.id.setting_check_in_condition_rl:
                ThermCheckInConditionDialog checkInDialog = new ThermCheckInConditionDialog(this, (duration, tempThreshold, humThreshold) -> saveCheckInCondition(duration, tempThreshold, humThreshold));
                config = device.getConfig();
                // The check-in humidity is stored as a Float but the dialog takes an int, so any
                // fraction is dropped here.
                checkInDialog.showWithValues(config.getStatReportDuration(), config.gettSet().get(0), config.gethSet().get(0).intValue(), config.getTemperatureUnit() == 1);
                break;
            case R.id.setting_alarm_notification_rl:
                Intent intent = new Intent(this, DeviceAlarmNotificationActivity.class);
                intent.putExtra("deviceID", device.getDeviceID());
                startActivity(intent);
                break;
            case R.id.setting_temperature_unit_rl:
                new TemperatureUnitDialog(this, unit -> saveTemperatureUnit(unit)).showWithOption(device.getConfig().getTemperatureUnit());
                break;
            case R.id.setting_rename_rl:
                // The dialog starts from the displayed alias, which matches device.getAlias()
                // after every confirmed rename.
                new RenameDialog(this, alias -> renameDevice(alias)).showWithText(aliasText.getText().toString());
                break;
            case R.id.setting_info_tv:
                intent = new Intent(this, DeviceInfoActivity.class);
                // The info screen receives this screen's own extras plus the device bean under
                // "deviceBean".
                intent.putExtras(getIntent());
                intent.putExtra("deviceBean", device);
                startActivity(intent);
                break;
            case R.id.device_setting_remove_device_btn:
                showConfirmDialog(R.id.device_setting_remove_device_btn, getString(R.string.device_setting_confirm_remove_device));
                break;
            case R.id.device_setting_restore_setting_btn:
                showConfirmDialog(R.id.device_setting_restore_setting_btn, getString(R.string.device_setting_confirm_clear_data_setting));
                break;
        }
    }

    private void renameDevice(final String alias){
        deviceService.updateAlias(device.getDeviceID(), alias, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData result) {
                // The label and the bean change only after the server confirms. A refused rename
                // shows the server's message, and a null result goes to ToastUtils with code 0.
                if(result != null && result.isSuccess()){
                    aliasText.setText(alias);
                    device.setAlias(alias);
                    ToastUtils.show(R.string.success,getApplicationContext());
                }else{
                    if(result != null){
                        ToastUtils.show(result.getMsg(),getApplicationContext());
                    }else{
                        ToastUtils.show(getApplicationContext(),0);
                    }
                }
            }
            @Override
            public void onFailure(String message) {
                // Network failures show the API layer's message as it is.
                ToastUtils.show(message, ThermometerSettingsActivity.this);
            }
        });
    }

    private void saveThresholds(float maxTem, float minTem, float maxHumi, float minHumi){
        DeviceConfig oldConfig = device.getConfig();
        // Unchanged values send no request, so confirming the dialog without edits does nothing.
        if(isThresholdChanged(oldConfig.gettSet(), oldConfig.gethSet(), maxTem, minTem, maxHumi, minHumi)){
            // The copy leaves the old config intact until the server accepts, so a refused save
            // leaves the device as it was.
            final DeviceConfig newConfig = oldConfig.copy();
            List<Float> newTempThresholds = new ArrayList<>();
            // Index 0, the check-in value, is carried over, and the new lower and upper bounds
            // fill indices 1 and 2. For example, old [30, 10, 35] with new bounds 12 and 38
            // becomes [30, 12, 38].
            newTempThresholds.add(oldConfig.gettSet().get(0));
            newTempThresholds.add(minTem);
            newTempThresholds.add(maxTem);

            List<Float> newHumThresholds = new ArrayList<>();
            newHumThresholds.add(oldConfig.gethSet().get(0));
            newHumThresholds.add(minHumi);
            newHumThresholds.add(maxHumi);

            newConfig.settSet(newTempThresholds);
            newConfig.sethSet(newHumThresholds);

            deviceService.setDeviceConfig(device.getDeviceID(), newConfig, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if(result != null && result.isSuccess()){
                        device.setConfig(newConfig);
                        ToastUtils.show(R.string.success,getApplicationContext());
                    }else{
                        ToastUtils.show(R.string.submit_fail,getApplicationContext());
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, getApplicationContext());
                }
            });
        }
    }

    private void saveCheckInCondition(int duration, float tempThreshold, int humThreshold){
        DeviceConfig oldConfig = device.getConfig();
        if(isCheckInChanged(oldConfig, duration, tempThreshold, humThreshold)){
            final DeviceConfig newConfig = oldConfig.copy();
            // Here the roles swap: the check-in values replace index 0 and the existing bounds at
            // indices 1 and 2 are copied. The two save methods therefore never overwrite each
            // other's entries.
            newConfig.setStatReportDuration(duration);

            List<Float> newTempThresholds = new ArrayList<>();
            newTempThresholds.add(Float.valueOf(tempThreshold));
            newTempThresholds.add(oldConfig.gettSet().get(1));
            newTempThresholds.add(oldConfig.gettSet().get(2));

            List<Float> newHumThresholds = new ArrayList<>();
            newHumThresholds.add(Float.valueOf(humThreshold));
            newHumThresholds.add(oldConfig.gethSet().get(1));
            newHumThresholds.add(oldConfig.gethSet().get(2));

            newConfig.settSet(newTempThresholds);
            newConfig.sethSet(newHumThresholds);

            deviceService.setDeviceConfig(device.getDeviceID(), newConfig, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if(result != null && result.isSuccess()){
                        device.setConfig(newConfig);
                        ToastUtils.show(R.string.success,getApplicationContext());
                    }else{
                        ToastUtils.show(R.string.submit_fail,getApplicationContext());
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, getApplicationContext());
                }
            });
        }
    }

    private void saveTemperatureUnit(int unit){
        DeviceConfig oldConfig = device.getConfig();
        // Choosing the current unit again sends nothing.
        if(oldConfig.getTemperatureUnit() != unit){
            final DeviceConfig newConfig = oldConfig.copy();
            newConfig.setTemperatureUnit(unit);
            deviceService.setDeviceConfig(device.getDeviceID(), newConfig, new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if(result != null && result.isSuccess()){
                        device.setConfig(newConfig);
                        ToastUtils.show(R.string.success,getApplicationContext());
                        // The label is updated only in the success branch, so it never shows a
                        // unit the server refused.
                        if (unit == 0) {
                            unitText.setText(R.string.celsius);
                        }else{
                            unitText.setText(R.string.fahrenheit);
                        }
                        // Code 5 is posted only after the new config is in the bean.
                        EventBus.getDefault().post(new MessageEvent(5, ""));
                    }else{
                        ToastUtils.show(R.string.submit_fail,getApplicationContext());
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, getApplicationContext());
                }
            });
        }
    }

    // thresholds are stored as [check-in value, lower bound, upper bound] and compared to two decimals
    private boolean isThresholdChanged(List<Float> tems, List<Float> hums,float maxTem, float minTem, float maxHumi, float minHumi){
        // Lists that are missing or shorter than three count as changed, so a full new config is
        // sent instead of reading past their end.
        if(tems == null || tems.size() < 3 || hums == null || hums.size() < 3){
            return true;
        }

        // Values are scaled by 100 and truncated to int, so differences below a hundredth are
        // ignored. For example, 25.004 and 25.009 both become 2500 and count as equal.
        if((int)(tems.get(2) * 100) != (int)(maxTem * 100) || (int)(tems.get(1) * 100) != (int)(minTem * 100)){
            return true;
        }
        if((int)(hums.get(2) * 100) != (int)(maxHumi * 100) || (int)(hums.get(1) * 100) != (int)(minHumi * 100)){
            return true;
        }
        return false;
    }

    private boolean isCheckInChanged(DeviceConfig config, int duration, float tempThreshold, int humThreshold){
        // A new report duration is enough on its own to send the update, before the lists are
        // checked.
        if(config.getStatReportDuration() != duration){
            return true;
        }
        if(config.gettSet() == null || config.gettSet().size() < 3 || config.gethSet() == null || config.gethSet().size() < 3){
            return true;
        }

        if((int)(config.gettSet().get(0) * 100) != (int)(tempThreshold * 100)){
            return true;
        }
        // The incoming humidity is an int, so it is scaled without truncation. A stored 55.5 gives
        // 5550, which never equals an int times 100, so it always counts as changed.
        if((int)(config.gethSet().get(0) * 100) != humThreshold * 100){
            return true;
        }
        return false;
    }

    @Override
    public void onDialogConfirm(int id) {
        // The text entry and the button both lead here for removal. Success goes to the main
        // screen; failure shows the result code, or 0 for a null result.
        if (id == R.id.setting_rm_tv || id == R.id.device_setting_remove_device_btn) {
            deviceService.unbindDevice(device.getDeviceID(), new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if(result != null && result.isSuccess()){
                        goToMain();
                    }else{
                        if(result != null){
                            ToastUtils.show(getApplicationContext(),result.getCode());
                        }else{
                            ToastUtils.show(getApplicationContext(),0);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, ThermometerSettingsActivity.this);
                }
            });
        } else if (id == R.id.setting_clear_data_tv || id == R.id.device_setting_restore_setting_btn) {
            deviceService.clearDeviceData(device.getDeviceID(), new ResultCallback<BaseData>() {
                @Override
                public void onSuccess(BaseData result) {
                    if(result != null && result.isSuccess()){
                        ToastUtils.show(R.string.success, getApplicationContext());
                        // Code 7 is posted with a null text after the server clears the data; the
                        // device config is not changed here.
                        EventBus.getDefault().post(new MessageEvent(7, null));
                    }else{
                        ToastUtils.show(R.string.submit_fail, getApplicationContext());
                    }
                }

                @Override
                public void onFailure(String message) {
                    ToastUtils.show(message, getApplicationContext());
                }
            });
        }
    }
}
