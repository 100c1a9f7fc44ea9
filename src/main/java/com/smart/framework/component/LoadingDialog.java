package com.smart.framework.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.smart.ezlife.R;
import com.smart.framework.base.ActivityHelper;

/**
 * Modal spinner. Given a context that is not an activity (e.g. the application), it is shown
 * over the newest open activity, since a dialog needs an activity window.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(windowContext(context));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private static Context windowContext(Context context) {
        if (context instanceof Activity) {
            return context;
        }
        Activity activity = ActivityHelper.currentActivity();
        return activity != null ? activity : context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
