/*
 * Puts a single asset font on an EditText by overriding the two-argument setTypeface.
 */
package com.smart.framework.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that always uses the AvenirNextCondensed font.
 */
public class CustomEditText extends EditText {
    public CustomEditText(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomEditText(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context) {
        super(context);
    }
    @Override
    public void setTypeface(Typeface tf, int style) {
        // Both tf and style are ignored, and each call loads the font from assets again through
        // the one-argument setTypeface.
        super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextCondensed_med.ttf"));
    }
}
