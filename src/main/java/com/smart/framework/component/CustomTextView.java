package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.smart.ezlife.R;

public class CustomTextView extends AppCompatTextView {

	/**
	 * Built in code there are no attrs, so the view takes the regular font, as a layout without
	 * the bold attribute gives.
	 */
	public CustomTextView(Context context) {
		super(context);
		applyFont(false);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	/**
	 * attrs must not be null or this throws. The bold attribute picks the bold font.
	 */
	public void init(Context context, AttributeSet attrs) {
		if (attrs == null) {
			throw new RuntimeException(getResources().getString(R.string.attr_not_null));
		} else {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
			applyFont(a.getBoolean(R.styleable.CustomTextView_customTextViewBold, false));
			a.recycle();
		}

	}
	
	/**
	 * Every call loads a new Typeface from assets.
	 */
	public void applyFont(boolean isBold) {
	    if (!isBold) {
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/AvenirNextCondensed_med.ttf"));
	    } else {
	        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/BrandonText-Bold.ttf"));
	    }
	}
}
