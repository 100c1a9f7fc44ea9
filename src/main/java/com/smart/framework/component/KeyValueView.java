/*
 * A row showing a key label and a value text, configured from XML attributes and then by setters.
 * The constructor reads every attribute into fields and recycles the array. initView then inflates
 * the layout and applies those fields, and later setters change the inflated views. The layout
 * mode decides whether the value sits to the right of the key.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.R;

public class KeyValueView extends LinearLayout {
	private TextView keyView;
	private TextView valueView;
	/**
	 * Field initializers run after the superclass constructor and before the attributes are read,
	 * so they are the fallbacks when a color attribute is absent.
	 */
	private int keyColor = getResources().getColor(R.color.text_content);
	private int valueColor = getResources().getColor(R.color.text_content_main);
	private int backgroundRes;
	private String defaultKey;
	private String defaultValue;
	private int layoutMode;
	private int imageRes;
	private int iconRes;
	private String hint;
	private boolean enabled = true;

	public static final int MODE_INLINE = 0;
	public static final int MODE_NONE = -1;

	public static final int MODE_BLOCK = 1;

	public KeyValueView(Context context) {
		this(context, null);
	}

	public KeyValueView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public KeyValueView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.KeyValueView);
		try {
			keyColor = a.getInt(R.styleable.KeyValueView_kvKeyColor, keyColor);
			valueColor = a.getInt(R.styleable.KeyValueView_kvValueColor, valueColor);
			defaultKey = a.getString(R.styleable.KeyValueView_kvKey);
			// Defaults to MODE_BLOCK; only MODE_INLINE changes the layout in initView.
			layoutMode = a.getInt(R.styleable.KeyValueView_kvMode, MODE_BLOCK);
			defaultValue = a.getString(R.styleable.KeyValueView_kvValue);
			hint = a.getString(R.styleable.KeyValueView_kvHint);
			// -1 marks an unset resource, and initView skips that resource.
			backgroundRes = a.getResourceId(R.styleable.KeyValueView_kvBackground, -1);
			imageRes = a.getResourceId(R.styleable.KeyValueView_kvImage, -1);
		    iconRes = a.getResourceId(R.styleable.KeyValueView_kvIcon, -1);
			enabled = a.getBoolean(R.styleable.KeyValueView_kvEnabled, enabled);
		} finally {
			if (a != null) {
				a.recycle();
			}
		}
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent and then added, so layout_ attributes on the inflated root are
		// not applied.
		View view = inflater.inflate(R.layout.view_key_value, null);
		addView(view);
		keyView = (TextView) view.findViewById(R.id.item_key);
		// A null or empty default key leaves the layout's own key text in place.
		setKey(defaultKey);
		keyView.setTextColor(keyColor);
		valueView = (TextView) view.findViewById(R.id.item_value);
		valueView.setTextColor(valueColor);
		if (layoutMode == MODE_INLINE) {
			// Replaces the value's layout params from the XML. The RIGHT_OF rule only takes effect
			// if the value's parent in view_key_value is a RelativeLayout.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.item_key);
			layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.block_margin_space);
			valueView.setLayoutParams(layoutParams);
		}
		setValue(defaultValue);
		// The hint is set only when non-empty, so otherwise the layout's own hint stays.
		if (!TextUtils.isEmpty(hint)) {
			valueView.setHint(hint);
		}
		if (backgroundRes != -1) {
			view.setBackgroundResource(backgroundRes);
		}
		// The image is made visible only when one is given. The icon below only gets its drawable;
		// its visibility is left to showPrimaryIcon and showSecondaryIcon.
		if (imageRes != -1) {
		    ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
	    	imageView.setImageResource(imageRes);
	    	imageView.setVisibility(View.VISIBLE);
		}
		if (iconRes != -1) {
		    ImageView image = (ImageView) view.findViewById(R.id.item_icon);
		    image.setImageResource(iconRes);
		}
	}

	public void setKey(String key) {
		// An empty or null key is ignored, so this cannot clear the key, while setValue accepts
		// anything.
		if (!TextUtils.isEmpty(key)) {
			keyView.setText(key);
		}
	}

	public void setValue(String value) {
		valueView.setText(value);
	}

	public String getLeftValue() {
	    return TextUtils.isEmpty(keyView.getText().toString()) ? "" : keyView.getText().toString();
	}
	
	public String getRightValue() {
	    return TextUtils.isEmpty(valueView.getText().toString()) ? "" : valueView.getText().toString();
	}
	
	/**
	 * colorID is a color resource id that is resolved here, unlike kvValueColor, which is a color
	 * value.
	 */
	public void setValueWithColor(String value ,int colorID) {
	    valueView.setText(value);
	    valueView.setTextColor(getContext().getResources().getColor(colorID));
	}
	
	/**
	 * Each of the two show methods makes one icon visible and hides the other. Both look up the
	 * icons by id in this view's inflated tree.
	 */
	public void showPrimaryIcon() {
	    findViewById(R.id.item_icon).setVisibility(View.VISIBLE);
	    findViewById(R.id.item_icon_2).setVisibility(View.GONE);
	}
	
	public void showSecondaryIcon() {
	    findViewById(R.id.item_icon_2).setVisibility(View.VISIBLE);
	    findViewById(R.id.item_icon).setVisibility(View.GONE);
	}
}
