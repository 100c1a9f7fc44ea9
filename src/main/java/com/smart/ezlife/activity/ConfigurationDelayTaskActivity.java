/*
 * Creates or edits a scheduled power task for one device, made of a 12-hour time with AM/PM, a set
 * of weekdays and an on/off choice. The device details come from intent extras, and an optional
 * "bean" extra switches the screen to editing that task. Saving encrypts a control request with
 * the device key and passes it to DeviceConfigPresenter together with the time, weekdays, flags
 * and topic. The presenter answers through the TopicCallback methods, and only onTaskSaved closes
 * the screen. powerFlag is the state shared by creation, the option dialog and save.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.callback.TopicCallback;
import com.smart.ezlife.data.model.DelayTaskData;
import com.smart.ezlife.dialog.TimeTaskOptionDialog;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.DeviceConfigListener;
import com.smart.ezlife.presenter.DeviceConfigPresenter;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.SCheckBox;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class ConfigurationDelayTaskActivity extends EventActivity
        implements View.OnClickListener, TimeTaskOptionDialog.OptionSelectListener,
        TopicCallback, NumberPickerView.OnValueChangedListener {

    private NumberPickerView hourPicker;

    private NumberPickerView minutePicker;

    // 对应AM或PM
    private NumberPickerView amPmPicker;

    private SCheckBox sundayBox;

    private SCheckBox mondayBox;

    private SCheckBox tuesdayBox;

    private SCheckBox wednesdayBox;

    private SCheckBox thursdayBox;

    private SCheckBox fridayBox;

    private SCheckBox saturdayBox;

    private TextView saveButton;

    private DeviceConfigListener presenter;

    private DelayTaskData.DelayTaskBean editingTask;

    private KeyValueView powerSwitchView;

    private String deviceKey = "";

    private String opKey = "";

    private String deviceTypeName = "";

    private String deviceId = "";

    /**
     * Power choice: save sends "ON" for 1 or below and "OFF" for anything above 1. It starts from
     * the "powerFlag" extra, is replaced by the task's state when editing, and is replaced by the
     * dialog's type when an option is selected.
     */
    private int powerFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));

        setContentView(R.layout.activity_configuration_timer);

        Intent intent = getIntent();

        deviceKey = intent.getStringExtra("deviceKey");

        opKey = intent.getStringExtra("opKey");

        deviceTypeName = intent.getStringExtra("deviceType");

        deviceId = intent.getStringExtra("deviceID");

        powerFlag = intent.getIntExtra("powerFlag", powerFlag);

        // A non-null value means editing: the pickers and checkboxes are filled from it, and its
        // task id and switch flag are reused on save.
        editingTask = (DelayTaskData.DelayTaskBean) intent.getSerializableExtra("bean");

        String powerValue;

        if (powerFlag > 1) {
            powerValue = getResources().getString(R.string.time_task_option_dialog_on);
        } else {
            powerValue = getResources().getString(R.string.time_task_option_dialog_off);
        }

        // The activity is both the context and the callback for the presenter, which reports to
        // onTaskSaved, onSaveFailed or onTopicAdded.
        presenter = new DeviceConfigPresenter(this, this);

        initViews();

        /**
         * 显示电源状态
         */
        powerSwitchView.setValue(powerValue);

        boolean notify = false;

        if (editingTask != null) {
            showTask(editingTask);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.get(Calendar.HOUR);
            // HOUR runs from 0 to 11 and AM_PM maps to index 0 or 1, which matches the 12-hour
            // picker plus the AM/PM picker; a new task starts at the current time.
            hourPicker.setPickedIndexRelativeToRaw(calendar.get(Calendar.HOUR));
            minutePicker.setPickedIndexRelativeToRaw(calendar.get(Calendar.MINUTE));
            amPmPicker.setPickedIndexRelativeToRaw(calendar.get(Calendar.AM_PM) == Calendar.AM ? 0 : 1);
            notify = true;
        }

        // 新建定时任务时切换电源标记
        if (notify) {
            // A new task defaults to the opposite of the flag passed in: 0 or 1 becomes 2, and 2
            // or more becomes 1.
            powerFlag = powerFlag <= 1 ? 2 : 1;
        }
    }

    /**
     * 初始化视图逻辑
     */
    private void initViews() {

        saveButton = findViewById(R.id.cfg_timer_save);
        saveButton.setOnClickListener(this);

        hourPicker = findViewById(R.id.cfg_timer_picker_hour);

        minutePicker = findViewById(R.id.cfg_timer_picker_minute);

        amPmPicker = findViewById(R.id.cfg_timer_picker_day);

        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
        amPmPicker.setOnValueChangedListener(this);

        sundayBox = findViewById(R.id.cfg_timer_sun_btn);

        mondayBox = findViewById(R.id.cfg_timer_mon_btn);

        tuesdayBox = findViewById(R.id.cfg_timer_tue_btn);

        wednesdayBox = findViewById(R.id.cfg_timer_wed_btn);

        thursdayBox = findViewById(R.id.cfg_timer_thu_btn);

        fridayBox = findViewById(R.id.cfg_timer_fri_btn);

        saturdayBox = findViewById(R.id.cfg_timer_sat_btn);

        powerSwitchView = findViewById(R.id.cfg_timer_switch_kvv);
        powerSwitchView.setOnClickListener(this);
    }

    private void showTask(DelayTaskData.DelayTaskBean taskBean) {

        int[] weeks = taskBean.getWeek();

        if (weeks != null && weeks.length > 0) {

            // Days use 1 for Sunday through 7 for Saturday, the same numbering save writes; any
            // other value is ignored. Boxes are only ever checked here, never cleared.
            for (int day : weeks) {

                if (day == 1) {
                    sundayBox.setChecked(true);
                } else if (day == 2) {
                    mondayBox.setChecked(true);
                } else if (day == 3) {
                    tuesdayBox.setChecked(true);
                } else if (day == 4) {
                    wednesdayBox.setChecked(true);
                } else if (day == 5) {
                    thursdayBox.setChecked(true);
                } else if (day == 6) {
                    fridayBox.setChecked(true);
                } else if (day == 7) {
                    saturdayBox.setChecked(true);
                }
            }
        }

        powerFlag = taskBean.getPowerState();

        String powerValue;

        if (powerFlag == 1) {
            powerValue = getResources().getString(R.string.time_task_option_dialog_on);
            powerSwitchView.setValue(powerValue);
        } else {
            powerValue = getResources().getString(R.string.time_task_option_dialog_off);
            powerSwitchView.setValue(powerValue);
        }

        // The time is in seconds since midnight; a negative value leaves the pickers untouched.
        int seconds = taskBean.getTime();

        if (seconds >= 0) {
            // 将秒数转换成对应的时间
            int hours = seconds / 3600;

            // Example: 49500 s gives hours 13 and minutes 825 - 780 = 45. Since 13 >= 12, the hour
            // picker gets index 1 with PM, i.e. 1:45 PM.
            int minutes = (seconds / 60) - hours * 60;

            if (hours >= 12) {
                hourPicker.setPickedIndexRelativeToRaw(hours - 12);
                amPmPicker.setPickedIndexRelativeToRaw(1);
            } else {
                hourPicker.setPickedIndexRelativeToRaw(hours);
                amPmPicker.setPickedIndexRelativeToRaw(0);
            }

            minutePicker.setPickedIndexRelativeToRaw(minutes);
        }

        String powerState;

        if (taskBean.getPowerState() == 1) {
            powerState = getResources().getString(R.string.time_task_option_dialog_on);
        } else {
            powerState = getResources().getString(R.string.time_task_option_dialog_off);
        }

        powerSwitchView.setValue(powerState);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.cfg_timer_switch_kvv:
                TimeTaskOptionDialog dialog = new TimeTaskOptionDialog(this);
                dialog.setListener(this);
                // The dialog opens on the current flag and reports the choice back through
                // onOptionSelected.
                dialog.showWithSelection(powerFlag);
                break;

            case R.id.cfg_timer_save:

                String powerState;

                if (powerFlag > 1) {
                    powerState = "OFF";
                } else {
                    powerState = "ON";
                }

                int hours, minutes;

                // PM adds 12 to the picked hour, so "3" with PM and minutes "45" becomes 15:45.
                if (amPmPicker.getValue() == 1) {

                    hours = Integer.valueOf(hourPicker.getContentByCurrValue()) + 12;

                    minutes = Integer.valueOf(minutePicker.getContentByCurrValue());

                } else {

                    hours = Integer.valueOf(hourPicker.getContentByCurrValue());

                    minutes = Integer.valueOf(minutePicker.getContentByCurrValue());
                }

                // This is the task time in milliseconds; DelayTaskApi sends it as seconds since
                // midnight, the unit showTask reads back from getTime().
                int millis = DateUtils.hoursMinutesToMillis(hours, minutes);

                ArrayList<Integer> weekList = new ArrayList<>();

                if (sundayBox.isChecked()) {
                    weekList.add(1);
                }

                if (mondayBox.isChecked()) {
                    weekList.add(2);
                }

                if (tuesdayBox.isChecked()) {
                    weekList.add(3);
                }

                if (wednesdayBox.isChecked()) {
                    weekList.add(4);
                }

                if (thursdayBox.isChecked()) {
                    weekList.add(5);
                }

                if (fridayBox.isChecked()) {
                    weekList.add(6);
                }

                if (saturdayBox.isChecked()) {
                    weekList.add(7);
                }

                // At least one weekday is required. With none, a message is shown and nothing is
                // saved.
                if (weekList.size() == 0) {
                    ToastUtils.show(R.string.configuration_time_cycle_invalid, this);
                    return;
                }

                // Copied into an int array in ascending day order, Sunday first.
                int[] weekArray = new int[weekList.size()];

                for (int i = 0; i < weekArray.length; i++) {
                    weekArray[i] = weekList.get(i);
                }
                // Without a device key nothing is sent and no message appears. The key is also
                // what encrypts the control request built from opKey and the ON/OFF state.
                if (!TextUtils.isEmpty(deviceKey)) {

                    // 构建operationData
                    String operationData = AesCipher.encrypt(buildSingleControlRequest(opKey, powerState), deviceKey);

                    if (editingTask == null) {
                        // A new task goes out with an empty task id and switch flag 1, while the
                        // edit branch keeps the task's own id and switch flag.
                        presenter.saveDelayTask(deviceId, "", buildDownTopic(deviceTypeName, deviceId),
                                millis, weekArray,
                                1,
                                powerFlag, operationData);
                    } else {
                        presenter.saveDelayTask(deviceId, editingTask.getTaskId(),
                                buildDownTopic(deviceTypeName, deviceId), millis, weekArray,
                                editingTask.getSwitchFlag(), powerFlag, operationData);
                    }
                }
                break;
        }
    }

    @Override
    public void onValueChange(NumberPickerView listPickerSelector, int oldVal, int newVal) {

    }

    @Override
    public void onTopicAdded(String content) {
        ToastUtils.show(content, this);
    }

    /**
     * Only a saved task closes the screen. The other two just show the message.
     */
    @Override
    public void onTaskSaved(String content) {
        ToastUtils.show(content, this);
        finish();
    }

    @Override
    public void onSaveFailed(String content) {
        ToastUtils.show(content, this);
    }

    @Override
    public void onOptionSelected(int type, String name) {
        // The dialog's type becomes powerFlag as is, so save maps it with the same rule (1 or
        // below is ON, above 1 is OFF).
        powerFlag = type;
        powerSwitchView.setValue(name);
    }
}
