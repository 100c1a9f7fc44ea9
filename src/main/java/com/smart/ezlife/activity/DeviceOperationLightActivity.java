/*
 * Screen that controls one smart light over MQTT, built from the device that MyApp.navigator holds
 * when it opens. refreshViews turns the device's operation list into buttons and sliders. Each
 * committed change becomes a JSON command, AES-encrypted with the device key and published through
 * SimpleMqttService. Every successful publish stores its message ID in
 * SingleMainActivity.pendingMsgIds and starts a 10-second OfflineCheckTimer. A matching "Rsp"
 * reply in onSubscribeResult cancels that timer; if it finishes, the screen switches to the
 * unavailable view. Brightness, color and temperature changes all redraw the same three circles,
 * and countdown tasks go through the presenter and come back through its callbacks.
 */
package com.smart.ezlife.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.SingleMainActivity;
import com.smart.ezlife.callback.MessageCallback;
import com.smart.ezlife.component.ImageTextView;
import com.smart.ezlife.component.countdownView.CountdownView;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.MqttDataBean;
import com.smart.ezlife.data.MqttDataDownBean;
import com.smart.ezlife.data.model.AddCountdownData;
import com.smart.ezlife.device.model.BrightnessOption;
import com.smart.ezlife.device.model.ColorOperation;
import com.smart.ezlife.device.model.ColorTemperatureOperation;
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.ezlife.dialog.CountDownTimeDialog;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.DeviceBindController;
import com.smart.ezlife.presenter.DeviceBindPresenter;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.BatteryView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.circleview.CircleView;
import com.smart.framework.component.customseekbar.IndicatorSeekBar;
import com.smart.framework.component.DialogHelper.AlertDialogBuilder;
import com.smart.framework.component.touch.TouchConsumer;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.ColorUtil;
import com.smart.framework.util.JsonUtil;
import com.smart.framework.util.ValueScale;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceOperationLightActivity extends EventActivity
	implements View.OnClickListener, ColorPickerDialog.ColorSelectListener, CountdownView.OnCountdownEndListener, CountDownTimeDialog.OnCountDownSetListener, MessageCallback {
	private TextView headerText;//标题
	private ImageView headerSettingButton;
	/**
	 * Shown by showLightOff and hidden by showLightOn, so it marks the off state over the light
	 * area.
	 */
	private View coverView;
	private LinearLayout topLeftLayout, topRightLayout;
	private ImageView rssiIcon;//信号
	private BatteryView batteryView;//电池
	private TextView batteryText;//电池值
	
	//相关圆点
	private CircleView colorCircle, brightnessCircle, brightnessLargeCircle;
	/**
	 * Swapped between the on and off light icons by showLightOn and showLightOff; clicks on its id
	 * toggle power just like powerButton.
	 */
	private ImageView hintImage;
	
	/**
	 * Visible only while the light is shown as on.
	 */
	private View cosmeticView;
	
	/**
	 * Holds both sliders. It is set INVISIBLE rather than GONE when the light is off, so it keeps
	 * its space in the layout.
	 */
	private RelativeLayout totalSeekbarLayout;
	private RelativeLayout brightnessSeekbarLayout;
	private IndicatorSeekBar brightnessSeekBar;
	//色温
	private RelativeLayout temperatureSeekbarLayout;
	private IndicatorSeekBar temperatureSeekBar;
	//定时标识
	private LinearLayout countdownLayout;
	//定时倒计时
	private CountdownView countdownView;
	/**
	 * Shows which power state the running countdown will switch to; cleared when the task is
	 * deleted.
	 */
	private TextView countdownTaskText;
	
	private ImageTextView powerButton;//开关按钮
	private ImageTextView colorButton;//颜色按钮
	private ImageTextView delayButton;//延时按钮
	private ImageTextView timerButton;//定时按钮
	private TextView infoText;//信息显示
	
	/**
	 * Shown instead of contentView whenever the device is offline, disconnected or silent past the
	 * offline timer.
	 */
	private View unavailableView;//不可操作
	private View contentView;//主要布局
	private ColorPickerDialog colorPickerDialog;
	private CountDownTimeDialog timerDialog;
	
	/**
	 * Outer ring's full radius in pixels, reached by scaleRadius at brightness progress 100.
	 */
	private int largeRadius;
	/**
	 * Inner ring's full radius in pixels, reached by scaleRadius at brightness progress 100.
	 */
	private int smallRadius;
	/**
	 * Radius of the solid color circle, and the radius both rings shrink to at brightness progress
	 * 0.
	 */
	private int colorRadius;

	/**
	 * Read from MyApp.navigator in onCreate. The activity finishes at once when it is null, and
	 * the later methods dereference it without a check.
	 */
	private DeviceBean device = null;
	/**
	 * Each of these four options is filled by refreshViews from the device's operations by type,
	 * and stays null when the device lacks that type. The send methods test for null before using
	 * their option.
	 */
	private ColorTemperatureOperation colorTemperatureOption;
	private BrightnessOption brightnessOption;
	private ColorOperation colorOption;
	private PowerOperation powerOption;
	/**
	 * What the light last reported; the signal and battery rows read its "rssi", "battery" and
	 * "powerType".
	 */
	private Map<String, Object> reported;
	// 1 = on, 2 = off
	private int powerState = 2;
	
	/**
	 * A single instance is reused: publishCommand restarts it, and a matching reply, a disconnect
	 * report or onDestroy cancel it.
	 */
	private OfflineCheckTimer offlineTimer = new OfflineCheckTimer();

	/**
	 * Presenter for the countdown task; its results come back through onItemLoaded, onItemAdded,
	 * onItemDeleted, onDeleteFailed and onRequestFailed.
	 */
	private DeviceBindController deviceController;
	
	/**
	 * Views must exist before refreshViews runs, and the device must be known before the presenter
	 * and dialogs are built, so the order below matters.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = this.getResources();
		StatusBarUtil.setStatusBarColor(this, res.getColor(R.color.color_ff232c30));
		setContentView(R.layout.activity_device_operation_light);

		// Each radius is half of a dimension resource given in pixels.
		largeRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh3) / 2;
		smallRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh) / 2;
		colorRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh2) / 2;
		
		// Runs before the device check because refreshViews and the offline branch below both
		// write to these views.
		initViews();
		device = MyApp.navigator;
		if (device == null) {
			finish();
			return;
		}
		// The activity is passed in twice, once as the context and once as the callback target.
		// Right after the dialogs are wired, the current countdown task is queried by device ID,
		// and the answer arrives in onItemLoaded.
		deviceController = new DeviceBindPresenter(this, this);
		// Builds the controls from the operations and redraws the circles before any MQTT message
		// has arrived, so the signal and battery rows start hidden.
		refreshViews();
		//color dialog
		colorPickerDialog = new ColorPickerDialog(this);
		timerDialog = new CountDownTimeDialog(this);
		colorPickerDialog.setColorListener(this);
		timerDialog.setOnCountDownSetListener(this);
		//load device
		deviceController.queryCountDownTask(device.getDeviceID());
		//offline
		if (device.getIsOnline() < 1) {
			// This must come after refreshViews, which always makes the content visible; an
			// isOnline value below 1 hides it again.
			unavailableView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
		} 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Recomputed on each start, so a name changed in the settings screen shows when the user
		// returns.
		String deviceName = getDisplayName();
		headerText.setText(deviceName);
		// Only 2 is read as off here; any other value shows the on text.
		if (powerState == 2) {
			infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, deviceName, getResources().getString(R.string.time_data_item_off_hint)));
		} else {
			infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, deviceName, getResources().getString(R.string.time_data_item_on_hint)));
		}
	}
	
	@Override
	protected void onResume() {
		// Without a device key nothing can be encrypted, so no state request is sent. A sent
		// request also records its message ID and starts the offline timer through publishCommand.
		if (!TextUtils.isEmpty(device.getDeviceKey())) {
			publishCommand(buildStateRequest());
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the pending offline check so onFinish does not run for a destroyed screen.
		offlineTimer.reset();
		super.onDestroy();
	}
	
	private void initViews() {
		coverView = this.findViewById(R.id.cover_view);
		//header
		headerText = (TextView) findViewById(R.id.header_tv);
		headerSettingButton = (ImageView)findViewById(R.id.header_setting_btn);
		
		headerSettingButton.setOnClickListener(this);
		
		topRightLayout = (LinearLayout) findViewById(R.id.top_right_ll);
		topLeftLayout = (LinearLayout) findViewById(R.id.top_left_ll);
		rssiIcon = (ImageView)findViewById(R.id.rssi_iv);
		batteryView = (BatteryView)findViewById(R.id.battery_view);
		batteryText = (TextView)findViewById(R.id.battery_tv);
		//hint
		brightnessLargeCircle = (CircleView)findViewById(R.id.device_operation_light_brightness_large_cv);
		brightnessCircle = (CircleView)findViewById(R.id.device_operation_light_brightness_cv);
		colorCircle = (CircleView)findViewById(R.id.device_operation_light_color_cv);
		hintImage = (ImageView)findViewById(R.id.device_operation_light_hint_img);
	
		colorCircle.setCircleRadius(colorRadius);
		
		cosmeticView = this.findViewById(R.id.light_cosmetic_view);
	
		totalSeekbarLayout = (RelativeLayout)findViewById(R.id.device_operation_light_total_seekbar_rl);
		brightnessSeekbarLayout = (RelativeLayout)findViewById(R.id.device_operation_light_brightness_seekbar_rl);
		brightnessSeekBar = (IndicatorSeekBar) findViewById(R.id.device_operation_light_brightness_seekbar);
		// Dragging only redraws the circles through updateBrightnessColor; the brightness command
		// is sent once, on release, with the final progress.
		brightnessSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
			@Override
			public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {
			}

			@Override
			public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float v, boolean b) {
				updateBrightnessColor();
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
				sendBrightness(seekBar.getProgress());
			}
			
			@Override
			public void onStartTrackingTouch(IndicatorSeekBar v, int i) {
			}
		});

		temperatureSeekbarLayout = (RelativeLayout)findViewById(R.id.device_operation_light_temperature_seekbar_rl);
		temperatureSeekBar = (IndicatorSeekBar) findViewById(R.id.device_operation_light_temperature_seekbar);
		// Same pattern as brightness: live redraw while dragging, a single sendColorTemperature on
		// release.
		temperatureSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
			@Override
			public void onSectionChanged(IndicatorSeekBar indicatorSeekBar, int i, String s, boolean b) {
			}

			@Override
			public void onProgressChanged(IndicatorSeekBar indicatorSeekBar, int i, float v, boolean b) {
				updateTemperatureColor();
			}

			@Override
			public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
				sendColorTemperature(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(IndicatorSeekBar v, int i) {

			}
		});
		
		infoText = (TextView) findViewById(R.id.device_operation_light_information_display_one);
		countdownLayout = (LinearLayout)findViewById(R.id.device_operation_countdown_task_total_ll);
		// A click here offers to delete the running countdown task (see onClick).
		countdownLayout.setOnClickListener(this);
		countdownView = (CountdownView)findViewById(R.id.device_operation_cv_convert_days_to_hours);
		countdownView.setOnCountdownEndListener(this);
		// onCountdownEnd hides the countdown row only for a view with a non-null tag, so this tag
		// is what makes it disappear when the time runs out.
		countdownView.setTag("timer_end");
		countdownTaskText = (TextView)findViewById(R.id.device_operation_countdown_task_two);
		
		powerButton = (ImageTextView) findViewById(R.id.device_operation_light_power);
		delayButton = (ImageTextView) findViewById(R.id.device_operation_light_delay);
		timerButton = (ImageTextView) findViewById(R.id.device_operation_light_timer);
		colorButton = (ImageTextView) findViewById(R.id.device_operation_light_color);

		powerButton.setOnClickListener(this);
		delayButton.setOnClickListener(this);
		timerButton.setOnClickListener(this);
		colorButton.setOnClickListener(this);
		
		contentView = this.findViewById(R.id.device_operation_light_ll);
		//不可操作
		unavailableView = this.findViewById(R.id.device_operation_light_no_available_rl);
		unavailableView.setOnTouchListener(new TouchConsumer());
	}
	
	@Override
	public void onClick(View v) {
		// All click targets share this one switch, keyed by view id.
		switch (v.getId()) {
			case R.id.header_setting_btn:{
				// The settings screen gets the alias, key and ID as extras.
				Intent intent = new Intent(this, DeviceSettingsActivity.class);
				intent.putExtra("deviceName", device.getAlias());
				intent.putExtra("deviceKey", device.getDeviceKey());
				intent.putExtra("deviceID", device.getDeviceID());
				this.startActivity(intent);
			}break;
			case R.id.device_operation_countdown_task_total_ll:
				// Deletion is offered only while a countdown is running. The presenter reports the
				// outcome through onItemDeleted or onDeleteFailed.
				if (countdownView.isRunning()) {
					AlertDialogBuilder builder = new AlertDialogBuilder(DeviceOperationLightActivity.this);
					builder.setMessage(DeviceOperationLightActivity.this.getString(R.string.time_task_option_dialog_title_delete));
					builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
						}
					});
					builder.setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Checked again because the countdown may have ended while the dialog
							// was open.
							if (countdownView.isRunning()) {
								deviceController.deleteCountDownTask(device.getDeviceID());
							}
                            dialog.dismiss();
						}
					});
					builder.create().show();
				}

				break;
			case R.id.device_operation_light_power:
			case R.id.device_operation_light_hint_img:{
				// Toggle target: 2 (off) becomes 1 (on), and any other value becomes 2.
				int newPowerState = 1;
				if (powerState == 2) {
					newPowerState = 1;
				} else {
					newPowerState = 2;
				}
				
				// The screen changes only when the command was published. The branches test the
				// old powerState, so powerState == 2 here means the light is being turned on.
				if (sendPowerState(newPowerState)) {
					if (powerState == 2) {
						showLightOn();
						totalSeekbarLayout.setVisibility(View.VISIBLE);
						colorButton.setAlpha(1.0f);
						
						int color;
						// Color source in order of priority: the stored hue/saturation with the
						// slider's lightness, then the color temperature slider, then a fixed
						// grey.
						if (colorOption != null && colorOption.getValue() != null) {
							float[] hs = (float[])colorOption.getValue();
							color = ColorUtil.hsvToColor(hs[0], hs[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
						} else if (colorTemperatureOption != null && colorTemperatureOption.getValue() != null) {
							color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
						} else {
							color = getResources().getColor(R.color.color_cfdde6);
						}
						
						colorCircle.setColor(color);
						
						int colorTran = ColorUtil.applyAlpha(color, 0.3f);
						// Rings grow with brightness. For example, with colorRadius 40,
						// smallRadius 100 and progress 50 the ring radius is 40 + 60*50/100 = 70.
						int circleRadius = scaleRadius(smallRadius);
						
						brightnessCircle.setColor(colorTran);
						brightnessCircle.setCircleRadius(circleRadius);
						
						colorTran = ColorUtil.applyAlpha(color, 0.1f);
						circleRadius = scaleRadius(largeRadius);
						
						brightnessLargeCircle.setColor(colorTran);
						brightnessLargeCircle.setCircleRadius(circleRadius);
						infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
					} else {
						// Off state: the color circle turns grey and both rings collapse to radius
						// 0.
						showLightOff();
						totalSeekbarLayout.setVisibility(View.INVISIBLE);
						colorButton.setAlpha(0.3f);
						colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));
						brightnessCircle.setCircleRadius(0);
						brightnessLargeCircle.setCircleRadius(0);
						infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName() , getResources().getString(R.string.time_data_item_off_hint)));
					}
					
					// Assigned last because both branches above read the old value.
					powerState = newPowerState;
				}
				
			}break;
			case R.id.device_operation_light_color:
				//判断是否弹出
				if (!colorPickerDialog.isShowing() && powerState == 1) {
					// The picker opens only while the light is on and the picker is not already
					// showing.
					colorPickerDialog.showWithColor(colorOption);
				}
				break;
			case R.id.device_operation_light_delay:
				// Opens the delay screen, or shows a missing-parameter toast (see openDelayTask).
				openDelayTask();
				break;
			case R.id.device_operation_light_timer:
				//判断是否弹出
				if (!timerDialog.isShowing()) {
					// The dialog gets the current power state. Width rule: a display 1080 px wide
					// gives a dialog 972 px wide; a display 2560 px wide gives 1280 px, with the
					// height set to 90% of the display.
					timerDialog.showWithValue(powerState);
					Display d = this.getWindowManager().getDefaultDisplay();
					WindowManager.LayoutParams params = this.timerDialog.getWindow().getAttributes();
					if (d.getWidth() <= 1440) {
						params.width = (int) (d.getWidth() * 0.9);
					} else {
						params.width = (int)(d.getWidth() * 0.5);
						params.height = (int)(d.getHeight() * 0.9);
					}
					this.timerDialog.getWindow().setAttributes(params);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Linear interpolation between colorRadius at progress 0 and radius at progress 100, in
	 * integer math, so the result is truncated (a product of 125 gives 1, not 1.25).
	 */
	private int scaleRadius(int radius) {
		return colorRadius + (((radius - colorRadius) * brightnessSeekBar.getProgress())) / 100;
	}
	
	/**
	 * 更新视图
	 * */
	private void refreshViews() {
		// Rebuilds the whole screen from the device's operations and current values; called once
		// from onCreate.
		if (device == null) return;
		
		// Forces the content visible; onCreate hides it again afterwards when the device is
		// offline.
		unavailableView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);

		// Null operations and unknown types are skipped. Each known type reveals its control and
		// keeps the typed option, and each cast assumes the object's class matches its type
		// string.
		for (DeviceOperation op : device.getOpers()) {
			if (op != null && op.getType() != null) {
				String optName = op.getType();
				if ("brightness".equals(optName)) {
					brightnessSeekbarLayout.setVisibility(View.VISIBLE);
					brightnessOption = (BrightnessOption)op;
					// The slider range comes from the device's own min and max for this operation.
					brightnessSeekBar.setMax(brightnessOption.getOptions().getMax());
					brightnessSeekBar.setMin(brightnessOption.getOptions().getMin());
				} else if ("colorTemperature".equals(optName)) {
					temperatureSeekbarLayout.setVisibility(View.VISIBLE);
					colorTemperatureOption = (ColorTemperatureOperation)op;
					temperatureSeekBar.setMax(colorTemperatureOption.getOptions().getMax());
					temperatureSeekBar.setMin(colorTemperatureOption.getOptions().getMin());
				} else if ("power".equals(optName)) {//开关
					powerOption = (PowerOperation)op;
					// The stored power value must be a non-null Integer for this unboxing cast.
					// showLightOn below is provisional; the final power branch further down sets
					// the real look.
					powerState = (Integer)powerOption.getValue();
					showLightOn();
					powerButton.setVisibility(View.VISIBLE);
					//小图片
					powerButton.setImage("res://" + this.getPackageName() + "/" + R.drawable.operation_power_icon);
					powerButton.setText(op.getI18NName());
				} else if ("color".equals(optName)) {//颜色
					colorOption = (ColorOperation)op;
					colorButton.setVisibility(View.VISIBLE);
					colorButton.setImage("res://" + this.getPackageName() + "/" + R.drawable.operation_color_icon);
					colorButton.setText(op.getI18NName());
					colorButton.setTag(op);
				} else if ("schedule".equals(optName)) {//延时
					delayButton.setVisibility(View.VISIBLE);
					delayButton.setImage("res://" + this.getPackageName() + "/" + R.drawable.operation_delay_icon);
					delayButton.setText(op.getI18NName());
				} else if ("timer".equals(optName)) {//定时
					timerButton.setVisibility(View.VISIBLE);
					timerButton.setImage("res://" + this.getPackageName() + "/" + R.drawable.operation_timer_icon);
					timerButton.setText(op.getI18NName());
				}
			}
		}
		String powerStateText;
		// Any value above 1 counts as off for the info text.
		if (powerState > 1) {
			powerStateText = getResources().getString(R.string.time_data_item_off_hint);
		} else {
			powerStateText = getResources().getString(R.string.time_data_item_on_hint);
		}
		infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), powerStateText));

		// A missing, empty or zero brightness falls back to full progress 100. Otherwise the value
		// must parse as an integer string, so "50" works and "50.5" would throw.
		if (brightnessOption != null && brightnessOption.getValue() != null &&
				!TextUtils.isEmpty(brightnessOption.getValue().toString()) &&
				Integer.valueOf(brightnessOption.getValue().toString()).intValue() != 0) {
			brightnessSeekBar.setProgress(Integer.valueOf(brightnessOption.getValue().toString()).intValue());
		} else {
			brightnessSeekBar.setProgress(100f);
		}

		int color;
		// A stored color takes priority over color temperature, and the temperature slider is
		// hidden while a color is set.
		if (colorOption != null && colorOption.getValue() != null) {
			temperatureSeekbarLayout.setVisibility(View.GONE);
			float[] hs = (float[])colorOption.getValue();
			if (brightnessOption == null || brightnessOption.getValue() == null || TextUtils.isEmpty(brightnessOption.getValue().toString())) {
				// With no brightness value, the color's third HSV component sets the slider,
				// overriding the 100 above; for example 0.8 becomes progress 80.
				brightnessSeekBar.setProgress(hs[2] * 100f);
			}
			color = ColorUtil.hsvToColor(hs[0], hs[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else if (colorTemperatureOption != null && colorTemperatureOption.getValue() != null) {
			// The temperature value must parse as an integer string.
			temperatureSeekBar.setProgress(Integer.valueOf(colorTemperatureOption.getValue().toString()).intValue());
			temperatureSeekbarLayout.setVisibility(View.VISIBLE);
			color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else {
			temperatureSeekbarLayout.setVisibility(View.GONE);
			color = getResources().getColor(R.color.color_cfdde6);
		}

		colorCircle.setColor(color);
		
		// The inner ring uses the color at 30% alpha and the outer ring at 10%, both sized from
		// the current brightness.
		int colorTran = ColorUtil.applyAlpha(color, 0.3f);
		int circleRadius = scaleRadius(smallRadius);
		
		brightnessCircle.setColor(colorTran);
		brightnessCircle.setCircleRadius(circleRadius);
		
		colorTran = ColorUtil.applyAlpha(color, 0.1f);
		circleRadius = scaleRadius(largeRadius);
		
		brightnessLargeCircle.setColor(colorTran);
		brightnessLargeCircle.setCircleRadius(circleRadius);
		
		// The power state is applied last, so in the off case it overrides the colors and radii
		// drawn above.
		if (powerState == 1) {
			showLightOn();
			totalSeekbarLayout.setVisibility(View.VISIBLE);
			colorButton.setAlpha(1.0f);
		} else {
			showLightOff();
			totalSeekbarLayout.setVisibility(View.INVISIBLE);
			colorButton.setAlpha(0.3f);
			colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));
			brightnessCircle.setCircleRadius(0);
			brightnessLargeCircle.setCircleRadius(0);
		}
		
		// reported stays null until the first MQTT message, and both status rows stay hidden until
		// then.
		if (reported != null) {
			Number rssi = (Number) reported.get("rssi");
			if (rssi != null) {
				topRightLayout.setVisibility(View.VISIBLE);
				// Signal tiers: 75 and above is strong, 40 to 74 is common, and below 40 is weak.
				// For example, 80 gives strong, 50 common and 39 weak.
				if (rssi.intValue() >= 75) {
					rssiIcon.setImageResource(R.drawable.rssi_strong);
				} else if (rssi.intValue() >= 40) {
					rssiIcon.setImageResource(R.drawable.rssi_common);
				} else {
					rssiIcon.setImageResource(R.drawable.rssi_week);
				}
			} else {
				topRightLayout.setVisibility(View.INVISIBLE);
			}

			Number battery = (Number) reported.get("battery");
			Number powerType = (Number) reported.get("powerType");
			if (battery != null) {
				topLeftLayout.setVisibility(View.VISIBLE);
				// A powerType of 1 is passed as the flag to the battery view; a missing powerType
				// passes false.
				batteryView.updateBattery(battery.intValue(), powerType != null && powerType.intValue() == 1);
				// Shown as the integer percent, e.g. "57%".
				batteryText.setText(battery.intValue() + "%");
			} else {
				topLeftLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			topRightLayout.setVisibility(View.INVISIBLE);
			topLeftLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The delay screen needs the power key plus the device type, ID and key; if any is missing,
	 * only a toast is shown.
	 */
	private void openDelayTask() {
		if (powerOption == null || TextUtils.isEmpty(powerOption.getKey()) ||
				TextUtils.isEmpty(device.getDevice()) || TextUtils.isEmpty(device.getDeviceID()) ||
				TextUtils.isEmpty(device.getDeviceKey())) {
			ToastUtils.show(R.string.device_operation_lack_parameter, this);
			return;
		}

		Intent intent = new Intent(this, DelayTaskActivity.class);
		intent.putExtra("deviceKey", device.getDeviceKey());
		intent.putExtra("opKey", powerOption.getKey());
		intent.putExtra("deviceType", device.getDevice());
		intent.putExtra("deviceID", device.getDeviceID());
		// The delay screen receives the current power state (1 or 2) as powerFlag.
		intent.putExtra("powerFlag", powerState);
		startActivity(intent);
	}

    /**
     * Called by the color picker. Both paths redraw the circles first and then send one command
     * map.
     */
    @Override
    public void onColorSelected(int color) {
		boolean flag = false;
		Map<String, Object> colorData = new HashMap<String, Object>();
        // A value of -1 selects color temperature mode instead of a hue.
        if (color == -1) {
			if (colorTemperatureOption != null) {
				// The temperature key gets ValueScale.toPercent(4000), while the circle below is
				// drawn from the temperature slider's current position. Without a temperature
				// operation the map stays empty but is still sent.
				colorData.put(colorTemperatureOption.getKey(), ValueScale.toPercent(4000));
			}
			temperatureSeekbarLayout.setVisibility(View.VISIBLE);
			color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else {
			float[] hs = ColorUtil.toHsv(color);
			// Hue and saturation are rounded to two decimals, e.g. 0.756 becomes 0.76. Locale.US
			// keeps the decimal separator a dot, so Float.parseFloat accepts the text on any
			// device locale.
			DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
			hs[0] = Float.parseFloat(df.format(hs[0]));
			hs[1] = Float.parseFloat(df.format(hs[1]));
			// The "b" component comes from the brightness slider, not from the picked color.
			hs[2] = brightnessSeekBar.getProgress() / 100f;
			Map<String, Float> hsvValue = new HashMap<>();
			hsvValue.put("h", hs[0]);
			hsvValue.put("s", hs[1]);
			hsvValue.put("b", hs[2]);

			// The color is sent as a map with keys "h", "s" and "b" under the color operation's
			// key.
			colorData.put(colorOption.getKey(), hsvValue);
			temperatureSeekbarLayout.setVisibility(View.GONE);
			color = ColorUtil.hsvToColor(hs[0], hs[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		}
    
		// The circles are redrawn before sending, so they show the new color even if the publish
		// fails.
		colorCircle.setColor(color);
		
		int colorTran = ColorUtil.applyAlpha(color, 0.3f);
		int circleRadius = scaleRadius(smallRadius);
		
		brightnessCircle.setColor(colorTran);
		brightnessCircle.setCircleRadius(circleRadius);
		
		colorTran = ColorUtil.applyAlpha(color, 0.1f);
		circleRadius = scaleRadius(largeRadius);
		
		brightnessLargeCircle.setColor(colorTran);
		brightnessLargeCircle.setCircleRadius(circleRadius);
		
		// Without a device key flag stays false, and the failure toast is shown.
		if (!TextUtils.isEmpty(device.getDeviceKey())) {
			flag = sendCommand(colorData);
		}
		
		if (!flag) {
			ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
		}
	
    }
	
	/**
	 * The parameter shadows the powerState field, and this method leaves the field unchanged. The
	 * light receives the strings "ON" or "OFF", and the caller gets back whether the publish was
	 * accepted.
	 */
	private boolean sendPowerState(int powerState) {
		boolean flag = false;
		if (powerOption != null && !TextUtils.isEmpty(powerOption.getKey()) && !TextUtils.isEmpty(device.getDeviceKey())) {
			Map<String, Object> cmd = new ArrayMap<String, Object>();
			cmd.put(powerOption.getKey(), (powerState == 1 ? "ON" : "OFF"));
			flag = sendCommand(cmd);
		}
		
		if (flag) {
			// The stored value is updated only after a successful publish, and it is stored as an
			// Integer 1 or 2, which the cast in refreshFromCmds expects.
			powerOption.setValue(powerState);
		}

		if (!flag) {
			ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
		}
		return flag;
	}
	
	/**
	 * Sends the slider's integer under the temperature key. The stored option value changes only
	 * when the publish succeeds; any failure, including a missing option or key, shows a toast.
	 */
	private void sendColorTemperature(int value) {
		boolean flag = false;
		
		if (colorTemperatureOption != null && !TextUtils.isEmpty(colorTemperatureOption.getKey()) && !TextUtils.isEmpty(device.getDeviceKey())) {
			Map<String, Object> cmd = new ArrayMap<String, Object>();
			cmd.put(colorTemperatureOption.getKey(), value);
			flag = sendCommand(cmd);
		}
		
		if (flag) {
			colorTemperatureOption.setValue(Integer.valueOf(value));
		}

		if (!flag) {
			ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
		}
	}
	
	/**
	 * Same rules as sendColorTemperature: send the slider's integer, store it only on success, and
	 * show a toast on any failure.
	 */
	private void sendBrightness(int value) {
		boolean flag = false;
		
		if (brightnessOption != null && !TextUtils.isEmpty(brightnessOption.getKey()) && !TextUtils.isEmpty(device.getDeviceKey())) {
			Map<String, Object> cmd = new ArrayMap<String, Object>();
			cmd.put(brightnessOption.getKey(), value);
			flag = sendCommand(cmd);
		}
		
		if (flag) {
			brightnessOption.setValue(Integer.valueOf(value));
		}

		if (!flag) {
			ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
		}
	}

	/**
	 * Called by the timer dialog with the chosen delay. The command is built and encrypted here,
	 * then handed to the presenter together with its topic and target state.
	 */
	@Override
	public void onCountDownSet(int delay) {
		if (powerOption == null || TextUtils.isEmpty(powerOption.getKey())) {
			ToastUtils.show(R.string.device_operation_lack_parameter, this);
			return;
		}

		String deviceType = device.getDevice();
		String deviceID = device.getDeviceID();
		String topic = buildDownTopic(deviceType, deviceID);
		// Both a device key for encryption and a non-empty topic are required before a task is
		// created.
		if (TextUtils.isEmpty(device.getDeviceKey()) || TextUtils.isEmpty(topic)) {
            ToastUtils.show(R.string.device_operation_lack_parameter, this);
            return;
        }

		// the countdown switches the light to the opposite of its current state
		String powerVal = powerState == 1 ? "OFF" : "ON";

		String plainText = buildSingleControlRequest(powerOption.getKey(), powerVal);
		// The stored command is already encrypted with the device key before the presenter
		// receives it.
		plainText = AesCipher.encrypt(plainText, device.getDeviceKey());
        // The state code follows the same 1/2 scheme: 2 when the light is on now, 1 when it is
        // off.
        deviceController.addCountDownTask(device.getDeviceID(), delay, powerState == 1 ? 2 : 1, topic, plainText);
	}

	@Override
	public void onDeleteFailed(String message) {
		ToastUtils.show(message, this);
	}

	@Override
	public void onItemAdded(AddCountdownData.CountdownBean countdownBean) {
		// Adding and loading both redraw the countdown from the returned bean.
		updateCountdown(countdownBean.getPowerState(), countdownBean.getCurrentTime(), countdownBean.getCountDownTime());
	}

	@Override
	public void onRequestFailed(String message) {
		ToastUtils.show(message, this);
	}

	@Override
	public void onItemLoaded(AddCountdownData.CountdownBean countdownBean) {
		updateCountdown(countdownBean.getPowerState(), countdownBean.getCurrentTime(), countdownBean.getCountDownTime());
	}

	@Override
	public void onItemDeleted(String message) {
		// Clears and hides the countdown row once the presenter confirms deletion.
		countdownTaskText.setText("");
		if (countdownView.isRunning()) {
			countdownView.stop();
		}
		countdownLayout.setVisibility(View.GONE);
	}

	@Override
	public void onSubscribeResult(MqttMessage message) {
		// Every failure in decrypting, parsing or casting is caught and printed below, so a bad
		// payload does not crash the screen.
		try {
			String sender = message.getSender();
			// Messages whose sender is not this device's ID are ignored.
			if (device.getDeviceID().equals(sender)) {
				// The payload is decrypted with the device key, and the JSON object is extracted
				// before it is parsed.
				String plainText = AesCipher.decrypt(message.getPayloadString(), device.getDeviceKey());
				plainText = JsonUtil.extractJsonObject(plainText);
				MqttDataBean dataObj = JsonUtil.fromJson(plainText, MqttDataBean.class);
				// A message without a cmd is dropped before reported is touched.
				if (dataObj == null || dataObj.getCmd() == null) return;
				// reported is replaced on every accepted message, including connect and disconnect
				// reports, so later redraws read the newest values.
				reported = dataObj.getReported();

				String cmd = dataObj.getCmd();
				// A disconnect shows the unavailable view and cancels the offline timer, since the
				// offline state is already known.
				if ("Report.Disconnected".equals(cmd)) {
					device.setIsOnline(0);
					unavailableView.setVisibility(View.VISIBLE);
					contentView.setVisibility(View.GONE);
					offlineTimer.reset();
					return;
				}
				// Any other command proves the device is reachable, so the content is shown again.
				unavailableView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				device.setIsOnline(1);

				// A connect report changes only availability, with no redraw.
				if ("Report.Connected".equals(cmd)) return;
				// 处理设备来源为mqtt的数据
				if (dataObj.getMsgId() == null || !dataObj.getMsgId().startsWith("AND-")) {
					// Messages whose ID does not start with "AND-" are applied without any ID
					// matching, then the screen is redrawn from the stored options.
					device.setCmds(dataObj.getReported());
					refreshFromCmds();
					return;
				}

				// 处理设备来源为app的数据
				if ("Report.State".equals(cmd)) {
					// A state report with an "AND-" ID is applied without matching its ID.
					device.setCmds(dataObj.getReported());
					refreshFromCmds();
				} else if (cmd.startsWith("Rsp")) {
					// A response counts only when its message ID equals the pending ID recorded
					// for this sender by publishCommand. Any other command with an "AND-" ID is
					// ignored.
					String sourceMsgID = SingleMainActivity.pendingMsgIds.get(sender);
					String resultMsgID = dataObj.getMsgId();

					// 消息ID一致
					if (resultMsgID == null || !resultMsgID.equals(sourceMsgID)) return;

					// A matching reply cancels the offline check before the new values are
					// applied.
					offlineTimer.reset();
					device.setCmds(dataObj.getReported());
					refreshFromCmds();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called when a countdown ends; only a view with a tag, such as the "timer_end" one set in
	 * initViews, hides the row.
	 */
	@Override
	public void onCountdownEnd(CountdownView cv) {
		if (cv.getTag() != null) {
			countdownLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Remaining time is countDownTime minus currentTime; for example, 1000 and 940 leave 60, and
	 * the view is started with 60000. A difference of 1 or less leaves the row unchanged.
	 */
	private void updateCountdown(int powerState, int currentTime, int countDownTime) {
		String powerStateText;
		powerStateText = powerState == 1 ? getResources().getString(R.string.time_data_item_on_hint)	: getResources().getString(R.string.time_data_item_off_hint);

		long countdownTime = (countDownTime - currentTime);
		if (countdownTime > 1) {
			countdownTaskText.setText(getResources().getString(R.string.device_operation_countdown_task_two_h, powerStateText));
			countdownLayout.setVisibility(View.VISIBLE);
			countdownView.start(countdownTime * 1000);
		}
	}
	
	/**
	 * Redraws the screen from the stored options after a report. Unlike refreshViews, it parses
	 * brightness as a float and accepts 0, and it does not touch the operation buttons.
	 */
	private void refreshFromCmds() {
		if (brightnessOption != null && brightnessOption.getValue() != null && !TextUtils.isEmpty(brightnessOption.getValue().toString())) {
			brightnessSeekBar.setProgress(Float.parseFloat(brightnessOption.getValue().toString()));
		}
		int color;
		if (colorOption != null && colorOption.getValue() != null) {
			temperatureSeekbarLayout.setVisibility(View.GONE);
			float[] hs = (float[])colorOption.getValue();
			if (brightnessOption == null || brightnessOption.getValue() == null || TextUtils.isEmpty(brightnessOption.getValue().toString())) {
				brightnessSeekBar.setProgress(hs[2] * 100f);
			}
			color = ColorUtil.hsvToColor(hs[0], hs[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else if (colorTemperatureOption != null && colorTemperatureOption.getValue() != null) {
			temperatureSeekBar.setProgress(Integer.valueOf(colorTemperatureOption.getValue().toString()).intValue());
			temperatureSeekbarLayout.setVisibility(View.VISIBLE);
			color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else {
			temperatureSeekbarLayout.setVisibility(View.GONE);
			color = getResources().getColor(R.color.color_cfdde6);
		}

		colorCircle.setColor(color);

		int colorTran = ColorUtil.applyAlpha(color, 0.3f);
		int circleRadius = scaleRadius(smallRadius);

		brightnessCircle.setColor(colorTran);
		brightnessCircle.setCircleRadius(circleRadius);

		colorTran = ColorUtil.applyAlpha(color, 0.1f);
		circleRadius = scaleRadius(largeRadius);

		brightnessLargeCircle.setColor(colorTran);
		brightnessLargeCircle.setCircleRadius(circleRadius);
		
		// The power value must be an Integer. Without a power operation powerState keeps the
		// value refreshViews gave it.
		if (powerOption != null) {
			powerState = (Integer)powerOption.getValue();
		}
		// This mirrors the power branch of onClick, but here powerState is already the new value,
		// so 1 means on.
		if (powerState == 1) {
			showLightOn();
			totalSeekbarLayout.setVisibility(View.VISIBLE);
			colorButton.setAlpha(1.0f);
			
			infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
		} else {
			showLightOff();
			totalSeekbarLayout.setVisibility(View.INVISIBLE);
			colorButton.setAlpha(0.3f);
			colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));
			brightnessCircle.setCircleRadius(0);
			brightnessLargeCircle.setCircleRadius(0);
			
			infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
		}
		
		// The status rows use the same signal tiers and battery rules as refreshViews.
		if (reported != null) {
			Number rssi = (Number) reported.get("rssi");
			if (rssi != null) {
				topRightLayout.setVisibility(View.VISIBLE);
				if (rssi.intValue() >= 75) {
					rssiIcon.setImageResource(R.drawable.rssi_strong);
				} else if (rssi.intValue() >= 40) {
					rssiIcon.setImageResource(R.drawable.rssi_common);
				} else {
					rssiIcon.setImageResource(R.drawable.rssi_week);
				}
			} else {
				topRightLayout.setVisibility(View.INVISIBLE);
			}

			Number battery = (Number) reported.get("battery");
			Number powerType = (Number) reported.get("powerType");
			if (battery != null) {
				topLeftLayout.setVisibility(View.VISIBLE);
				batteryView.updateBattery(battery.intValue(), powerType != null && powerType.intValue() == 1);
				batteryText.setText(battery.intValue() + "%");
			} else {
				topLeftLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			topRightLayout.setVisibility(View.INVISIBLE);
			topLeftLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Live redraw while the brightness slider moves. Without a stored color it falls back to the
	 * temperature slider, even when no temperature operation exists.
	 */
	private void updateBrightnessColor() {
		int color;
		if (colorOption != null && colorOption.getValue() != null) {
			float[] hs = (float[])colorOption.getValue();
			color = ColorUtil.hsvToColor(hs[0], hs[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		} else {
			color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
		}
		
		colorCircle.setColor(color);
		
		int colorTran = ColorUtil.applyAlpha(color, 0.3f);
		int circleRadius = scaleRadius(smallRadius);
		
		brightnessCircle.setColor(colorTran);
		brightnessCircle.setCircleRadius(circleRadius);
		
		colorTran = ColorUtil.applyAlpha(color, 0.1f);
		circleRadius = scaleRadius(largeRadius);
		
		brightnessLargeCircle.setColor(colorTran);
		brightnessLargeCircle.setCircleRadius(circleRadius);
	}

	/**
	 * Live redraw while the temperature slider moves; it does nothing when the device has no
	 * temperature operation.
	 */
	private void updateTemperatureColor() {
		if (colorTemperatureOption != null) {
			int color = ColorUtil.temperatureToHsvColor(temperatureSeekBar.getProgress(), ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
			colorCircle.setColor(color);

			int colorTran = ColorUtil.applyAlpha(color, 0.3f);
			int circleRadius = scaleRadius(smallRadius);

			brightnessCircle.setColor(colorTran);
			brightnessCircle.setCircleRadius(circleRadius);

			colorTran = ColorUtil.applyAlpha(color, 0.1f);
			circleRadius = scaleRadius(largeRadius);

			brightnessLargeCircle.setColor(colorTran);
			brightnessLargeCircle.setCircleRadius(circleRadius);
		}
	}

	/**
	 * Paired with showLightOff; each one flips the cover, the decorative view and the hint icon
	 * together.
	 */
	private void showLightOn() {
		coverView.setVisibility(View.GONE);
		cosmeticView.setVisibility(View.VISIBLE);
        hintImage.setImageResource(R.drawable.light_icon_on);
	}
	
	private void showLightOff() {
		coverView.setVisibility(View.VISIBLE);
		cosmeticView.setVisibility(View.GONE);
		hintImage.setImageResource(R.drawable.light_icon_off);
	}

	/**
	 * Wraps the key/value map in a control request and publishes it; the result only says whether
	 * the publish was accepted.
	 */
	private boolean sendCommand(Map<String, Object> datas) {
		MqttDataDownBean dataObj = buildControlRequest(datas);
		return publishCommand(dataObj);
	}

	/**
	 * The request is serialized to JSON, AES-encrypted with the device key, and published
	 * asynchronously using the device type and ID. True means the publish was accepted, not that
	 * the light answered.
	 */
	private boolean publishCommand(MqttDataDownBean dataObj) {
		String plainText = JsonUtil.toJson(dataObj);
		plainText = AesCipher.encrypt(plainText, device.getDeviceKey());
		boolean flag = SimpleMqttService.publishAsync(device.getDevice(), device.getDeviceID(), plainText);

		if (flag) {
			// If the timer has ticked at least once, it is cancelled so the start below counts a
			// fresh 10 seconds from this publish.
			if (offlineTimer.ticked) {
				offlineTimer.reset();
			}
			// 开启下线计时器
			SingleMainActivity.pendingMsgIds.put(device.getDeviceID(), dataObj.getMsgId());
			offlineTimer.start();
		}

		return flag;
	}

	/**
	 * The name comes from the alias first, then the localized name, then "Light".
	 */
	private String getDisplayName() {
		String text;
		if (!TextUtils.isEmpty(device.getAlias())) {
			text = device.getAlias();
		} else {
			text = device.getI18NName();
			if (TextUtils.isEmpty(text)) {
				text = "Light";
			}
		}
		return text;
	}

	/**
	 * Offline watchdog: it runs 10,000 ms in 1,000 ms ticks. ticked becomes true after the first
	 * tick.
	 */
	private class OfflineCheckTimer extends CountDownTimer {
		boolean ticked = false;

		public OfflineCheckTimer() {
			super(10000, 1000);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			ticked = true;
		}

		@Override
		public void onFinish() {
			// Nothing is touched while the activity is finishing. Otherwise the device is marked
			// offline and the unavailable view replaces the content.
			if (DeviceOperationLightActivity.this.isFinishing()) return;

			if (DeviceOperationLightActivity.this.device != null) {
				device.setIsOnline(0);
				unavailableView.setVisibility(View.VISIBLE);
				contentView.setVisibility(View.GONE);
			}
		}

		/**
		 * Clears the tick flag and cancels the countdown, so onFinish will not fire until the
		 * timer is started again.
		 */
		public void reset() {
			ticked = false;
			cancel();
		}
	}
}
