/*
 * Stand-in for MPAndroidChart (not served on Maven Central): what the chart reads from a line dataset to
 * draw it.
 */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    int getHighLightColor();

    float getHighlightLineWidth();
}
