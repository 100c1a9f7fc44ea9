package com.smart.ezlife.component.countdownView;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.smart.framework.util.DateUtils;

/**
 * Shows the time left of a countdown as HH:mm:ss, ticking each second. Days are counted in the
 * hours, so 26 hours show as 26:00:00. When the time is up the listener hears onCountdownEnd.
 */
public class CountdownView extends TextView {
    private static final long TICK_MS = 1000;

    private CountDownTimer timer;
    private boolean running;
    private OnCountdownEndListener listener;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts counting down from millis, replacing any countdown already running.
     */
    public void start(long millis) {
        stop();
        running = true;
        showTime(millis);
        timer = new CountDownTimer(millis, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTime(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                running = false;
                showTime(0);
                if (listener != null) {
                    listener.onCountdownEnd(CountdownView.this);
                }
            }
        };
        timer.start();
    }

    /**
     * Stops the countdown where it is, without calling the listener.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds up to whole seconds, so the display reaches 00:00:00 only at the end.
     */
    private void showTime(long millis) {
        long shown = (millis + DateUtils.MILLIS_PER_SECOND - 1) / DateUtils.MILLIS_PER_SECOND * DateUtils.MILLIS_PER_SECOND;
        setText(DateUtils.padZero(DateUtils.toHours(shown)) + ":" + DateUtils.padZero(DateUtils.toMinutesPart(shown))
                + ":" + DateUtils.padZero(DateUtils.toSecondsPart(shown)));
    }

    public interface OnCountdownEndListener {
        void onCountdownEnd(CountdownView cv);
    }
}
