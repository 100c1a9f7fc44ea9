/*
 * Pixel helpers: the dp conversion always uses the application's context, while the screen width
 * reads the given context's current display metrics.
 */
package com.smart.framework.util;

import android.content.Context;

import com.smart.ezlife.MyApp;
import com.smart.framework.component.customseekbar.DimensionUtil;

public class DisplayUtil {

    /**
     * dp to px with the application's display metrics.
     */
    public static int appDpToPx(float dp) {
        return DimensionUtil.dpToPx(MyApp.getInstance(), dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
