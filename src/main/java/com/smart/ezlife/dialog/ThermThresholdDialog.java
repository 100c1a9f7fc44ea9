/*
 * Edits four thresholds (high and low temperature, high and low humidity) on two rulers, with a
 * pair of tabs switching the rulers between temperature and humidity. Temperatures stay in the
 * display unit from showWithThresholds until OK, where they are converted back to Celsius for the
 * listener; humidity passes through unchanged. The mode field records which quantity the rulers
 * show, and onValueChanged reads it to decide which fields a scroll updates. Each scroll is
 * checked against the other ruler's value so that low stays strictly below high.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.format.TemperatureConverter;
import com.smart.framework.component.RulerView;
import com.smart.framework.component.ToastUtils;

/**
 * Dialog used to modify the thermometer thresholds.
 */
public class ThermThresholdDialog extends AlertDialog implements View.OnClickListener, RulerView.ScrollingListener {
    // temperature mode
    private static final int MODE_TEMPERATURE = 1;
    // humidity mode
    private static final int MODE_HUMIDITY = 2;
    //over high
    private float highTemp;
    //over low
    private float lowTemp;
    /**
     * Humidity thresholds; the rulers move them in whole units, so after a scroll they hold whole
     * numbers.
     */
    private float highHumidity;
    private float lowHumidity;
    /**
     * Chooses the temperature unit for the texts, the ruler ranges and the conversion on OK.
     */
    private boolean fahrenheit;
    private Context context;
    private TextView lowerThresholdTv;
    private TextView highThresholdTv;
    private RulerView lowRuler;
    private RulerView highRuler;
    private ThresholdModifyListener listener;
    //current mode, temperature or humidity
    private int mode;
    private TextView tempTitle;
    private TextView humTitle;
    private View tempNav;
    private View humNav;

    public ThermThresholdDialog(@NonNull Context context, ThresholdModifyListener listener) {
        super(context, R.style.VerticalDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * 0.85);
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_therm_modify_threshold);

