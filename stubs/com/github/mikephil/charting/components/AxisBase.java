// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): line and label switches of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

public abstract class AxisBase extends ComponentBase {

	protected int mGridColor = Color.GRAY;
	protected float mGridLineWidth = 1f;
	protected int mAxisLineColor = Color.GRAY;
	protected float mAxisLineWidth = 1f;
	protected boolean mDrawGridLines = true;
	protected boolean mDrawAxisLine = true;
	protected boolean mDrawLabels = true;

	public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
	public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
	public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
	public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
	public boolean isDrawLabelsEnabled() { return mDrawLabels; }
	public int getGridColor() { return mGridColor; }
	/** In dp. */
	public void setGridLineWidth(float width) { mGridLineWidth = Utils.convertDpToPixel(width); }
	public float getGridLineWidth() { return mGridLineWidth; }
	public int getAxisLineColor() { return mAxisLineColor; }
	public float getAxisLineWidth() { return mAxisLineWidth; }
}
