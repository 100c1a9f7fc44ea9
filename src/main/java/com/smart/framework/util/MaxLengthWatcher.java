package com.smart.framework.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Cuts the text of an EditText back to maxLength characters, keeping the cursor at the end of
 * what remains.
 */
public class MaxLengthWatcher implements TextWatcher {
    private int maxLength;
    private EditText editText;
    private Context context;

    public MaxLengthWatcher(int maxLength, EditText editText, Context context) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.context = context;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            s.delete(maxLength, s.length());
            editText.setSelection(s.length());
        }
    }
}