        initViews();
    }

    private void initViews() {
        tempTitle = (TextView) findViewById(R.id.title_temp_tv);
        humTitle = (TextView) findViewById(R.id.title_hum_tv);
        tempNav = findViewById(R.id.title_temp_nav);
        humNav = findViewById(R.id.title_hum_nav);
        lowerThresholdTv = (TextView) findViewById(R.id.lower_threshold_tv);
        highThresholdTv = (TextView) findViewById(R.id.high_threshold_tv);
        highRuler = (RulerView) findViewById(R.id.ruler_high);
        lowRuler = (RulerView) findViewById(R.id.ruler_low);
        lowRuler.setScrollingListener(this);
        highRuler.setScrollingListener(this);

        findViewById(R.id.close_iv).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        tempTitle.setOnClickListener(this);
        humTitle.setOnClickListener(this);

        // mode is still 0 here, so this simulated tap passes the guard and loads the rulers with
        // temperatures.
        onClick(tempTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_temp_tv:
                //current mode is temperature, nothing to change
                if (mode == MODE_TEMPERATURE) {
                    return;
                }
                Resources resources = context.getResources();
                tempTitle.setTextColor(resources.getColor(R.color.color_4e7ee6));
                humTitle.setTextColor(resources.getColor(R.color.color_a4a4a4));
                tempNav.setVisibility(View.VISIBLE);
                humNav.setVisibility(View.INVISIBLE);

                if (fahrenheit) {
                    lowerThresholdTv.setText(resources.getString(R.string.temperature_fahrenheit_format, lowTemp));
                    highThresholdTv.setText(resources.getString(R.string.temperature_fahrenheit_format, highTemp));
                    // Ruler values are tenths of a degree: -400 to 2570 covers -40.0 to 257.0 in
                    // Fahrenheit, and -400 to 1250 below covers -40.0 to 125.0 in Celsius.
                    lowRuler.setMinValue(-400);
                    lowRuler.setMaxValue(2570);
                    highRuler.setMinValue(-400);
                    highRuler.setMaxValue(2570);
                } else {
                    lowerThresholdTv.setText(resources.getString(R.string.temperature_celsius_format, lowTemp));
                    highThresholdTv.setText(resources.getString(R.string.temperature_celsius_format, highTemp));
                    lowRuler.setMinValue(-400);
                    lowRuler.setMaxValue(1250);
                    highRuler.setMinValue(-400);
                    highRuler.setMaxValue(1250);
                }
                lowRuler.unit = 0.1f;
                // The cast truncates toward zero, so 23.45 lands on 234 and -5.55 on -55.
                lowRuler.setCurrentValue((int) (lowTemp * 10f));
                highRuler.unit = 0.1f;
                highRuler.setCurrentValue((int) (highTemp * 10f));
                mode = MODE_TEMPERATURE;
                break;
            case R.id.title_hum_tv:
                if (mode == MODE_HUMIDITY) {
                    return;
                }
                resources = context.getResources();
                tempTitle.setTextColor(resources.getColor(R.color.color_a4a4a4));
                humTitle.setTextColor(resources.getColor(R.color.color_4e7ee6));
                tempNav.setVisibility(View.INVISIBLE);
                humNav.setVisibility(View.VISIBLE);

                // String.valueOf on these float fields prints a decimal point, e.g. 45.0.
                lowerThresholdTv.setText(resources.getString(R.string.humidity_format, String.valueOf(lowHumidity)));
                highThresholdTv.setText(resources.getString(R.string.humidity_format, String.valueOf(highHumidity)));

                // Humidity uses whole units from 0 to 100; the cast drops any fraction, so 45.7
                // becomes 45.
                lowRuler.unit = 1f;
                lowRuler.setMinValue(0);
                lowRuler.setMaxValue(100);
                lowRuler.setCurrentValue((int) lowHumidity);
                highRuler.unit = 1f;
                highRuler.setMinValue(0);
                highRuler.setMaxValue(100);
                highRuler.setCurrentValue((int) highHumidity);
                mode = MODE_HUMIDITY;
                break;
            case R.id.dialog_cancel:
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.dialog_ok:
                // Only the temperatures need converting back; the humidity thresholds have no unit
                // choice.
                listener.onThermThresholdModify(fahrenheit ?
                                TemperatureConverter.toCelsius(highTemp) : highTemp,
                        fahrenheit ?
                                TemperatureConverter.toCelsius(lowTemp) : lowTemp,
                        highHumidity, lowHumidity);
                dismiss();
                break;
            default:
        }
    }

    /**
     * Takes temperatures in Celsius and converts them to Fahrenheit when asked, so the rulers and
     * texts work in the display unit.
     */
    public void showWithThresholds(float highTemp, float lowTemp, float highHumidity, float lowHumidity, boolean fahrenheit) {
        this.highTemp = fahrenheit ? TemperatureConverter.toFahrenheit(highTemp) : highTemp;
        this.lowTemp = fahrenheit ? TemperatureConverter.toFahrenheit(lowTemp) : lowTemp;
        this.highHumidity = highHumidity;
        this.lowHumidity = lowHumidity;
        this.fahrenheit = fahrenheit;
        // A dialog shown before keeps its views: they are loaded again as on the first show.
        if (tempTitle != null) {
            // Clearing mode lets the temperature branch of onClick run again despite its guard.
            mode = 0;
            onClick(tempTitle);
        }
        // On the first show tempTitle is still null; show() then runs onCreate, whose initViews
        // does the same loading.
        super.show();
    }

    @Override
    public void onValueChanged(RulerView rulerView, int oldValue, int newValue) {
        // For temperature, newValue is in tenths, so 255 becomes 25.5; for humidity it is in whole
        // units.
        if (mode == MODE_TEMPERATURE) {
            float temp = newValue / 10f;
            if (rulerView == lowRuler) {
                // A rejected move shows a message and puts the ruler back to oldValue, so the
                // fields keep their last valid value.
                if (temp >= highTemp) {
                    //show a message when values is not valid
                    ToastUtils.show(R.string.toast_temperature_low_bigger_than_high, context);
                    lowRuler.setCurrentValue(oldValue);
                    return;
                }
                if (fahrenheit) {
                    lowerThresholdTv.setText(context.getResources().getString(R.string.temperature_fahrenheit_format, temp));
                } else {
                    lowerThresholdTv.setText(context.getResources().getString(R.string.temperature_celsius_format, temp));
                }
                lowTemp = temp;
            } else if (rulerView == highRuler) {
                if (temp <= lowTemp) {
                    //show a message when values is not valid
                    ToastUtils.show(R.string.toast_temperature_high_smaller_than_low, context);
                    highRuler.setCurrentValue(oldValue);
                    return;
                }
                if (fahrenheit) {
                    highThresholdTv.setText(context.getResources().getString(R.string.temperature_fahrenheit_format, temp));
                } else {
                    highThresholdTv.setText(context.getResources().getString(R.string.temperature_celsius_format, temp));
                }
                highTemp = temp;
            }
        } else if (mode == MODE_HUMIDITY) {
            if (rulerView == lowRuler) {
                // Compares the int ruler value with the float threshold: with highHumidity at 60,
                // a low of 60 is refused and 59 is accepted.
                if (newValue >= highHumidity) {
                    //show a message when values is not valid
                    ToastUtils.show(R.string.toast_humidity_low_bigger_than_high, context);
                    lowRuler.setCurrentValue(oldValue);
                    return;
                }
                lowerThresholdTv.setText(context.getResources().getString(R.string.humidity_format, String.valueOf(newValue)));
                lowHumidity = newValue;
            } else if (rulerView == highRuler) {
                if (newValue <= lowHumidity) {
                    //show a message when values is not valid
                    ToastUtils.show(R.string.toast_humidity_high_smaller_than_low, context);
                    highRuler.setCurrentValue(oldValue);
                    return;
                }
                highThresholdTv.setText(context.getResources().getString(R.string.humidity_format, String.valueOf(newValue)));
                highHumidity = newValue;
            }
        }
    }

    @Override
    public void onScrollStarted(RulerView rulerView) {
    }

    @Override
    public void onScrollFinished(RulerView rulerView) {
    }

    public interface ThresholdModifyListener {
        void onThermThresholdModify(float highTemp, float lowTemp, float highHumidity, float lowHumidity);
    }
}
