/*
 * Stand-in for MPAndroidChart (not served on Maven Central): the legend. The stand-in draws no legend, so
 * its settings change nothing.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm {
        LINE
    }

    public enum LegendOrientation {
        VERTICAL
    }

    public enum LegendPosition {
        ABOVE_CHART_CENTER
    }

    public LegendEntry[] getEntries() {
        return new LegendEntry[0];
    }

    public void setForm(LegendForm form) {
    }

    public void setXEntrySpace(float space) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setPosition(LegendPosition position) {
    }
}
