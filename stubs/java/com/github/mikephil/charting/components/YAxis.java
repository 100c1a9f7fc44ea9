/*
 * Stand-in for MPAndroidChart (not served on Maven Central): a y axis. The stand-in draws no zero line
 * and keeps no space below the data: those settings change nothing.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public void setDrawZeroLine(boolean enabled) {
    }

    public void setZeroLineColor(int color) {
    }

    public void setZeroLineWidth(float width) {
    }

    public void setSpaceBottom(float percent) {
    }
}
