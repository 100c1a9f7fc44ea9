/*
 * Shows hour and minute pickers and reports the chosen span to a listener as milliseconds. The
 * first show runs onCreate, which sets the window to 85% of the screen width, inflates the layout
 * and loads the hour and minute saved by the last accepted OK. On OK, the picker contents are read
 * as whole numbers and checked. A non-zero span is passed through DateUtils.hoursMinutesToMillis
 * to the listener, and the values are saved for the next dialog. showWithValue shows the dialog
 * and then picks the title hint.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.framework.component.NumberPickerView;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.DateUtils;
import com.smart.framework.util.PreferenceHelper;

/*倒计时时间选择*/
public class CountDownTimeDialog extends AlertDialog implements View.OnClickListener, NumberPickerView.OnValueChangedListener {
    /**
     * Kept for the toast and the title string lookups.
     */
    private Context context;
    private TextView titleHint;
    private NumberPickerView hourPicker;
    private NumberPickerView minutePicker;

    /**
     * If this stays null, OK can never succeed and always shows the invalid-time toast.
     */
    private OnCountDownSetListener listener;


    public CountDownTimeDialog(@NonNull Context context) {
        super(context, R.style.VerticalDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // For example, a 1080 px wide screen gives a 918 px dialog; the cast drops any fraction.
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_select_time_view);
        initViews();

        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
    }

    private void initViews() {
        titleHint = (TextView) findViewById(R.id.title_hint);
        hourPicker = (NumberPickerView) findViewById(R.id.picker_hour);
        minutePicker = (NumberPickerView) findViewById(R.id.picker_minute);
        // With nothing saved, the dialog opens at 0 hours and 30 minutes. Both stored numbers go
        // to setPickedIndexRelativeToRaw.
        int hour = PreferenceHelper.getIntWithDefault("count_down_dialog_hour", 0);
        int minute = PreferenceHelper.getIntWithDefault("count_down_dialog_minute", 30);
        hourPicker.setPickedIndexRelativeToRaw(hour);
        minutePicker.setPickedIndexRelativeToRaw(minute);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {
        //如果需要对每次选中值的变化做操作，可以操作此监听器
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;

            case R.id.dialog_ok:
                String hourString = hourPicker.getContentByCurrValue();
                String minuteString = minutePicker.getContentByCurrValue();

                // A picker with no content counts as 0, the same as an explicit zero.
                int hour = TextUtils.isEmpty(hourString) ? 0 : Integer.valueOf(hourString);

                int minute = TextUtils.isEmpty(minuteString) ? 0: Integer.valueOf(minuteString);

                // Both fields must not be zero: 0 h 0 min is rejected with a toast and the dialog
                // stays open. A missing listener gives the same toast, even for a valid time.
                if (listener != null && ( hour != 0 || minute!= 0) ) {
                    listener.onCountDownSet(DateUtils.hoursMinutesToMillis(hour, minute));
                    dismiss();
                    // Saved only after an accepted OK, so cancelling leaves the previously
                    // accepted values for next time.
                    PreferenceHelper.putInt("count_down_dialog_hour", hour);
                    PreferenceHelper.putInt("count_down_dialog_minute", minute);
                }else{
                    ToastUtils.show(R.string.configuration_time_invalid,context);
                }
                break;

            default:
                break;
        }
    }

    public void setOnCountDownSetListener(OnCountDownSetListener onCountDownSetListener) {
        this.listener = onCountDownSetListener;
    }

    /**
     * The dialog is shown first because titleHint is only found in onCreate, which runs during the
     * first show. A value above 1 picks the "on" hint; 1, 0 or a negative number picks the "off"
     * hint.
     */
    public void showWithValue(int value) {
        super.show();

        if (value > 1) {
            titleHint.setText(context.getResources().getString(R.string.select_time_title_hint_on));
        } else {
            titleHint.setText(context.getResources().getString(R.string.select_time_title_hint_off));
        }
    }

    public interface OnCountDownSetListener {
        void onCountDownSet(int millis);
    }
}
