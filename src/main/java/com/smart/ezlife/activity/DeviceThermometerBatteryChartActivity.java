/*
 * Draws a battery line chart for the device whose id comes in the intent. loadChartData asks
 * DeviceStatApi for the CUSTOM battery series. Whatever comes back, including a failure, is turned
 * into chart points by buildChartData on a TaskExecutor thread. drawChart then draws those points
 * on the UI thread. Each point's x offset is hours since the first sample, and ChartBounds carries
 * the x range from the builder to the renderer.
 */
package com.smart.ezlife.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.chart.ChartRenderer;
import com.smart.ezlife.chart.ValueBean;
import com.smart.ezlife.api.DeviceStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.component.MyLineChart;
import com.smart.ezlife.data.model.ThermometerStatData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.util.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DeviceThermometerBatteryChartActivity extends EventActivity implements View.OnClickListener {

    private ChartRenderer chartRenderer;

    private MyLineChart batteryChart;

    private String deviceId;

    /**
     * Created once in onCreate and used for the single load.
     */
    private DeviceStatApi dataLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));

        setContentView(R.layout.activity_device_thermometer_battery_chart);

        deviceId = getIntent().getStringExtra("deviceID");
        // Without a device id there is nothing to load, so the screen closes.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }

        dataLoader = new DeviceStatApi(this);

        initViews();
    }

    private void initViews() {
        batteryChart = ((MyLineChart) findViewById(R.id.chart_battery));
        chartRenderer = new ChartRenderer(batteryChart, this);
        chartRenderer.setupMarker(this);

        // The y axis is fixed at -1..101, leaving one unit of margin around values from 0 to 100.
        batteryChart.getAxisLeft().setAxisMinimum(-1f);
        batteryChart.getAxisLeft().setAxisMaximum(101f);

        // The chart starts with no point highlighted.
        batteryChart.highlightValue(null);

        loadChartData();
    }

    @Override
    public void onClick(View v) {
        // A tap only clears an existing highlight and does nothing otherwise.
        if (batteryChart.valuesToHighlight()) {
            batteryChart.highlightValue(null);
        }
    }

    /**
     * 加载图表数据
     */
    private void loadChartData() {
        dataLoader.getBatteryStat(false, deviceId, "CUSTOM", new ResultCallback<ThermometerStatData>() {
            @Override
            public void onSuccess(ThermometerStatData thermometerSumStatData) {
                if (null != thermometerSumStatData && thermometerSumStatData.isSuccess()) {
                    buildChartDataAsync(thermometerSumStatData.getData());
                } else {
                    // An unsuccessful response is built as null, which gives an empty chart with
                    // an x range of 0..24.
                    buildChartDataAsync(null);
                }
            }

            @Override
            public void onFailure(String error) {
                buildChartDataAsync(null);
            }
        });
    }

    /**
     * Point building runs off the UI thread; its result comes back through runOnUiThread in
     * buildChartData.
     */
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

        final ChartBounds chartBounds = new ChartBounds();

        List<ValueBean> batteryValues = new ArrayList<>();

        // With no samples, the x range is set to 0..24 and an empty list is drawn.
        if (null == thermometerStatBean || null == thermometerStatBean.CUSTOM || thermometerStatBean.CUSTOM.size() <= 0) {
            chartBounds.min = 0f;
            chartBounds.max = 24f;
        } else {
            int preIndex = 0;

            // Labels show the month, day and hour of each sample.
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH");

            for (int i = 0; i < thermometerStatBean.CUSTOM.size(); i++) {
                List<String> data = thermometerStatBean.CUSTOM.get(i);

                ValueBean batteryValueBean = new ValueBean();
                // Column 0 is a timestamp in seconds, multiplied by 1000 for the formatter; column
                // 1 is the plotted battery value.
                int index = Integer.parseInt(data.get(0));
                batteryValueBean.setIndex(index);
                batteryValueBean.setLabel(dateFormat.format(index * 1000L));
                batteryValueBean.setScale(Float.parseFloat(data.get(1)));

                if (i == 0) {
                    batteryValueBean.setOffset(0);
                    preIndex = index;
                } else {
                    // The offset is hours since the first sample: a sample 7200 s after it gets
                    // 2.0.
                    batteryValueBean.setOffset((index - preIndex) / 3600f);
                }

                batteryValues.add(batteryValueBean);

                // The max starts at 1, so a single sample still gets a range of 0..1, while
                // samples at 0 and 10800 s widen it to 0..3.
                if (batteryValueBean.getOffset() > chartBounds.max) {
                    chartBounds.max = batteryValueBean.getOffset();
                }
                if (batteryValueBean.getOffset() < chartBounds.min) {
                    chartBounds.min = batteryValueBean.getOffset();
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawChart(batteryValues, chartBounds);
            }
        });
    }

    private void drawChart(List<ValueBean> batteryValues, ChartBounds chartBounds) {
        // The async build can finish after the screen has started closing; in that case nothing is
        // drawn.
        if (isFinishing()) {
            return;
        }

        Resources resources = getResources();

        chartRenderer.setAlignedChartData(batteryValues, resources.getString(R.string.battery), resources.getColor(R.color.color_f3813f), true, chartBounds.max, chartBounds.min, true);

        batteryChart.invalidate();
    }

    class ChartBounds {
        /**
         * The x-axis range in hours; the defaults of 0..1 apply when samples are present.
         */
        float max = 1, min = 0;
    }
}
