/*
 * Lets the user choose how often a thermometer checks in: one of three fixed presets (normal, high
 * accuracy, power-down), each a minute interval with a temperature delta and a humidity delta, or
 * custom values set with a minute picker and plus/minus buttons. The caller passes the current
 * values to showWithValues, which stores them in the display unit before show() triggers onCreate
 * and initViews. initViews then ticks the matching preset or opens the custom panel. Selection
 * state lives in view tags: a non-null tag marks the ticked preset or the open custom panel. On
 * OK, onClick reads those tags to pick which triple goes to the listener, always with the
 * temperature in Celsius.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.format.TemperatureConverter;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.LocaleUtil;

import java.math.BigDecimal;

/**
 * Dialog used to modify the thermometer check-in conditions.
 */
public class ThermCheckInConditionDialog extends AlertDialog implements View.OnClickListener {
    //minute
    private static int normalMinutes = 60;
    //temperature , 0.5 celsius = ? fahrenheit
    private static float normalTemp = 0.5f;
    /**
     * Normal preset humidity delta; together with normalMinutes and normalTemp this triple is sent
     * unchanged on confirm and compared in currentOption.
     */
    private static int normalHumidity = 6;

    /**
     * High-accuracy preset: a 15-minute interval with a 0.3 Celsius and 3 humidity delta; the
     * temperature stays in Celsius and is converted only for display.
     */
    private static int highAccuracyMinutes = 15;
    private static float highAccuracyTemp = 0.3f;
    private static int highAccuracyHumidity = 3;

    /**
     * Power-down preset: the longest interval of the three, with the widest temperature and
     * humidity deltas.
     */
    private static int powerDownMinutes = 300;
    //temperature , 5 celsius = ? fahrenheit
    private static float powerDownTemp = 5f;
    private static int powerDownHumidity = 20;

    /**
     * Called only from the OK button, never on cancel or close.
     */
    private CheckInConditionListener listener;
    //minute
    private int customMinutes = 5;
    //temperature
    private float customTemp;
    /**
     * Custom humidity delta, kept between 2 and 20 by the buttons; showWithValues replaces it, as
     * it does customTemp, which is held in the display unit and converted back to Celsius only on
     * confirm.
     */
    private int customHumidity;

    private boolean fahrenheit;
    private Context context;
    private ImageView normalCheckBox;
    private ImageView highAccuracyCheckBox;
    private ImageView powerDownCheckBox;
    private TextView tempChangeText;
    private TextView humidityChangeText;
    private TextView customSwitchText;
    private ImageView tempDecreaseView;
    private ImageView tempIncreaseView;
    private ImageView humidityDecreaseView;
    private ImageView humidityIncreaseView;
    private NumberPickerView minutePicker;
    private View sampleLayout;
    private View customLayout;

    /**
     * The listener is stored here and used only when OK confirms a choice.
     */
    public ThermCheckInConditionDialog(@NonNull Context context, CheckInConditionListener listener) {
        super(context, R.style.VerticalDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Sets the window to 85% of the screen width, e.g. 918 px on a 1080 px screen.
        params.width = (int) (metrics.widthPixels * 0.85);
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_thermometer_check_in_condition);
        // initViews reads the fields set by showWithValues, so those values must be in place
        // before the first show.
        initViews();
    }

    /**
     * Wires every clickable view to onClick, then fills the picker, the custom texts and the
     * preset rows from the current fields.
     */
    private void initViews() {
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);
        minutePicker = (NumberPickerView) findViewById(R.id.picker_minute);
        sampleLayout = findViewById(R.id.check_in_condition_sample_ll);
        customLayout = findViewById(R.id.check_in_condition_custom_ll);
        customSwitchText = (TextView) findViewById(R.id.sample_custom_switch_tv);
        tempChangeText = (TextView) findViewById(R.id.temp_change_tv);
        humidityChangeText = (TextView) findViewById(R.id.humidity_change_tv);
        tempDecreaseView = (ImageView) findViewById(R.id.temp_change_decrease_iv);
        tempIncreaseView = (ImageView) findViewById(R.id.temp_change_increase_iv);
        humidityDecreaseView = (ImageView) findViewById(R.id.humidity_change_decrease_iv);
        humidityIncreaseView = (ImageView) findViewById(R.id.humidity_change_increase_iv);
        normalCheckBox = (ImageView) findViewById(R.id.check_in_condition_normal_cbx);
        highAccuracyCheckBox = (ImageView) findViewById(R.id.check_in_condition_high_accuracy_cbx);
        powerDownCheckBox = (ImageView) findViewById(R.id.check_in_condition_power_down_cbx);
        customSwitchText.setOnClickListener(this);
        tempDecreaseView.setOnClickListener(this);
        tempIncreaseView.setOnClickListener(this);
        humidityDecreaseView.setOnClickListener(this);
        humidityIncreaseView.setOnClickListener(this);
        findViewById(R.id.check_in_condition_normal_rl).setOnClickListener(this);
        findViewById(R.id.check_in_condition_high_accuracy_rl).setOnClickListener(this);
        findViewById(R.id.check_in_condition_power_down_rl).setOnClickListener(this);

