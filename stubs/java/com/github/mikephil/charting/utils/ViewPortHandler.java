/*
 * Stand-in for MPAndroidChart (not served on Maven Central): the chart's zoom state. The stand-in
 * never zooms, so the scale limits change nothing and the touch matrix stays as reset.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

public class ViewPortHandler {
    private final Matrix matrixTouch = new Matrix();

    public void setMinMaxScaleX(float minScaleX, float maxScaleX) {
    }

    public void setMinMaxScaleY(float minScaleY, float maxScaleY) {
    }

    public Matrix getMatrixTouch() {
        return matrixTouch;
    }
}
