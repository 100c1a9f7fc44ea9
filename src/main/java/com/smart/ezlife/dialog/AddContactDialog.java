/*
 * Dialog for adding a share contact, optionally after a verification code. Typing in the contact
 * field re-evaluates, via updateVerifyVisibility(), whether the code row is needed and which
 * buttons are enabled. A contact of login type 1 is used as typed; any other type is prefixed with
 * the country-code view's value. The send button requests a code, and a per-account deadline saved
 * in preferences lets the resend countdown survive the dialog being reopened. Confirm hands the
 * prefixed contact, its type and the code to the OnAddContactListener and dismisses.
 */
package com.smart.ezlife.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.activity.ChooseYourCountryActivity;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.ShareContactApi;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.format.DigitUtils;
import com.smart.ezlife.format.LoginTypeUtil;
import com.smart.framework.component.CodeCountDownTimer;
import com.smart.framework.component.CustomButton;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

/**
 * Must be shown with showFor(), not show(): managerAccount is dereferenced whenever the contact
 * text changes. The context must be an Activity, because it is cast for startActivityForResult and
 * for the countdown timer.
 */
public class AddContactDialog extends AlertDialog implements View.OnClickListener {
    private CustomButton confirmButton;
    private Context context;
    private LabelEdit contactInput;
    private KeyValueView countryCodeView;
    private LabelEdit verifyCodeInput;
    private CustomButton sendCodeButton;
    private TextView fromContactsLabel;
    private OnAddContactListener listener;
    private ShareContactApi requester;
    private String managerAccount;
    private CodeCountDownTimer countDownTimer;

    /**
     * The Context is kept for resources, toasts and the Activity cast. ShareContactApi is created
     * once per dialog.
     */
    public AddContactDialog(@NonNull Context context, OnAddContactListener listener) {
        super(context, R.style.VerticalDialog);
        this.context = context;
        this.listener = listener;
        this.requester = new ShareContactApi(context);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // The dialog width is 85% of the screen width. For example, a 1080 px wide screen gives
        // 918 px.
        params.width = (int) (dm.widthPixels * 0.85);
        window.setAttributes(params);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard attach to the text inputs inside
        // this AlertDialog.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        setContentView(R.layout.dialog_add_contact);
        initViews();
    }

    private void initViews() {
        confirmButton = findViewById(R.id.dialog_ok);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.close_iv).setOnClickListener(this);

        countryCodeView = findViewById(R.id.set_international_code_kv);
        contactInput = findViewById(R.id.contact_et);
        fromContactsLabel = findViewById(R.id.from_contact_app);
        verifyCodeInput = findViewById(R.id.verify_code_et);
        sendCodeButton = findViewById(R.id.send_code_btn);

        contactInput.setLabelEditTextWatcherListener((hasValue) -> onContactChanged(hasValue));
        verifyCodeInput.setLabelEditTextWatcherListener((hasValue) -> updateConfirmEnabled(hasValue));

        countryCodeView.setOnClickListener(this);
        // The view is hidden but still laid out. Its getRightValue() is still prefixed onto
        // non-type-1 contacts everywhere below.
        countryCodeView.setVisibility(View.INVISIBLE);

        fromContactsLabel.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    private void onContactChanged(boolean hasValue) {
       updateVerifyVisibility();
    }

    /**
     * The argument is ignored. Both fields are re-checked, and confirm is enabled only with a
     * non-empty contact and a code of exactly 6 characters; "12345" leaves it disabled.
     */
    private void updateConfirmEnabled(boolean hasValue) {
        if (contactInput.getLabelEditHasValue() && verifyCodeInput.getText().length() == 6) {
           confirmButton.setEnabled(true);
       }else {
           confirmButton.setEnabled(false);
       }
    }

