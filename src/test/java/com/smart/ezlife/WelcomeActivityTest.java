package com.smart.ezlife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.smart.ezlife.activity.LoginActivity;

import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The start: MyApp runs, the splash opens the guide on the first launch, the guide leads to login, and a later
 * launch with no token opens login.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WelcomeActivityTest {

    /** The host has no native library folder for Fresco's SoLoader: it runs without native code, as on the JVM. */
    @Before
    public void host() {
        SoLoader.setInTestMode();
    }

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
