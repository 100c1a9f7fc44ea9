/*
 * Stand-in for MPAndroidChart (not served on Maven Central): the x axis. The stand-in always puts its
 * labels below the plot.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
