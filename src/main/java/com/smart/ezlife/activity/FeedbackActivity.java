/*
 * Collects free-text feedback and submits it through FeedbackApi, together with the platform name
 * "Android" and the app's version name. A text watcher keeps the submit button enabled only while
 * the field has text, and it shows a running count out of 500. onResume focuses the field and
 * raises the soft keyboard.
 */
package com.smart.ezlife.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.ezlife.api.FeedbackApi;
import com.smart.ezlife.api.ResultCallback;
import com.smart.ezlife.data.model.BaseData;
import com.smart.ezlife.format.statusbar.StatusBarUtil;
import com.smart.framework.base.EventActivity;
import com.smart.framework.component.CustomButton;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.UpgradeManager;

public class FeedbackActivity extends EventActivity implements View.OnClickListener {
    private EditText feedbackEt;
    private TextView lengthTv;
    private CustomButton submitButton;
    private FeedbackApi feedbackRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.product_color));
        setContentView(R.layout.activity_feedback);
        this.feedbackEt = (EditText)findViewById(R.id.feedback_et);
        this.submitButton = (CustomButton)findViewById(R.id.feedback_submit_btn);
        this.lengthTv = (TextView)findViewById(R.id.feedback_length_tv);
        this.feedbackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is the only view wired to onClick, so disabling it on empty text is
                // what prevents blank submissions.
                if (feedbackEt.getText().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
                // The counter shows the current length over a fixed 500, for example 42/500; it
                // only displays the count and does not cut the text.
                lengthTv.setText(s.length() + "/" + 500);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // onClick ignores which view was tapped and always submits, so this registration is the
        // only thing that triggers it.
        this.submitButton.setOnClickListener(this);
        this.feedbackRequest = new FeedbackApi(this);
    }

    @Override
    public void onClick(View v) {
        showLoading();
        this.feedbackRequest.addFeedback(feedbackEt.getText().toString(), "Android",
                UpgradeManager.getVersionName(this), new ResultCallback<BaseData>() {
                    @Override
                    public void onSuccess(BaseData result) {
                        hideLoading();
                        // A successful result closes the screen. A failed result shows a toast for
                        // its code, and a null result uses code 0; the loading indicator is hidden
                        // first on every path.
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
    }

    @Override
    public void onResume() {
        super.onResume();
        // The 200 ms delay lets focus and the keyboard request run after the window is shown;
        // toggleSoftInput switches the keyboard's current state rather than always opening it.
        feedbackEt.postDelayed(new Runnable() {
            @Override
            public void run() {
                feedbackEt.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//调用系统输入法
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200L);
    }
}
