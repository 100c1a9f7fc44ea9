package com.smart.framework.component;

import android.animation.TimeInterpolator;

/**
 * CircleProgress's default easing: each dot starts slowly, is fastest mid-way and slows down at
 * the far side, going from 0 to 1.
 */
public class CircleProgressInterpolator implements TimeInterpolator {

	@Override
	public float getInterpolation(float input) {
		return (float) (1 - Math.cos(input * Math.PI)) / 2;
	}
}
