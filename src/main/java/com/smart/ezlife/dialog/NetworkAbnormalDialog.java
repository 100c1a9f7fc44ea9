/*
 * Builds a configurable alert through its nested Builder. The Builder collects a header
 * background, a title or title icon, a message and up to three labelled buttons with listeners;
 * create() hands itself to a new dialog. onCreate, on the first show, reads the Builder once to
 * fill or hide each view. Listeners are read from the Builder only when a button is clicked.
 * Button handlers just call their listener and do not dismiss the dialog themselves.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.smart.ezlife.R;

/**
 * 网络连接异常提示框
 */
public class NetworkAbnormalDialog extends AlertDialog {

    /**
     * Texts and drawables are applied once in onCreate, but listeners are looked up from here at
     * click time.
     */
    private Builder builder;

    public NetworkAbnormalDialog(Context context, Builder builder) {
        super(context, R.style.VerticalDialog);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        getWindow().setAttributes(layoutParams);
        setContentView(R.layout.dialog_connection_network_abnormal);

        // Without a drawable, the header keeps the layout's own background.
        if (builder.headerBackground != null) {
            View dialogHeader = findViewById(R.id.dialog_header_rl);
            dialogHeader.setBackground(builder.headerBackground);
        }
        // With an icon, the text title is hidden. The title block at the end only sets text on it,
        // so it stays hidden even when a title is given.
        if (builder.titleIcon != null) {
            findViewById(R.id.title).setVisibility(View.GONE);
            ImageView titleImg = (ImageView) findViewById(R.id.title_img);
            titleImg.setImageDrawable(builder.titleIcon);
        } else {
            findViewById(R.id.title_img).setVisibility(View.GONE);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(builder.title);
        }

        TextView message = (TextView) findViewById(R.id.message);
        // Set again below, where a null message hides the view.
        message.setText(builder.message);


        // A button with text but a null listener is still shown, but this code attaches no click
        // handler to it.
        if (builder.positiveText != null) {
            Button positiveButton = (Button) findViewById(R.id.positiveButton);
            positiveButton.setText(builder.positiveText);
            if (builder.positiveListener!=null){
                findViewById(R.id.positiveButton).setOnClickListener(v -> {
                    NetworkAbnormalDialog.this.onPositiveClick(v);
                });
            }
        }else {
            findViewById(R.id.positiveButton).setVisibility(View.GONE);
        }
        if (builder.negativeText != null) {
            Button negativeButton = (Button) findViewById(R.id.negativeButton);
            negativeButton.setText(builder.negativeText);
            if (builder.negativeListener!=null){
                findViewById(R.id.negativeButton).setOnClickListener(v -> {
                    NetworkAbnormalDialog.this.onNegativeClick(v);
                });
            }
        }else {
            findViewById(R.id.negativeButton).setVisibility(View.GONE);
        }

        // Independent of the other two buttons, so one, two or all three can appear.
        if (builder.oneButtonText != null) {
            Button oneBtn = (Button) findViewById(R.id.one_button);
            oneBtn.setText(builder.oneButtonText);
            if (builder.oneButtonListener!=null){
                findViewById(R.id.one_button).setOnClickListener(v -> {
                    NetworkAbnormalDialog.this.onOneButtonClick(v);
                });
            }
        }else {
            findViewById(R.id.one_button).setVisibility(View.GONE);
        }


        if (builder.message != null) {
            TextView messageTv = (TextView) findViewById(R.id.message);
            messageTv.setText(builder.message);
        } else {
            findViewById(R.id.message).setVisibility(View.GONE);
        }
        // This sets the title text again, or hides the title view when there is no title.
        if (builder.title != null) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(builder.title);
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
    }


    private void onPositiveClick(View v) {
        builder.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
    }

    private void onNegativeClick(View v) {
        builder.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
    }

    private void onOneButtonClick(View v) {
        // Uses the same value as the positive button, so a listener shared by both cannot tell
        // them apart by this argument.
        builder.oneButtonListener.onClick(this, DialogInterface.BUTTON_POSITIVE);

    }


    public static class Builder {

        /**
         * Each field left null hides its view, except headerBackground, which then leaves the
         * header as laid out.
         */
        private Drawable headerBackground, titleIcon;
        private String title, message;
        private Context context;
        private String positiveText, negativeText,oneButtonText;
        private OnClickListener positiveListener, negativeListener,oneButtonListener;


        public Builder(Context context) {
            this.context = context;
        }


        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resolves the text right away with the Builder's context.
         */
        public Builder setMessage(int resId) {
            message = (String) context.getText(resId);
            return this;
        }

        /**
         * 设置头部背景
         */
        public Builder setHeaderBackground(Drawable headerBackground) {
            this.headerBackground = headerBackground;
            return this;
        }

        /**
         * 设置标题图标
         */
        public Builder setTitleIcon(Drawable drawable) {
            this.titleIcon = drawable;
            return this;
        }

        public Builder setTitle(int resId) {
            title = (String) context.getText(resId);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * A later call replaces both the label and the listener.
         */
        public Builder setOneButton(int resId, OnClickListener oneButtonListener) {
            this.oneButtonText = (String) context.getText(resId);
            this.oneButtonListener = oneButtonListener;
            return this;
        }
        public Builder setOneButton(String oneButtonText, OnClickListener oneButtonListener) {
            this.oneButtonText = oneButtonText;
            this.oneButtonListener = oneButtonListener;
            return this;
        }

        /**
         * 设置positive按钮
         */
        public Builder setPositiveButton(int resId, OnClickListener positiveListener) {
            this.positiveText = (String) context.getText(resId);
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setPositiveButton(String positiveText, OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        /**
         * 设置negative按钮
         */
        public Builder setNegativeButton(int resId, OnClickListener negativeListener) {
            this.negativeText = (String) context.getText(resId);
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Each call makes a new dialog sharing this Builder, so later setter calls affect button
         * clicks on dialogs already created.
         */
        public NetworkAbnormalDialog create() {
            return new NetworkAbnormalDialog(context, this);
        }
    }
}
