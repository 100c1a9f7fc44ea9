/*
 * Lets the user pick a date within optional bounds and reports year, zero-based month and day.
 * showWithRange stores the date and bounds and pushes them into the picker. initViews pushes them
 * again on the first show, so they apply whether or not the views exist yet. How a pick is
 * reported depends on the API level. Below 5.0 and on 5.x, the user confirms with OK, and 5.x also
 * checks the range itself. On 6.0 and later, onDateChanged reports and dismisses as soon as the
 * date changes.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import com.smart.ezlife.R;
import com.smart.framework.component.CustomButton;

import java.util.Calendar;

public class DateSelectDialog extends AlertDialog implements View.OnClickListener, DatePicker.OnDateChangedListener {

    /**
     * When null at update time it is replaced with today; null bounds leave the picker unbounded
     * on that side.
     */
    private Calendar currentDate;
    private Calendar minDate;
    /**
     * The caller's Calendar is changed in place when its time is pushed to 23:59:59.
     */
    private Calendar maxDate;
    private DatePicker datePicker;
    private CustomButton cancelButton;
    private CustomButton okButton;
    private OnDateSelectedListener dateSelectedListener;

    public DateSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Darkens the screen behind the dialog to 80% dim.
        getWindow().setDimAmount(0.8f);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_date_picker_layout, null);
        setContentView(view);
        initViews(view);
    }

    private void initViews(View view) {
        if (view != null) {
            datePicker = (DatePicker) view.findViewById(R.id.datePickerView);

            cancelButton = (CustomButton) view.findViewById(R.id.dialog_cancel);
            cancelButton.setOnClickListener(this);

            okButton = (CustomButton) view.findViewById(R.id.dialog_ok);
            okButton.setOnClickListener(this);

            /**
             * 低版本隐藏CalendarView并显示滚轮
             */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // Below 5.0 the wheel-style picker is used and confirmation goes through OK.
                datePicker.setCalendarViewShown(false);
                datePicker.setSpinnersShown(true);
                // OK is made visible here because these versions confirm through it; cancel gets
                // the matching right-side background.
                cancelButton.setBackgroundResource(R.drawable.white_dialog_right_selector);
                okButton.setVisibility(View.VISIBLE);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                cancelButton.setBackgroundResource(R.drawable.white_dialog_right_selector);
                // On 5.x, OK is also shown and the first child of the picker's first child view is
                // hidden.
                okButton.setVisibility(View.VISIBLE);
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            } else {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
                // From 6.0 on, only that inner child is hidden and a 10 px bottom margin is added.
                // The cast expects the picker's parent to be a LinearLayout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) datePicker.getLayoutParams();
                layoutParams.bottomMargin = 10;
                datePicker.setLayoutParams(layoutParams);
            }
            // Applies whatever date and bounds showWithRange stored before this first show.
            updateDatePicker();
        }
    }

    private void updateDatePicker() {
        // Before the first show there are no views, so the values stay stored until initViews
        // calls this again.
        if (datePicker == null) return;

        if (currentDate == null) {
            currentDate = Calendar.getInstance();
            currentDate.setTimeInMillis(System.currentTimeMillis());
        }

        // DatePicker months are zero-based, as in Calendar, so they pass through unchanged.
        // Registering this class here is what drives the immediate callback on 6.0 and later.
        datePicker.init(currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH),
                this);

        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            // The maximum becomes the end of its day, so the whole last day can be picked. For
            // example, 5 June 10:00 becomes 5 June 23:59:59.
            maxDate.set(Calendar.HOUR_OF_DAY, 23);
            maxDate.set(Calendar.MINUTE, 59);
            maxDate.set(Calendar.SECOND, 59);
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_cancel:
                dismiss();
                break;

            case R.id.dialog_ok:
                confirmSelection();
                break;

            default:
                break;
        }
    }

    private void confirmSelection() {
        // On 5.x the range is checked here against 23:59:59 of the picked day, so a minimum with a
        // time of day still allows its own day, and the maximum was pushed to 23:59:59 above. Out
        // of range, OK does nothing. A null bound passes, since Calendar.before/after return false
        // for null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Calendar selectedCalendar = Calendar.getInstance();
            selectedCalendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), 23, 59, 59);
            selectedCalendar.set(Calendar.MILLISECOND, 0);

            if (selectedCalendar.before(minDate) || selectedCalendar.after(maxDate)) {
                return;
            }
        }

        // With no listener the dialog still closes and the pick is simply lost.
        if (dateSelectedListener != null) {
            dateSelectedListener.onSelectedDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }

        dismiss();
    }

    public void setDateSelectedListener(OnDateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Below 6.0 a change only moves the picker; the pick waits for OK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        //6.0及以上选中日期后直接回调
        if (dateSelectedListener != null) {
            // Any date change, even a single tap on a day, reports it and closes the dialog.
            dateSelectedListener.onSelectedDate(year, monthOfYear, dayOfMonth);
        }
        dismiss();
    }

    public void showWithRange(Calendar selectedCalendar, Calendar minDate, Calendar maxDate) {
        // Passing null makes the picker open on today.
        this.currentDate = selectedCalendar;
        this.minDate = minDate;
        this.maxDate = maxDate;
        // A dialog shown before keeps its picker, which takes the new date and limits here.
        updateDatePicker();
        super.show();
    }

    public interface OnDateSelectedListener {
        void onSelectedDate(int year, int monthOfYear, int dayOfMonth);
    }
}
