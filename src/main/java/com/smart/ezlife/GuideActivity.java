/*
 * Shows the guide screen, a background and a foreground banner from one layout, with white status
 * and navigation bars. Enter or skip in the background banner opens the login screen and closes
 * the guide. The layout must be inflated before the banners are looked up, and the background
 * banner must exist before the delegate is attached.
 */
package com.smart.ezlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.smart.ezlife.activity.LoginActivity;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.component.bgabanner.BGABanner;

/**
 * 引导界面
 */
public class GuideActivity extends Activity {

    private BGABanner foregroundBanner;
    private BGABanner backgroundBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar colors are set before the content view is inflated.
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setNavigationBarColor(this, Color.WHITE);

        // Order matters: setupEnterButton dereferences backgroundBanner, which initBanners
        // assigns.
        initBanners();
        setupEnterButton();
        initExtras();
    }

    private void initBanners() {
        setContentView(R.layout.activity_guide);
        backgroundBanner = findViewById(R.id.banner_guide_background);
        foregroundBanner = findViewById(R.id.banner_guide_foreground);
    }

    private void setupEnterButton() {
        // The enter button and skip text ids are resolved inside the banner's layout and share one
        // callback.
        backgroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                // Finishing removes the guide from the back stack, so Back from login does not
                // return here.
                finish();
            }
        });
    }

    private void initExtras() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        backgroundBanner.setBackgroundResource(android.R.color.white);
    }

}
