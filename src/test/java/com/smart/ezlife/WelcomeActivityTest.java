/*
 * Drives app start-up and the banner widget under Robolectric. launch builds an activity with the
 * given intent, runs three seconds of main-looper time and returns the intent the activity then
 * started. The first test follows the guide's pages to login and then launches again to check that
 * login opens directly. The banner test reads BannerView's private scheduler through
 * CloudTest.field to watch its auto-play timer as the banner is attached, detached, dragged and
 * cleared.
 */
package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.smart.ezlife.activity.LoginActivity;
import com.smart.framework.component.BannerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The start: MyApp runs, the splash opens the guide on the first launch, its pages are swiped through to the last,
 * which leads to login, and a later launch with no token opens login.
 */
public class WelcomeActivityTest extends CloudTest {

    private Intent launch(Class<? extends Activity> activity, Intent intent) {
        // setup takes the activity through create, start and resume before the looper runs.
        Activity started = Robolectric.buildActivity(activity, intent).setup().get();
        // Three seconds of main-looper time let the splash's delayed start of the next screen
        // happen.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(started).getNextStartedActivity();
    }

    @Test
    public void firstLaunchShowsGuideThenLogin() {
        Intent guide = launch(WelcomeActivity.class, null);
        assertNotNull(MyApp.getInstance());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        View skip = guideActivity.findViewById(R.id.tv_guide_skip);
        View enter = guideActivity.findViewById(R.id.btn_guide_enter);
        // Two swipes reach the last page, and on each page before it, skip is visible and enter is
        // hidden.
        for (int page = 0; page < 2; page++) {
            assertEquals(View.VISIBLE, skip.getVisibility());
            assertEquals(View.GONE, enter.getVisibility());
            View screen = guideActivity.getWindow().getDecorView();
            // Swipes right to left from 90% of the width, over 80% of it, at half height.
            swipe(screen, screen.getWidth() * 0.9f, screen.getHeight() / 2f, -screen.getWidth() * 0.8f, 0);
        }
        assertEquals(View.GONE, skip.getVisibility());
        enter.performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

        // A second launch, with no token stored, opens login instead of the guide.
        Intent login = launch(WelcomeActivity.class, null);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.user_login_btn));
    }

    /**
     * A banner's auto-play timer stops when the banner leaves the screen and plays on when it is back, auto-play
     * turned on during a drag starts one timer, when the drag ends, and clearing the banner stops its timer.
     */
    @Test
    public void aBannersTimerStopsWithTheBannerAndADragStartsOnlyOne() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        String page = "res:///" + R.drawable.oval_tick_drawable;
        BannerView banner = new BannerView(screen);
        content.addView(banner);
        banner.setData(Arrays.asList(new BannerView.BannerItem(page, 1), new BannerView.BannerItem(page, 2)));
        // Detaching shuts this scheduler down and attaching creates a new one, so the field is
        // read again after each step.
        ExecutorService timer = (ExecutorService) field(banner, "scheduler");
        content.removeView(banner);
        assertTrue(timer.isShutdown());
        content.addView(banner);
        timer = (ExecutorService) field(banner, "scheduler");
        assertFalse(timer.isShutdown());

        // Turned off before the drag, so no timer is running when the drag starts.
        banner.setAutoPlayer(false);
        ShadowLooper.idleMainLooper();
        long down = SystemClock.uptimeMillis();
        float y = banner.getHeight() / 2f;
        banner.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, y, 0));
        // Moves left in 20 px steps from 180 to 100, with 20 ms between events.
        for (int x = 180; x >= 100; x -= 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            banner.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        banner.setAutoPlayer(true);
        // Captured during the drag; after it, this scheduler must either be the one still running
        // or be shut down, so only one timer survives.
        ExecutorService duringDrag = (ExecutorService) field(banner, "scheduler");
        banner.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
        // The pager settles as frames are drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(banner.getWidth(), banner.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            banner.draw(frame);
        }
        timer = (ExecutorService) field(banner, "scheduler");
        assertFalse(timer.isShutdown());
        assertTrue(duringDrag == timer || duringDrag.isShutdown());

        banner.clear();
        // Clearing the banner shuts down the timer that ran after the drag.
        assertTrue(timer.isShutdown());
        content.removeView(banner);
    }
}
