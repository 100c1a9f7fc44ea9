/*
 * Offers two choices for a time task, on and off, and reports the tapped one at once with its
 * number and label. The on and off checkboxes carry tags 1 and 2, which are the numbers passed to
 * the listener. The same numbers set the initial check state: a selection above 1 checks off, and
 * anything else checks on. setListener must be called before a row is tapped.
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

/**
 * Dialog for options of time tasks.
 */

public class TimeTaskOptionDialog extends AlertDialog implements View.OnClickListener {
    private OptionSelectListener listener;
    private RelativeLayout onLayout;
    private SCheckBox onCheckBox;
    private RelativeLayout offLayout;
    private SCheckBox offCheckBox;
    /**
     * Last requested selection, read by onCreate; the default 0 shows on.
     */
    private int selection = 0;
    private Context context;

    public TimeTaskOptionDialog(@NonNull Context context) {
        super(context, R.style.VerticalDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = (int) (metrics.widthPixels * 0.85);
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_time_task_option);
        initViews();
        onLayout.setOnClickListener(this);
        offLayout.setOnClickListener(this);
        //selection>1 is off , else is on
        if (selection > 1) {
            onCheckBox.setChecked(false);
            offCheckBox.setChecked(true);
        } else {
            onCheckBox.setChecked(true);
            offCheckBox.setChecked(false);
        }
    }

    private void initViews() {
        onLayout = (RelativeLayout) findViewById(R.id.time_task_option_dialog_on_rl);
        onCheckBox = (SCheckBox) findViewById(R.id.time_task_option_dialog_on_cbv);
        offLayout = (RelativeLayout) findViewById(R.id.time_task_option_dialog_off_rl);
        offCheckBox = (SCheckBox) findViewById(R.id.time_task_option_dialog_off_cbv);
        // These tags are the selection numbers sent to the listener.
        onCheckBox.setTag(1);
        offCheckBox.setTag(2);
        // The checkboxes ignore taps, so every click reaches the surrounding row and onClick.
        onCheckBox.setClickable(false);
        offCheckBox.setClickable(false);
    }

    /**
     * Option value and name listeners.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int selection, String optionName);
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_task_option_dialog_on_rl:
                onCheckBox.setChecked(true);
                offCheckBox.setChecked(false);
                // Reports tag 1 with the on label, then closes; there is no separate confirm step.
                listener.onOptionSelected(Integer.valueOf(onCheckBox.getTag().toString()),
                        context.getResources().getString(R.string.time_task_option_dialog_on));
                this.dismiss();
                break;
            case R.id.time_task_option_dialog_off_rl:
                onCheckBox.setChecked(false);
                offCheckBox.setChecked(true);
                listener.onOptionSelected(Integer.valueOf(offCheckBox.getTag().toString()),
                        context.getResources().getString(R.string.time_task_option_dialog_off));
                this.dismiss();
                break;
        }
    }

    public void showWithSelection(int selection) {
        // On the first call, show() runs onCreate, which sets the checks from the previous
        // selection; the block below then applies the new one, and on later calls it is the only
        // update.
        super.show();
        this.selection = selection;
        if (onCheckBox != null && offCheckBox != null) {
            //selection>1 is off , else is on
            if (selection > 1) {
                onCheckBox.setChecked(false);
                offCheckBox.setChecked(true);
            } else {
                onCheckBox.setChecked(true);
                offCheckBox.setChecked(false);
            }
        }
    }
}
