/*
 * A Button that sets one of two asset fonts, chosen by a bold XML attribute. The constructors that
 * take attrs call init, which reads the attribute and calls applyFont. The context-only
 * constructor skips init and keeps the default typeface unless applyFont is called.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.smart.ezlife.R;

public class CustomButton extends Button {
    
	public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public CustomButton(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomButton(Context context) {
        super(context);
    }

	/**
	 * attrs must not be null or this throws. The bold attribute picks the bold font.
	 */
	public void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			throw new RuntimeException(getResources().getString(R.string.attr_not_null));
		} else {
	        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton);
	        applyFont(a.getBoolean(R.styleable.CustomButton_customButtonBold, false));
	        a.recycle();
		}
	}
	
	/**
	 * Each call loads the font file again from assets; the path has to match a file under the
	 * assets folder or creation fails.
	 */
	public void applyFont(boolean isBold) {
	    if (!isBold) {
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextCondensed_med.ttf"));
	        
	    } else {
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BrandonText-Bold.ttf"));
	    }
	}
}
