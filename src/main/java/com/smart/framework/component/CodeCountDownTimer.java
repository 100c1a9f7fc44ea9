package com.smart.framework.component;

import android.app.Activity;
import android.os.CountDownTimer;

/**
 * Resend countdown of a "send code" button: while it runs the button is disabled and shows the
 * seconds left ("59s"); at the end it gets its own text back and is enabled again.
 */
public class CodeCountDownTimer extends CountDownTimer {

    private Activity activity;
    private CustomButton button;
    private CharSequence originalText;

    public CodeCountDownTimer(long millisInFuture, long countDownInterval, Activity activity, CustomButton button) {
        super(millisInFuture, countDownInterval);
        this.activity = activity;
        this.button = button;
        this.originalText = button.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // The screen is closing: stop without touching its views.
        if (activity.isFinishing()) {
            cancel();
            return;
        }
        button.setEnabled(false);
        button.setText((millisUntilFinished + 999) / 1000 + "s");
    }

    @Override
    public void onFinish() {
        restoreButton();
    }

    /**
     * Stops the countdown and gives the button back its text and enabled state.
     */
    public void stopCountDown() {
        cancel();
        restoreButton();
    }

    private void restoreButton() {
        button.setText(originalText);
        button.setEnabled(true);
    }
}
