/*
 * Edits a name in a LabelEdit field and passes the non-empty result to a ConfirmListener. onCreate
 * sets the width to 85% of the screen, allows the soft keyboard and wires the buttons.
 * showWithText shows the dialog, fills the field and, 300 ms later, focuses it and opens the
 * keyboard. An empty input shows the field's hint as a toast and keeps the dialog open.
 */
package com.smart.ezlife.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.smart.ezlife.R;
import com.smart.framework.component.LabelEdit;
import com.smart.framework.component.ToastUtils;
import com.smart.framework.util.MaxLengthWatcher;

public class RenameDialog extends AlertDialog implements View.OnClickListener {
    private TextView titleLabel;
    private LabelEdit inputEdit;
    /**
     * Called without a null check on OK.
     */
    private ConfirmListener listener;

    public RenameDialog(Context context, ConfirmListener listener) {
        super(context, R.style.VerticalDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (displayMetrics.widthPixels * 0.85);
        window.setAttributes(layoutParams);
        // AlertDialog sets this flag when it sees no text editor, which keeps the keyboard from
        // appearing. Clearing it lets the edit field raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        setContentView(R.layout.dialog_remane_device);
        initViews();
    }

    public void showWithText(String text) {
        // Shown first because inputEdit is only found in onCreate.
        super.show();
        inputEdit.setText(text);
        inputEdit.moveCursorToEnd();
        // The delay lets the dialog window settle before focus and the keyboard are requested.
        inputEdit.postDelayed(() -> {
            showKeyboard();
        }, 300);
    }

    private void showKeyboard() {
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputEdit, 0);
        inputEdit.moveCursorToEnd();
    }

    private void initViews() {
        titleLabel = (TextView) findViewById(R.id.dialog_input_label);
        inputEdit = (LabelEdit) findViewById(R.id.dialog_input_edit);
        findViewById(R.id.close_iv).setOnClickListener(this);
        EditText edit = (EditText)inputEdit.findViewById(R.id.label_edit_text);
        // The inner EditText gets a MaxLengthWatcher with a limit of 20.
        edit.addTextChangedListener(new MaxLengthWatcher(20,edit,getContext()));
        findViewById(R.id.dialog_cancel).setOnClickListener(this);
        findViewById(R.id.dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
            case R.id.dialog_cancel:
                dismiss();
                break;

            case R.id.dialog_ok:
                String input = inputEdit.getText();
                if (TextUtils.isEmpty(input)) {
                    // The field's hint doubles as the empty-input message.
                    ToastUtils.show(inputEdit.getHint(), getContext());
                    return;
                }

                listener.onConfirm(input);
                dismiss();
                break;
        }
    }
}
