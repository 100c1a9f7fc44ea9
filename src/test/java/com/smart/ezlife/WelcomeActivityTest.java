package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
            View screen = guideActivity.getWindow().getDecorView();
            swipe(screen, screen.getWidth() * 0.9f, screen.getHeight() / 2f, -screen.getWidth() * 0.8f, 0);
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
