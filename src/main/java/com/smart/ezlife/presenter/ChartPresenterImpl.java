/*
 * Loads a device's daily statistics for a time range through PowerStatApi and draws one point per
 * day of the selected month in a hellocharts line chart. The reply is a map from yyyyMMdd keys to
 * values. fillChartData rounds each value, widens the y ceiling if needed, and hands the entries
 * to buildLabels and buildPoints, which fill the shared label and point lists read by drawChart.
 * bindViews must run before any loadChart result arrives, because fillChartData sets visibility on
 * both views. maxValue and maxY are kept between loads and are never lowered, so an instance keeps
 * the largest ceiling it has seen.
 */
package com.smart.ezlife.presenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.api.PowerStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.callback.DeviceCallback;
import com.smart.ezlife.data.ElectricStatListViewData;
import com.smart.ezlife.data.model.ElectricStatData;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.DecimalUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ChartPresenterImpl implements ChartPresenter {
    /**
     * * y轴固定值最小值
     */
    private int minY = 0;
    /**
     * * y轴固定值最大值
     */
    private int maxY = 14;
    /**
     * * y轴数据最大值
     */
    private int maxValue = 12;
    /**
     * * 数据点集合
     */
    private List<PointValue> pointValues = new ArrayList<>();
    /**
     * * x轴标签集合
     */
    private List<AxisValue> xLabels = new ArrayList<>();
    /**
     * * y轴标签集合
     */
    private List<AxisValue> yLabels = new ArrayList<>();
    /**
     * * 标签紧凑样式开关
     */
    private boolean compactLabels = false;

    /**
     * Both stay null until bindViews; fillChartData shows one and hides the other.
     */
    private TextView emptyView;
    private LineChartView chartView;

    /**
     * Set by loadChart before the request, because the asynchronous result reads them to size both
     * the x axis and the point list. The month is 1-based; daysInMonth converts it.
     */
    private int selectedMonth = 1;
    private int selectedYear = 1990;

    private Context context;
    private PowerStatApi repository;
    private DeviceCallback view;

    public ChartPresenterImpl(Context context, DeviceCallback callback) {
        this.context = context;
        this.repository = new PowerStatApi(context);
        this.view = callback;
    }

    @Override
    public void bindViews(TextView emptyView, LineChartView chartView) {
        this.emptyView = emptyView;
        this.chartView = chartView;
    }

    @Override
    public void loadChart(String deviceId, long startTime, long endTime, String pType, int year, int month) {
        selectedYear = year;
        selectedMonth = month;

        repository.getElectricStat(deviceId, startTime, endTime, pType, new ResultCallback<ElectricStatData>() {

            @Override
            public void onSuccess(ElectricStatData baseData) {
                // A reply that succeeds but has null data falls through to the code toast.
                if (baseData != null && baseData.isSuccess() && baseData.getData() != null) {
                    fillChartData(baseData.getData().getDAYS());
                } else if (baseData != null) {
                    ToastUtils.show(context, baseData.getCode());
                } else {
                    ToastUtils.show(context, 0);
                }
            }

            @Override
            public void onFailure(String error) {
                view.onChartLoadFailed(error);
            }
        });
    }

    private void fillChartData(Map<String, Float> data) {
        // A null map returns before the lists are cleared, so the previous chart stays on screen.
        if (data == null) {
            return;
        }
        // Cleared on each load because buildLabels and buildPoints only append.
        pointValues.clear();
        xLabels.clear();
        yLabels.clear();
        compactLabels = false;
        float dayValue;
        List<ElectricStatListViewData> allData = new ArrayList<ElectricStatListViewData>();
        for (Map.Entry<String, Float> entry : data.entrySet()) {
            ElectricStatListViewData statData = new ElectricStatListViewData();
            String timer = entry.getKey();
            dayValue = entry.getValue().floatValue();
            statData.setTimer(timer);
            // Rounds to two places. For example, 3.456f formats as "3.46" and parses back to 3.46.
            // Locale.US keeps '.' as the decimal separator, so Double.valueOf can parse the text
            // whatever the device locale is.
            statData.setValue(Double.valueOf(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(dayValue)));
            // Only dayTime and value feed the chart. A key ending in "15" gives dayTime 15.
            statData.setMonthTime(DateUtils.reformatDate(timer, "yyyyMMdd", "M"));
            statData.setDate(DateUtils.reformatDate(timer, "yyyyMMdd", "MM-dd"));
            statData.setDayTime(Integer.valueOf(DateUtils.reformatDate(timer, "yyyyMMdd", "dd")));
            allData.add(statData);
        }
        // 循环每日统计数据
        for (ElectricStatListViewData yearData : allData) {
            // 计算最大值
            if (maxValue < yearData.getValue()) {
                // Truncates, so a day value of 15.9 raises maxValue to 15. maxValue starts at 12
                // and only ever grows.
                maxValue = (int) yearData.getValue();
            }
        }

        // The ceiling changes only once some day reaches 15 or more. If isEven is false for 15,
        // then 15 + 7 gives 22; an even 16 gives 16 + 8 = 24. Either way maxY lands on an even
        // number, so the top even y label sits at the top of the viewport.
        if (maxValue > maxY) {
            if (!DecimalUtil.isEven(maxValue)) {
                maxValue = maxValue + 7;
            } else {
                maxValue = maxValue + 8;
            }
            maxY = maxValue;
            // Above 130 the labels would crowd, so buildLabels drops 2, 4, 6 and 8.
            if (maxY > 130) {
                compactLabels = true;
            }
        }
        sortByDay(allData);
        // An empty map, once the lists are cleared, hides the chart and shows the empty view.
        if (allData.size() > 0) {
            buildLabels(allData);
            buildPoints(allData);
            // 调用绘图接口
            drawChart();
            chartView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            chartView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * * 折线图绘图方法
     */
    private void drawChart() {
        // Point labels are shown with two decimal digits, matching the rounding in fillChartData.
        SimpleLineChartValueFormatter formatter = new SimpleLineChartValueFormatter(2);
        // 创建一条折线的属性
        Line line = new Line(pointValues).setColor(context.getResources().getColor(R.color.product_color));
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(true);
        line.setFormatter(formatter);
        line.setHasLines(true);
        line.setHasPoints(true);
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setValueLabelTextSize(11);
        data.setValueLabelsTextColor(context.getResources().getColor(R.color.chart_point_text_color));
        data.setValueLabelBackgroundEnabled(false);
        data.setLines(lines);
        Axis axisX = new Axis();
        axisX.setHasTiltedLabels(false);
        axisX.setTextColor(context.getResources().getColor(R.color.text_content_main)); //设置字体颜色
        axisX.setName(context.getResources().getString(R.string.statement_data_chart_x_name_hint)); //设置x轴名称
        axisX.setTextSize(11);
        axisX.setMaxLabelChars(1);
        axisX.setValues(xLabels);
        data.setAxisXBottom(axisX);
        axisX.setHasLines(true);
        Axis axisY = new Axis();
        axisY.setName(context.getResources().getString(R.string.statement_data_chart_y_name_hint));
        axisY.setValues(yLabels);
        axisY.setHasLines(true);
        axisY.setTextSize(11);
        data.setAxisYLeft(axisY); //y轴
        chartView.setInteractive(true); //设置图表是可以交互的（拖拽，缩放等效果的前提）
        chartView.setZoomType(ZoomType.HORIZONTAL); //缩放类型设置
        // Limits horizontal zoom to three times the full width.
        chartView.setMaxZoom(3f);//最大方法比例
        chartView.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        chartView.setLineChartData(data);
        chartView.setVisibility(View.VISIBLE);
        // 初始默认视角设置
        Viewport viewport = new Viewport(chartView.getMaximumViewport());
        // 动态分配y轴数据最小和最大值
        viewport.bottom = minY;
        viewport.top = maxY;
        // The maximum viewport takes the fixed y range (0 to maxY) before left and right are
        // changed on the same object for the initial view.
        chartView.setMaximumViewport(viewport);
        viewport.left = 0;
        // 固定X轴默认初始显示范围
        viewport.right = 7;
        // The initial view spans x 0 to 7, about the first week; the user scrolls or zooms to
        // reach later days.
        chartView.setCurrentViewport(viewport);
    }

    /**
     * * 动态生成指定月份的所有X日期刻度
     */
    private void buildLabels(List<ElectricStatListViewData> fillData) {
        // Y轴设置
        for (int i = 1; i <= maxValue; i++) {
            // Only even values get labels. With maxValue 22 the labels are 2, 4, … 22; with
            // compactLabels set and maxValue 140 they start at 10. On a first load with no
            // enlargement the top label is 12, under a ceiling of 14.
            if (i % 2 == 0) {
                // 紧凑排列时不显示2、4、6、8
                if (compactLabels && (i == 2 || i == 4 || i == 6 || i == 8)) {
                    continue;
                } else {
                    AxisValue value = new AxisValue(i);
                    value.setLabel(String.valueOf(i));
                    yLabels.add(value);
                }
            }
        }
        // X轴生成
        int lastDay = daysInMonth(selectedYear, selectedMonth);
        for (int i = 1; i <= lastDay; i++) {
            AxisValue lable = new AxisValue(i);
            lable.setLabel(String.valueOf(i));
            xLabels.add(lable);
        }
    }

    /**
     * * 构造数据点集合
     */
    private void buildPoints(List<ElectricStatListViewData> fillData) {
        // Produces exactly lastDay points, in day order. Days missing from the reply are plotted
        // as 0. If two entries share a dayTime, the one put later wins.
        int lastDay = daysInMonth(selectedYear, selectedMonth);
        Map<Integer, ElectricStatListViewData> fillDays = new HashMap<Integer, ElectricStatListViewData>();
        for (ElectricStatListViewData listResults : fillData) {
            fillDays.put(listResults.getDayTime(), listResults);
        }
        // 数据与X轴日子关联，未填补数据项数据设置为0
        for (int i = 1; i <= lastDay; i++) {
            if (fillDays.containsKey(i)) {
                pointValues.add(new PointValue(i, (float) fillDays.get(i).getValue()));
            } else {
                pointValues.add(new PointValue(i, 0));
            }
        }
    }

    /**
     * * 在每月日期范围内按照每日升序排列
     */
    public static void sortByDay(List<ElectricStatListViewData> beans) {
        Collections.sort(beans, new Comparator<ElectricStatListViewData>() {

            @Override
            public int compare(ElectricStatListViewData f1, ElectricStatListViewData f2) {
                return compareByDay(f1, f2);
            }
        });
    }

    /**
     * Orders entries by ascending dayTime; day 3 against day 15 gives -1.
     */
    private static int compareByDay(ElectricStatListViewData bean1, ElectricStatListViewData bean2) {
        if (bean1.getDayTime() > bean2.getDayTime()) {
            return 1;
        } else if (bean1.getDayTime() == bean2.getDayTime()) {
            return 0;
        }
        return -1;
    }

    /**
     * * 根据指定的年和月判断此月份有多少天
     */
    public int daysInMonth(int year, int month) {
        // clear() drops the current time so that only the year and the month decide the length.
        // The 1-based month becomes Calendar's 0-based MONTH, and February yields 29 in a leap
        // year and 28 otherwise.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

}
