package com.smart.framework.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the live activities, in the order they were created.
 */
public class ActivityHelper {
    private static final List<Activity> activityStack = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Removing an activity that is not tracked does nothing.
     */
    public static synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The newest tracked activity that is not finishing, or null when there is none.
     */
    public static synchronized Activity currentActivity() {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity and empties the stack.
     */
    public static synchronized void finishAllActivities() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }
}
