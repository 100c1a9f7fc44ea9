/*
 * A message dialog built in two steps: AlertDialogBuilder collects the message, the optional sub
 * message, the cancelable flag and each button's text id and listener. create() passes the builder
 * itself to the private constructor, which applies only the cancelable flag. The layout is filled
 * in onCreate when the dialog is first shown, reading the builder's fields at that moment, so
 * nothing is drawn until show() is called.
 */
package com.smart.framework.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.smart.ezlife.R;

/**
 * Message dialog with an optional smaller second message and up to two buttons, built with
 * AlertDialogBuilder. A button that was not set is hidden.
 */
public class DialogHelper extends Dialog {
    /**
     * Held by reference: setter calls made on the builder after create() but before the first show
     * still reach onCreate.
     */
    private final AlertDialogBuilder builder;

    private DialogHelper(AlertDialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        // With the builder's default of false, neither the back key nor a touch outside closes the
        // dialog.
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as a window feature can't be requested once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
        TextView messageView = (TextView) findViewById(R.id.dialog_alert_message);
        TextView subMessageView = (TextView) findViewById(R.id.dialog_alert_sub_message);
        messageView.setText(builder.message);
        // isEmpty is true for null as well, so a sub message that was never set hides its view.
        if (TextUtils.isEmpty(builder.subMessage)) {
            subMessageView.setVisibility(View.GONE);
        } else {
            subMessageView.setText(builder.subMessage);
        }
        bindButton((Button) findViewById(R.id.dialog_alert_negative), builder.negativeText,
                builder.negativeListener, DialogInterface.BUTTON_NEGATIVE);
        bindButton((Button) findViewById(R.id.dialog_alert_positive), builder.positiveText,
                builder.positiveListener, DialogInterface.BUTTON_POSITIVE);
    }

    private void bindButton(Button button, int textId, final OnClickListener listener, final int which) {
        // 0 is the int default of the builder's text fields, so it means the button was never set.
        if (textId == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(textId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog stays open unless the listener dismisses it; without
                // one a click only dismisses.
                if (listener != null) {
                    listener.onClick(DialogHelper.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Not cancelable unless setCancelable(true) is called.
     */
    public static class AlertDialogBuilder {
        private final Context context;
        private String message;
        private String subMessage;
        private boolean cancelable;
        private int negativeText;
        private int positiveText;
        private OnClickListener negativeListener;
        private OnClickListener positiveListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            // The string is resolved now, from the builder's context.
            return setMessage(context.getString(messageId));
        }

        public AlertDialogBuilder setSubMessage(int subMessageId) {
            this.subMessage = context.getString(subMessageId);
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * A null listener leaves a button that only dismisses the dialog.
         */
        public AlertDialogBuilder setNegativeButton(int textId, OnClickListener listener) {
            this.negativeText = textId;
            this.negativeListener = listener;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, OnClickListener listener) {
            this.positiveText = textId;
            this.positiveListener = listener;
            return this;
        }

        public DialogHelper create() {
            return new DialogHelper(this);
        }
    }
}
