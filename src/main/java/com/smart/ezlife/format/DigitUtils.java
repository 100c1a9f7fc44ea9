package com.smart.ezlife.format;

import android.text.TextUtils;

public class DigitUtils {

    /**
     * True only for non-empty text made of digits alone, for example a phone number "13800000000".
     */
    public static boolean isDigitsOnly(CharSequence text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }
}
