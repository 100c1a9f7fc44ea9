/*
 * Wraps an MPAndroidChart LineChart: the constructor applies a fixed style for a dark background,
 * then setChartData or setAlignedChartData installs one line together with axis ranges and label
 * formatters. addDataSet and replaceDataSet add or swap further lines in that same LineData. The
 * ValueBean list passed to either set method is stored as the chart's tag, and LineChartMarkerView
 * reads it back to label the touched point. An empty list becomes a single entry at EMPTY_VALUE,
 * and the selection listener from setupMarker hides the marker when that entry is picked.
 * setupMarker must run before setHighLimit or setLowLimit, and a set method must run before
 * addDataSet or replaceDataSet.
 */
package com.smart.ezlife.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.smart.ezlife.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ChartRenderer {

    /**
     * Marks the placeholder entry used when a list is empty, serving as both its x and y. The
     * selection listener and LineChartMarkerView find it by exact equality, and it is also the
     * fill baseline for filled lines.
     */
    public static float EMPTY_VALUE = -10000f;
    private LineChart chart;
    private int axisColor;
    private Context context;

    public ChartRenderer(LineChart chart, Context context) {
        this.chart = chart;
        this.context = context;
        // This one colour is reused for the border, the axis text, the legend text and the zero
        // line.
        this.axisColor = context.getResources().getColor(R.color.color_8dffffff);
        configureChart(chart);
    }

    /**
     * Called once from the constructor; later set methods override only the axis bounds, label
     * counts and formatters they touch.
     */
    private void configureChart(LineChart chart) {
        chart.setNoDataText(context.getString(R.string.no_data));
        chart.setNoDataTextColor(Color.WHITE);
        chart.setBorderColor(axisColor);
        chart.setBorderWidth(3);
        // enable touch gestures
        chart.setTouchEnabled(true);

        // enable scaling and dragging
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.animateX(1000);

        // disable double tap to zoom
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragDecelerationEnabled(false);
        // View.offsetTopAndBottom moves the whole chart view down by 100 pixels; it does not add
        // padding inside the plot.
        chart.offsetTopAndBottom(100);
        chart.setAutoScaleMinMaxEnabled(true);
        chart.setHighlightPerDragEnabled(true);
        chart.setHighlightPerTapEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawBorders(false);
        Description desc = new Description();
        desc.setEnabled(false);
        chart.setDescription(desc);
        // modify the viewport
        chart.getViewPortHandler().setMinMaxScaleX(1f, 5f);
        chart.getViewPortHandler().setMinMaxScaleY(0.5f, 5f);
        XAxis xAxis = chart.getXAxis();
        YAxis axisLeft = chart.getAxisLeft();
        YAxis axisRight = chart.getAxisRight();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(11f);
        xAxis.setAvoidFirstLastClipping(false);
        xAxis.setTextColor(axisColor);
        xAxis.setAxisLineColor(axisColor);
        xAxis.setAxisLineWidth(0.5f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Placeholder bounds; setChartData and setAlignedChartData replace them, and clearChart
        // returns them to automatic.
        xAxis.setAxisMinimum(0);
        xAxis.setGranularity(1f);
        xAxis.setDrawGridLines(false);

        axisLeft.setDrawGridLines(true);
        axisLeft.setGridLineWidth(0.3f);
        axisLeft.setGridColor(context.getResources().getColor(R.color.color_33ffffff));
        axisLeft.setTextColor(axisColor);
        axisLeft.setAxisMinimum(0);

        axisRight.setDrawGridLines(false);
        axisRight.setTextColor(axisColor);
        // Only the left axis is drawn, so it alone carries the value labels, the grid and every
        // limit line.
        axisRight.setEnabled(false);
        axisRight.setAxisMinimum(0);

        Legend l = chart.getLegend();
        l.getEntries();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(11f);
        l.setTextColor(axisColor);
        l.setXEntrySpace(20f);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setPosition(Legend.LegendPosition.ABOVE_CHART_CENTER);
        // The legend is fully styled here but stays hidden until showLegend is called.
        l.setEnabled(false);
    }

    public void showLegend() {
        chart.getLegend().setEnabled(true);
    }

    public void hideLegend() {
        chart.getLegend().setEnabled(false);
    }

    /**
     * Circles and value labels are turned off, so single points are only seen through the dashed
     * highlight line and the marker. A null mode falls back to HORIZONTAL_BEZIER, although every
     * caller here passes that mode explicitly.
     */
    private void styleDataSet(LineDataSet lineDataSet, int lineColor, LineDataSet.Mode mode) {
                            lineDataSet.setColor(lineColor);
        lineDataSet.setCircleColor(lineColor);
        lineDataSet.setLineWidth(1f);

        lineDataSet.setCircleRadius(3f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setValueTextSize(10f);
        lineDataSet.setDrawFilled(false);

        lineDataSet.setFormLineWidth(1f);
        lineDataSet.setFormSize(15.f);
        if (mode == null) {
            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
        } else {
            lineDataSet.setMode(mode);
        }

        lineDataSet.setHighLightColor(context.getResources().getColor(R.color.color_4f4f56));
        lineDataSet.enableDashedHighlightLine(20, 10, 10);
        lineDataSet.setHighlightLineWidth(0.7f);
    }

    /**
     * Casts the chart's marker, so setupMarker must have installed a LineChartMarkerView first.
     * The marker shows values at or above this limit in red.
     */
    public void setHighLimit(float limit) {
        ((LineChartMarkerView)chart.getMarker()).setHighLimit(limit);
    }
    /**
     * Adds a dashed line on the left axis; a null title becomes an empty label, and align2Bottom
     * puts the label below the line at the right edge instead of above it. Each call adds one more
     * line, and lines are only removed by clearChart.
     */
    public void addHighLimitLine(float limit, String title, int color, boolean align2Bottom) {
        LimitLine limitLine = new LimitLine(limit, title == null ? "" : title);
        limitLine.setLineWidth(0.7f);
        limitLine.setTextSize(8f);
        limitLine.setLineColor(color);
        limitLine.setTextColor(color);
        limitLine.enableDashedLine(20, 10, 10);
        if (align2Bottom) {
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        } else {
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        }
        chart.getAxisLeft().addLimitLine(limitLine);
    }
    /**
     * Same cast requirement as setHighLimit; the marker flags values at or below this limit.
     */
    public void setLowLimit(float limit) { ((LineChartMarkerView)chart.getMarker()).setLowLimit(limit); }
    /**
     * Identical in effect to addHighLimitLine; the two differ only in which limit the caller
     * means.
     */
    public void addLowLimitLine(float limit, String title, int color, boolean align2Bottom) {
        LimitLine limitLine = new LimitLine(limit, title == null ? "" : title);
        limitLine.setLineWidth(0.7f);
        limitLine.setTextSize(8f);
        limitLine.setLineColor(color);
        limitLine.setTextColor(color);
        limitLine.enableDashedLine(20, 10, 10);
        if (align2Bottom) {
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
        } else {
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        }
        chart.getAxisLeft().addLimitLine(limitLine);
    }

    /**
     * Each ValueBean's offset becomes x and its scale becomes y. The list is kept by reference
     * both in the chart tag and in the x formatter, so changing it later changes the labels.
     * refresh false leaves the chart to be redrawn by the caller.
     */
    public void setChartData(final List<ValueBean> valueList,
                             String label, int lineColor, String rangeType, boolean fillArea,
                             float maxScaleValue, float minScaleValue,
                             float maxOffsetValue, float minOffsetValue, boolean refresh) {

        final List<Entry> entries = new ArrayList<>();
        // generate data
        for (int i = 0; i < valueList.size(); i++) {
            ValueBean valueBean = valueList.get(i);
            entries.add(new Entry(valueBean.getOffset(), valueBean.getScale()));
        }
        // For an empty list a blank ValueBean is added to the caller's own list. That gives the
        // tag list one element to match the placeholder entry, so the marker's date lookup at
        // index 0 finds something.
        if (valueList.size() == 0) {
            // placeholder value so the chart is never left without data
            valueList.add(new ValueBean());
            entries.add(new Entry(EMPTY_VALUE, EMPTY_VALUE));
        }
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();

        // Any other rangeType keeps the label count left from the previous call.
        if ("RECENT_24H".equals(rangeType)) {
            xAxis.setLabelCount(6);
        } else if ("RECENT_WEEK".equals(rangeType)) {
            xAxis.setLabelCount(7);
        } else if ("RECENT_MONTH".equals(rangeType)) {
            xAxis.setLabelCount(8);
        } else if ("CUSTOM".equals(rangeType)) {
            xAxis.setLabelCount(8);
        }
        // Only the maximum is rounded up; for example offsets 0 to 23.4 give an axis from 0 to 24.
        xAxis.setAxisMaximum((float) Math.ceil(maxOffsetValue));
        xAxis.setAxisMinimum(minOffsetValue);
        xAxis.setDrawAxisLine(false);
        final SimpleDateFormat hourFormat = new SimpleDateFormat("H");
        // For 24H and CUSTOM, the first bean's index is read as epoch seconds and each x unit as
        // one hour. For example x 3.7 is truncated to 3, giving index + 10800 seconds, converted
        // to milliseconds and shown as the hour of day in the device time zone.
        xAxis.setValueFormatter((value,axis) -> {
                if ("RECENT_24H".equals(rangeType) || "CUSTOM".equals(rangeType)) {
                    if (valueList.size() > 0) {
                        return hourFormat.format((long)(valueList.get(0).getIndex() + (int)value * 3600)*1000);
                    }
                    return String.valueOf((int)value);
                } else if ("RECENT_WEEK".equals(rangeType)) {
                    Calendar calendar = Calendar.getInstance();
                    // x 6 gives offset -1 and adds 0 days, which is today, while x 0 is six days
                    // ago. Labels are month-day with no zero padding.
                    int offset = (int)value - 7;
                    calendar.add(Calendar.DAY_OF_MONTH, offset + 1);
                    return (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                } else if ("RECENT_MONTH".equals(rangeType)) {
                    Calendar calendar = Calendar.getInstance();
                    // x 30 is today and x 0 is thirty days ago, counted back from the current date
                    // at render time.
                    calendar.add(Calendar.DAY_OF_MONTH, (int)value - 30);
                    return (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // Any other rangeType leaves the x labels blank.
                    return "";
                }
        });
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setZeroLineColor(axisColor);
        yAxis.setSpaceBottom(50);
        yAxis.setAxisMaximum((float) Math.ceil(maxScaleValue));
        // The bounds are widened to whole numbers; for example a min of 12.3 and a max of 47.6
        // give an axis from 12 to 48.
        yAxis.setAxisMinimum((float) Math.floor(minScaleValue));
        yAxis.setZeroLineWidth(1);
        yAxis.setAxisLineWidth(1);
        yAxis.setAxisLineColor(axisColor);
        final DecimalFormat decimalFormat = new DecimalFormat("0.0");
        yAxis.setValueFormatter((value,axis) -> {
                return decimalFormat.format(value);
        });

        // create a dataset and give it a type
        LineDataSet dataSet = new LineDataSet(entries, label);
        styleDataSet(dataSet, lineColor, LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            return String.valueOf(value);
        });
        if (fillArea) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.fade_blue);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(drawable);
            // The fill baseline is EMPTY_VALUE, far below any axis minimum here, so the fill
            // reaches the bottom of the plot rather than stopping at zero.
            dataSet.setFillFormatter((iLineDataSet, lineDataProvider) -> EMPTY_VALUE);
        }

        LineData lineData = new LineData(dataSet);

        chart.setData(lineData);
        // LineChartMarkerView reads this list to find the date label of a touched point.
        chart.setTag(valueList);
        if (refresh) {
            chart.notifyDataSetChanged();
        }
    }

    /**
     * Drops the data, the tag, every limit line and the fixed bounds on both x and left y, so the
     * next set call starts from automatic ranges. Label counts and formatters remain.
     */
    public void clearChart() {
        chart.clear();
        chart.setTag(null);
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();
        xAxis.removeAllLimitLines();
        xAxis.resetAxisMaximum();
        xAxis.resetAxisMinimum();
        yAxis.removeAllLimitLines();
        yAxis.resetAxisMaximum();
        yAxis.resetAxisMinimum();
    }

    public void resetZoom() {
        // The touch matrix is reset before resetZoom so pinch and drag state does not survive the
        // reset.
        chart.getViewPortHandler().getMatrixTouch().reset();
        chart.resetZoom();
    }

    /**
     * Appends one more line to the current LineData, so setChartData or setAlignedChartData must
     * have run first. The tag list is not changed, so the marker still takes dates from the first
     * list by entry position; lists passed here should line up with it index for index.
     */
    public void addDataSet(List<ValueBean> valueList, String label, int lineColor, boolean fillArea) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < valueList.size(); i++) {
            ValueBean valueBean = valueList.get(i);
            entries.add(new Entry(valueBean.getOffset(), valueBean.getScale()));
        }
        if (valueList.size() == 0) {
            // The placeholder is added only to the entries, not to the list, so an added empty
            // line never grows the tag list.
            entries.add(new Entry(EMPTY_VALUE, EMPTY_VALUE));
        }
        LineDataSet dataSet = new LineDataSet(entries, label);
        styleDataSet(dataSet, lineColor, LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            return String.valueOf(value);
        });
        if (fillArea) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.fade_blue);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(drawable);
            dataSet.setFillFormatter((iLineDataSet, lineDataProvider) -> EMPTY_VALUE);
        }

        LineData lineData = chart.getLineData();
        lineData.addDataSet(dataSet);

        chart.notifyDataSetChanged();
    }

    /**
     * An index at or beyond the number of data sets is ignored. Unlike the other builders, x is
     * the list position (0, 1, 2, and so on) rather than the bean's offset. No placeholder, fill
     * or value formatter is applied.
     */
    public void replaceDataSet(int index, List<ValueBean> valueList, String label, int lineColor) {
        LineData lineData = chart.getData();
        if (lineData.getDataSets().size() <= index) {
            return;
        }
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < valueList.size(); i++) {
            ValueBean valueBean = valueList.get(i);
            entries.add(new Entry(i, valueBean.getScale()));
        }
        LineDataSet dataSet = new LineDataSet(entries, label);
        styleDataSet(dataSet, lineColor, LineDataSet.Mode.HORIZONTAL_BEZIER);
        lineData.getDataSets().set(index, dataSet);

        // Only invalidates the view; unlike addDataSet, notifyDataSetChanged is not called here.
        chart.invalidate();
    }

    /**
     * Installs the marker and a listener that turns marker drawing off when the selected entry's y
     * is EMPTY_VALUE, so the placeholder never shows a popup.
     */
    public void setupMarker(Context context) {
        LineChartMarkerView chartMarkerView = new LineChartMarkerView(context);
        chartMarkerView.setChartView(chart);
        chart.setMarker(chartMarkerView);

        chart.invalidate();
        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (e.getY() == EMPTY_VALUE) {
                    chart.setDrawMarkers(false);
                } else {
                    chart.setDrawMarkers(true);
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });
    }

    /**
     * Variant of setChartData for day labels and a fixed 0 to 100 y range. For an empty list it
     * adds only a placeholder entry and does not touch valueList.
     */
    public void setAlignedChartData(List<ValueBean> valueList, String label, int lineColor,
                           boolean fillArea, float maxValue, float minValue, boolean refresh) {
        List<Entry> entries = new ArrayList<>();
        for (int i = 0; i < valueList.size(); i++) {
            ValueBean valueBean = valueList.get(i);
            entries.add(new Entry(valueBean.getOffset(), valueBean.getScale()));
        }
        if (valueList.size() == 0) {
            entries.add(new Entry(EMPTY_VALUE, EMPTY_VALUE));
        }
        // One x label per 24 units, capped at 8. For example min 0 and max 168 give 7 labels, max
        // 300 gives 12, capped to 8, and a range under 24 gives 0.
        int xLabelCount = (int) (maxValue - minValue) / 24;
        xLabelCount = xLabelCount > 8 ? 8 : xLabelCount;
        XAxis xAxis = chart.getXAxis();
        YAxis yAxis = chart.getAxisLeft();
        xAxis.setLabelCount(xLabelCount);
        xAxis.setAxisMaximum((float) Math.ceil(maxValue));
        xAxis.setAxisMinimum(minValue);
        xAxis.setDrawAxisLine(false);

        // As in setChartData, the first bean's index plus x hours is read as epoch seconds, but
        // the label is shown as month-day. An empty list falls back to the integer x value.
        final SimpleDateFormat dayFormat = new SimpleDateFormat("MM-dd");
        xAxis.setValueFormatter((value,axis) -> {
            if (valueList.size() > 0) {
                return dayFormat.format((long)(valueList.get(0).getIndex() + (int)value * 3600)*1000);
            }
            return String.valueOf((int)value);
        });
        yAxis.setDrawAxisLine(false);
        yAxis.setDrawZeroLine(false);
        yAxis.setZeroLineColor(axisColor);
        yAxis.setSpaceBottom(50);
        // The y range is fixed at 0 to 100 whatever the data, and labels are whole numbers.
        yAxis.setAxisMaximum(100);
        yAxis.setAxisMinimum(0);
        yAxis.setZeroLineWidth(1);
        yAxis.setAxisLineWidth(1);
        yAxis.setAxisLineColor(axisColor);
        final DecimalFormat decimalFormat = new DecimalFormat("0");
        yAxis.setValueFormatter((value,axis) -> decimalFormat.format(value));

        LineDataSet dataSet = new LineDataSet(entries, label);

        styleDataSet(dataSet, lineColor, LineDataSet.Mode.HORIZONTAL_BEZIER);
        dataSet.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            return String.valueOf(value);
        });
        if (fillArea) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.fade_blue);
            dataSet.setDrawFilled(true);
            dataSet.setFillDrawable(drawable);
            dataSet.setFillFormatter((iLineDataSet, lineDataProvider) -> EMPTY_VALUE);
        }

        LineData lineData = new LineData(dataSet);

        chart.setData(lineData);
        chart.setTag(valueList);
        if (refresh) {
            chart.notifyDataSetChanged();
        }
    }
}
