package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.smart.ezlife.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: MyApp runs, the splash opens the guide on the first launch, the guide leads to login, and a later
 * launch with no token opens login.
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
        guideActivity.findViewById(R.id.tv_guide_skip).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());

        Intent login = launch(WelcomeActivity.class, null);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertNotNull(loginActivity.findViewById(R.id.user_login_btn));
    }
}
