/*
 * Shows upgrade details in a dialog sized to 85% of the screen width, with an OK button and an
 * optional cancel button. The caller supplies both listeners at construction and fills in the text
 * through showUpgradeInfo. That method shows the dialog before setting any text, because the views
 * only exist after onCreate has run. Each button dismisses the dialog first and then calls its
 * listener.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.framework.component.CustomButton;

public class UpgradeDialog extends AlertDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView dateView;
    private TextView sizeView;
    private TextView descView;
    private CustomButton okButton;
    private CustomButton cancelButton;

    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnClickListener cancelListener;

    public UpgradeDialog(Context context, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        super(context, R.style.VerticalDialog);
        this.okListener = okListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is 85% of the screen, truncated, so a screen 1080 pixels wide gives 918
        // pixels.
        params.width = (int) (metrics.widthPixels * 0.85);
        getWindow().setAttributes(params);
        setContentView(R.layout.dialog_upgrade);
        // Views can be looked up only after setContentView has inflated the layout.
        initViews();
    }

    public void showUpgradeInfo(String title, String date, String size, String desc, String okText, String cancelText) {
        // show() runs onCreate on first use, so the views below are non-null only after this call.
        super.show();
        titleView.setText(title);
        dateView.setText(date);
        sizeView.setText(size);
        descView.setText(desc);
        okButton.setText(okText);
        cancelButton.setText(cancelText);
        // A null cancelText hides the cancel button, leaving the dialog with a single OK button.
        if (cancelText == null) cancelButton.setVisibility(View.GONE);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_upgrade_title_tv);
        dateView = (TextView) findViewById(R.id.dialog_upgrade_date_tv);
        sizeView = (TextView) findViewById(R.id.dialog_upgrade_size_tv);
        descView = (TextView) findViewById(R.id.dialog_upgrade_desc_tv);
        okButton = (CustomButton) findViewById(R.id.dialog_ok);
        cancelButton = (CustomButton) findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dialog_ok:
                dismiss();
                // The listener receives 1 as the which argument for OK and 0 for cancel.
                if (okListener != null) okListener.onClick(this, 1);
                break;
            case R.id.dialog_cancel:
                dismiss();
                if (cancelListener != null) cancelListener.onClick(this, 0);
                break;
        }
    }
}
