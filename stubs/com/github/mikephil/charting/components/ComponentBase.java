// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): common settings of axes and legend.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.utils.Utils;

public abstract class ComponentBase {

	protected boolean mEnabled = true;
	protected float mXOffset = Utils.convertDpToPixel(5f);
	protected float mYOffset = Utils.convertDpToPixel(5f);
	protected Typeface mTypeface = null;
	protected float mTextSize = Utils.convertDpToPixel(10f);
	protected int mTextColor = Color.BLACK;

	public void setEnabled(boolean enabled) { mEnabled = enabled; }
	public boolean isEnabled() { return mEnabled; }
	public float getXOffset() { return mXOffset; }
	public float getYOffset() { return mYOffset; }
	public void setTypeface(Typeface tf) { mTypeface = tf; }
	public Typeface getTypeface() { return mTypeface; }
	/** In dp; kept in pixels. */
	public void setTextSize(float size) { mTextSize = Utils.convertDpToPixel(size); }
	public float getTextSize() { return mTextSize; }
	public void setTextColor(int color) { mTextColor = color; }
	public int getTextColor() { return mTextColor; }
}
