/*
 * Stand-in for MPAndroidChart (not served on Maven Central): what both axes share. The stand-in draws an
 * axis's labels through its formatter, its grid lines and its limit lines; the axis line and the
 * granularity are accepted and change nothing.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private static final DecimalFormat DEFAULT_FORMAT = new DecimalFormat("0.#");

    private IAxisValueFormatter valueFormatter;
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private float gridLineWidth = 1f;
    private int labelCount = 6;
    private boolean customAxisMin;
    private boolean customAxisMax;
    private float axisMinimum;
    private float axisMaximum;
    private List<LimitLine> limitLines = new ArrayList<>();

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    /**
     * The formatter set, or one that shows at most one decimal.
     */
    public IAxisValueFormatter getValueFormatter() {
        if (valueFormatter == null) {
            return (value, axis) -> DEFAULT_FORMAT.format(value);
        }
        return valueFormatter;
    }

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /**
     * Width in dp.
     */
    public void setGridLineWidth(float width) {
        this.gridLineWidth = width;
    }

    public float getGridLineWidth() {
        return gridLineWidth;
    }

    /**
     * Number of labels, kept between 2 and 25.
     */
    public void setLabelCount(int count) {
        this.labelCount = Math.max(2, Math.min(25, count));
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.customAxisMax = true;
        this.axisMaximum = max;
    }

    /**
     * Lets the minimum follow the data again.
     */
    public void resetAxisMinimum() {
        this.customAxisMin = false;
    }

    public void resetAxisMaximum() {
        this.customAxisMax = false;
    }

    /**
     * Takes the data's range as the bounds wherever none has been set.
     */
    public void calculate(float dataMin, float dataMax) {
        if (!customAxisMin) {
            axisMinimum = dataMin;
        }
        if (!customAxisMax) {
            axisMaximum = dataMax;
        }
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void addLimitLine(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setAxisLineColor(int color) {
    }

    public void setAxisLineWidth(float width) {
    }

    public void setGranularity(float granularity) {
    }
}
