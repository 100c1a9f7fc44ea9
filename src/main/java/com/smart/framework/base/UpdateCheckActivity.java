/*
 * Runs an upgrade check from onCreate at most once per calendar day, tracked by the date stored
 * under "update_date". When the "forced_update" flag is set, it checks on every creation instead.
 * onDestroy resets UpgradeManager.isChecking.
 */
package com.smart.framework.base;

import android.os.Bundle;

import com.smart.framework.util.PreferenceHelper;
import com.smart.framework.util.UpgradeManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateCheckActivity extends EventActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUpdateDaily();
    }

    /**
     * 每天首次启动时检查更新
     */
    public void checkUpdateDaily() {
        // Days are compared as yyyyMMdd strings in the device's default time zone, so the
        // once-a-day check runs again after local midnight.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(new Date(System.currentTimeMillis()));
        if (PreferenceHelper.getBoolean("forced_update")) {
            // 无论是否首次启动APP,都检查升级
            UpgradeManager.startCheck(this, false, false);
            PreferenceHelper.putString("update_date", today);
        } else {
            // 非首次启动APP默认不检查升级
            if (!today.equals(PreferenceHelper.getString("update_date"))) {
                UpgradeManager.startCheck(this, false, false);
                PreferenceHelper.putString("update_date", today);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy, so the flag is reset even when this screen is destroyed
        // during a check.
        UpgradeManager.isChecking = false;
        super.onDestroy();
    }
}
