/*
 * Shows a battery gauge whose fill bar takes its height and color from a capacity percentage, plus
 * a charging icon. initViews inflates the layout into this view and keeps the bar and icon, and
 * updateBattery changes both. isCharging reads the icon's visibility back, so the charging state
 * is stored only in the view.
 */
package com.smart.framework.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.smart.ezlife.R;
import com.smart.framework.component.customseekbar.DimensionUtil;

public class BatteryView extends RelativeLayout {

	private View capacityView;
	private ImageView chargingIcon;
	
	public BatteryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}
	
	public BatteryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BatteryView(Context context) {
		this(context, null);
	}
	
	private void initViews() {
		View view = inflate(getContext(), R.layout.battery, this);
		this.capacityView = view.findViewById(R.id.battery_capacity_view);
		this.chargingIcon = (ImageView) view.findViewById(R.id.charging_iv);
	}
	
	public void updateBattery(int capacity, boolean charging) {
		int colorId;
		if (charging) {
			chargingIcon.setVisibility(View.VISIBLE);
			colorId = R.color.color_1bac2c;
		} else {
			chargingIcon.setVisibility(View.GONE);
			// When not charging, a capacity of 15 or below picks one color and anything above
			// picks another.
			colorId = (capacity <= 15) ? R.color.color_ff4a4a: R.color.color_8dffffff;
		}
		capacityView.setBackgroundColor(getResources().getColor(colorId));
		
		// The bar is capacity percent of 8dp. At 3x density 8dp is 24px, so capacity 50 gives
		// 24*50/100 = 12px; multiplying before dividing keeps integer precision.
		int height = DimensionUtil.dpToPx(getContext(), 8.0F) * capacity / 100;
		// Low capacities round down to 0 (24*2/100 = 0), so the bar is kept at 1px.
		if (height == 0) {
			height = 1;
		}
		
		// The params object is changed in place and then set again so the view applies the new
		// height.
		capacityView.getLayoutParams().height = height;
		capacityView.setLayoutParams(capacityView.getLayoutParams());
		
		requestLayout();
	}
	
	public boolean isCharging() {
		return chargingIcon.getVisibility() == View.VISIBLE;
	}
}
