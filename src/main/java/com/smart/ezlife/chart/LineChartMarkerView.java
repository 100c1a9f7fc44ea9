/*
 * Popup that MPAndroidChart shows at a highlighted point, built from a layout with a date line and
 * up to three value lines. On each highlight, refreshContent scans the chart's data sets for
 * entries at the touched x. It labels each value with its data set's label and the left axis
 * formatter, and takes the date from the ValueBean list that ChartRenderer stored as the chart
 * tag. Values at or beyond the limits set through ChartRenderer turn red, and the background
 * switches to a warning shape.
 */
package com.smart.ezlife.chart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.smart.ezlife.R;

import java.util.List;

public class LineChartMarkerView extends MarkerView {

    private LinearLayout rootLayout;
    private TextView dateView;
    private TextView value0View;
    private TextView value1View;
    private TextView value2View;
    /**
     * Both limits are compared inclusively in refreshContent and stay at their last set values
     * until changed.
     */
    private float highLimit;
    private float lowLimit;

    public void setLowLimit(float lowLimit) {
        this.lowLimit = lowLimit;
    }
    public void setHighLimit(float highLimit) {
        this.highLimit = highLimit;
    }
    public LineChartMarkerView(Context context) {
        super(context, R.layout.layout_chart_markview);
        rootLayout = findViewById(R.id.marker_view_root);
        dateView = findViewById(R.id.tv_date);
        value0View = findViewById(R.id.tv_value0);
        value1View = findViewById(R.id.tv_value1);
        value2View = findViewById(R.id.tv_value2);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The same view is reused for every highlight, so visibility and colour are reset before
        // each fill.
        value0View.setVisibility(GONE);
        value1View.setVisibility(GONE);
        value2View.setVisibility(GONE);
        value0View.setTextColor(Color.WHITE);
        value1View.setTextColor(Color.WHITE);
        value2View.setTextColor(Color.WHITE);

        Chart chart = getChartView();
        if (chart instanceof LineChart) {
            // ChartRenderer stores this list with setTag; its positions must match entry positions
            // in each data set.
            List<ValueBean> valueList = (List<ValueBean>) chart.getTag();
            List<ILineDataSet> dataSets = ((LineChart)chart).getLineData().getDataSets();
            YAxis axis = ((LineChart) getChartView()).getAxisLeft();
            IAxisValueFormatter formatter = axis.getValueFormatter();
            boolean exceedThreshold = false;

            // Only the first three data sets have value views; later ones show no value but still
            // update the date line.
            for (int i = 0; i < dataSets.size(); i++) {
                LineDataSet dataSet = (LineDataSet) dataSets.get(i);
                List<Entry> values = dataSet.getValues();
                for (Entry value : values) {
                    // Entries are matched by exact x equality with the touched entry, so lines
                    // whose x values differ from the touched one show nothing.
                    if (value.getX() != e.getX()) {
                        continue;
                    }
                    float y = value.getY();
                    // The placeholder entry is skipped, so an empty line never shows a value row.
                    if (i == 0 && y != ChartRenderer.EMPTY_VALUE) {
                        value0View.setText(dataSet.getLabel() + "：" + formatter.getFormattedValue(y, axis));
                        value0View.setVisibility(VISIBLE);
                        // Inclusive bounds: with a high limit of 80, a value of exactly 80 is
                        // shown in red.
                        if (y >= highLimit || y <= lowLimit) {
                            value0View.setTextColor(getResources().getColor(R.color.color_ff4a4a));
                            exceedThreshold = true;
                        }
                    } else if (i == 1 && y != ChartRenderer.EMPTY_VALUE) {
                        value1View.setText(dataSet.getLabel() + "：" + formatter.getFormattedValue(y, axis));
                        value1View.setVisibility(VISIBLE);
                        if (y >= highLimit || y <= lowLimit) {
                            value1View.setTextColor(getResources().getColor(R.color.color_ff4a4a));
                            exceedThreshold = true;
                        }
                    } else if (i == 2 && y != ChartRenderer.EMPTY_VALUE) {
                        value2View.setText(dataSet.getLabel() + "：" + formatter.getFormattedValue(y, axis));
                        value2View.setVisibility(VISIBLE);
                        if (y >= highLimit || y <= lowLimit) {
                            value2View.setTextColor(getResources().getColor(R.color.color_ff4a4a));
                            exceedThreshold = true;
                        }
                    }
                    // The date comes from the tag list at this entry's position in its own data
                    // set, and a later matching data set overwrites it.
                    dateView.setText(valueList.get(values.indexOf(value)).getLabel());
                    break;
                }
            }
            if (exceedThreshold) {
                rootLayout.setBackgroundResource(R.drawable.shape_square_warning);
            } else {
                rootLayout.setBackgroundResource(R.drawable.shape_square);
            }
        }
        // The base class is called last, after the text is set, so it lays out the resized
        // content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centres the popup horizontally on the point and lifts it above the point by 1.15 times
        // its height. For example, a 200 by 100 view gives an offset of (-100, -115).
        return new MPPointF(-(getWidth() / 2), -(getHeight() * 1.15f));
    }
}
