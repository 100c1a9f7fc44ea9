/*
 * Finishes sign-up or a password reset, chosen by the "operation" extra: "forgetpwd" selects
 * reset, any other value registration. On open it requests a verification code, unless an earlier
 * send for the same account is still inside its 60-second window saved in preferences, in which
 * case only the countdown resumes. The done button is enabled only while a code is entered and the
 * password has at least six characters. RegisterPresenterImpl answers through the SessionCallback
 * methods; a successful register or reset logs in automatically, and the login outcome closes this
 * screen or moves on, also closing any open SignUpActivity.
 */
package com.smart.ezlife.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.callback.SessionCallback;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.ezlife.presenter.RegisterPresenter;
import com.smart.ezlife.presenter.RegisterPresenterImpl;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.CodeCountDownTimer;
import com.smart.framework.component.CustomButton;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.DeviceIdUtil;
import com.smart.framework.util.PreferenceHelper;

public class RegisteredSetPasswordActivity extends EventActivity implements View.OnClickListener, SessionCallback {
    private TextView headerTv;
    private TextView signUpTypeHint;
    private TextView areaCodeHint;
    private TextView phoneHint;
    private LabelEdit checkCodeEdit;
    private CustomButton sendCodeBtn;
    private LabelEdit passwordEdit;
    private ImageView eyeImageView;
    private Button registerDoneBtn;
    private RegisterPresenter presenter;
    private CodeCountDownTimer countDownTimer;
    private String account;
    private String areaCode;
    private String operation;
    /**
     * The value 1 is treated as an email account; any other value as a mobile number, whose area
     * code is prefixed when sending codes and logging in.
     */
    private int accountType;
    private boolean passwordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setNavigationBarColor(this, Color.WHITE);
        setContentView(R.layout.activity_registered_set_password);
        Intent intent = getIntent();
        operation = intent.getStringExtra("operation");
        areaCode = intent.getStringExtra("areaCode");
        account = intent.getStringExtra("account");
        // Defaults to the field's current value, 0, so a missing extra takes the mobile path.
        accountType = intent.getIntExtra("accountType", accountType);
        initViews();

        // Reset mode changes only the header and password hint here; the fields keep the same
        // roles.
        if (!TextUtils.isEmpty(operation) && "forgetpwd".equals(operation)) {
            headerTv.setText(getResources().getString(R.string.forgot_password_title));
            passwordEdit.setHint(getResources().getString(R.string.enter_new_password_hint));
        }
        if (accountType != 1) {
            areaCodeHint.setText(areaCode);
            signUpTypeHint.setText(R.string.sign_up_set_pwd_title_hint_mobile);
        } else {
            signUpTypeHint.setText(R.string.sign_up_set_pwd_title_hint_email);
        }
        phoneHint.setText(account);
        phoneHint.getPaint().setFakeBoldText(true);
        areaCodeHint.getPaint().setFakeBoldText(true);
        // Placed after initViews so that sendCodeBtn and presenter already exist.
        requestVerifyCode();
        checkCodeEdit.setLabelEditTextWatcherListener(hasValue -> onCheckCodeChanged(hasValue));
        passwordEdit.setLabelEditTextWatcherListener(hasValue -> onPasswordChanged(hasValue));
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        passwordEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void onCheckCodeChanged(boolean hasValue) {
        // The hasValue argument is ignored and both fields are re-read, so typing in either one
        // re-checks the whole rule. With a code entered, a five-character password keeps the
        // button off and the sixth character turns it on.
        if (checkCodeEdit.getLabelEditHasValue() && passwordEdit.getText().length() >= 6) {
            registerDoneBtn.setEnabled(true);
        } else {
            registerDoneBtn.setEnabled(false);
        }
    }

    private void onPasswordChanged(boolean hasValue) {
        // Same rule as onCheckCodeChanged, run when the password changes.
        if (checkCodeEdit.getLabelEditHasValue() && passwordEdit.getText().length() >= 6) {
            registerDoneBtn.setEnabled(true);
        } else {
            registerDoneBtn.setEnabled(false);
        }
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from the soft keyboard's action button; hardware keys act only on
        // key-up so that one press fires once.
        if (actionId == EditorInfo.IME_ACTION_GO && (event == null || event.getAction() == KeyEvent.ACTION_UP)) {
            if (registerDoneBtn.isEnabled()) {
                registerDoneBtn.performClick();
            }
        }
        // Returning false leaves the event unconsumed, so the default editor handling still runs.
        return false;
    }

