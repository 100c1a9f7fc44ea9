/*
 * Signs a user in with an account and password, and can prefix the account with a country calling
 * code. Opening the screen clears the stored token, then restores the last account and the saved
 * country. Login takes two steps: the login button asks LoginPresenter to classify the account,
 * and the presenter answers through onLoginTypeChecked, which builds the final account string and
 * calls login. Results come back through the ErrorCallback methods, and onLoginSucceeded saves the
 * account and opens SingleMainActivity. Other buttons open sign-up, password reset in the same
 * sign-up screen, or country selection.
 */
package com.smart.ezlife.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.SingleMainActivity;
import com.smart.ezlife.callback.ErrorCallback;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.LoginPresenter;
import com.smart.ezlife.presenter.LoginPresenterImpl;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.KeyValueView;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.PreferenceHelper;
import com.smart.ezlife.format.ClickThrottle;

public class LoginActivity extends EventActivity implements View.OnClickListener, ErrorCallback {
    public static final String PAGE_NAME = "LoginActivity";
    public static final String OPERATION_FORGET_PWD = "forgetpwd";
    /**
     * onActivityResult checks this request code to pick up the country chosen in
     * ChooseYourCountryActivity.
     */
    private static final int REQUEST_SELECT_COUNTRY = 101;
    private KeyValueView countryCodeView;
    private LabelEdit accountEdit;
    private LabelEdit passwordEdit;
    private ImageView passwordToggle;
    /**
     * Records which mode the password field is in, so the toggle can switch between masked and
     * plain text and show the matching icon.
     */
    private boolean passwordVisible = false;
    private Button loginButton;
    private LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        setContentView(R.layout.activity_userlogin);
        this.initViews();
        // Clears any saved token, so opening this screen leaves the app without a session until
        // login succeeds.
        PreferenceHelper.putToken(null);
        this.loginPresenter = new LoginPresenterImpl(this, this);
        this.accountEdit.setLabelEditTextWatcherListener(hasValue -> LoginActivity.this.onAccountTextChanged(hasValue));
        this.passwordEdit.setLabelEditTextWatcherListener(hasValue -> LoginActivity.this.onPasswordTextChanged(hasValue));
        this.passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        // Pressing GO on the keyboard goes to onPasswordEditorAction, which reuses the login
        // button's click.
        this.passwordEdit.setOnEditorActionListener((view, actionId, event) -> LoginActivity.this.onPasswordEditorAction(view, actionId, event));
        this.passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    passwordToggle.setImageResource(R.drawable.show_password_icon);
                    passwordEdit.setPasswordInput();
                    passwordVisible = false;
                } else {
                    passwordToggle.setImageResource(R.drawable.hidden_password_icon);
                    passwordEdit.showPlainText();
                    passwordVisible = true;
                }
            }
        });
        String lastAccount = PreferenceHelper.getString("user_account_login");
        if (!TextUtils.isEmpty(lastAccount)) {
            // Prefills the account saved by onLoginSucceeded and puts the cursor after it.
            this.accountEdit.setText(lastAccount);
            this.accountEdit.moveCursorToEnd();
        }
    }

    /**
     * Both watchers use the same rule and ignore the flag passed in: login is enabled only when
     * the account has a value and the password has at least 6 characters, so a 5-character
     * password keeps the button disabled.
     */
    private void onAccountTextChanged(boolean isValid) {
        if (!accountEdit.getLabelEditHasValue() || passwordEdit.getText().length() < 6) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private void onPasswordTextChanged(boolean isValid) {
        if (!accountEdit.getLabelEditHasValue() || passwordEdit.getText().length() < 6) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(true);
        }
    }

    private boolean onPasswordEditorAction(TextView view, int imeAction, KeyEvent key) {
        if (imeAction == EditorInfo.IME_ACTION_GO) {
            // Soft keyboards send a null event; for a hardware key only the release counts, so one
            // press can't click twice. The click runs only when the enable rule already allows
            // login.
            if (key == null || key.getAction() == KeyEvent.ACTION_UP) {
                if (loginButton.isEnabled()) {
                    loginButton.performClick();
                }
            }
        }
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs.
        return false;
    }

    private void initViews() {
        this.countryCodeView = (KeyValueView)this.findViewById(R.id.login_set_international_code_kv);
        this.accountEdit = (LabelEdit)this.findViewById(R.id.user_login_account);
        this.passwordEdit = (LabelEdit)this.findViewById(R.id.user_login_pwd);
        this.passwordToggle = (ImageView)this.findViewById(R.id.login_edit_btn);
        this.loginButton = (Button)this.findViewById(R.id.user_login_btn);
        this.loginButton.setOnClickListener(this);
        this.findViewById(R.id.user_login_forgot_pwd_btn).setOnClickListener(this);
        this.findViewById(R.id.to_register_btn).setOnClickListener(this);
        this.countryCodeView.setOnClickListener(this);
        // The country selector is hidden but keeps its space in the layout, and onLoginTypeChecked
        // still reads its right value when it builds the account.
        this.countryCodeView.setVisibility(View.INVISIBLE);
        // A tap on the background reaches the root_view case in onClick, which hides the keyboard.
        this.findViewById(R.id.root_view).setOnClickListener(this);
        restoreCountryCode();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any case runs, which also prevents duplicate
        // login requests.
        if(ClickThrottle.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.login_set_international_code_kv:
                Intent intent = new Intent(this, ChooseYourCountryActivity.class);
                intent.putExtra("PageName",LoginActivity.PAGE_NAME);
                intent.putExtra("currentOption", countryCodeView.getLeftValue());
                this.startActivityForResult(intent, REQUEST_SELECT_COUNTRY);
                break;
            case R.id.to_register_btn:
                Intent registerIntent = new Intent(this, SignUpActivity.class);
                // The sign-up screen receives the typed account; the password-reset case opens the
                // same screen with an extra operation flag.
                registerIntent.putExtra("account", accountEdit.getText());
                startActivity(registerIntent);
                break;
            case R.id.user_login_btn:
                // This only starts the login-type check. The actual login call is made later, from
                // onLoginTypeChecked.
                this.loginPresenter.checkLoginType(this.accountEdit.getText());
                break;
            case R.id.user_login_forgot_pwd_btn:
                Intent resetPwdIntent = new Intent(this, SignUpActivity.class);
                resetPwdIntent.putExtra("account", accountEdit.getText());
                resetPwdIntent.putExtra("operation", OPERATION_FORGET_PWD);
                startActivity(resetPwdIntent);
                break;
            case R.id.root_view:
                // With no focused view there is no window token to hide the keyboard from, hence
                // the check.
                if (getCurrentFocus() != null)
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                break;
        }
    }

    private void restoreCountryCode() {
        // A country the user picked takes priority over the one stored under current_country.
        String currentCountry = PreferenceHelper.getString("user_select_country");
        if (TextUtils.isEmpty(currentCountry)) {
            currentCountry = PreferenceHelper.getString("current_country");
        }
        if (!TextUtils.isEmpty(currentCountry)) {
            String[] countryList = getResources().getStringArray(R.array.country_code_list);
            for (String str: countryList) {
                // Each entry is split on pipes. The fourth field is compared with the saved
                // country, and the first two fill the selector's key and value: with saved country
                // d, the entry a|b|c|d sets key a and value b. Entries with fewer than four fields
                // are skipped, and the first match wins.
                String[] dataList = str.split("\\|");
                if (dataList.length > 3 && currentCountry.equals(dataList[3])) {
                    countryCodeView.setKey(dataList[0]);
                    countryCodeView.setValue(dataList[1]);
                    break;
                }
            }
        }
    }

    @Override
    public void onErrorOccurred(String message) {
        ToastUtils.show(message, this);
    }

    @Override
    public void onLoginSucceeded(String message) {
        // Stores the account and opens the main screen. That saved
        // account is what prefills this screen next time.
        PreferenceHelper.putString("user_account_login", accountEdit.getText());
        this.startActivityWithTitle(SingleMainActivity.class);
        finish();
    }

    @Override
    public void onErrorDetail(String message) {
        ToastUtils.show(message, this);
    }

    @Override
    public void onLoginTypeChecked(int loginType) {
        // The code is the selector's right value. For any type other than e-mail it is joined
        // straight onto the account, so code c and account 1234 give c1234.
        String countryCode = countryCodeView.getRightValue();
        // Spaces are removed from both fields before sending, so an account typed as 12 34 is sent
        // as 1234.
        String account = accountEdit.getText().replace(" ", "");
        String password = passwordEdit.getText().replace(" ", "");
        // Login type 1 (e-mail) is sent without the country code prefix
        this.loginPresenter.login(loginType, loginType != 1 ? countryCode + account : account, password,
                DeviceIdUtil.getDeviceId(this), DeviceIdUtil.getDeviceInfo(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SELECT_COUNTRY && resultCode == RESULT_OK) {
            // Only a successful return from the country request is read. countryNumber becomes the
            // value used as the prefix, and countryName becomes the displayed key.
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            String countryNumber = bundle.getString("countryNumber");
            this.countryCodeView.setValue(countryNumber);
            this.countryCodeView.setKey(countryName);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
