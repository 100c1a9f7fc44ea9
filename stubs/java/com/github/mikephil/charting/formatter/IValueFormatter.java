/*
 * Stand-in for MPAndroidChart (not served on Maven Central): turns a point's value into the text drawn
 * beside it (the stand-in draws no values).
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public interface IValueFormatter {
    String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
