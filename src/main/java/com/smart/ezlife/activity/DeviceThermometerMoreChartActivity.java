/*
 * Shows temperature and humidity charts for one chosen day of the device in MyApp.navigator.
 * Previous and next buttons and a date picker let the user move between days from 2018-01-01
 * through today. Every day change goes through loadChartData, which updates the date label and
 * button states, requests that day's data and ignores replies for a day no longer selected.
 * buildChartData then runs on a TaskExecutor thread, builds parallel temperature and humidity
 * point lists with gap markers across long pauses, and collects the y and x bounds in ChartBounds.
 * drawCharts hands these bounds to two ChartRenderer instances on the UI thread, and both charts
 * share the temperature series' x range.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.chart.ChartRenderer;
import com.smart.ezlife.chart.ValueBean;
import com.smart.ezlife.component.MyLineChart;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.model.ThermometerStatData;
import com.smart.ezlife.dialog.DateSelectDialog;
import com.smart.ezlife.format.TemperatureConverter;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.util.TaskExecutor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DeviceThermometerMoreChartActivity extends EventActivity implements View.OnClickListener, DateSelectDialog.OnDateSelectedListener {

    private ChartRenderer tempChartRenderer;

    private ChartRenderer humChartRenderer;

    private TextView tempUnitView;

    private MyLineChart tempChart;

    private MyLineChart humChart;

    private DeviceBean deviceBean = null;

    /**
     * The day being shown; the day buttons and the date picker change it in place.
     */
    private Calendar currentCal;

    private TextView currentDateView;

    private TextView preDayView;

    private TextView nextDayView;

    /**
     * Lower limit for both the picker and the previous-day button.
     */
    private Calendar minCal;

    /**
     * Upper limit; it is reset to the current time before the picker opens.
     */
    private Calendar maxCal;

    /**
     * Shared formatter for the yyyy-MM-dd date that is sent in the request and shown in the label.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private DeviceStatApi dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));

        setContentView(R.layout.activity_device_thermometer_more_chart);

        deviceBean = MyApp.navigator;
        if (deviceBean == null) {
            finish();
            return;
        }

        dataLoader = new DeviceStatApi(this);

        currentCal = Calendar.getInstance();

        minCal = Calendar.getInstance();
        try {
            minCal.setTime(dateFormat.parse("2018-01-01"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        maxCal = Calendar.getInstance();
        maxCal.setTimeInMillis(System.currentTimeMillis());

        initViews();
    }

    private void initViews() {
        preDayView = ((TextView) findViewById(R.id.pre_day_tv));
        currentDateView = ((TextView) findViewById(R.id.current_date_tv));
        nextDayView = ((TextView) findViewById(R.id.next_day_tv));

        tempUnitView = (TextView) findViewById(R.id.chart_temp_unit_tv);
        // A temperature unit of 1 means Fahrenheit; any other value is shown and plotted as
        // Celsius.
        if (deviceBean.getConfig().getTemperatureUnit() == 1) {
            tempUnitView.setText(R.string.temperature_with_fahrenheit_scale);
        } else {
            tempUnitView.setText(R.string.temperature_with_celsius_scale);
        }

        tempChart = ((MyLineChart) findViewById(R.id.chart_temp));
        humChart = ((MyLineChart) findViewById(R.id.chart_hum));

        tempChartRenderer = new ChartRenderer(tempChart, this);
        tempChartRenderer.setupMarker(this);

        humChartRenderer = new ChartRenderer(humChart, this);
        humChartRenderer.setupMarker(this);

        tempChart.highlightValue(null);
        humChart.highlightValue(null);

        loadChartData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_day_tv:
                // Calendar carries the change across month and year boundaries before the reload.
                currentCal.add(Calendar.DAY_OF_MONTH, -1);
                loadChartData();
                break;
            case R.id.current_date_tv:
                // The condition reduces to SDK_INT below LOLLIPOP, which gets the platform date
                // picker style; later releases use the app's own style.
                int theme = Build.VERSION.SDK_INT < Build.VERSION_CODES.M && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        ? android.R.style.Widget_DeviceDefault_DatePicker : R.style.ZZBDatePickerDialogLStyle;
                DateSelectDialog dateSelectDialog = new DateSelectDialog(this, theme);
                dateSelectDialog.setDateSelectedListener(this);
                // Refreshing the upper bound lets the current day be chosen even if the screen has
                // stayed open past midnight.
                maxCal.setTimeInMillis(System.currentTimeMillis());
                dateSelectDialog.showWithRange(currentCal, minCal, maxCal);

                break;
            case R.id.next_day_tv:
                currentCal.add(Calendar.DAY_OF_MONTH, 1);
                loadChartData();
                break;
            case R.id.send_to_email_tv:
                startActivity(new Intent(this, DeviceThermometerSendRecordActivity.class));
                break;
        }
    }

    /**
     * 更新前一天/后一天按钮
     */
    private void updateNavButtons() {
        // Compares year and day-of-year instead of full timestamps, so the time of day does not
        // matter.
        int currYear = currentCal.get(Calendar.YEAR);
        int maxYear = maxCal.get(Calendar.YEAR);
        int currDay = currentCal.get(Calendar.DAY_OF_YEAR);
        int maxDay = maxCal.get(Calendar.DAY_OF_YEAR);

        // When the shown day is today or later, the next-day button is disabled and greyed out.
        if (currYear >= maxYear && currDay >= maxDay) {
            nextDayView.setEnabled(false);
            nextDayView.setTextColor(getResources().getColor(R.color.color_ff434343));
        } else {
            nextDayView.setEnabled(true);
            nextDayView.setTextColor(getResources().getColor(R.color.white));
        }

        // The previous-day button is disabled the same way on the minimum day.
        if (currYear <= minCal.get(Calendar.YEAR) && currDay <= minCal.get(Calendar.DAY_OF_YEAR)) {
            preDayView.setEnabled(false);
            preDayView.setTextColor(getResources().getColor(R.color.color_ff434343));
        } else {
            preDayView.setEnabled(true);
            preDayView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onSelectedDate(int year, int month, int dayOfMonth) {
        // month is Calendar's zero-based month, since it is compared with Calendar.MONTH; picking
        // the day already shown does not reload.
        if (year != currentCal.get(Calendar.YEAR) ||
                month != currentCal.get(Calendar.MONTH) ||
                dayOfMonth != currentCal.get(Calendar.DAY_OF_MONTH)) {
            currentCal.set(year, month, dayOfMonth);
            loadChartData();
        }
    }

    /**
     * 加载图表数据
     */
    private void loadChartData() {
        // This string is both the request parameter and the key the callbacks compare against the
        // day now selected.
        final String currentDate = dateFormat.format(currentCal.getTime());

        currentDateView.setText(currentDate);

        // Buttons are updated before the request, so they match the new day while its data is
        // still loading.
        updateNavButtons();

        dataLoader.getTemperatureHumidityStat(false, deviceBean.getDeviceID(), currentDate, new ResultCallback<ThermometerStatData>() {
            @Override
            public void onSuccess(ThermometerStatData thermometerSumStatData) {
                // A late reply for a day that is no longer selected draws nothing.
                if (!currentDate.equals(dateFormat.format(currentCal.getTime()))) {
                    return;
                }
                if (null != thermometerSumStatData && thermometerSumStatData.isSuccess()) {
                    buildChartDataAsync(thermometerSumStatData.getData());
                } else {
                    buildChartDataAsync(null);
                }
            }

            @Override
            public void onFailure(String error) {
                if (!currentDate.equals(dateFormat.format(currentCal.getTime()))) {
                    return;
                }
                // A failed request for the current day draws empty charts.
                buildChartDataAsync(null);
            }
        });
    }

    private void buildChartDataAsync(final ThermometerStatData.ThermometerStatBean thermometerStatBean) {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                buildChartData(thermometerStatBean);
            }
        });
    }

    /**
     * 构造图表数据
     *
     * @param thermometerStatBean 数据
     */
    private void buildChartData(ThermometerStatData.ThermometerStatBean thermometerStatBean) {

        ChartBounds chartBounds = new ChartBounds();

        // Normalized to 1 for Fahrenheit and to 0 otherwise.
        int temperatureUnit = deviceBean.getConfig().getTemperatureUnit() == 1 ? 1 : 0;

        List<ValueBean> tempValues = new ArrayList<>();
        List<ValueBean> humValues = new ArrayList<>();

        // With no samples, padding widens the zero defaults to a temperature range of -1..1 and a
        // humidity range of 0..2 (humMin is clipped), and the x range becomes 0..24.
        if (null == thermometerStatBean || null == thermometerStatBean.CUSTOM || thermometerStatBean.CUSTOM.size() <= 0) {
            adjustBounds(chartBounds, false);
            chartBounds.tempRangeMin = 0f;
            chartBounds.tempRangeMax = 24f;
        } else {
            int preIndex = 0;

            // Labels show the day of month, hour and minute; this local formatter hides the field
            // with the same name.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd HH:mm");

            for (int i = 0; i < thermometerStatBean.CUSTOM.size(); i++) {
                List<String> data = thermometerStatBean.CUSTOM.get(i);

                ValueBean tempBean = new ValueBean();
                // Column 0 is a timestamp in seconds, column 1 a temperature that is converted
                // when Fahrenheit is chosen, and column 2 the humidity.
                int index = Integer.parseInt(data.get(0));
                tempBean.setIndex(index);
                tempBean.setLabel(dateFormat.format(index * 1000L));
                if (temperatureUnit != 0) {
                    tempBean.setScale(TemperatureConverter.toFahrenheit(Float.parseFloat(data.get(1))));
                } else {
                    tempBean.setScale(Float.parseFloat(data.get(1)));
                }

                if (i == 0) {
                    tempBean.setOffset(0);
                    preIndex = index;
                } else {
                    // The offset is hours since the first sample: a sample 5400 s after it gets
                    // 1.5.
                    tempBean.setOffset((index - preIndex) / 3600f);
                }

                tempValues.add(tempBean);

                // Called right after each add, so it only compares the new point with the one
                // before it; samples 14400 s or less apart are joined directly.
                insertGapPoint(tempValues, 4 * 3600);

                if (i == 0) {
                    // The first sample seeds both y bounds; after that, the else-if lets one value
                    // update at most one bound.
                    chartBounds.tempMax = chartBounds.tempMin = tempBean.getScale();
                } else {
                    if (tempBean.getScale() > chartBounds.tempMax) {
                        chartBounds.tempMax = tempBean.getScale();
                    } else if (tempBean.getScale() < chartBounds.tempMin) {
                        chartBounds.tempMin = tempBean.getScale();
                    }
                }

                float humidity = Float.parseFloat(data.get(2));

                ValueBean humBean = new ValueBean();
                humBean.setIndex(tempBean.getIndex());
                humBean.setLabel(tempBean.getLabel());
                // A humidity of exactly 0 is plotted as ChartRenderer.EMPTY_VALUE. The raw 0 still
                // feeds humMin and humMax below.
                humBean.setScale(humidity == 0f ? ChartRenderer.EMPTY_VALUE : humidity);
                humBean.setOffset(tempBean.getOffset());

                humValues.add(humBean);

                insertGapPoint(humValues, 4 * 3600);

                if (i == 0) {
                    chartBounds.humMin = chartBounds.humMax = humidity;
                } else {
                    if (humidity > chartBounds.humMax) {
                        chartBounds.humMax = humidity;
                    } else if (humidity < chartBounds.humMin) {
                        chartBounds.humMin = humidity;
                    }
                }

                // The x range starts at 0..1 and widens to the largest offset seen.
                if (tempBean.getOffset() > chartBounds.tempRangeMax) {
                    chartBounds.tempRangeMax = tempBean.getOffset();
                }
                if (tempBean.getOffset() < chartBounds.tempRangeMin) {
                    chartBounds.tempRangeMin = tempBean.getOffset();
                }
            }

            // Padding is applied only once all samples have been seen.
            adjustBounds(chartBounds, true);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawCharts(tempValues, chartBounds, humValues);
            }
        });
    }

    private void drawCharts(List<ValueBean> tempValues, ChartBounds chartBounds, List<ValueBean> humValues) {
        // Old data and zoom are cleared first, so the previous day's view does not carry over.
        tempChartRenderer.clearChart();
        humChartRenderer.clearChart();
        tempChartRenderer.resetZoom();
        humChartRenderer.resetZoom();

        Resources resources = getResources();

        tempChartRenderer.setChartData(tempValues, resources.getString(R.string.temperature), resources.getColor(R.color.color_f3813f), "CUSTOM", true,
                chartBounds.tempMax, chartBounds.tempMin, chartBounds.tempRangeMax,
                chartBounds.tempRangeMin, true);

        tempChart.invalidate();

        // Humidity uses the temperature x range, so both charts cover the same hours.
        humChartRenderer.setChartData(humValues, resources.getString(R.string.humidity), resources.getColor(R.color.color_6896f2), "CUSTOM", true,
                chartBounds.humMax, chartBounds.humMin, chartBounds.tempRangeMax,
                chartBounds.tempRangeMin, true);

        humChart.invalidate();
    }

    /**
     * 必要时候插入间断点
     *
     * @param valueBeans      数据
     * @param intervalSeconds 间隔
     */
    private void insertGapPoint(List<ValueBean> valueBeans, int intervalSeconds) {
        // Looks only at the last two entries of the list.
        int curIndex = valueBeans.size() - 1;
        int preIndex = curIndex - 1;
        if (preIndex < 0) {
            return;
        }

        ValueBean curValueBean = valueBeans.get(curIndex);
        ValueBean preValueBean = valueBeans.get(preIndex);
        // Example: points at 1000 and 20000 s differ by 19000, which is more than 14400, so a
        // marker with index 10500 and the mean of the two offsets is inserted.
        if (curValueBean.getIndex() - preValueBean.getIndex() > intervalSeconds) {
            ValueBean gapValueBean = new ValueBean();
            // Halving each index before adding keeps the sum from overflowing an int.
            gapValueBean.setIndex(preValueBean.getIndex() / 2 + curValueBean.getIndex() / 2);
            gapValueBean.setLabel("");
            gapValueBean.setScale(-100.0F);
            gapValueBean.setOffset((preValueBean.getOffset() + curValueBean.getOffset()) / 2);

            // The marker is inserted at the current point's position, pushing that point to the
            // end, so the next call again compares two real samples.
            valueBeans.add(curIndex, gapValueBean);
        }
    }

    /**
     * 调整边界值
     *
     * @param chartBounds 数据边界
     * @param hasData     是否是真正的数据
     */
    private void adjustBounds(ChartBounds chartBounds, boolean hasData) {
        // Pads temperature by 1 on each side and humidity by 2, then clips humidity to 0..100; for
        // example, 40..60 becomes 38..62 and a max of 99 becomes 100.
        chartBounds.tempMax += 1;
        chartBounds.tempMin += -1;
        chartBounds.humMax += 2;
        chartBounds.humMin += -2;
        if (chartBounds.humMin < 0) chartBounds.humMin = 0;
        if (chartBounds.humMax > 100) chartBounds.humMax = 100;
    }

    class ChartBounds {
        /**
         * tempMax through humMin are y bounds in display units; tempRangeMax and tempRangeMin are
         * the shared x range in hours, starting at 0..1.
         */
        float tempMax = 0, tempMin = 0, humMax = 0, humMin = 0, tempRangeMax = 1, tempRangeMin = 0;
    }
}
