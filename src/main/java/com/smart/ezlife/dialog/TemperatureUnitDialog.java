/*
 * Offers two options as checkbox rows and reports 0 or 1 to a listener on OK. selectedOption holds
 * the choice: row taps update it and both boxes, and showWithOption sets it before showing.
 * initViews copies it into the boxes on the first show. Cancel closes without reporting but keeps
 * the last tapped value until showWithOption overwrites it.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.smart.ezlife.R;
import com.smart.framework.component.SCheckBox;

//温度单位选择
public class TemperatureUnitDialog extends AlertDialog implements View.OnClickListener {
    private OnOptionChangedListener listener;
    private RelativeLayout option1Layout;
    private SCheckBox option1Check;
    private RelativeLayout option2Layout;
    private SCheckBox option2Check;
    /**
     * 0 means the first row; any other value checks the second. showWithOption(2) with no tap
     * therefore shows the second row checked and reports 2 on OK.
     */
    private int selectedOption = 0;

    public TemperatureUnitDialog(@NonNull Context context, @NonNull OnOptionChangedListener listener) {
        super(context, R.style.VerticalDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_temperature_unit_option);
        initViews();
    }

    private void initViews() {
        option1Layout = (RelativeLayout) findViewById(R.id.option1_rl);
        option1Check = (SCheckBox) findViewById(R.id.option1_cbv);
        option2Layout = (RelativeLayout) findViewById(R.id.option2_rl);
        option2Check = (SCheckBox) findViewById(R.id.option2_cbv);
        // The boxes ignore clicks themselves, so only the row layouts change the choice.
        option1Check.setClickable(false);
        option2Check.setClickable(false);

        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        option1Layout.setOnClickListener(this);
        option2Layout.setOnClickListener(this);

        // The box states are read from selectedOption here, in onCreate on the first show. A
        // later showWithOption sets the boxes itself.
        if (selectedOption == 0) {
            option1Check.setChecked(true);
            option2Check.setChecked(false);
        } else {
            option1Check.setChecked(false);
            option2Check.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option1_rl:
                option1Check.setChecked(true);
                option2Check.setChecked(false);
                selectedOption = 0;
                break;

            case R.id.option2_rl:
                option1Check.setChecked(false);
                option2Check.setChecked(true);
                selectedOption = 1;
                break;

            case R.id.dialog_ok:
                // Reports the current value even if no row was tapped.
                if (listener != null) {
                    listener.onOptionChanged(selectedOption);
                }

                dismiss();
                break;

            case R.id.dialog_cancel:
                // Does not restore the earlier option.
                dismiss();
                break;

            default:
                break;
        }
    }

    public void showWithOption(int option) {
        selectedOption = option;
        // Before the first show the boxes do not exist yet; initViews then applies the stored
        // value.
        if (option1Check != null) {
            option1Check.setChecked(option == 0);
            option2Check.setChecked(option != 0);
        }
        super.show();
    }

    public interface OnOptionChangedListener {
        void onOptionChanged(int option);
    }
}
