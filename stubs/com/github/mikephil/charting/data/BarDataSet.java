// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): bar entries with spacing, shadow and highlight look.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	/** Share of a bar's slot left empty, 0..1. */
	private float mBarSpace = 0.15f;
	private int mStackSize = 1;
	private int mBarShadowColor = Color.rgb(215, 215, 215);
	private int mHighLightColor = Color.BLACK;
	private int mHighLightAlpha = 120;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
		for (BarEntry _e : mYVals) {
			if (_e.getVals() != null) mStackSize = Math.max(mStackSize, _e.getVals().length);
		}
	}

	public void setBarSpacePercent(float percent) { mBarSpace = percent / 100f; }
	public float getBarSpace() { return mBarSpace; }
	public boolean isStacked() { return mStackSize > 1; }
	public int getBarShadowColor() { return mBarShadowColor; }
	public int getHighLightColor() { return mHighLightColor; }
	public void setHighLightColor(int color) { mHighLightColor = color; }
	public int getHighLightAlpha() { return mHighLightAlpha; }
	public void setHighLightAlpha(int alpha) { mHighLightAlpha = alpha; }
}
