/*
 * Two static helpers over system services: one hides the soft keyboard of a stopping activity's
 * focused view, and the other scans the running-service list for a class name. Each returns
 * quietly, or gives false, when a service or its answer is absent.
 */
package com.smart.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class ActivityLifecycleUtil {

    /**
     * Hides the soft keyboard an activity leaves open when it stops.
     */
    public static void onActivityStop(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True when a service of this app with the given class name is running.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        // Integer.MAX_VALUE asks for every running service. getClassName gives the fully qualified
        // name, so a bare class name never matches.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