        // Finds the first displayed minute value not below customMinutes: with values 5, 10, 15
        // and customMinutes 12 the loop breaks at 15, index 2. If every value is smaller the index
        // stops on the last entry, and an empty list leaves -1. Each displayed value must parse as
        // an integer.
        String[] minuteValues = minutePicker.getDisplayedValues();
        int pickedIndex = -1;
        for (String minute : minuteValues) {
            pickedIndex++;
            if (Integer.parseInt(minute) >= customMinutes) {
                break;
            }
        }
        // The picker reports an index, so the handler maps it back to the displayed string; after
        // a scroll customMinutes always holds a value from this list.
        minutePicker.setOnValueChangedListener((picker, oldVal, newVal) ->
                onMinuteChanged(minuteValues, picker, oldVal, newVal));
        Resources resources = context.getResources();
        minutePicker.setPickedIndexRelativeToRaw(pickedIndex);
        // customTemp is already in the display unit, so only the format string changes here.
        if (fahrenheit) {
            tempChangeText.setText(resources.getString(R.string.temperature_fahrenheit_format, customTemp));
        } else {
            tempChangeText.setText(resources.getString(R.string.temperature_celsius_format, customTemp));
        }
        humidityChangeText.setText(resources.getString(R.string.humidity_format, String.valueOf(customHumidity)));

        updateDetailTexts();

