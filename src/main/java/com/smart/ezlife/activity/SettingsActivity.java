/*
 * Shows the settings screen with its sound checkbox marked selected, and gives the checkbox a
 * click listener that returns the opposite of the value it is handed.
 */
package com.smart.ezlife.activity;

import android.os.Bundle;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.CheckBoxView;

public class SettingsActivity extends EventActivity implements View.OnClickListener {

    private CheckBoxView soundCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_settings);
        initViews();
        soundCheckBox.setOnCheckBoxClickListener(v -> invert(v));
    }

    private void initViews() {
        soundCheckBox = findViewById(R.id.setting_sound_cbv);
        //set select sound box
        soundCheckBox.select();
    }

    /**
     * Returns the negation of its input (true gives false); the result is handed back to the
     * checkbox listener that called it.
     */
    private static boolean invert(boolean v) {
        return !v;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
