/*
 * Shows an animated icon for the device type passed in the "deviceType" extra, and leads on to
 * network selection or the FAQ page. onCreate picks a frame array by substring match and installs
 * the first frame as a Fresco placeholder. onStart posts a self-repeating Runnable on the
 * activity's Handler that swaps the placeholder to the next frame, and onStop removes it. The
 * frame array, the view and the handler are shared between the lifecycle methods and the Runnable,
 * so onCreate must set them before onStart posts the task.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.R;
import com.smart.ezlife.config.WebUrls;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;

public class AddDeviceActivity extends EventActivity implements View.OnClickListener {

    private String deviceType = null;

    private SimpleDraweeView iconView;

    /**
     * Frames of the icon animation. This stays null when the activity finishes for a missing
     * device type, and onStart then posts nothing.
     */
    private int[] iconResIds;

    /**
     * Time for one full pass over the frames, not for each frame. Each step waits 600 divided by
     * the frame count (integer division), so the 12 light frames step every 50 ms and two-frame
     * icons every 300 ms.
     */
    private static final int frameIntervalMs = 600;

    private Handler handler = new Handler();

    /**
     * Reposts itself after every run, so it loops until onStop removes it. Because frameIndex
     * lives in this object, a restart resumes from the last frame shown.
     */
    private Runnable iconCycleTask = new Runnable() {

        private int frameIndex = 0;

        @Override
        public void run() {

            if (iconResIds != null && iconResIds.length > 1) {

                // The index advances before drawing, so the first run, posted with no delay from
                // onStart, already shows the second frame; index 0 is the frame onCreate
                // installed.
                frameIndex++;

                if (frameIndex >= iconResIds.length) {
                    frameIndex = 0;
                }

                GenericDraweeHierarchy hierarchy = (GenericDraweeHierarchy) iconView.getHierarchy();

                hierarchy.setPlaceholderImage(iconResIds[frameIndex]);
            }

            handler.postDelayed(this, frameIntervalMs / iconResIds.length);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));

        setContentView(R.layout.activity_add_device);

        iconView = findViewById(R.id.add_device_type_header_sdv);

        deviceType = getIntent().getStringExtra("deviceType");

        if (!TextUtils.isEmpty(deviceType)) {

            // The checks run in this order and stop at the first hit, so a type containing both
            // "light" and "plug" gets the light frames. Any type that matches none falls back to
            // the default pair.
            if (deviceType.contains("light")) {
                // The light frames rise from 1 to 7 and fall back to 2, so wrapping to index 0
                // continues the ramp without a jump.
                iconResIds = new int[]{
                        R.drawable.add_icon_light_1,
                        R.drawable.add_icon_light_2,
                        R.drawable.add_icon_light_3,
                        R.drawable.add_icon_light_4,
                        R.drawable.add_icon_light_5,
                        R.drawable.add_icon_light_6,
                        R.drawable.add_icon_light_7,
                        R.drawable.add_icon_light_6,
                        R.drawable.add_icon_light_5,
                        R.drawable.add_icon_light_4,
                        R.drawable.add_icon_light_3,
                        R.drawable.add_icon_light_2};
            } else if (deviceType.contains("plug")) {
                iconResIds = new int[]{R.drawable.add_icon_plug, R.drawable.add_icon_plug_on};
            } else if (deviceType.contains("fragrance_lamp")) {
                iconResIds = new int[]{R.drawable.add_icon_lamp, R.drawable.add_icon_lamp_on};
            } else if (deviceType.contains("thermometer")) {
                iconResIds = new int[]{R.drawable.add_icon_thermometer, R.drawable.add_icon_thermometer_on};
            } else {
                iconResIds = new int[]{R.drawable.add_icon_default, R.drawable.add_icon_default_on};
            }

            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());

            builder.setPlaceholderImage(ResourcesCompat.getDrawable(getResources(), iconResIds[0], null));
            // A zero fade makes each placeholder swap replace the image at once instead of fading
            // between frames.
            builder.setFadeDuration(0);
            GenericDraweeHierarchy hierarchy = builder.build();
            iconView.setHierarchy(hierarchy);

        } else {
            // Without a device type there is no icon to choose, so the screen closes at once.
            finish();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.add_device_next_btn:
                // 进入选择网络页面
                Intent intent = new Intent(this, SelectNetworkActivity.class);
                // Forwards the same device type so the network screen continues the flow for it.
                intent.putExtra("deviceType", deviceType);
                startActivity(intent);
                break;

            case R.id.add_device_help_tv:
                Intent intent2 = new Intent(this, WebActivity.class);
                intent2.putExtra("url", WebUrls.faqUrl);
                startActivity(intent2);
                break;
        }
    }

    @Override
    protected void onStart() {

        super.onStart();

        if (iconResIds != null && iconResIds.length > 1) {
            // Only icons with at least two frames animate; a single frame would stay as the static
            // placeholder.
            handler.postDelayed(iconCycleTask, 0);
        }
    }

    @Override
    protected void onStop() {

        // Removing the task stops the self-reposting loop while the screen is hidden; onStart
        // starts it again.
        super.onStop();

        // 停止图标动画
        handler.removeCallbacks(iconCycleTask);
    }
}
