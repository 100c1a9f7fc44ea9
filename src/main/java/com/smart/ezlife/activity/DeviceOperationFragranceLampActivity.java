/*
 * Screen that controls one networked fragrance lamp: power, brightness, color, a power level that
 * also drives an on-screen smoke animation, a one-shot countdown task, a delay task screen and
 * device settings. onCreate takes the device from MyApp.navigator, and refreshState copies its
 * operation list into the views. Power, brightness, power level and color changes are sent as
 * encrypted MQTT control messages through sendCommand and publishMessage. Each value is stored in
 * its operation object only when the publish succeeds. Every successful publish records its
 * message id in SingleMainActivity.pendingMsgIds and starts a 10 second OfflineTimer;
 * onSubscribeResult stops that timer when the lamp answers with the same id, and if the timer runs
 * out first the no-device view replaces the controls. powerState (1 on, 2 off) is shared by every
 * branch that decides what is shown.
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
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.particle.effect.ParticleEffect;
import com.renrenix.particle.modifier.InterpolatedFloatModule;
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
import com.smart.ezlife.device.model.DeviceOperation;
import com.smart.ezlife.device.model.PowerLevelOperation;
import com.smart.ezlife.device.model.PowerOperation;
import com.smart.ezlife.dialog.CountDownTimeDialog;
import com.smart.ezlife.mqtt.MqttMessage;
import com.smart.ezlife.mqtt.SimpleMqttService;
import com.smart.ezlife.presenter.DeviceBindController;
import com.smart.ezlife.presenter.DeviceBindPresenter;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.component.circleview.CircleView;
import com.smart.framework.component.customseekbar.IndicatorSeekBar;
import com.smart.framework.component.DialogHelper.AlertDialogBuilder;
import com.smart.framework.component.touch.TouchConsumer;
import com.smart.framework.network.crypto.AesCipher;
import com.smart.framework.util.ColorUtil;
import com.smart.framework.util.DisplayUtil;
import com.smart.framework.util.JsonUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The activity is itself the click handler, the color picker and countdown dialog listener, the
 * countdown end listener and the presenter callback, so the dialogs, the countdown view and the
 * presenter all call back into this one instance.
 */
