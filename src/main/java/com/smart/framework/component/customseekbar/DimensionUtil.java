package com.smart.framework.component.customseekbar;

import android.content.Context;
import android.util.TypedValue;

/**
 * Utils that handles dimension transformation
 *
 */
public class DimensionUtil {

    /**
     * Convert a value in dp to the corresponding value in pixel according the
     * given context.
     */
    public static int dpToPx(Context context, float dimension) {
        // The result is truncated, so 7 dp at density 1.5 gives 10 px.
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimension, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert a value in sp to the corresponding pixel value.
     */
    static int spToPx(Context context, float sp) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 rounds non-negative values to the nearest pixel, so 13 sp at 2.625 gives 34
        // px.
        return (int) (sp * fontScale + 0.5f);
    }

    /**
     *  Convert a value in pixel to the corresponding value in scale pixel.
     */
    static int pxToSp(Context context, float px) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Also rounded, so converting to px and back can differ by one unit.
        return (int) ( px/ fontScale + 0.5f);
    }
}