    public void initViews() {
        headerTv = findViewById(R.id.header_tv);
        signUpTypeHint = findViewById(R.id.user_sign_up_type_hint);
        areaCodeHint = findViewById(R.id.user_phone_area_code_hint);
        phoneHint = findViewById(R.id.user_phone_hint);
        checkCodeEdit = findViewById(R.id.user_check_code);
        sendCodeBtn = findViewById(R.id.send_code_btn);
        // Stays disabled until the countdown ends or onCodeFailed re-enables it.
        sendCodeBtn.setEnabled(false);
        sendCodeBtn.setOnClickListener(this);
        passwordEdit = findViewById(R.id.user_set_password);
        eyeImageView = findViewById(R.id.eye_iv);
        eyeImageView.setImageResource(R.drawable.hidden_password_icon);
        // The password starts visible with the hidden icon; each tap on the eye flips between
        // masked and plain text and swaps the icon.
        passwordEdit.showPlainText();
        passwordVisible = true;
        eyeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordVisible) {
                    eyeImageView.setImageResource(R.drawable.show_password_icon);
                    passwordEdit.setPasswordInput();
                    passwordVisible = false;
                } else {
                    eyeImageView.setImageResource(R.drawable.hidden_password_icon);
                    passwordEdit.showPlainText();
                    passwordVisible = true;
                }

            }
        });
        registerDoneBtn = findViewById(R.id.user_register_done_btn);
        registerDoneBtn.setOnClickListener(this);
        // The presenter gets the application context; its results come back through this
        // activity's SessionCallback methods.
        presenter = new RegisterPresenterImpl(getApplicationContext(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code_btn:
                requestVerifyCode();
                break;
            case R.id.user_register_done_btn:
                // Register and reset both receive the bare account and the area code separately,
                // unlike sendCode and login, which get them joined.
                if (!TextUtils.isEmpty(operation) && "forgetpwd".equals(operation)) {
                    presenter.resetPassword(accountType, checkCodeEdit.getText(), account, passwordEdit.getText(), areaCode);
                } else {
                    presenter.register(accountType, checkCodeEdit.getText(), account, passwordEdit.getText(),
                            areaCode);

                }
                break;
        }
    }

    public void startCountDown(long time) {
        // Any running timer is stopped first so two timers never drive sendCodeBtn at once.
        if (countDownTimer != null) {
            countDownTimer.stopCountDown();
        }
        // Counts down from the given remaining time in 1000 ms ticks.
        countDownTimer = new CodeCountDownTimer(time, 1000, this, sendCodeBtn);
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before super.onDestroy() so it does not outlive the activity.
        if (countDownTimer != null) {
            countDownTimer.stopCountDown();
        }
        super.onDestroy();

    }

    @Override
    public void onInputError(String reason) {
        ToastUtils.show(reason, this);
    }

    @Override
    public void onPasswordSet() {
        if (!TextUtils.isEmpty(operation) && "forgetpwd".equals(operation)) {
            ToastUtils.show(R.string.sign_up_reset_psw_successfully_hint, this);
        } else {
            ToastUtils.show(R.string.sign_up_registered_successfully_hint, this);
        }
        // Email accounts log in with the bare account, others with area code and number joined;
        // area code 44 and number 7000 give 447000.
        String accounts = account;
        if (accountType != 1) {
            accounts = areaCode + account;
        }
        presenter.login(accountType, accounts, passwordEdit.getText().toString(), DeviceIdUtil.getDeviceId(this),
                DeviceIdUtil.getDeviceInfo(this));
    }

    @Override
    public void onRequestFailed(String reason) {
        ToastUtils.show(reason, this);
    }

    @Override
    public void onCodeSent() {
        // Saves the expiry, now plus 60000 ms, under a key built from the bare account, so
        // requestVerifyCode can resume the countdown when the screen is reopened.
        PreferenceHelper.putLong("countdown_" + account, System.currentTimeMillis() + 60 * 1000);
        startCountDown(60 * 1000);
        ToastUtils.show(R.string.sign_up_verify_code_successfully_hint, this);
    }

    @Override
    public void onCodeFailed() {
        // Re-enables the button that initViews disabled, so the user can retry at once.
        sendCodeBtn.setEnabled(true);
    }

    @Override
    public void onLoginSucceeded(String reason) {
        // SignUpActivity.instance is a static reference; it is finished only while still alive, so
        // neither sign-up screen remains once login ends.
        if (SignUpActivity.instance != null && !SignUpActivity.instance.isFinishing()) {
            SignUpActivity.instance.finish();
        }
        goToMain();
        // Stores the bare account, without any area code.
        PreferenceHelper.putString("user_account_login", account);
    }

    @Override
    public void onLoginFailed() {
        if (SignUpActivity.instance != null && !SignUpActivity.instance.isFinishing()) {
            SignUpActivity.instance.finish();
        }
        // On a failed login both screens close; no message is shown here.
        finish();
    }

    private void requestVerifyCode() {
        // Remaining cooldown is the saved expiry minus now. A code sent 20 s ago leaves 40000 ms,
        // so only the countdown restarts; zero or less sends a new request.
        long countdownTime = PreferenceHelper.getLong("countdown_" + account) - System.currentTimeMillis();
        if (countdownTime > 0) {
            startCountDown(countdownTime);
        } else {
            // Email accounts send the bare account; others send area code and number joined.
            if (accountType == 1) {
                presenter.sendCode(account, accountType);
            } else {
                presenter.sendCode(areaCode + account, accountType);
            }
        }
    }
}
