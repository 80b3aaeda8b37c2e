/*
 * Same constructor as TranslateAnimation, plus fill-after. The view is then drawn at the end
 * offset, but its layout bounds and touch area stay at the original place.
 */
package com.sydavia.teamoa.uitool;

import android.view.animation.TranslateAnimation;

/**
 * A TranslateAnimation that keeps its end position once it has run, so a view slid in stays where
 * the animation left it.
 */
public class TranslateAnimation2 extends TranslateAnimation {

	public TranslateAnimation2(int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		setFillAfter(true);
	}
}
