/*
 * Splash screen that waits until at least one second has passed since app start, then routes the
 * user. First launch goes to the guide, a missing token goes to login, and otherwise the device
 * list opens.
 */
package com.smart.ezlife;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.util.PreferenceHelper;

public class WelcomeActivity extends EventActivity {

    public static final int SPLASH_DURATION = 3000;
    private static final int MIN_DELAY = 2000;

    private static final float ZOOM_SCALE = 1.15f;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        setContentView(R.layout.activity_welcome);

        // 计算还需要等待的时间，用以保证闪屏界面显示至少1秒
        long elapse = SystemClock.elapsedRealtime() - MyApp.getStartTime();
        // For example, if 400 ms have elapsed since MyApp's start time, the route runs after 600
        // ms. At 1000 ms or more it runs with no delay.
        long delay = 0;
        if ( elapse < 1000L) {
            delay = 1000L - elapse;
        }
        // The first launch shows the guide. Then, with no stored token the user goes to login.
        // Otherwise the user goes straight to the device list.
        if (!PreferenceHelper.getBoolean("first_launch_app_1.0.0")) {
            handler.postDelayed(this::goToGuide, delay);
        } else if (TextUtils.isEmpty(PreferenceHelper.getToken())) {
            handler.postDelayed(this::startLoginActivity, delay);
        } else {
            handler.postDelayed(this::goToSingleMain, delay);
        }
    }

    private synchronized void goToGuide() {
        // The first-launch flag is set before leaving, so the guide is shown only once.
        PreferenceHelper.putBoolean("first_launch_app_1.0.0", true);
        startActivityWithTitle(GuideActivity.class);
        finish();
    }

    private synchronized void goToSingleMain() {
        startActivityWithTitle(SingleMainActivity.class);
        finish();
    }

    /**
     * Each route finishes the splash so that back does not return to it.
     */
    private synchronized void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
