/*
 * Lets the user change the account password using an old-password field and a new-password field.
 * Both field watchers run the same length check that enables the done button, and the keyboard Go
 * action goes through that button. A click disables the button while UserApi.changePassword runs
 * and re-enables it on any failure. The eye icons toggle each field between masked and plain text,
 * and each icon tracks its own state inside its listener.
 */
package com.smart.ezlife.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.api.UserApi;
import com.smart.ezlife.data.model.EmptyData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;

public class ChangePasswordActivity extends EventActivity implements View.OnClickListener {

    private LabelEdit oldPasswordEdit;

    private LabelEdit newPasswordEdit;

    private ImageView oldEyeIcon;

    private ImageView newEyeIcon;

    private Button doneButton;

    /**
     * Created after initViews; only the done button's click uses it.
     */
    private UserApi presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.WHITE);
        StatusBarUtil.setStatusBarLightMode(this, Color.WHITE);
        setContentView(R.layout.activity_change_password);

        initViews();

        presenter = new UserApi(this);

    }

    public void initViews() {
        newPasswordEdit = findViewById(R.id.user_set_password);

        oldPasswordEdit = findViewById(R.id.user_old_password);

        newEyeIcon = findViewById(R.id.eye_iv);

        oldEyeIcon = findViewById(R.id.eye_old_iv);

        doneButton = findViewById(R.id.user_change_pwd_done_btn);
        doneButton.setOnClickListener(this);

        // Both watchers ignore the flag they receive and re-read both fields, so typing in either
        // field updates the button for the pair.
        oldPasswordEdit.setLabelEditTextWatcherListener((changed) -> onOldPasswordChanged(changed));
        oldPasswordEdit.setPasswordInput();

        newPasswordEdit.setLabelEditTextWatcherListener((changed) -> onNewPasswordChanged(changed));
        newPasswordEdit.setImeOptions(EditorInfo.IME_ACTION_GO);
        newPasswordEdit.setOnEditorActionListener((view, actionId, event) ->
                onEditorAction(view, actionId, event)
        );

        oldEyeIcon.setImageResource(R.drawable.show_password_icon);

        // The flag starts false to match the masked field and the show icon set just above. If the
        // initial state changes, this flag must change with it.
        oldEyeIcon.setOnClickListener(new View.OnClickListener() {

            private boolean oldPasswordVisible = false;

            @Override
            public void onClick(View view) {

                if (oldPasswordVisible) {
                    oldEyeIcon.setImageResource(R.drawable.show_password_icon);
                    oldPasswordEdit.setPasswordInput();
                    oldPasswordVisible = false;
                } else {
                    oldEyeIcon.setImageResource(R.drawable.hidden_password_icon);
                    oldPasswordEdit.showPlainText();
                    oldPasswordVisible = true;
                }
            }
        });

        // 默认以明文显示密码
        newPasswordEdit.showPlainText();

        // The hidden icon marks a field currently shown in plain text, which matches the flag's
        // starting value of true below.
        newEyeIcon.setImageResource(R.drawable.hidden_password_icon);

        newEyeIcon.setOnClickListener(new View.OnClickListener() {

            private boolean newPasswordVisible = true;

            @Override
            public void onClick(View view) {

                if (newPasswordVisible) {
                    newEyeIcon.setImageResource(R.drawable.show_password_icon);
                    newPasswordEdit.setPasswordInput();
                    newPasswordVisible = false;
                } else {
                    newEyeIcon.setImageResource(R.drawable.hidden_password_icon);
                    newPasswordEdit.showPlainText();
                    newPasswordVisible = true;
                }
            }
        });
    }

    private void onOldPasswordChanged(boolean changed) {

        // Both fields need at least six characters. For example, "abc123" with "abcde" keeps the
        // button off until a sixth character is typed in the new field.
        if (oldPasswordEdit.getText().length() >= 6 && newPasswordEdit.getText().length() >= 6) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private void onNewPasswordChanged(boolean changed) {

        if (oldPasswordEdit.getText().length() >= 6 && newPasswordEdit.getText().length() >= 6) {
            doneButton.setEnabled(true);
        } else {
            doneButton.setEnabled(false);
        }
    }

    private boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

        // A null event comes from the soft keyboard's action. A hardware Enter sends both a down
        // and an up event, and only the up is taken, so one press submits once.
        if (actionId == EditorInfo.IME_ACTION_GO &&
                (event == null || event.getAction() == KeyEvent.ACTION_UP)) {

            // Going through the button keeps the six-character rule and the in-flight lock; while
            // the button is disabled, the key does nothing.
            if (doneButton.isEnabled()) {
                doneButton.performClick();
            }
        }

        // Returning false leaves the action unconsumed, so the default handling of the editor
        // action still runs.
        return false;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.user_change_pwd_done_btn:

                // Disabled before the request so a second tap cannot send another request while
                // this one is pending.
                doneButton.setEnabled(false);

                presenter.changePassword(oldPasswordEdit.getText(), newPasswordEdit.getText(), new ResultCallback<EmptyData>() {
                    @Override
                    public void onSuccess(EmptyData emptyData) {

                        // Receiving a response object is not enough: its success flag decides, and
                        // only then does the screen close.
                        if (emptyData != null && emptyData.isSuccess()) {

                            ToastUtils.show(R.string.success, getApplicationContext());

                            finish();

                        } else {

                            // Any unsuccessful outcome re-enables the button so the user can
                            // retry.
                            doneButton.setEnabled(true);

                            if (emptyData != null) {
                                // A failed response shows its code; a missing response shows the
                                // generic submit-failure text.
                                ToastUtils.show(getApplicationContext(), emptyData.getCode());
                            } else {
                                ToastUtils.show(R.string.submit_fail, getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error) {

                        // On a call failure the button is re-enabled, and the error text is shown
                        // as given.
                        doneButton.setEnabled(true);

                        ToastUtils.show(error, getApplicationContext());
                    }
                });

                break;
        }
    }
}
