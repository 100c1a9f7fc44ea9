/*
 * Image-based checkbox that shows one of two drawables for the checked and unchecked states and
 * flips between them on click. Images come from XML attributes, or from built-in tick drawables
 * when created without attributes, plus optional alternate images that setAlternateImages swaps
 * in. check, uncheck and toggle change the state and notify the listener only on a real change.
 * uncheckQuietly and setCheckedImmediate set state and image without notifying and always use the
 * normal images.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.smart.ezlife.R;

/**
 * 自定义checkbox
 */
public class SCheckBox extends android.support.v7.widget.AppCompatImageView implements View.OnClickListener {
	/**
	 * Marks a missing required image. The checked and unchecked images are required, the alternate
	 * images are optional and read 0 when missing.
	 */
	private static final int NO_RESOURCE = -1;
	/**
	 * Resource ids read once in initAttributes; alternate ids of 0 mean the state methods fall
	 * back to the normal image.
	 */
	private int checkedImageRes;
	private int uncheckedImageRes;
	private int checkedAltImageRes;
	private int uncheckedAltImageRes;
	private OnCheckedChangeListener checkedChangeListener;

	/**
	 * Starts false to match the unchecked image set during construction.
	 */
	private boolean checked;
	/**
	 * Read by check, uncheck and setAlternateImages each time they pick an image.
	 */
	private boolean useAltImages = false;

	public SCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public SCheckBox(Context context) {
		this(context, null);
	}

	public SCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setOnCheckedChangeListener(
			OnCheckedChangeListener checkedChangeListener) {
		this.checkedChangeListener = checkedChangeListener;
	}

	public void check() {
		// Returns early when already checked, so the listener fires only on real changes.
		if (this.checked) {
			return;
		}

		this.checked = true;

		if (this.useAltImages && this.checkedAltImageRes != 0) {
			this.setImageResource(this.checkedAltImageRes);
		} else {
			this.setImageResource(this.checkedImageRes);
		}

		this.notifyListener(this.checked);
	}

	public void uncheck() {
		if (!this.checked) {
			return;
		}

		this.checked = false;

		if (this.useAltImages && this.uncheckedAltImageRes != 0) {
			this.setImageResource(this.uncheckedAltImageRes);
		} else {
			this.setImageResource(this.uncheckedImageRes);
		}

		this.notifyListener(this.checked);
	}

	/**
	 * Unchecks without telling the listener and shows the normal unchecked image even when
	 * alternate images are on.
	 */
	public void uncheckQuietly() {
		if (!this.checked) {
			return;
		}

		this.checked = false;
		this.setImageResource(this.uncheckedImageRes);
	}

	public void setChecked(boolean checked) {
		if (checked) {
			this.check();
		} else {
			this.uncheck();
		}
	}

	/**
	 * Skips both the early return and the listener, so calling it with the current state just
	 * redraws the normal image.
	 */
	public void setCheckedImmediate(boolean checked) {
		this.checked = checked;
		if (checked) {
			this.setImageResource(this.checkedImageRes);
		} else {
			this.setImageResource(this.uncheckedImageRes);
		}
	}

	public void toggle() {
		if (this.checked) {
			this.uncheck();
		} else {
			this.check();
		}
	}

	/**
	 * Redraws at once for the current state; with use true but no alternate id for that state, the
	 * normal image is shown.
	 */
	public void setAlternateImages(boolean use) {
		this.useAltImages = use;

		if (!this.checked) {
			if (this.useAltImages && this.uncheckedAltImageRes != 0) {
				this.setImageResource(this.uncheckedAltImageRes);
			} else {
				this.setImageResource(this.uncheckedImageRes);
			}
		} else {
			if (this.useAltImages && this.checkedAltImageRes != 0) {
				this.setImageResource(this.checkedAltImageRes);
			} else {
				this.setImageResource(this.checkedImageRes);
			}
		}
	}

	public boolean isChecked() {
		return this.checked;
	}

	private void notifyListener(boolean checked) {
		if (this.checkedChangeListener != null) {
			this.checkedChangeListener.onCheckedChanged(this, checked);
		}
	}

	/**
	 * 初始化所有属性
	 */
	private void initAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.SCheckBox);

		// Built in code there are no attrs: the checkbox takes the tick images the layouts give it.
		this.checkedImageRes = a.getResourceId(R.styleable.SCheckBox_sCheckBoxCheckedImage,
				attrs == null ? R.drawable.oval_tick_select_drawable : NO_RESOURCE);
		this.uncheckedImageRes = a.getResourceId(R.styleable.SCheckBox_sCheckBoxUncheckedImage,
				attrs == null ? R.drawable.oval_tick_drawable : NO_RESOURCE);
		this.checkedAltImageRes = a.getResourceId(R.styleable.SCheckBox_sCheckBoxCheckedAltImage, 0);
		this.uncheckedAltImageRes = a.getResourceId(R.styleable.SCheckBox_sCheckBoxUncheckedAltImage, 0);
		// Construction fails if a layout leaves out either required image.
		if (this.checkedImageRes == NO_RESOURCE
				|| this.uncheckedImageRes == NO_RESOURCE) {
			throw new RuntimeException("[SCheckBox] img resource is not found");
		}
		a.recycle();

		// Transparent background so only the state image is visible.
		this.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		this.setImageResource(this.uncheckedImageRes);
		// The view listens to its own clicks, so a tap toggles and notifies; replacing this click
		// listener from outside stops that.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		this.toggle();
	}

	public interface OnCheckedChangeListener {
		public void onCheckedChanged(View view, boolean checked);
	};
}