        // 0, 1 and 2 tick the matching preset. -1 means custom values: a simulated tap on the
        // switch opens the custom panel, because the switch tag is still null at this point.
        int option = currentOption();
        if (option == 0) {
            // The tag, not the image, is what onClick checks on confirm.
            normalCheckBox.setTag("checked");
            normalCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
        } else if (option == 1) {
            highAccuracyCheckBox.setTag("checked");
            highAccuracyCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
        } else if (option == 2) {
            powerDownCheckBox.setTag("checked");
            powerDownCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
        } else {
            findViewById(R.id.sample_custom_switch_tv).performClick();
        }
    }

    /**
     * newVal is an index into the displayed values, not a minute count.
     */
    private void onMinuteChanged(String[] minuteValues, NumberPickerView picker, int oldVal, int newVal) {
        customMinutes = Integer.parseInt(minuteValues[newVal]);
    }

    /**
     * Rebuilds the detail line under each preset row, showing the preset temperature in the
     * current display unit.
     */
    private void updateDetailTexts() {
        Resources resources = context.getResources();
        //check language
        int startIndex = 6, tempHumSpace = 7, humMinSpace = 11, minDivide = 2;
        if (!"zh".equals(LocaleUtil.getLanguage())) {
            startIndex = 33;
            tempHumSpace = 30;
            humMinSpace = 70;
            minDivide = 8;
        }

        SpannableString normalString = buildDetailText(resources, startIndex, tempHumSpace, humMinSpace,
                minDivide, fahrenheit ? resources.getString(R.string.temperature_fahrenheit_format,
                        TemperatureConverter.toFahrenheitDelta(normalTemp)
                ) : resources.getString(R.string.temperature_celsius_format,
                        normalTemp), String.valueOf(normalHumidity), String.valueOf(normalMinutes));
        ((TextView) findViewById(R.id.check_in_condition_normal_detail_tv)).setText(normalString);

        SpannableString highAccuracyString = buildDetailText(resources, startIndex, tempHumSpace, humMinSpace,
                minDivide, fahrenheit ? resources.getString(R.string.temperature_fahrenheit_format,
                        TemperatureConverter.toFahrenheitDelta(highAccuracyTemp)) : resources.getString(R.string.temperature_celsius_format,
                        highAccuracyTemp), String.valueOf(highAccuracyHumidity), String.valueOf(highAccuracyMinutes));
        ((TextView) findViewById(R.id.check_in_condition_high_accuracy_detail_tv)).setText(highAccuracyString);

        SpannableString powerDownString = buildDetailText(resources, startIndex, tempHumSpace, humMinSpace,
                minDivide, fahrenheit ? resources.getString(R.string.temperature_fahrenheit_format,
                        TemperatureConverter.toFahrenheitDelta(powerDownTemp)) : resources.getString(R.string.temperature_celsius_format,
                        powerDownTemp), String.valueOf(powerDownHumidity), String.valueOf(powerDownMinutes));
        ((TextView) findViewById(R.id.check_in_condition_power_down_detail_tv)).setText(powerDownString);
    }

    /**
     * Formats the detail string and colours three ranges, each placed by adding the previous
     * value's length to a fixed gap. With startIndex 6, tempHumSpace 7, a 5-character temperature
     * and a 1-character humidity, the temperature spans 6 to 12, humidity spans 19 to 21, and
     * minutes start at 21 plus humMinSpace. Offsets past the end of the text make setSpan throw.
     */
    private SpannableString buildDetailText(Resources resources, int startIndex, int tempHumSpace, int humMinSpace,
                                            int minDivide, String tempString, String humString, String minutesString) {
        SpannableString spannableString = new SpannableString(resources.getString(R.string.check_in_condition_detail_format,
                tempString, humString, minutesString));
        // The +1 takes in one character after the value; the minutes range adds minDivide instead.
        int tempEndIndex = startIndex + tempString.length() + 1;
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_4e7ee6)),
                startIndex, tempEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int humIndex = tempEndIndex + tempHumSpace;
        int humEndIndex = humIndex + humString.length() + 1;
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_4e7ee6)),
                humIndex, humEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        int minutesIndex = humEndIndex + humMinSpace;
        int minutesEndIndex = minutesIndex + minutesString.length() + minDivide;
        spannableString.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_4e7ee6)),
                minutesIndex, minutesEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.dialog_ok:
                // A non-null tag on the switch means the custom panel is open, and then the custom
                // values win over any ticked preset.
                if (customSwitchText.getTag() == null) {
                    // Preset temperatures are already in Celsius and go out unchanged.
                    if (normalCheckBox.getTag() != null) {
                        listener.onConfirm(normalMinutes, normalTemp,
                                normalHumidity);
                    } else if (highAccuracyCheckBox.getTag() != null) {
                        listener.onConfirm(highAccuracyMinutes, highAccuracyTemp,
                                highAccuracyHumidity);
                    } else if (powerDownCheckBox.getTag() != null) {
                        listener.onConfirm(powerDownMinutes, powerDownTemp,
                                powerDownHumidity);
                    } else {
                        // With no preset ticked the dialog stays open so the user can still
                        // choose.
                        ToastUtils.show(R.string.please_select, context);
                        return;
                    }
                } else {
                    // Only customTemp needs converting back; minutes and humidity have no unit
                    // choice.
                    listener.onConfirm(customMinutes, fahrenheit ? TemperatureConverter.toCelsiusDelta(customTemp) : customTemp,
                            customHumidity);
                }
                dismiss();

                break;
            // The three preset rows act as one radio group: each tap ticks one row and clears the
            // tags and images of the other two.
            case R.id.check_in_condition_normal_rl:
                normalCheckBox.setTag("checked");
                normalCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
                highAccuracyCheckBox.setTag(null);
                highAccuracyCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                powerDownCheckBox.setTag(null);
                powerDownCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                break;
            case R.id.check_in_condition_high_accuracy_rl:
                normalCheckBox.setTag(null);
                normalCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                highAccuracyCheckBox.setTag("checked");
                highAccuracyCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
                powerDownCheckBox.setTag(null);
                powerDownCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                break;
            case R.id.check_in_condition_power_down_rl:
                normalCheckBox.setTag(null);
                normalCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                highAccuracyCheckBox.setTag(null);
                highAccuracyCheckBox.setImageResource(R.drawable.oval_tick_drawable);
                powerDownCheckBox.setTag("checked");
                powerDownCheckBox.setImageResource(R.drawable.oval_tick_select_drawable);
                break;
            case R.id.sample_custom_switch_tv:
                // Toggles between the preset list and the custom panel; the tag records which one
                // is showing, and confirm checks that tag.
                if (customSwitchText.getTag() == null) {
                    sampleLayout.setVisibility(View.GONE);
                    customLayout.setVisibility(View.VISIBLE);
                    customSwitchText.setText(R.string.check_in_condition_default_settings);
                    customSwitchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_up, 0);
                    customSwitchText.setTag("expend");
                } else {
                    sampleLayout.setVisibility(View.VISIBLE);
                    customLayout.setVisibility(View.GONE);
                    customSwitchText.setText(R.string.check_in_condition_advanced_settings);
                    customSwitchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_down, 0);
                    customSwitchText.setTag(null);
                }
                break;
            case R.id.temp_change_decrease_iv:
                // Lower limits are about 0.4 in Fahrenheit and 0.2 in Celsius. The extra 0.01
                // matters because 0.2f, widened to double, is slightly above 0.2 and would
                // otherwise step down once more.
                if (fahrenheit && customTemp <= 0.41) {
                    return;
                }
                if (!fahrenheit && customTemp <= 0.21) {
                    return;
                }

                // At or below 1 the step is 0.1, computed in BigDecimal built from the string
                // form, so 0.3 minus 0.1 gives exactly 0.2; above 1 the step is 0.5. For example,
                // 1.5 goes to 1.0, then to 0.9.
                BigDecimal tempToDecrease = new BigDecimal(String.valueOf(customTemp));
                if (customTemp <= 1f) {
                    customTemp = (tempToDecrease.subtract(new BigDecimal(String.valueOf(0.1f))).floatValue());
                } else {
                    customTemp -= 0.5;
                }

                if (fahrenheit) {
                    tempChangeText.setText(context.getResources().getString(R.string.temperature_fahrenheit_format, customTemp));
                } else {
                    tempChangeText.setText(context.getResources().getString(R.string.temperature_celsius_format, customTemp));
                }
                break;
            case R.id.temp_change_increase_iv:
                // Upper limits are 18 in Fahrenheit and 10 in Celsius.
                if (fahrenheit && customTemp >= 18f) {
                    return;
                }
                if (!fahrenheit && customTemp >= 10f) {
                    return;
                }

                // Below 1 the step is 0.1 and from 1 upward it is 0.5, mirroring decrease: 0.9
                // goes to 1.0, then to 1.5.
                BigDecimal tempToIncrease = new BigDecimal(String.valueOf(customTemp));
                if (customTemp < 1f) {
                    customTemp = tempToIncrease.add(new BigDecimal(String.valueOf(0.1f))).floatValue();
                } else {
                    customTemp += 0.5;
                }

                if (fahrenheit) {
                    tempChangeText.setText(context.getResources().getString(R.string.temperature_fahrenheit_format, customTemp));
                } else {
                    tempChangeText.setText(context.getResources().getString(R.string.temperature_celsius_format, customTemp));
                }
                break;
            case R.id.humidity_change_decrease_iv:
                // Custom humidity stays within 2 to 20 in steps of 1.
                if (customHumidity <= 2) {
                    return;
                }
                customHumidity = customHumidity - 1;
                humidityChangeText.setText(context.getResources().getString(R.string.humidity_format, String.valueOf(customHumidity)));
                break;
            case R.id.humidity_change_increase_iv:
                if (customHumidity >= 20) {
                    return;
                }
                customHumidity = customHumidity + 1;
                humidityChangeText.setText(context.getResources().getString(R.string.humidity_format, String.valueOf(customHumidity)));
                break;
            default:
        }
    }

    /**
     * temperatureChange is taken in Celsius, the same unit onConfirm returns, and is stored in the
     * display unit. On the first show, super.show() runs onCreate, which reads these fields.
     */
    public void showWithValues(int minutes, float temperatureChange, int humidityChange, boolean fahrenheit) {
        this.customMinutes = minutes;
        this.customTemp = fahrenheit ? TemperatureConverter.toFahrenheitDelta(temperatureChange) : temperatureChange;
        this.customHumidity = humidityChange;
        this.fahrenheit = fahrenheit;
        super.show();
    }

    /**
     * Returns 0, 1 or 2 when all three custom values match the normal, high-accuracy or power-down
     * preset, and -1 otherwise; initViews treats -1 as custom.
     */
    private int currentOption() {
        // Temperatures are compared as truncated hundredths, e.g. 0.5 gives 50, so only the first
        // two decimals count. customTemp is in the display unit, so the Celsius presets are
        // converted the way showWithValues converted it.
        if (customMinutes == normalMinutes && (int) (customTemp * 100) == (int) (displayDelta(normalTemp) * 100)
                && customHumidity == normalHumidity) {
            return 0;
        } else if (customMinutes == highAccuracyMinutes && (int) (customTemp * 100) == (int) (displayDelta(highAccuracyTemp) * 100)
                && customHumidity == highAccuracyHumidity) {
            return 1;
        } else if (customMinutes == powerDownMinutes && (int) (customTemp * 100) == (int) (displayDelta(powerDownTemp) * 100)
                && customHumidity == powerDownHumidity) {
            return 2;
        }
        return -1;
    }

    /**
     * Converts a Celsius preset delta to the unit customTemp is held in.
     */
    private float displayDelta(float celsiusDelta) {
        return fahrenheit ? TemperatureConverter.toFahrenheitDelta(celsiusDelta) : celsiusDelta;
    }

    /**
     * onConfirm receives minutes, a Celsius temperature delta and a humidity delta, from whichever
     * of preset or custom was confirmed.
     */
    public interface CheckInConditionListener {
        void onConfirm(int minutes, float temperatureChange, int humidityChange);
    }
}