    /**
     * A contact equal to the manager account needs no code, so the code row is hidden and confirm
     * only needs a non-empty contact. Otherwise send needs a contact, and confirm also needs a
     * 6-character code.
     */
    private void updateVerifyVisibility() {
        String contact = contactInput.getText();
        int loginType = LoginTypeUtil.getLoginType(contact);
        if(loginType != 1) {
            // The same prefixing as in onClick and requestVerifyCode. The three must stay
            // identical for the manager comparison to match.
            contact = countryCodeView.getRightValue() + contact;
        }
        if (managerAccount.equals(contact)) findViewById(R.id.verify_code_rl).setVisibility(View.GONE);
        else findViewById(R.id.verify_code_rl).setVisibility(View.VISIBLE);

        if(managerAccount.equals(contact)){
            if (contactInput.getLabelEditHasValue()) {
                confirmButton.setEnabled(true);
            }else {
                confirmButton.setEnabled(false);
            }
        }else{
            if (contactInput.getLabelEditHasValue()) {
                sendCodeButton.setEnabled(true);
            }else {
                sendCodeButton.setEnabled(false);
            }
            if (contactInput.getLabelEditHasValue() && verifyCodeInput.getText().length() == 6) {
                confirmButton.setEnabled(true);
            }else {
                confirmButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_ok:
                String contact = contactInput.getText();
                int loginType = LoginTypeUtil.getLoginType(contact);
                if(loginType != 1) {
                    contact = countryCodeView.getRightValue() + contact;
                }
                // The login type is passed as its decimal string. The code is passed even when its
                // row was hidden, in which case it may be empty.
                listener.onAddContact(contact, String.valueOf(loginType), verifyCodeInput.getText());
                dismiss();
                break;
            case R.id.dialog_cancel:
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.set_international_code_kv:
                Intent intent = new Intent(context, ChooseYourCountryActivity.class);
                intent.putExtra("currentOption", countryCodeView.getLeftValue());
                ((Activity) context).startActivityForResult(intent, 1001);
                break;
            case R.id.from_contact_app:
                Intent contactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                ((Activity) context).startActivityForResult(contactIntent, 1000);
                break;
            case R.id.send_code_btn:
                String contactNumber = contactInput.getText();
                int type = LoginTypeUtil.getLoginType(contactNumber);
                // Type 1 is sent as typed. Type 2 must be digits only. Any other type shows the
                // correct-phone-number hint and sends nothing.
                if(type == 1){
                    requestVerifyCode(contactNumber, type);
                }else if(type == 2) {
                    if (DigitUtils.isDigitsOnly(contactInput.getText())) {
                        requestVerifyCode(contactNumber, type);
                    }else{
                        ToastUtils.show(R.string.sign_up_correct_phone_number_hint, context);
                    }
                }else{
                    ToastUtils.show(R.string.sign_up_correct_phone_number_hint, context);
                }
                break;
        }
    }


    /**
     * Stores the account before showing, because updateVerifyVisibility() compares against it.
     * Call it before any text can change.
     */
    public void showFor(String account) {
        this.managerAccount = account;
        super.show();
    }

    /**
     * Refreshes visibility because a new country code changes the prefixed contact that is
     * compared with the manager account.
     */
    public void setCountryAndContact(String countryKey, String code) {
        countryCodeView.setValue(code);
        countryCodeView.setKey(countryKey);
        updateVerifyVisibility();
    }

    public interface OnAddContactListener {
        void onAddContact(String name, String type, String verifyCode);
    }

    /**
     * Strips spaces, dashes and parentheses. A number starting with "+" is then matched against
     * country_code_list entries of the form key|code, and the first entry in array order whose
     * code prefixes the number wins. For example, "+44 20-1234" becomes "+44201234"; with an entry
     * whose code is "+44", the view takes that key and code and the field gets "201234". With no
     * match, the whole cleaned number goes into the field.
     */
    public void setContactNumber(String phoneNumber){
        phoneNumber = phoneNumber.replace(" ", "");
        phoneNumber = phoneNumber.replace("-", "");
        phoneNumber = phoneNumber.replace("(", "");
        phoneNumber = phoneNumber.replace(")", "");
        if(phoneNumber.startsWith("+")){
            String[] countryCodeOptions = context.getResources().getStringArray(R.array.country_code_list);
            for (String option : countryCodeOptions) {
                String[] key_value = option.split("\\|");
                String countryKey = key_value[0];
                String countryCode = key_value[1];
                if (phoneNumber.startsWith(countryCode)) {
                    countryCodeView.setKey(countryKey);
                    countryCodeView.setValue(countryCode);
                    contactInput.setText(phoneNumber.replace(countryCode, ""));
                    contactInput.moveCursorToEnd();
                    return;
                }
            }
        }

        contactInput.setText(phoneNumber);
        contactInput.moveCursorToEnd();
    }

    /**
     *  request verify code
     */
    private void requestVerifyCode(String account, int type) {

        // Prefixing here makes the preference key, the manager check and the request all use the
        // same full account.
        if(type != 1) {
            account = countryCodeView.getRightValue() + account;
        }

        // The deadline is stored per prefixed account in epoch milliseconds, so the difference is
        // the milliseconds remaining, e.g. 30000 gives a 30 s countdown.
        long deadline = PreferenceHelper.getLong("countdown_" + account);
        long currentTime = System.currentTimeMillis();
        long remainingMillis = deadline - currentTime;
        // While a deadline is still ahead, the countdown restarts with the remaining time and no
        // new code is requested.
        if (remainingMillis > 0){
            //start countdown
            startResendCountdown(remainingMillis);
            return;
        }

        //check if it is same to the account of manager
        if (account.equals(managerAccount)) {
            ToastUtils.show(R.string.member_account_should_diff_from_manager_account, context);
            return;
        }

        // account is reassigned above, so it is not effectively final. The anonymous callback
        // needs this final copy for the preference key.
        final String cachedKey = account;
        requester.getShareContactVerifyCode(account, countryCodeView.getRightValue(), type, new ResultCallback<BaseData>() {
            @Override
            public void onSuccess(BaseData result) {
                if (result != null && result.isSuccess()) {
                    // The resend deadline is 60000 ms from now. It is saved before the countdown
                    // starts so a reopened dialog resumes from it.
                    long finishTime = System.currentTimeMillis() + 60000;
                    PreferenceHelper.putLong("countdown_" + cachedKey, finishTime);

                    //start countdown
                    startResendCountdown(60000);

                    ToastUtils.show(R.string.sign_up_verify_code_successfully_hint, context);
                }else {
                    if (result != null) {
                        ToastUtils.show(context, result.getCode());
                    }else {
                        ToastUtils.show(context, 0);
                    }
                    // On a failed result or a transport failure, the send button is re-enabled so
                    // the user can try again.
                    sendCodeButton.setEnabled(true);
                }
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.show(message, context);
                sendCodeButton.setEnabled(true);
            }
        });
    }

    /**
     * Any running timer is stopped first so two timers never drive the same button. The code field
     * is cleared, then a timer ticking every 1000 ms runs for the remaining milliseconds.
     */
    private void startResendCountdown(long remainingMillis) {
        if (countDownTimer != null) {
            countDownTimer.stopCountDown();
        }

        verifyCodeInput.setText("");
        countDownTimer = new CodeCountDownTimer(remainingMillis, 1000, (Activity) context, sendCodeButton);
        countDownTimer.start();
    }
}
