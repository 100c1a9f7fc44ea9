package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.smart.ezlife.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: MyApp runs, the splash opens the guide on the first launch, its pages are swiped through to the last,
 * which leads to login, and a later launch with no token opens login.
 */
public class WelcomeActivityTest extends CloudTest {

    private Intent launch(Class<? extends Activity> activity, Intent intent) {
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(started).getNextStartedActivity();
    }

    /** A finger drawn from the right across most of the screen. */
    private static void swipeLeft(View screen) {
        long down = SystemClock.uptimeMillis();
        int y = screen.getHeight() / 2;
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.getWidth() * 0.9f, y, 0));
        for (int step = 1; step <= 8; step++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    screen.getWidth() * (0.9f - step * 0.1f), y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, screen.getWidth() * 0.1f, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void firstLaunchShowsGuideThenLogin() {
        Intent guide = launch(WelcomeActivity.class, null);
        assertNotNull(MyApp.getInstance());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        View skip = guideActivity.findViewById(R.id.tv_guide_skip);
        View enter = guideActivity.findViewById(R.id.btn_guide_enter);
        for (int page = 0; page < 2; page++) {
            assertEquals(View.VISIBLE, skip.getVisibility());
            assertEquals(View.GONE, enter.getVisibility());
            swipeLeft(guideActivity.getWindow().getDecorView());
        }
        assertEquals(View.GONE, skip.getVisibility());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

        Intent login = launch(WelcomeActivity.class, null);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.user_login_btn));
    }
}
