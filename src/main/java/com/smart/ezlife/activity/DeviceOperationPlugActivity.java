/*
 * Shows one smart plug taken from MyApp.navigator and lets the user switch it, open delay, timer
 * and statistics screens, and manage a single countdown task. Commands are built into MQTT data,
 * AES-encrypted with the device key and published; each successful publish records its message id
 * in SingleMainActivity.pendingMsgIds and starts OfflineTimer. Replies arrive through
 * onSubscribeResult, which decrypts them and updates the device, the power view and the offline
 * cover. Countdown tasks go through DeviceBindController, whose add, load and delete callbacks
 * redraw the countdown row. The field powerState (1 on, 2 off) is the shared state that clicks,
 * replies and timer requests all read and write.
 */
package com.smart.ezlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.SingleMainActivity;
import com.smart.ezlife.component.ImageTextView;
import com.smart.ezlife.component.countdownView.CountdownView;
import com.smart.ezlife.callback.MessageCallback;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.MqttDataDownBean;
import com.smart.ezlife.data.model.AddCountdownData.CountdownBean;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.ezlife.dialog.CountDownTimeDialog;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.DeviceBindController;
import com.smart.ezlife.presenter.DeviceBindPresenter;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.DialogHelper;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.touch.TouchConsumer;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.JsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 智能插座设备操作界面
 */
