package com.smart.framework.component;

import android.content.Context;
import android.widget.Toast;

import com.smart.ezlife.R;

/**
 * Short toasts on the application context, so they outlive the screen that shows them.
 */
public class ToastUtils {

    public static void show(int resId, Context context) {
        show(context.getString(resId), context);
    }

    public static void show(CharSequence text, Context context) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toast for a failed reply: the data error text, followed by the reply code unless it is 0
     * (no reply), e.g. "... (104)".
     */
    public static void show(Context context, int code) {
        String text = context.getString(R.string.network_framework_data_error);
        if (code != 0) {
            text = text + " (" + code + ")";
        }
        show(text, context);
    }
}
