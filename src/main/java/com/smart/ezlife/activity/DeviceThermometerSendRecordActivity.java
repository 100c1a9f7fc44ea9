/*
 * Lets the user pick a date range and an e-mail address, then asks the server to mail the current
 * device's statistics records for that range. onCreate takes the device from MyApp.navigator, sets
 * the range to run from 2018-01-01 to now, and builds the views. The two date labels open a
 * DateSelectDialog, and its callbacks write the choice back into startCalendar or endCalendar and
 * into the matching label. Any change to a date or to the e-mail text re-runs updateSendButton.
 * The send click checks the address before calling DeviceStatApi with both ends of the range in
 * epoch seconds.
 */
package com.smart.ezlife.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.smart.ezlife.MyApp;
import com.smart.ezlife.R;
import com.smart.ezlife.api.DeviceStatApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.DeviceBean;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.dialog.DateSelectDialog;
import com.smart.ezlife.format.LoginTypeUtil;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.CustomButton;
import com.smart.framework.component.CustomEditText;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DeviceThermometerSendRecordActivity extends EventActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the application-wide MyApp.navigator; its device ID is the target of
     * the send request.
     */
    private DeviceBean device = null;
    private DeviceStatApi recordRequest;
    /**
     * The same pattern parses the 2018-01-01 floor and formats both labels, so a label always
     * reads like 2018-03-07.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView startDateTv;
    private TextView endDateTv;
    private CustomButton sendButton;
    private CustomEditText emailEt;
    private Calendar minDateCalendar;
    /**
     * startCalendar and endCalendar hold the selected range, and three things share them: the
     * labels, the bounds of both dialogs and the timestamps of the request.
     */
    private Calendar startCalendar;
    private Calendar endCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_23232c));
        setContentView(R.layout.activity_device_thermometer_send_record);
        device = MyApp.navigator;
        // With no device there is nothing to send for, so the screen closes before any view is
        // wired; the return stops the rest of onCreate from using a null device.
        if (device == null) {
            finish();
            return;
        }
        recordRequest = new DeviceStatApi(this);
        minDateCalendar  = Calendar.getInstance();
        startCalendar = Calendar.getInstance();
        try {
            // The default start is midnight of 2018-01-01, the same lower bound the start-date
            // dialog uses. A ParseException only logs, which leaves the calendar at the current
            // time.
            startCalendar.setTime(dateFormat.parse("2018-01-01"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        endCalendar =  Calendar.getInstance();
        // The end defaults to the current instant, time of day included, so sending without
        // touching the end date covers records up to now.
        endCalendar.setTimeInMillis(System.currentTimeMillis());
        initViews();
    }

    private void initViews() {
        startDateTv = (TextView) findViewById(R.id.start_date_tv);
        endDateTv = (TextView) findViewById(R.id.end_date_tv);
        sendButton = (CustomButton) findViewById(R.id.send_to_email_btn);
        emailEt = (CustomEditText) findViewById(R.id.email_et);

        // Only the end label is filled here; the start label keeps its layout text, and
        // updateSendButton disables sending while either label is empty.
        String today = dateFormat.format(endCalendar.getTime());
        endDateTv.setText(today);

        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button follows whether the e-mail field is empty.
                updateSendButton();
            }
        });

        // Prefill the e-mail field when the saved login account is an e-mail address (type 1)
        String account = PreferenceHelper.getString("user_account_login");
        if (!TextUtils.isEmpty(account) && 1 == LoginTypeUtil.getLoginType(account)) {
            emailEt.setText(account);
            CharSequence text = emailEt.getText();
            // Setting the selection to the text length puts the cursor after the prefilled
            // address, so typing adds to the end of it.
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable)text;
                int size = (text instanceof Spannable)? text.length() : 0;
                Selection.setSelection(spanText, size);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_date_tv: {
                int dateDialogThemeResId = com.smart.ezlife.R.style.ZZBDatePickerDialogLStyle;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dateDialogThemeResId = android.R.style.Widget_DeviceDefault_DatePicker;
                }
                final DateSelectDialog dialog = new DateSelectDialog(this, dateDialogThemeResId);
                dialog.setDateSelectedListener((year, month, date) -> onStartDateSet(year, month, date));
                Calendar minCalendar = Calendar.getInstance();
                try {
                    minCalendar.setTime(dateFormat.parse("2018-01-01"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The start picker opens on the current start date, with 2018-01-01 as its lower
                // bound and the chosen end date as its upper bound.
                dialog.showWithRange(startCalendar, minCalendar, endCalendar);
            } break;
            case R.id.end_date_tv: {
                int dateDialogThemeResId = com.smart.ezlife.R.style.ZZBDatePickerDialogLStyle;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dateDialogThemeResId = android.R.style.Widget_DeviceDefault_DatePicker;
                }
                final DateSelectDialog dialog = new DateSelectDialog(this, dateDialogThemeResId);
                dialog.setDateSelectedListener((year, month, date) -> onEndDateSet(year, month, date));
                Calendar maxCalendar = Calendar.getInstance();
                maxCalendar.setTimeInMillis(System.currentTimeMillis());
                // The end picker has the chosen start date as its lower bound and the moment the
                // dialog opens as its upper bound.
                dialog.showWithRange(endCalendar, startCalendar, maxCalendar);
            } break;
            case R.id.send_to_email_btn: {
                // Login type 1 is the e-mail type, as in the prefill check; any other result shows
                // an invalid-address toast and sends nothing.
                if (1 != LoginTypeUtil.getLoginType(emailEt.getText().toString())) {
                    ToastUtils.show(R.string.email_invalid, this.getApplication());
                    return;
                }
                showLoading();
                // Both ends are sent as whole seconds since the epoch, cast to int; for example,
                // 1600000000000 ms becomes 1600000000.
                recordRequest.sendStatRecordToEmail(device.getDeviceID(), emailEt.getText().toString(),
                        (int)(startCalendar.getTimeInMillis() / 1000), (int)(endCalendar.getTimeInMillis() / 1000),
                        new ResultCallback<BaseData>() {
                            @Override
                            public void onSuccess(BaseData result) {
                                hideLoading();
                                // Only a non-null successful result closes the screen. A failed
                                // result shows a toast for its code, and a null result falls back
                                // to code 0; the loading indicator is hidden first on every path.
                                if (result != null && result.isSuccess()) {
                                    ToastUtils.show(R.string.submit_succ, getApplication());
                                    finish();
                                } else if (result != null){
                                    ToastUtils.show(getApplication(), result.getCode());
                                } else {
                                    ToastUtils.show(getApplication(), 0);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                hideLoading();
                                ToastUtils.show(R.string.submit_fail, getApplication());
                            }
                        });
            } break;
        }
    }

    private void onStartDateSet(int year, int month, int dayOfMonth) {
        // Calendar.set with three fields changes only the date, so the start keeps its earlier
        // time of day, which is midnight when it came from the 2018-01-01 default.
        startCalendar.set(year, month, dayOfMonth);
        String startDate = dateFormat.format(startCalendar.getTime());
        startDateTv.setText(startDate);
        updateSendButton();
    }

    private void onEndDateSet(int year, int month, int dayOfMonth) {
        // Same date-only update as for the start, so the end keeps the time of day it was created
        // with.
        endCalendar.set(year, month, dayOfMonth);
        String endDate = dateFormat.format(endCalendar.getTime());
        endDateTv.setText(endDate);
        updateSendButton();
    }

    /**
     * Enables sending only when both date labels and the e-mail field hold text. It checks that
     * text is present, not its format; the click handler checks the format.
     */
    private void updateSendButton() {
        if (TextUtils.isEmpty(startDateTv.getText())) {
            sendButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(endDateTv.getText())) {
            sendButton.setEnabled(false);
            return;
        }
        if (TextUtils.isEmpty(emailEt.getText())) {
            sendButton.setEnabled(false);
            return;
        }
        sendButton.setEnabled(true);
    }
}
