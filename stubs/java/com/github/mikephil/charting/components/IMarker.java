/*
 * Stand-in for MPAndroidChart (not served on Maven Central): the popup drawn at the selected point.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {
    /**
     * Shift from the selected point to the popup's top left corner.
     */
    MPPointF getOffset();

    /**
     * Fills the popup for the selected point.
     */
    void refreshContent(Entry e, Highlight highlight);

    /**
     * Draws the popup for the selected point at (posX, posY).
     */
    void draw(Canvas canvas, float posX, float posY);
}