public class DeviceOperationFragranceLampActivity extends EventActivity implements View.OnClickListener,
        ColorPickerDialog.ColorSelectListener, CountdownView.OnCountdownEndListener,
        CountDownTimeDialog.OnCountDownSetListener, MessageCallback {
    /**
     * Created only after the device check in onCreate. It issues the countdown task query, add and
     * delete requests, whose results arrive in onItemLoaded, onItemAdded, onItemDeleted and the
     * two failure callbacks.
     */
    private DeviceBindController presenter;

    private View coverView;
    private TextView headerText;
    private ImageView settingButton;

    private LinearLayout topRightLayout;
    private ImageView rssiImage;

    private CircleView brightnessCircle;
    private CircleView largeBrightnessCircle;
    private CircleView colorCircle;
    /**
     * Radii in pixels, each half of a dimension resource. colorRadius is the inner circle, and the
     * other two are the full halo radii that scaleRadius reaches at brightness 100.
     */
    private int largeRadius;
    private int brightnessRadius;
    private int colorRadius;
    private View cosmeticView;
    private ImageView hintImage;
    private ParticleEffect smokeEffect;

    private RelativeLayout totalSeekBarLayout;
    private RelativeLayout brightnessSeekBarLayout;
    private IndicatorSeekBar brightnessSeekBar;
    private RelativeLayout powerLevelLayout;
    private IndicatorSeekBar powerLevelSeekBar;
    private TextView infoText;
    private LinearLayout countdownLayout;
    private CountdownView countdownView; // 倒计时
    private TextView countdownTaskText;

    private ImageTextView powerButton;
    private ImageTextView delayButton;
    private ImageTextView timerButton;
    private ImageTextView colorButton;

    /**
     * Device being shown, taken from MyApp.navigator. Its key encrypts every outgoing and incoming
     * payload, and its ID filters MQTT senders and keys pendingMsgIds.
     */
    private DeviceBean deviceInfo;

    /**
     * Operation objects found by type in refreshState. Any of them stays null when the device
     * lacks that operation; the power, brightness and power level send methods check theirs before
     * use.
     */
    private PowerLevelOperation powerLevelOption;
    private PowerOperation powerOption;
    private BrightnessOption brightnessOption;
    private ColorOperation colorOption;
    /**
     * What the lamp last reported; the signal row reads its "rssi".
     */
    private Map<String, Object> reported;

    /**
     * 1 means on and 2 means off. It starts at off until refreshState reads the power operation;
     * after that it follows successful toggles in onClick and state refreshes from reports.
     */
    private int powerState = 2;

    /**
     * Both dialogs are created once in onCreate and reused; onClick checks isShowing so a second
     * tap does not open another copy.
     */
    private ColorPickerDialog colorDialog;
    private CountDownTimeDialog timerDialog;

    private View noDeviceView;
    private View contentView;

    /**
     * Watchdog for replies: publishMessage starts it, and a matching response or a disconnect
     * report stops it. If it runs out, the lamp is shown as unavailable.
     */
    private OfflineTimer offlineTimer = new OfflineTimer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Resources res = getResources();

        StatusBarUtil.setStatusBarColor(this, res.getColor(R.color.color_ff232c30));

        setContentView(R.layout.activity_device_operation_fragrance_lamp);
        // Dimensions are read before initViews because initViews already sets the color circle to
        // colorRadius.
        largeRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh3) / 2;
        brightnessRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh) / 2;
        colorRadius = res.getDimensionPixelSize(R.dimen.add_device_type_img_wh2) / 2;

        // Views are bound before the device check so that refreshState and the offline branch
        // below find them.
        initViews();

        deviceInfo = MyApp.navigator;
        // Without a device there is nothing to control, so the screen closes before the presenter
        // and dialogs are created.
        if (deviceInfo == null) {
            finish();

            return;
        }

        presenter = new DeviceBindPresenter(this, this);
        // Fills the views from the device's stored operations before any MQTT report has arrived.
        refreshState();

        colorDialog = new ColorPickerDialog(this);
        timerDialog = new CountDownTimeDialog(this);

        colorDialog.setColorListener(this);
        timerDialog.setOnCountDownSetListener(this);

        // Asks for an existing countdown task; the answer comes back through onItemLoaded.
        presenter.queryCountDownTask(deviceInfo.getDeviceID());
        // refreshState shows the content for any device, so an offline flag on the stored device
        // has to be applied after it; any value below 1 counts as offline.
        if (deviceInfo.getIsOnline() < 1) {
            noDeviceView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Recomputed on each start, so the header and the status line follow the current alias;
        // powerState 2 shows the off wording.
        String name = getDisplayName();

        headerText.setText(name);

        if (powerState == 2) {
            infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, name, getResources().getString(R.string.time_data_item_off_hint)));
        } else {
            infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, name, getResources().getString(R.string.time_data_item_on_hint)));
        }
    }

    @Override
    protected void onResume() {
        // Requests a fresh state report each time the screen resumes. publishMessage also starts
        // the offline timer, so a lamp that does not answer within 10 seconds is shown as
        // unavailable. The request is skipped without a device key, because the payload is
        // encrypted with it.
        if (!TextUtils.isEmpty(deviceInfo.getDeviceKey())) {
            MqttDataDownBean msg = buildStateRequest();
            publishMessage(msg);
        }

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending countdown so onFinish cannot touch the views of a destroyed screen.
        offlineTimer.stop();

        super.onDestroy();
    }

    private void initViews() {
        coverView = findViewById(R.id.cover_view);

        headerText = findViewById(R.id.header_tv);
        settingButton = findViewById(R.id.header_setting_btn);
        settingButton.setOnClickListener(this);

        topRightLayout = findViewById(R.id.top_right_ll);
        rssiImage = findViewById(R.id.rssi_iv);

        brightnessCircle = findViewById(R.id.device_operation_fragrance_lamp_brightness_cv);
        largeBrightnessCircle = findViewById(R.id.device_operation_fragrance_lamp_brightness_large_cv);
        colorCircle = findViewById(R.id.device_operation_fragrance_lamp_color_cv);
        hintImage = findViewById(R.id.device_operation_fragrance_lamp_hint_img);
        // The color circle keeps this fixed radius; only the two halo circles change size.
        colorCircle.setCircleRadius(colorRadius);

        cosmeticView = findViewById(R.id.light_cosmetic_view);

        totalSeekBarLayout = findViewById(R.id.device_operation_fragrance_lamp_total_seekbar_rl);

        brightnessSeekBarLayout = findViewById(R.id.device_operation_fragrance_lamp_brightness_seekbar_rl);
        brightnessSeekBar = findViewById(R.id.device_operation_fragrance_lamp_brightness_seekbar);
        brightnessSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress,
                                          float progressFloat, boolean fromUserTouch) {
                // Runs on each progress change, so the circles follow the brightness live while
                // dragging. The command itself is only sent when the finger lifts, in
                // onStopTrackingTouch.
                updateColor();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int touch) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // One command per gesture, carrying the final value.
                sendBrightness(seekBar.getProgress());
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int touch, String text, boolean fromUserTouch) {
            }
        });

        powerLevelLayout = findViewById(R.id.device_operation_fragrance_lamp_power_level_seekbar_rl);
        powerLevelSeekBar = findViewById(R.id.device_operation_fragrance_lamp_power_level_seekbar);
        powerLevelSeekBar.setOnSeekChangeListener(new IndicatorSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(IndicatorSeekBar seekBar, int progress,
                                          float progressFloat, boolean fromUserTouch) {
                // The smoke reacts while dragging; applySmoke stops emission instead when the lamp
                // is off.
                applySmoke(progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar, int touch) {
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // Same pattern as brightness: the level is sent once, on release.
                sendPowerLevel(seekBar.getProgress());
            }

            @Override
            public void onSectionChanged(IndicatorSeekBar seekBar, int touch, String text, boolean fromUserTouch) {
            }
        });

        infoText = findViewById(R.id.device_operation_fragrance_lamp_information_display_one);

        countdownLayout = findViewById(R.id.device_operation_countdown_task_total_ll);
        countdownLayout.setOnClickListener(this);
        countdownView = findViewById(R.id.device_operation_cv_convert_days_to_hours);
        countdownView.setOnCountdownEndListener(this);
        // onCountdownEnd only hides the row when the view has a tag, so this tag must stay set.
        countdownView.setTag("timer_end");
        countdownTaskText = findViewById(R.id.device_operation_countdown_task_two);

        powerButton = findViewById(R.id.device_operation_fragrance_lamp_power);
        delayButton = findViewById(R.id.device_operation_fragrance_lamp_delay);
        timerButton = findViewById(R.id.device_operation_fragrance_lamp_timer);
        colorButton = findViewById(R.id.device_operation_fragrance_lamp_color);

        powerButton.setOnClickListener(this);
        delayButton.setOnClickListener(this);
        timerButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);

        contentView = findViewById(R.id.device_operation_fragrance_lamp_ll);
        noDeviceView = findViewById(R.id.device_operation_fragrance_lamp_no_available_rl);
        noDeviceView.setOnTouchListener(new TouchConsumer());

        smokeEffect = new ParticleEffect(this, 500, R.drawable.smoke, 2000, android.R.id.content);
        smokeEffect.setSpeed(.00003f, 270).setRotation(0, 180);
        smokeEffect.addAlphaModifier(new InterpolatedFloatModule(0f, 1f, 0, 2000))
                .start(2000);
        smokeEffect.attachTo(hintImage, 0);

        // The listener is never removed, so the smoke is re-anchored to the hint image after every
        // layout pass, not only the first.
        hintImage.getViewTreeObserver().addOnGlobalLayoutListener(() -> showSmoke());
    }

    private void showSmoke() {
        smokeEffect.setParent((ViewGroup) findViewById(android.R.id.content));
        // Centers the emitter on the hint image and lifts it by 5 dp.
        smokeEffect.positionAt(hintImage, Gravity.CENTER, 0, -DisplayUtil.appDpToPx(5f));
    }

    /**
     * Drives the smoke from the power level seek bar. Emission follows progress only while on
     * (powerState 1); otherwise it stops.
     */
    private void applySmoke(int progress) {
        if (powerState == 1) {
            // Worked example: progress 50 gives p 0.5. Alpha then fades in up to 1.5, the
            // direction spreads 5 degrees either side of 270, and 225 particles are emitted.
            // Progress 100 gives 2.5, 10 degrees and 250 particles.
            float p = progress / 100f;

            smokeEffect.setRepeatCount(-1);
            smokeEffect.setDuration(2000);
            smokeEffect.reset();
            smokeEffect.addAlphaModifier(new InterpolatedFloatModule(0f, 2 * p + 0.5f, 0, 2000))
                    .start(2000);

            int deltaAngle = (int) (10 * p);
            smokeEffect.setSpeedRange(.05f, .2f, 270 - deltaAngle, 270 + deltaAngle);

            // Zero progress is an explicit stop, because the formula below would still give 200
            // particles.
            if (progress == 0) {
                smokeEffect.setEmitCount(0);
            } else {
                smokeEffect.setEmitCount(200 + (int) (p * 50));
            }
        } else {
            // Any state other than 1 stops emission, whatever the level.
            smokeEffect.setEmitCount(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 删除倒计时任务
            case R.id.device_operation_countdown_task_total_ll: {
                // Tapping the countdown row only offers deletion while a countdown runs.
                if (countdownView.isRunning()) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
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
                            // Checked again because the countdown may have ended while the dialog
                            // was open.
                            if (countdownView.isRunning()) {
                                presenter.deleteCountDownTask(deviceInfo.getDeviceID());
                            }

                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            }
            // 设备颜色选择
            case R.id.device_operation_fragrance_lamp_color: {
                // A color can only be picked while the lamp is on.
                if (!colorDialog.isShowing() && powerState == 1) {
                    colorDialog.showWithColor(colorOption);
                }
                break;
            }
            // 延迟任务
            case R.id.device_operation_fragrance_lamp_delay: {
                openDelayTask();
                break;
            }
            // 电源
            case R.id.light_cosmetic_view:
            case R.id.device_operation_fragrance_lamp_power: {
                // Requests the opposite of the current state: off (2) asks for on (1), and
                // anything else asks for off (2). The views and powerState change only when the
                // publish succeeded; on failure, sendPowerCommand has already shown a toast.
                int powerFlag = powerState == 2 ? 1 : 2;
                boolean isSuccess = sendPowerCommand(powerFlag);
                if (isSuccess) {
                    if (powerState == 2) {
                        showPowerOnState();

                        totalSeekBarLayout.setVisibility(View.VISIBLE);
                        colorButton.setAlpha(1);
                        // Without a stored color the default tint is used. Otherwise hue and
                        // saturation come from the color operation, and lightness comes from the
                        // brightness bar through adjustLightness.
                        float[] hsv = colorOption == null ? null : (float[]) colorOption.getValue();
                        int color = hsv == null ? getResources().getColor(R.color.color_cfdde6) : ColorUtil.hsvToColor(hsv[0], hsv[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
                        colorCircle.setColor(color);
                        int background = ColorUtil.applyAlpha(color, 0.3f);
                        // When powering on, the halos are scaled to the current brightness through
                        // scaleRadius; powering off collapses them to radius 0 instead.
                        int radius = scaleRadius(brightnessRadius);
                        brightnessCircle.setColor(background);
                        brightnessCircle.setCircleRadius(radius);
                        background = ColorUtil.applyAlpha(color, 0.1f);
                        radius = scaleRadius(largeRadius);
                        largeBrightnessCircle.setColor(background);
                        largeBrightnessCircle.setCircleRadius(radius);

                        infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
                    } else {
                        showPowerOffState();

                        totalSeekBarLayout.setVisibility(View.INVISIBLE);
                        colorButton.setAlpha(0.3f);
                        colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));
                        brightnessCircle.setCircleRadius(0);
                        largeBrightnessCircle.setCircleRadius(0);

                        infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
                    }

                    // Updated last because the branch above tests the old value.
                    powerState = powerFlag;
                }

                break;
            }
            // 定时任务
            case R.id.device_operation_fragrance_lamp_timer: {
                if (!timerDialog.isShowing()) {
                    timerDialog.showWithValue(powerState);
                    Display d = getWindowManager().getDefaultDisplay();
                    WindowManager.LayoutParams p = timerDialog.getWindow().getAttributes();
                    // Displays up to 1440 px wide get a dialog 90 percent as wide, so 1080 gives
                    // 972. Wider displays get half the width and 90 percent of the height.
                    if (d.getWidth() <= 1440) {
                        p.width = (int) (d.getWidth() * 0.9);
                    } else {
                        p.width = (int) (d.getWidth() * 0.5);
                        p.height = (int) (d.getHeight() * 0.9);
                    }
                    timerDialog.getWindow().setAttributes(p);
                }
                break;
            }
            // 设置
            case R.id.header_setting_btn: {
                Intent intent = new Intent(this, DeviceSettingsActivity.class);
                intent.putExtra("deviceName", deviceInfo.getAlias());
                intent.putExtra("deviceKey", deviceInfo.getDeviceKey());
                intent.putExtra("deviceID", deviceInfo.getDeviceID());
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Interpolates linearly between the color circle radius at brightness 0 and the given radius
     * at brightness 100, in integer pixels. For example, colorRadius 60, radius 100 and progress
     * 50 give 60 + 40 * 50 / 100 = 80. Multiplying before dividing keeps the fraction from
     * truncating to 0.
     */
    private int scaleRadius(int radius) {
        return colorRadius + (radius - colorRadius) * brightnessSeekBar.getProgress()  / 100;
    }

    // 刷新设备最新状态
    private void refreshState() {
        if (deviceInfo == null) {
            return;
        }

        // Content is shown unconditionally here; onCreate hides it again afterwards if the device
        // is stored as offline.
        noDeviceView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        List<DeviceOperation> opers = deviceInfo.getOpers();
        // Each operation is matched by its type string and cast to its model class. Null entries,
        // entries without a type and unknown types are skipped. A type that appears twice leaves
        // the later entry in the field.
        for (DeviceOperation oper : opers) {
            if (oper == null || oper.getType() == null) {
                continue;
            }

            String type = oper.getType();
            if ("brightness".equals(type)) {
                brightnessSeekBarLayout.setVisibility(View.VISIBLE);
                brightnessOption = (BrightnessOption) oper;
                // The slider range comes from the device's own min and max for that operation.
                brightnessSeekBar.setMax(brightnessOption.getOptions().getMax());
                brightnessSeekBar.setMin(brightnessOption.getOptions().getMin());
            } else if ("power".equals(type)) {
                powerOption = (PowerOperation) oper;
                // powerState is taken straight from the stored value, so the cast requires the
                // power operation to hold an Integer here.
                powerState = (Integer)powerOption.getValue();
                showPowerOnState();
                powerButton.setVisibility(View.VISIBLE);
                powerButton.setImage("res://" + getPackageName() + "/" + R.drawable.operation_power_icon);
                powerButton.setText(oper.getI18NName());
            } else if ("color".equals(type)) {
                colorOption = (ColorOperation) oper;
                colorButton.setVisibility(View.VISIBLE);
                colorButton.setImage("res://" + getPackageName() + "/" + R.drawable.operation_color_icon);
                colorButton.setText(oper.getI18NName());
                colorButton.setTag(oper);
            } else if ("schedule".equals(type)) {
                delayButton.setVisibility(View.VISIBLE);
                delayButton.setImage("res://" + getPackageName() + "/" + R.drawable.operation_delay_icon);
                delayButton.setText(oper.getI18NName());
            } else if ("timer".equals(type)) {
                timerButton.setVisibility(View.VISIBLE);
                timerButton.setImage("res://" + getPackageName() + "/" + R.drawable.operation_timer_icon);
                timerButton.setText(oper.getI18NName());
            } else if ("powerLevel".equals(type)) {
                powerLevelLayout.setVisibility(View.VISIBLE);
                powerLevelOption = (PowerLevelOperation) oper;
                powerLevelSeekBar.setMax(powerLevelOption.getOptions().getMax());
                powerLevelSeekBar.setMin(powerLevelOption.getOptions().getMin());
            }
        }

        // Any value above 1 is shown as off.
        String state = powerState > 1 ? getResources().getString(R.string.time_data_item_off_hint) : getResources().getString(R.string.time_data_item_on_hint);
        infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), state));

        // A brightness that is missing, empty or 0 falls back to a full bar, so the halos start at
        // full size.
        if (brightnessOption == null || brightnessOption.getValue() == null || TextUtils.isEmpty(brightnessOption.getValue().toString()) || Integer.valueOf(brightnessOption.getValue().toString()) == 0) {
            brightnessSeekBar.setProgress(100f);
        } else {
            brightnessSeekBar.setProgress(Integer.valueOf(brightnessOption.getValue().toString()));
        }
        int color;
        if (colorOption == null || colorOption.getValue() == null) {
            color = getResources().getColor(R.color.color_cfdde6);
        } else {
            float[] hsv = (float[]) colorOption.getValue();
            // With no stored brightness, the bar takes the color's value component; for example,
            // hsv[2] 0.4 gives progress 40. A stored 0 does not count as missing here, so the full
            // bar set above stays.
            if (brightnessOption == null || brightnessOption.getValue() == null || TextUtils.isEmpty(brightnessOption.getValue().toString())) {
                brightnessSeekBar.setProgress(hsv[2]*100.0f);
            }
            color = ColorUtil.hsvToColor(hsv[0], hsv[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
        }
        colorCircle.setColor(color);
        // The halo tints are the lamp color at 30 and 10 percent alpha.
        int background = ColorUtil.applyAlpha(color, 0.3f);
        int radius = scaleRadius(brightnessRadius);
        brightnessCircle.setCircleRadius(radius);
        brightnessCircle.setColor(background);
        background = ColorUtil.applyAlpha(color, 0.1f);
        radius = scaleRadius(largeRadius);
        largeBrightnessCircle.setColor(background);
        largeBrightnessCircle.setCircleRadius(radius);
        // The off branch below zeroes the halo radii set just above and replaces the tint with the
        // default color.
        if (powerState == 1) {
            showPowerOnState();

            totalSeekBarLayout.setVisibility(View.VISIBLE);
            colorButton.setAlpha(1);
        } else {
            showPowerOffState();
            brightnessCircle.setCircleRadius(0);
            colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));

            totalSeekBarLayout.setVisibility(View.INVISIBLE);
            colorButton.setAlpha(0.3f);
            brightnessCircle.setCircleRadius(0);
            largeBrightnessCircle.setCircleRadius(0);
        }

        // The power level defaults to a full bar when missing or empty; unlike brightness, a
        // stored 0 is kept.
        if (powerLevelOption == null || powerLevelOption.getValue() == null || TextUtils.isEmpty(powerLevelOption.getValue().toString())) {
            powerLevelSeekBar.setProgress(100f);
        } else {
            powerLevelSeekBar.setProgress(Integer.valueOf(powerLevelOption.getValue().toString()));
        }
        // reported is filled only by onSubscribeResult, so until a message arrives the signal row
        // stays hidden.
        if (reported != null) {
            Number rssi = (Number) reported.get("rssi");
            if (rssi != null) {
                topRightLayout.setVisibility(View.VISIBLE);
                // 75 and above shows the strong icon, 40 to 74 the middle one, and anything lower
                // the third; for example, 60 shows the middle icon.
                if (rssi.intValue() >= 75) {
                    rssiImage.setImageResource(R.drawable.rssi_strong);
                } else if (rssi.intValue() >= 40) {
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

    private void openDelayTask() {
        // The power operation and every id and key the delay screen needs must be present,
        // otherwise only a toast is shown.
        if (powerOption != null && !TextUtils.isEmpty(powerOption.getKey()) &&
                !TextUtils.isEmpty(deviceInfo.getDevice()) &&
                !TextUtils.isEmpty(deviceInfo.getDeviceID()) &&
                !TextUtils.isEmpty(deviceInfo.getDeviceKey())
        ) {
            Intent intent = new Intent(this, DelayTaskActivity.class);
            intent.putExtra("deviceKey", deviceInfo.getDeviceKey());
            intent.putExtra("opKey", powerOption.getKey());
            intent.putExtra("deviceType", deviceInfo.getDevice());
            intent.putExtra("deviceID", deviceInfo.getDeviceID());
            intent.putExtra("powerFlag", powerState);

            startActivity(intent);
        } else {
            ToastUtils.show(R.string.device_operation_lack_parameter, this);
        }
    }

    @Override
    public void onColorSelected(int color) {
        float[] hsv = ColorUtil.toHsv(color);
        // US symbols force a dot as the decimal separator, which Float.parseFloat needs; a locale
        // that formats with a comma would make the parse throw.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        // Hue and saturation are rounded to two decimals before being sent and stored; for
        // example, 123.456 becomes 123.46.
        hsv[0] = Float.parseFloat(df.format(hsv[0]));
        hsv[1] = Float.parseFloat(df.format(hsv[1]));
        // The value component comes from the brightness bar, not from the picked color, so picking
        // a color does not change brightness; progress 80 sends b 0.8.
        hsv[2] = brightnessSeekBar.getProgress() / 100f;

        // The preview applies adjustLightness to the bar, the same way updateColor and
        // refreshDeviceState build the tint.
        color = ColorUtil.hsvToColor(hsv[0], hsv[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
        colorCircle.setColor(color);
        int background = ColorUtil.applyAlpha(color, 0.3f);
        int radius = scaleRadius(brightnessRadius);
        brightnessCircle.setColor(background);
        brightnessCircle.setCircleRadius(radius);
        background = ColorUtil.applyAlpha(color, 0.1f);
        radius = scaleRadius(largeRadius);
        largeBrightnessCircle.setColor(background);
        largeBrightnessCircle.setCircleRadius(radius);

        boolean isSuccess = false;
        // The message has the form {colorKey: {h, s, b}} with float values.
        if (!TextUtils.isEmpty(deviceInfo.getDeviceKey())) {
            Map<String, Object> value = new HashMap<>();
            Map<String, Object> hsvColor = new HashMap<>();
            hsvColor.put("h", hsv[0]);
            hsvColor.put("s", hsv[1]);
            hsvColor.put("b", hsv[2]);
            value.put(colorOption.getKey(), hsvColor);

            isSuccess = sendCommand(value);
        }

        // The rounded array is stored only after a successful publish, so later tint updates use
        // what was sent.
        if (isSuccess) {
            colorOption.setValue(hsv);
        } else {
            ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
        }
    }

    // 电源
    private boolean sendPowerCommand(int powerFlag) {
        boolean isSuccess = false;
        // Needs the power operation, its key and the device key; if any of them is missing, the
        // call counts as a failure and shows the toast.
        if (powerOption != null && !TextUtils.isEmpty(powerOption.getKey()) && !TextUtils.isEmpty(deviceInfo.getDeviceKey())) {
            Map<String, Object> cmds = new ArrayMap<>();
            // On the wire the value is the string ON or OFF, but the operation stores the numeric
            // flag, which refreshDeviceState later casts back to Integer.
            cmds.put(powerOption.getKey(), powerFlag == 1 ? "ON" : "OFF");
            isSuccess = sendCommand(cmds);
        }

        if (isSuccess) {
            powerOption.setValue(powerFlag);
        } else {
            ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
        }

        return isSuccess;
    }

    // 亮度
    private void sendBrightness(int progress) {
        boolean isSuccess = false;
        // Progress is sent as an int and stored as the same int; refreshDeviceState later parses
        // it back through its string form.
        if (brightnessOption != null && !TextUtils.isEmpty(brightnessOption.getKey()) && !TextUtils.isEmpty(deviceInfo.getDeviceKey())) {
            Map<String, Object> cmds = new ArrayMap<>();
            cmds.put(brightnessOption.getKey(), progress);
            isSuccess = sendCommand(cmds);
        }

        if (isSuccess) {
            brightnessOption.setValue(progress);
        } else {
            ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
        }
    }

    // 功率档位
    private void sendPowerLevel(int progress) {
        boolean isSuccess = false;
        // Sends the level when the finger lifts, stores it on success and shows a toast otherwise.
        if (powerLevelOption != null && !TextUtils.isEmpty(powerLevelOption.getKey()) && !TextUtils.isEmpty(deviceInfo.getDeviceKey()) && !TextUtils.isEmpty(deviceInfo.getDeviceKey())) {
            Map<String, Object> cmds = new ArrayMap<>();
            cmds.put(powerLevelOption.getKey(), progress);
            isSuccess = sendCommand(cmds);
        }

        if (isSuccess) {
            powerLevelOption.setValue(progress);
        } else {
            ToastUtils.show(R.string.data_exception_operation_failed_hint, this);
        }
    }

    @Override
    public void onCountDownSet(int countDownTime) {
        // The command for the task is built and encrypted with the device key here, then handed to
        // the presenter together with the device topic.
        if (!TextUtils.isEmpty(powerOption.getKey())) {
            String devTopic = buildDownTopic(deviceInfo.getDevice(), deviceInfo.getDeviceID());
            if (TextUtils.isEmpty(deviceInfo.getDeviceKey()) || TextUtils.isEmpty(devTopic)) {
                ToastUtils.show(R.string.device_operation_lack_parameter, this);
            } else {
                // The scheduled action is the opposite of the current state: on (1) schedules OFF
                // with target flag 2, and off schedules ON with flag 1.
                String state = powerState == 1 ? "OFF" : "ON";
                String cmd = AesCipher.encrypt(buildSingleControlRequest(powerOption.getKey(), state), deviceInfo.getDeviceKey());

                presenter.addCountDownTask(deviceInfo.getDeviceID(), countDownTime, powerState == 1 ? 2 : 1, devTopic, cmd);
            }
        } else {
            ToastUtils.show(R.string.device_operation_lack_parameter, this);
        }
    }

    @Override
    public void onDeleteFailed(String message) {
        ToastUtils.show(message, this);
    }

    @Override
    public void onItemAdded(AddCountdownData.CountdownBean countdownBean) {
        // Added and loaded tasks go through the same display path.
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
        // Clears and hides the row whatever the message text is.
        countdownTaskText.setText("");
        if (countdownView.isRunning()) {
            countdownView.stop();
        }
        countdownLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSubscribeResult(MqttMessage mqttMessage) {
        // Any failure in decrypting, parsing or casting is printed and the message dropped,
        // leaving the screen as it was.
        try {
            String clientID = mqttMessage.getSender();
            // Only messages whose sender equals this device's ID are handled.
            if (deviceInfo.getDeviceID().equals(clientID)) {
                String payload = mqttMessage.getPayloadString();
                String json = AesCipher.decrypt(payload, deviceInfo.getDeviceKey());
                json = JsonUtil.extractJsonObject(json);
                MqttDataBean mqtt = JsonUtil.fromJson(json, MqttDataBean.class);
                if (mqtt != null && mqtt.getCmd() != null) {
                    // reported is taken before any command check, so even connect and disconnect
                    // reports replace the source of the signal icon.
                    reported = mqtt.getReported();
                    String cmd = mqtt.getCmd();
                    // A disconnect report hides the controls at once and stops the watchdog so
                    // that it does not fire later.
                    if ("Report.Disconnected".equals(cmd)) {
                        deviceInfo.setIsOnline(0);
                        noDeviceView.setVisibility(View.VISIBLE);
                        contentView.setVisibility(View.GONE);
                        offlineTimer.stop();
                        return;
                    }
                    // Any other command shows the lamp is reachable, so the controls come back and
                    // the device is marked online.
                    noDeviceView.setVisibility(View.GONE);
                    contentView.setVisibility(View.VISIBLE);
                    deviceInfo.setIsOnline(1);
                    if ("Report.Connected".equals(cmd)) {
                        return;
                    }
                    // Ids without the AND- prefix are treated as the lamp's own reports and
                    // applied directly.
                    if (mqtt.getMsgId() == null || !mqtt.getMsgId().startsWith("AND-")) {
                        deviceInfo.setCmds(mqtt.getReported());
                        refreshDeviceState();
                        return;
                    }
                    // Android手机发送的请求
                    if ("Report.State".equals(cmd)) {
                        deviceInfo.setCmds(mqtt.getReported());
                        refreshDeviceState();
                        return;
                    }
                    // Other commands that are not responses have nothing to apply.
                    if (!cmd.startsWith("Rsp")) {
                        return;
                    }
                    // pendingMsgIds holds one id per device ID, and each publish overwrites it.
                    // Only the reply to the latest request stops the watchdog; a reply to an
                    // earlier request is ignored.
                    String msgId = SingleMainActivity.pendingMsgIds.get(clientID);
                    String mqttMsgID = mqtt.getMsgId();
                    if (mqttMsgID != null && mqttMsgID.equals(msgId)) {
                        offlineTimer.stop();
                        deviceInfo.setCmds(mqtt.getReported());
                        refreshDeviceState();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCountdownEnd(CountdownView cv) {
        // The tag is set in initViews, so a countdown that ends hides the task row.
        if (cv.getTag() != null) {
            countdownLayout.setVisibility(View.GONE);
        }
    }

    // 更新倒计时
    private void updateCountdown(int powerState, int currentTime, int countDownTime) {
        // The powerState parameter is the task's target state and shadows the field, so the row
        // describes the task, not the lamp.
        String value = powerState == 1 ? getResources().getString(R.string.time_data_item_on_hint) : getResources().getString(R.string.time_data_item_off_hint);

        // Both times are in seconds: countDownTime 3600 and currentTime 3000 leave 600, which
        // starts as 600000 ms. One second or less remaining, or a task already past, leaves the
        // row untouched.
        long time = countDownTime - currentTime;

        if (time > 1) {
            countdownTaskText.setText(getResources().getString(R.string.device_operation_countdown_task_two_h, value));
            countdownLayout.setVisibility(View.VISIBLE);
            countdownView.start(time * 1000);
        }
    }

    // 刷新设备最新状态
    private void refreshDeviceState() {
        // 功率档位
        if (powerLevelOption != null && powerLevelOption.getValue() != null && !TextUtils.isEmpty(powerLevelOption.getValue().toString())) {
            // Parsed from the string form, so both Integer and String values work here.
            powerLevelSeekBar.setProgress(Float.parseFloat(powerLevelOption.getValue().toString()));
        }
        // 亮度
        if (brightnessOption != null && brightnessOption.getValue() != null && !TextUtils.isEmpty(brightnessOption.getValue().toString())) {
            brightnessSeekBar.setProgress(Float.parseFloat(brightnessOption.getValue().toString()));
        }
        // 颜色
        int color;
        if (colorOption == null || colorOption.getValue() == null) {
            color = getResources().getColor(R.color.color_cfdde6);
        } else {
            float[] hsv = (float[]) colorOption.getValue();
            // Falls back to the color's value component only when no brightness is stored.
            if (brightnessOption == null || brightnessOption.getValue() == null || TextUtils.isEmpty(brightnessOption.getValue().toString())) {
                brightnessSeekBar.setProgress(hsv[2]*100.0f);
            }
            color = ColorUtil.hsvToColor(hsv[0], hsv[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
        }
        colorCircle.setColor(color);
        int background = ColorUtil.applyAlpha(color, 0.3f);
        int radius = scaleRadius(brightnessRadius);
        brightnessCircle.setColor(background);
        brightnessCircle.setCircleRadius(radius);
        background = ColorUtil.applyAlpha(color, 0.1f);
        radius = scaleRadius(largeRadius);
        largeBrightnessCircle.setColor(background);
        largeBrightnessCircle.setCircleRadius(radius);
        // 电源
        if (powerOption != null) {
            // The cast needs a numeric value, as sendPowerCommand stores it.
            powerState = (Integer) powerOption.getValue();
            if (powerState == 1) {
                showPowerOnState();
                // Smoke resumes at the current level when on and is stopped through level 0 when
                // off.
                applySmoke(powerLevelSeekBar.getProgress());

                totalSeekBarLayout.setVisibility(View.VISIBLE);
                colorButton.setAlpha(1);

                infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_on_hint)));
            } else {
                showPowerOffState();
                applySmoke(0);

                totalSeekBarLayout.setVisibility(View.INVISIBLE);
                colorButton.setAlpha(0.3f);
                colorCircle.setColor(getResources().getColor(R.color.color_cfdde6));
                brightnessCircle.setCircleRadius(0);
                largeBrightnessCircle.setCircleRadius(0);

                infoText.setText(getResources().getString(R.string.device_operation_information_display_one_h, getDisplayName(), getResources().getString(R.string.time_data_item_off_hint)));
            }

            if (reported != null) {
                Number rssi = (Number) reported.get("rssi");
                if (rssi != null) {
                    topRightLayout.setVisibility(View.VISIBLE);
                    if (rssi.intValue() >= 75) {
                        rssiImage.setImageResource(R.drawable.rssi_strong);
                    } else if (rssi.intValue() >= 40) {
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
    }

    // 更新界面颜色
    private void updateColor() {
        int color;
        if (colorOption == null || colorOption.getValue() == null) {
            color = getResources().getColor(R.color.color_cfdde6);
        } else {
            float[] hsv = (float[]) colorOption.getValue();
            // Runs on every brightness change; only the tint and halo radii change, and nothing is
            // sent.
            color = ColorUtil.hsvToColor(hsv[0], hsv[1], ColorUtil.adjustLightness(brightnessSeekBar.getProgress()) / 100f);
        }

        colorCircle.setColor(color);
        int background = ColorUtil.applyAlpha(color, 0.3f);
        int radius = scaleRadius(brightnessRadius);
        brightnessCircle.setColor(background);
        brightnessCircle.setCircleRadius(radius);
        background = ColorUtil.applyAlpha(color, 0.1f);
        radius = scaleRadius(largeRadius);
        largeBrightnessCircle.setColor(background);
        largeBrightnessCircle.setCircleRadius(radius);
    }

    /**
     * showPowerOnState and showPowerOffState toggle the same three views in opposite ways; text,
     * seek bars and halos are handled by their callers.
     */
    private void showPowerOnState() {
        coverView.setVisibility(View.GONE);
        cosmeticView.setVisibility(View.VISIBLE);
        hintImage.setImageResource(R.drawable.fragrance_lamp_on);
    }

    private void showPowerOffState() {
        coverView.setVisibility(View.VISIBLE);
        cosmeticView.setVisibility(View.GONE);
        hintImage.setImageResource(R.drawable.fragrance_lamp_off);
    }

    // 发送控制命令
    private boolean sendCommand(Map<String, Object> cmds) {
        // Builds the control message from the key-to-value map and returns whatever publishMessage
        // reports.
        MqttDataDownBean msg = buildControlRequest(cmds);
        return publishMessage(msg);
    }

    // 发布MQTT消息
    private boolean publishMessage(MqttDataDownBean msg) {
        // The whole JSON is encrypted with the device key and published for the device; the
        // boolean from publishAsync is taken as success.
        String json = JsonUtil.toJson(msg);
        json = AesCipher.encrypt(json, deviceInfo.getDeviceKey());
        boolean isSuccess = SimpleMqttService.publishAsync(deviceInfo.getDevice(), deviceInfo.getDeviceID(), json);
        if (isSuccess) {
            // A timer that has already ticked is cancelled before start is called again.
            if (offlineTimer.ticked) {
                offlineTimer.stop();
            }
            // Stored before the timer starts; onSubscribeResult compares reply ids against this
            // entry.
            SingleMainActivity.pendingMsgIds.put(deviceInfo.getDeviceID(), msg.getMsgId());
            offlineTimer.start();
        }

        return isSuccess;
    }

    private String getDisplayName() {
        String name;
        // Tries the alias first, then the translated name, then the fixed fallback Lamp.
        if (!TextUtils.isEmpty(deviceInfo.getAlias())) {
            name = deviceInfo.getAlias();
        } else {
            name = deviceInfo.getI18NName();
            if (TextUtils.isEmpty(name)) {
                name = "Lamp";
            }
        }
        return name;
    }

    private class OfflineTimer extends CountDownTimer {
        /**
         * Set by the first tick and cleared by stop; publishMessage reads it to decide whether to
         * cancel first.
         */
        boolean ticked = false;

        public OfflineTimer() {
            // 10 seconds in total, with a tick every second; the ticks only set the flag.
            super(10000, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticked = true;
        }

        @Override
        public void onFinish() {
            // Skips the offline display when the screen is closing.
            if (isFinishing()) {
                return;
            }

            // Marks the device offline in deviceInfo as well as on screen.
            if (deviceInfo != null) {
                deviceInfo.setIsOnline(0);
                noDeviceView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }

        public void stop() {
            // ticked is cleared along with cancel, so the next publish sees a stopped timer.
            ticked = false;
            cancel();
        }
    }
}
