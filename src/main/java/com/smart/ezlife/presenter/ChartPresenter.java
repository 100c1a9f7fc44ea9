/*
 * Contract for a daily statistics line chart: bindViews supplies the empty-state text and the
 * chart view that loadChart later fills.
 */
package com.smart.ezlife.presenter;

import android.widget.TextView;

import lecho.lib.hellocharts.view.LineChartView;

public interface ChartPresenter {

    public abstract void bindViews(TextView emptyView, LineChartView chartView);

    public abstract void loadChart(String deviceId, long startTime, long endTime, String pType, int year, int month);

}
