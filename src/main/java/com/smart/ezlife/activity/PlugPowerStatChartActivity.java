/*
 * Shows a plug's daily power chart and its electricity total for one month. The month's data
 * arrives as an ElectricStatListViewData in the intent's bean extra, along with the device ID.
 * onCreate binds the empty-state and chart views to ChartPresenter, converts the month's start and
 * end to epoch seconds, and asks the presenter to load the chart at DAY granularity. It then fills
 * in the month heading and the electricity total. The DeviceCallback methods have empty bodies.
 */
package com.smart.ezlife.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.callback.DeviceCallback;
import com.smart.ezlife.data.ElectricStatListViewData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.ChartPresenter;
import com.smart.ezlife.presenter.ChartPresenterImpl;
import com.smart.framework.base.EventActivity;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.LocaleUtil;

import lecho.lib.hellocharts.view.LineChartView;

public class PlugPowerStatChartActivity extends EventActivity implements DeviceCallback {
    private ElectricStatListViewData powerStatBean;
    private String deviceId;
    private TextView monthHintTv;
    private TextView electricityTv;
    private TextView emptyChartView;
    private LineChartView chartView;
    private ChartPresenter powerStatPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_power_dissipation_statement);
        this.initViews();
        this.powerStatBean = (ElectricStatListViewData)getIntent().getSerializableExtra("bean");
        this.deviceId = getIntent().getStringExtra("deviceID");
        this.powerStatPresenter = new ChartPresenterImpl(this, this);
        this.powerStatPresenter.bindViews(this.emptyChartView, this.chartView);
        // Nothing is requested or shown unless the device ID and both timer strings are non-empty.
        if (!TextUtils.isEmpty(this.deviceId) && !TextUtils.isEmpty(this.powerStatBean.getStartTimer()) && !TextUtils.isEmpty(this.powerStatBean.getEndTimer())) {
            // The timer string gets day 01 and time 000000 added before parsing, so 201805 becomes
            // 20180501000000, the first instant of that month; dividing by 1000 turns milliseconds
            // into seconds.
            long startTime = DateUtils.parseMillis(this.powerStatBean.getStartTimer() + "01000000", "yyyyMMddHHmmss") / 1000;
            long endTime = DateUtils.parseMillis(this.powerStatBean.getEndTimer() + "01000000", "yyyyMMddHHmmss") / 1000;
            // Year and month go through Integer.parseInt, which throws NumberFormatException on
            // text that isn't a number.
            this.powerStatPresenter.loadChart(this.deviceId, startTime, endTime, "DAY", Integer.parseInt(this.powerStatBean.getYear()), Integer.parseInt(this.powerStatBean.getMonth()));
            String lang = LocaleUtil.getLanguage();
            // DateUtils.monthName gets the current locale's language, so the month in the heading
            // follows the device language.
            monthHintTv.setText(getResources().getString(R.string.statement_data_month_hint, this.powerStatBean.getYear(),
                    DateUtils.monthName(lang, this.powerStatBean.getMonth())));
            electricityTv.setText(this.powerStatBean.getElectricityValue());
        }
    }

    private void initViews() {
        this.monthHintTv = (TextView) findViewById(R.id.power_dissipation_statement_month_hint);
        this.electricityTv = (TextView) findViewById(R.id.power_dissipation_statement_the_month_electricity_tv);
        this.emptyChartView = (TextView) findViewById(R.id.statement_data_chart_null_ctv);
        this.chartView = (LineChartView) findViewById(R.id.power_dissipation_statement_line_chart);
    }

    @Override
    public void onDeviceFound(String deviceId) {

    }

    @Override
    public void onChartLoadFailed(String error) {

    }

    @Override
    public void onDeviceReset() {

    }
}
