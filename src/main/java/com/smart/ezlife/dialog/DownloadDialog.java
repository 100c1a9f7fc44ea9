/*
 * Shows a title, a progress bar and one button for a download. The first show runs onCreate, which
 * sets the width to 85% of the screen, inflates the layout and finds the views. Progress and texts
 * can only be set after that. The button dismisses the dialog and then notifies the listener given
 * to the constructor.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.framework.component.CustomButton;

public class DownloadDialog extends AlertDialog implements View.OnClickListener {
    private TextView titleText;
    private CustomButton okButton;
    private ProgressBar progressBar;
    /**
     * May be null; the button then only dismisses.
     */
    private OnClickListener confirmListener;

    public DownloadDialog(Context context , OnClickListener confirmListener) {
        super(context, R.style.VerticalDialog);
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_download);
        initViews();
    }

    public void showWithTexts(String title, String rightButton) {
        // Shown before the texts are set because the views are found in onCreate during the first
        // show.
        super.show();
        titleText.setText(title);
        okButton.setText(rightButton);
    }

    public void setProgress(int progress){
        // Needs the views from onCreate, so call this only after the first show.
        progressBar.setProgress(progress);
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dialog_download_title_tv);
        okButton = (CustomButton) findViewById(R.id.dialog_ok);
        okButton.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.dialog_download_progress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_ok) {
            // The dialog closes before the callback, which receives 0 as the button value.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onClick(this, 0);
            }


        }
    }
}
