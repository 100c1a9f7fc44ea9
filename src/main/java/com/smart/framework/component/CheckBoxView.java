/*
 * A labelled toggle built from an inflated layout, whose icon swaps between two images given as
 * XML attributes. A click on the icon flips the state unless disabled. If a listener is
 * registered, it decides the new state from the old one instead. setChecked, select and deselect
 * change the state and image from code without calling the listener.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.ezlife.R;

public class CheckBoxView extends RelativeLayout implements View.OnClickListener{
	/**
	 * Public field: assigning it directly changes the state without updating the icon image.
	 */
	public boolean checked;
	private ImageView icon;
	private TextView label;
	private int selectedImageRes;  //选中是图片
	private int unselectedImageRes; //未选中是图片
	private OnCheckBoxClickListener listener;
	private boolean enabled = true;
	private static final int NO_RESOURCE = -1;

	public CheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CheckBoxView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Receives the state before the click and returns the state to keep, so returning the argument
	 * unchanged leaves the toggle as it was.
	 */
	public static interface OnCheckBoxClickListener {
		public abstract boolean onCheckBoxClick(boolean checked);
	}

	public void setOnCheckBoxClickListener(OnCheckBoxClickListener listener) {
		this.listener = listener;
	}

	/**
	 * While false, onClick ignores taps, but select, deselect and setChecked still work.
	 */
	public void setEnable(boolean flag) {
		enabled = flag;
	}

	public void setChecked(boolean checked) {
		if (checked) {
			select();
		} else {
			deselect();
		}
	}

	public void select() {
	    icon.setImageResource(selectedImageRes);
		checked = true;
	}

	public boolean isChecked() {
		return checked;
	}

	public void deselect() {
	    icon.setImageResource(unselectedImageRes);
		checked = false;
	}

	public void init(Context context, AttributeSet attrs) {
		// Both images are required; if either is missing, this throws before anything is inflated.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxView);
		selectedImageRes = a.getResourceId(R.styleable.CheckBoxView_checkBoxViewSelectedImage, NO_RESOURCE);
		unselectedImageRes = a.getResourceId(R.styleable.CheckBoxView_checkBoxViewUnselectedImage, NO_RESOURCE);

		if (selectedImageRes == NO_RESOURCE || unselectedImageRes == NO_RESOURCE) {
			throw new RuntimeException("selectedImage or unselectedImage cant't be null");
		}
		// Inflated with no parent and then added, so layout_ attributes on the inflated root are
		// not applied.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_settings_checkbox, null);
		addView(view);
		label = (TextView) view.findViewById(R.id.settings_custom_combination_checkbox_key_tv);
        label.setText(a.getString(R.styleable.CheckBoxView_checkBoxViewLabel));
		icon = (ImageView) view.findViewById(R.id.settings_custom_combination_checkbox_key_iv);
        icon.setImageResource(unselectedImageRes);
		icon.setOnClickListener(this);
		// Recycled only after the label string has been read from it.
		a.recycle();
	}

	@Override
	public void onClick(View v) {
		if (!enabled) {
			return;
		}
		if (listener != null) {
			// The listener's return value replaces the state outright and is not toggled.
			checked = listener.onCheckBoxClick(checked);
		} else {
			checked = !checked;
		}
		// The image follows whichever state was just decided, whether it came from the listener or
		// from the plain flip.
		if (checked) {
		    icon.setImageResource(selectedImageRes);
		} else {
		    icon.setImageResource(unselectedImageRes);
		}
	}
}
