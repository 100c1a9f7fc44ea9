/*
 * Collects an account for sign-up, or for password reset when started with operation forgetpwd,
 * and sends it with the area code to RegisteredSetPasswordActivity. The country row is invisible
 * but is still filled from saved preferences or from the country picker's result. The next button
 * stays disabled until that row has a value and the account passes the type check. A static
 * instance field points to the live activity from onCreate until onDestroy.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.format.DigitUtils;
import com.smart.ezlife.format.LoginTypeUtil;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.PreferenceHelper;

public class SignUpActivity extends EventActivity implements View.OnClickListener {
    public final static String PAGE_NAME = "SignUpActivity";
    private final static int REQUEST_CODE_COUNTRY = 101;
    private TextView titleView;
    private KeyValueView countryCodeView;
    private LabelEdit accountEdit;
    private Button nextButton;
    private LinearLayout loginLayout;
    /**
     * Set in onCreate and cleared in onDestroy, so code that reads it never sees a destroyed
     * screen.
     */
    public static SignUpActivity instance;
    private String operation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        instance = this;
        operation = getIntent().getStringExtra("operation");
        String account = getIntent().getStringExtra("account");
        initViews();
        accountEdit.setLabelEditTextWatcherListener(b -> onAccountChanged(b));
        accountEdit.setText(account);
        accountEdit.moveCursorToEnd();
        // Only the exact value forgetpwd changes the title and hides the link back to login.
        if (!TextUtils.isEmpty(operation) && "forgetpwd".equals(operation)) {
            titleView.setText(getResources().getString(R.string.forgot_password_title));
            loginLayout.setVisibility(View.GONE);
        }
    }

    private void onAccountChanged(boolean b) {
        updateNextButton();
    }

    /**
     * An empty area code always disables the button. Otherwise type 1 enables it, and type 2 needs
     * digits only. For example, type 2 with 13800000000 enables it, type 2 with 138-000 disables
     * it, and any other type disables it.
     */
    private void updateNextButton() {
        if (TextUtils.isEmpty(countryCodeView.getRightValue())) {
            nextButton.setEnabled(false);
        } else {
            int accountType = LoginTypeUtil.getLoginType(accountEdit.getText());
            if (accountType == 1) {
                nextButton.setEnabled(true);
            } else if (accountType == 2 && DigitUtils.isDigitsOnly(accountEdit.getText())) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    /**
     * loadDefaultCountry must run last because it calls updateNextButton, which reads the country
     * row, the account field and the next button bound above.
     */
    public void initViews() {
        titleView = findViewById(R.id.header_title);
        countryCodeView = findViewById(R.id.set_international_code_kv);
        countryCodeView.setOnClickListener(this);
        countryCodeView.setVisibility(View.INVISIBLE);
        accountEdit = findViewById(R.id.sign_up_account_et);
        nextButton = findViewById(R.id.sign_up_next_btn);
        nextButton.setOnClickListener(this);
        loginLayout = findViewById(R.id.to_login_total_ll);
        findViewById(R.id.to_login_btn).setOnClickListener(this);

        loadDefaultCountry();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sign_up_next_btn:
                // Repeats the type check so a rejected account gets the hint toast. The area code
                // is not rechecked, because the button can only be enabled when one is present.
                int accountType = LoginTypeUtil.getLoginType(accountEdit.getText());
                if (accountType == 1) {
                    goToSetPassword(accountType);
                } else if (accountType == 2) {
                    if (DigitUtils.isDigitsOnly(accountEdit.getText())) {
                        goToSetPassword(accountType);
                    } else {
                        ToastUtils.show(R.string.sign_up_correct_phone_number_hint, this);
                    }
                } else {
                    ToastUtils.show(R.string.sign_up_correct_phone_number_hint, this);
                }
                break;
            case R.id.set_international_code_kv:
                Intent intent = new Intent();
                intent.setClass(this, ChooseYourCountryActivity.class);
                intent.putExtra("PageName", SignUpActivity.PAGE_NAME);
                // The row's current left value is passed so the picker can mark the present
                // choice.
                intent.putExtra("currentOption", countryCodeView.getLeftValue());
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
                break;
            case R.id.to_login_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK, the returned countryName becomes the row's key and countryNumber its
        // value, and the button is re-evaluated. Any other request code or result is ignored here.
        if (requestCode == REQUEST_CODE_COUNTRY) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                String countryName = bundle.getString("countryName");
                String countryNum = bundle.getString("countryNumber");
                countryCodeView.setValue(countryNum);
                countryCodeView.setKey(countryName);
                updateNextButton();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A country the user chose earlier takes precedence over current_country. Each array entry is
     * split on the pipe character and needs at least four fields, with field 3 equal to the code.
     * For example, entry A|B|C|D with code D sets key A and value B. The first match wins; with no
     * match the row stays empty and the button disabled.
     */
    private void loadDefaultCountry() {
        String currentCountryCode = PreferenceHelper.getString("user_select_country");
        if (TextUtils.isEmpty(currentCountryCode)) {
            currentCountryCode = PreferenceHelper.getString("current_country");
        }
        if (!TextUtils.isEmpty(currentCountryCode)) {
            String[] countryCodes = getResources().getStringArray(R.array.country_code_list);
            for (String code : countryCodes) {
                String[] codes = code.split("\\|");
                if (codes.length > 3 && currentCountryCode.equals(codes[3])) {
                    countryCodeView.setKey(codes[0]);
                    countryCodeView.setValue(codes[1]);
                    break;
                }
            }
        }
        updateNextButton();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    private void goToSetPassword(int type) {
        Intent intent = new Intent(this, RegisteredSetPasswordActivity.class);
        intent.putExtra("areaCode", countryCodeView.getRightValue());
        intent.putExtra("account", accountEdit.getText());
        intent.putExtra("accountType", type);
        // Any non-empty operation is forwarded as forgetpwd, whatever its actual value.
        if (!TextUtils.isEmpty(operation)) {
            intent.putExtra("operation", "forgetpwd");
        }
        startActivity(intent);
    }
}