public class DeviceOperationPlugActivity extends EventActivity implements View.OnClickListener, 
CountdownView.OnCountdownEndListener, CountDownTimeDialog.OnCountDownSetListener, MessageCallback {

	private TextView headerText;
	private ImageView settingButton;
	private View coverView;
	private ImageView plugHintImage;
	private TextView informationText;
	private ImageTextView powerButton;
	private ImageTextView delayButton;
	private ImageTextView timerButton;
	private ImageTextView statisButton;
	private TextView countdownTaskText;
	private LinearLayout countdownTaskLayout;
	private CountdownView countdownView;
	private View noAvailableLayout;
	
	private LinearLayout topRightLayout;
	private ImageView rssiImage;
	
	/**
	 * Set once in onCreate from MyApp.navigator; every later method dereferences it without a null
	 * check.
	 */
	private DeviceBean device = null;
	/**
	 * The "power" entry of the device's operation list; stays null if the device has none, and
	 * then power, delay and timer actions show a lack-of-parameter or failure toast.
	 */
	private PowerOperation powerOperation;
	/**
	 * What the plug last reported; the rssi row reads its "rssi".
	 */
	private Map<String, Object> reported;
	
	private CountDownTimeDialog timerDialog;
	private DeviceBindController controller;
	
	/**
	 * 1 means on and any other value is treated as off; it starts at 2 (off) until
	 * refreshOperations reads the real value.
	 */
	private int powerState = 2;
	
	/**
	 * Created with the activity so publishCommand can restart it and onDestroy can cancel it.
	 */
	private OfflineTimer offlineTimer = new OfflineTimer();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_ff232c30));
		setContentView(R.layout.activity_device_operation_plug);
		
		initViews();
		
		// Without a device nothing can be shown or sent, so the activity finishes before the
		// controller and dialog are built.
		device = MyApp.navigator;
		if(device == null) {
			finish();
			return;
		}
		
		controller =  new DeviceBindPresenter(this, this);
		// Hides the offline cover, so the online check below must come after it or the cover would
		// never show for an offline device.
		refreshOperations();
		
		timerDialog = new CountDownTimeDialog(this);
		timerDialog.setOnCountDownSetListener(this);
		
		// The reply arrives in onItemLoaded, which starts the countdown row if a task is still
		// pending.
		controller.queryCountDownTask(device.getDeviceID());
		
		if(device.getIsOnline() < 1) {
			noAvailableLayout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStart() {
		// Runs on every return to the screen so a name changed in settings is shown again; the
		// status line uses the off text only when powerState is exactly 2.
		super.onStart();
		String name = getDisplayName();
        headerText.setText(name);

        if(powerState == 2) {
            informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, name, getResources().getString(R.string.time_data_item_off_hint)));
        } else {
            informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, name, getResources().getString(R.string.time_data_item_on_hint)));
        }
	}
	
	@Override
	protected void onResume() {
		// A state request needs the key to encrypt, so without one nothing is published and no
		// offline timeout starts.
		if(!TextUtils.isEmpty(device.getDeviceKey())) {
			MqttDataDownBean mqttDataDown = buildStateRequest();
			publishCommand(mqttDataDown);
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels a pending timeout so onFinish cannot touch views after the activity is gone.
		offlineTimer.resetTimer();
		super.onDestroy();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		coverView = findViewById(R.id.cover_view);
		
		headerText = (TextView) findViewById(R.id.header_tv);
		
		settingButton = (ImageView) findViewById(R.id.header_setting_btn);
		settingButton.setOnClickListener(this);
		
		topRightLayout = (LinearLayout) findViewById(R.id.top_right_ll);
		rssiImage = (ImageView) findViewById(R.id.rssi_iv);
		
		plugHintImage = (ImageView) findViewById(R.id.device_operation_plug_hint_img);
		informationText = (TextView) findViewById(R.id.device_operation_plug_information_display_one);
		
		countdownTaskLayout = (LinearLayout) findViewById(R.id.device_operation_countdown_task_total_ll);
		countdownTaskLayout.setOnClickListener(this);
		
		countdownView = (CountdownView) findViewById(R.id.device_operation_cv_convert_days_to_hours);
		countdownView.setOnCountdownEndListener(this);
		// Any non-null tag lets onCountdownEnd hide the task row when this view reaches zero.
		countdownView.setTag("timer_end");
		countdownTaskText = (TextView) findViewById(R.id.device_operation_countdown_task_two);
		
		powerButton = (ImageTextView) findViewById(R.id.device_operation_plug_power);
		delayButton = (ImageTextView) findViewById(R.id.device_operation_plug_delay);
		timerButton = (ImageTextView) findViewById(R.id.device_operation_plug_timer);
		statisButton = (ImageTextView) findViewById(R.id.device_operation_plug_statis);
		powerButton.setOnClickListener(this);
		delayButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		statisButton.setOnClickListener(this);
		
		noAvailableLayout = findViewById(R.id.device_operation_plug_no_available_rl);
		// The offline cover consumes touches so the controls beneath it cannot be used while the
		// plug is unavailable.
		noAvailableLayout.setOnTouchListener(new TouchConsumer());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_setting_btn: { //设置按钮
			Intent intent = new Intent(this, DeviceSettingsActivity.class);
			intent.putExtra("deviceName", device.getAlias());
			intent.putExtra("deviceKey", device.getDeviceKey());
			intent.putExtra("deviceID", device.getDeviceID());
			startActivity(intent);
			break;
		}
		case R.id.device_operation_plug_hint_img:
		// Toggles between 1 and 2; the picture, status text and powerState change only if the
		// publish succeeded, otherwise sendPowerCommand has already shown a failure toast.
		case R.id.device_operation_plug_power: {
			int powerNew = (powerState == 2) ? 1 : 2;
            if(sendPowerCommand(powerNew)) {
            	if (powerState == 2) {
            		showPowerOn();
            		informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
                } else {
                	showPowerOff();
                	informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
                }
            	powerState = powerNew;
            }
            break;
		}
		case R.id.device_operation_plug_delay: {
			openDelayTask();
			break;
		}
		case R.id.device_operation_plug_timer: {
			// A second tap while the dialog is open closes it; the current powerState is passed
			// in.
			if (!timerDialog.isShowing()) {
                timerDialog.showWithValue(powerState);
                Display d = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams p = timerDialog.getWindow().getAttributes();
                // Sizing is applied after showing so it acts on the live window. Example: a
                // 1080-pixel-wide display gives a 972-pixel dialog; a 1600-pixel one gives 800
                // wide and 90% of the height.
                if (d.getWidth() <= 1440) {
                    p.width = (int) (d.getWidth() * 0.9);
                } else {
                    p.width = (int) (d.getWidth() * 0.5);
                    p.height = (int) (d.getHeight() * 0.9);
                }
                timerDialog.getWindow().setAttributes(p);
            } else {
            	timerDialog.dismiss();
            }
            break;
		}
		case R.id.device_operation_plug_statis: {
			Intent intent = new Intent(this, TotalStatisticsActivity.class);
			intent.putExtra("device", device.getDevice());
			intent.putExtra("deviceID", device.getDeviceID());
			intent.putExtra("deviceKey", device.getDeviceKey());
			startActivity(intent);
			break;
		}
		case R.id.device_operation_countdown_task_total_ll: {
			// Tapping the task row only asks to delete while a countdown is running.
			if(countdownView.isRunning()) {
				DialogHelper.AlertDialogBuilder builder = new DialogHelper.AlertDialogBuilder(this);
                builder.setMessage(getString(R.string.time_task_option_dialog_title_delete));
                builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	// Checked again at confirmation because the countdown may have ended while
                    	// the dialog was open; onItemDeleted then clears the row.
                    	if(countdownView.isRunning()) {
                        	controller.deleteCountDownTask(device.getDeviceID());
                    	}
                        dialog.dismiss();
                    }
                });
                builder.create().show();
			}
			break;
		}
		}
	}
	
	/**
	 * 刷新设备的操作
	 */
	private void refreshOperations() {
		// Rebuilds the controls from the device's operation list: each known type makes its button
		// visible with a local drawable and the localized name, unknown types and null entries are
		// skipped.
		if(device == null) return;
		noAvailableLayout.setVisibility(View.GONE);
		List<DeviceOperation> opers = device.getOpers();
		for(DeviceOperation oper : opers) {
			if(oper == null) continue;
			String operType = oper.getType();
			if(operType == null) continue;
			if("power".equals(operType)) {
				powerOperation = (PowerOperation) oper;
				// The power value is assumed to be an Integer; a missing value would make this
				// unboxing fail.
				powerState = (Integer)powerOperation.getValue();
				powerButton.setVisibility(View.VISIBLE);
				powerButton.setImage("res://"+getPackageName()+"/"+R.drawable.operation_power_icon);
				powerButton.setText(oper.getI18NName());
			} else if("schedule".equals(operType)) {
				delayButton.setVisibility(View.VISIBLE);
				delayButton.setImage("res://"+getPackageName()+"/"+R.drawable.operation_delay_icon);
				delayButton.setText(oper.getI18NName());
			} else if("timer".equals(operType)) {
				timerButton.setVisibility(View.VISIBLE);
				timerButton.setImage("res://"+getPackageName()+"/"+R.drawable.operation_timer_icon);
				timerButton.setText(oper.getI18NName());
			} else if("statistics".equals(operType)) {
				statisButton.setVisibility(View.VISIBLE);
				statisButton.setImage("res://"+getPackageName()+"/"+R.drawable.operation_statis_icon);
				statisButton.setText(oper.getI18NName());
			}
		}
		if(powerState == 1) {
			showPowerOn();
			informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
		} else {
			showPowerOff();
			informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
		}
		// Example of the signal thresholds: rssi 80 shows the strong icon, 50 the common one and
		// 39 the weak one; with no report or no "rssi" the top-right area is hidden but keeps its
		// space.
		if(reported != null) {
			Number rssi = (Number) reported.get("rssi");
			if(rssi != null) {
				topRightLayout.setVisibility(View.VISIBLE);
				if(rssi.intValue() >= 75) {
					rssiImage.setImageResource(R.drawable.rssi_strong);
				} else if(rssi.intValue() >= 40) {
					rssiImage.setImageResource(R.drawable.rssi_common);
				} else {
					rssiImage.setImageResource(R.drawable.rssi_week);
				}
			} else {
				topRightLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			topRightLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 打开定时任务窗口
	 */
	private void openDelayTask() {
		// The delay screen needs the power key, device type, id and key; if any is missing it is
		// not opened.
		if(powerOperation == null || TextUtils.isEmpty(powerOperation.getKey()) || TextUtils.isEmpty(device.getDevice())
				|| TextUtils.isEmpty(device.getDeviceID()) || TextUtils.isEmpty(device.getDeviceKey())) {
			ToastUtils.show(R.string.device_operation_lack_parameter, this);
			return;
		}
		
		Intent intent = new Intent(this, DelayTaskActivity.class);
		intent.putExtra("deviceKey", device.getDeviceKey());
		intent.putExtra("opKey", powerOperation.getKey());
		intent.putExtra("deviceType", device.getDevice());
		intent.putExtra("deviceID", device.getDeviceID());
		// Lets the delay screen know whether the plug is currently on (1) or off.
		intent.putExtra("powerFlag", powerState);
		startActivity(intent);
	}
	
	/**
	 * 发送开关指令
	 * @param powerNew 1为开，2为关
	 * @return 是否发送成功
	 */
	private boolean sendPowerCommand(int powerNew) {
		boolean flag = false;
		// Sends one entry mapping the power key to "ON" for 1 or "OFF" otherwise; with no power
		// operation or no device key flag stays false.
		if(powerOperation != null && !TextUtils.isEmpty(powerOperation.getKey()) && !TextUtils.isEmpty(device.getDeviceKey())) {
			Map<String, Object> cmd = new ArrayMap<String, Object>();
			cmd.put(powerOperation.getKey(), (powerNew == 1) ? "ON" : "OFF");
			flag = sendCommand(cmd);
		}
		if(flag) {
			// Storing the new value keeps powerOperation in step, since refreshPowerState reads
			// its value later.
			powerOperation.setValue(powerNew);
		} else {
			ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
		}
		return flag;
	}
	
	/**
	 * 定时设置
	 * @param countDownTime 倒计时时长
	 */
	@Override
	public void onCountDownSet(int countDownTime) {
		if(powerOperation == null || TextUtils.isEmpty(powerOperation.getKey())) {
			ToastUtils.show(R.string.device_operation_lack_parameter, this);
			return;
		}
		String deviceType = device.getDevice();
		String deviceID = device.getDeviceID();
		String key = powerOperation.getKey();
		String topic = buildDownTopic(deviceType, deviceID);
		// The task always switches the plug opposite to its present state: with powerState 1 the
		// payload is "OFF" and state 2, otherwise "ON" and state 1. The payload is encrypted here
		// with the device key and handed over with the topic.
		if(!TextUtils.isEmpty(device.getDeviceKey()) && !TextUtils.isEmpty(topic)) {
			String value = (this.powerState == 1) ? "OFF" : "ON";
			String payload = buildSingleControlRequest(key, value);
			String encrypt = AesCipher.encrypt(payload, device.getDeviceKey());
			int state = (this.powerState == 1) ? 2 : 1;
			controller.addCountDownTask(deviceID, countDownTime, state, topic, encrypt);
		} else {
			ToastUtils.show(R.string.device_operation_lack_parameter, this);
		}
	}
	
	@Override
	public void onDeleteFailed(String message) {
		// Shows the message from a failed delete as is; the countdown row is left unchanged.
		ToastUtils.show(message, this);
	}
	
	@Override
	public void onItemAdded(CountdownBean taskBean) {
		// Both the added and loaded callbacks redraw the countdown from the returned task.
		showCountdown(taskBean.getPowerState(), taskBean.getCurrentTime(), taskBean.getCountDownTime());
	}

	@Override
	public void onRequestFailed(String message) {
		ToastUtils.show(message, this);
	}

	@Override
	public void onItemLoaded(CountdownBean taskBean) {
		showCountdown(taskBean.getPowerState(), taskBean.getCurrentTime(), taskBean.getCountDownTime());
	}

	@Override
	public void onItemDeleted(String deviceID) {
		// Clears the text, stops the view and hides the row so no stale countdown remains.
		countdownTaskText.setText("");
        countdownView.stop();
        countdownTaskLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onSubscribeResult(MqttMessage message) {
		try {
			String deviceID = message.getSender();
			// Messages from other devices are ignored; the id must match before decrypting with
			// this device's key.
			if(!device.getDeviceID().equals(deviceID)) {
				return;
			}
			String decrypt = AesCipher.decrypt(message.getPayloadString(), device.getDeviceKey());
			String json = JsonUtil.extractJsonObject(decrypt);
			MqttDataBean mqttData = JsonUtil.fromJson(json, MqttDataBean.class);
			if(mqttData == null || mqttData.getCmd() == null) return;
			// Stored before the command is checked, so the rssi icon reflects even a disconnect
			// report at the next refresh.
			reported = mqttData.getReported();
			String cmd = mqttData.getCmd();
			// A disconnect marks the device offline, shows the cover and cancels any pending
			// timeout, which would otherwise fire the same outcome.
			if("Report.Disconnected".equals(cmd)) {
				device.setIsOnline(0);
				noAvailableLayout.setVisibility(View.VISIBLE);
				offlineTimer.resetTimer();
				return;
			}
			
			// Any other command proves the plug is reachable, so the cover is hidden before the
			// specific handling.
			noAvailableLayout.setVisibility(View.GONE);
			device.setIsOnline(1);
			if("Report.Connected".equals(cmd)) { //设备已上线的报
				return;
			}
			if("Report.State".equals(cmd)) { //状态报
				device.setCmds(mqttData.getReported());
				refreshPowerState();
				return;
			}
			String msgID = mqttData.getMsgId();
			// State that does not carry an "AND-" message id is applied directly, like a state
			// report.
			if (msgID == null || !msgID.startsWith("AND-")) {
				device.setCmds(mqttData.getReported());
				refreshPowerState();
				return;
			}
			// A response is applied only if its id equals the last one recorded for this device by
			// publishCommand; only then is the offline timeout cancelled, so an older reply leaves
			// the timer running.
			if(cmd.startsWith("Rsp")) {// 自己发送出去的控制指令的响应
				String oldmsgID = SingleMainActivity.pendingMsgIds.get(deviceID);
				msgID = mqttData.getMsgId();
				if(msgID != null && msgID.equals(oldmsgID)) {
					offlineTimer.resetTimer();
					device.setCmds(mqttData.getReported());
					refreshPowerState();
				}
			}
		} catch (Exception e) {
			// Decryption or parsing failures are only printed; the message is dropped and the
			// screen stays as it was.
			e.printStackTrace();
		}
	}

	@Override
	public void onCountdownEnd(CountdownView cv) {
		// The view was tagged in initViews, so reaching zero hides the task row.
		if(cv.getTag() != null) {
			countdownTaskLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示定时的信息
	 * @param powerState 定时结束后的开关状态
	 * @param currentTime 当前时间（秒）
	 * @param countDownTime 定时结束时间（秒）
	 */
	private void showCountdown(int powerState, int currentTime, int countDownTime) {
		String powerStateStr;
        // Remaining seconds are end minus current; only more than 1 second is shown. Example:
        // current 1000 and end 1600 give 600 seconds, started as 600000 milliseconds. The
        // powerState parameter here shadows the field and only picks the on or off text.
        long countDownTimes =  countDownTime - currentTime;
        if(countDownTimes > 1) {
            if(powerState == 1) {
                powerStateStr = getResources().getString(R.string.time_data_item_on_hint);
            } else {
                powerStateStr = getResources().getString(R.string.time_data_item_off_hint);
            }
            countdownTaskText.setText(getResources().getString(R.string.device_operation_countdown_task_two_h, powerStateStr));
            countdownTaskLayout.setVisibility(View.VISIBLE);
            countdownView.start(countDownTimes * 1000);
        }
	}
	
	/**
     * 刷新开关的状态
     */
	private void refreshPowerState() {
		// Reads the stored power value into powerState and redraws the switch, status text and
		// rssi icon the same way refreshOperations does.
		if(powerOperation == null) return;
		powerState = (Integer) powerOperation.getValue();
        if(powerState == 1) {
        	showPowerOn();
        	informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
        } else {
        	showPowerOff();
        	informationText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
        }
        if(reported != null) {
			Number rssi = (Number) reported.get("rssi");
			if(rssi != null) {
				topRightLayout.setVisibility(View.VISIBLE);
				if(rssi.intValue() >= 75) {
					rssiImage.setImageResource(R.drawable.rssi_strong);
				} else if(rssi.intValue() >= 40) {
					rssiImage.setImageResource(R.drawable.rssi_common);
				} else {
					rssiImage.setImageResource(R.drawable.rssi_week);
				}
			} else {
				topRightLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			topRightLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示开
	 */
	private void showPowerOn() {
		// Hides the cover view while the plug is on; showPowerOff shows it again.
		coverView.setVisibility(View.GONE);
		plugHintImage.setImageResource(R.drawable.plug_on);
	}
	
	/**
	 * 显示关
	 */
	private void showPowerOff() {
		coverView.setVisibility(View.VISIBLE);
		plugHintImage.setImageResource(R.drawable.plug_off);
	}
	
	/**
	 * 指令发出后等待响应，超时则视为设备离线
	 */
	private class OfflineTimer extends CountDownTimer {
	
		boolean ticked = false;
		
		public OfflineTimer() {
			super(10000, 1000);
		}
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Records that the countdown has started running, so publishCommand knows to cancel it
			// before starting again.
			ticked = true;
		}
		
		@Override
		public void onFinish() {
			// Skipped while the activity is finishing, so no views are changed during teardown.
			if(isFinishing()) return;
			if(device != null) {
				device.setIsOnline(0);
				noAvailableLayout.setVisibility(View.VISIBLE);
			}
		}
		
		public void resetTimer() {
			// Cancels the countdown and clears the tick flag; used after a disconnect, a matching
			// response and in onDestroy.
			ticked = false;
			cancel();
		}
		
	}
	
	/**
	 * 发送设备控制的指令
	 * @param values 控制的每个属性的值
	 * @return 是否发送指令成功
	 */
	private boolean sendCommand(Map<String, Object> values) {
		// Wraps the property map into a control request and publishes it through the same path as
		// state requests.
		MqttDataDownBean mqttDataDown = buildControlRequest(values);
		return publishCommand(mqttDataDown);
	}
	
	/**
	 * 发布MQTT指令
	 * @param mqttDataDown 要发布的指令
	 * @return 是否发布成功
	 */
	private boolean publishCommand(MqttDataDownBean mqttDataDown) {
		String json = JsonUtil.toJson(mqttDataDown);
		// Serialized data is encrypted with the device key before publishing to the device's type
		// and id.
		String payload = AesCipher.encrypt(json, device.getDeviceKey());
		boolean flag = SimpleMqttService.publishAsync(device.getDevice(), device.getDeviceID(), payload);
		if(flag) {
			if(offlineTimer.ticked) {
				offlineTimer.resetTimer();
			}
			// Keyed by device id, so only the newest pending message id is kept per device and
			// only a response with that id will cancel the timer.
			SingleMainActivity.pendingMsgIds.put(device.getDeviceID(), mqttDataDown.getMsgId());
			offlineTimer.start();
		}
		return flag;
	}
	
	/**
     * 获取一个显示的名称
     * @return 显示的名称
     */
    private String getDisplayName() {
        String name;
        // Prefers the user's alias, then the localized name, and falls back to "Plug" when both
        // are empty.
        if(!TextUtils.isEmpty(device.getAlias())) {
            name = device.getAlias();
        } else {
            name = device.getI18NName();
            if(TextUtils.isEmpty(name)) {
                name = "Plug";
            }
        }
        return name;
    }

}
