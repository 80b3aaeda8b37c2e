// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): a labelled list of entries and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {

	protected List<T> mYVals;
	protected String mLabel;
	protected List<Integer> mColors = new ArrayList<Integer>();
	protected float mYMin = 0f, mYMax = 0f, mYValueSum = 0f;
	protected ValueFormatter mValueFormatter;
	protected int mValueColor = Color.BLACK;
	protected float mValueTextSize = Utils.convertDpToPixel(10f);
	protected Typeface mValueTypeface;
	protected boolean mDrawValues = true;
	protected boolean mVisible = true;
	protected AxisDependency mAxisDependency = AxisDependency.LEFT;

	public DataSet(List<T> yVals, String label) {
		mYVals = yVals == null ? new ArrayList<T>() : yVals;
		mLabel = label;
		mColors.add(Color.rgb(140, 234, 255));
		calcMinMax();
	}

	public void calcMinMax() {
		mYValueSum = 0f;
		if (mYVals.isEmpty()) {
			mYMin = mYMax = 0f;
			return;
		}
		mYMin = Float.MAX_VALUE;
		mYMax = -Float.MAX_VALUE;
		for (T _e : mYVals) {
			mYMin = Math.min(mYMin, _e.getVal());
			mYMax = Math.max(mYMax, _e.getVal());
			mYValueSum += Math.abs(_e.getVal());
		}
	}

	public List<T> getYVals() { return mYVals; }
	public int getEntryCount() { return mYVals.size(); }
	public float getYMin() { return mYMin; }
	public float getYMax() { return mYMax; }
	/** Sum of the absolute values. */
	public float getYValueSum() { return mYValueSum; }

	/** The entry at exactly this x index, or null. */
	public T getEntryForXIndex(int xIndex) {
		for (T _e : mYVals) {
			if (_e.getXIndex() == xIndex) return _e;
		}
		return null;
	}

	public int getEntryIndex(T e) { return mYVals.indexOf(e); }

	public int getColor() { return mColors.get(0); }
	/** Colours repeat when there are fewer colours than entries. */
	public int getColor(int index) { return mColors.get(index % mColors.size()); }

	public void setColor(int color) {
		mColors = new ArrayList<Integer>();
		mColors.add(color);
	}

	public void setColors(List<Integer> colors) {
		// A null or empty list keeps the old colours here, and the list is copied; the library's
		// setColors stores the given list as it is.
		if (colors != null && !colors.isEmpty()) mColors = new ArrayList<Integer>(colors);
	}

	public ValueFormatter getValueFormatter() { return mValueFormatter; }
	public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
	public int getValueTextColor() { return mValueColor; }
	public void setValueTextColor(int color) { mValueColor = color; }
	public float getValueTextSize() { return mValueTextSize; }
	/** In dp. */
	public void setValueTextSize(float size) { mValueTextSize = Utils.convertDpToPixel(size); }
	public Typeface getValueTypeface() { return mValueTypeface; }
	public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }
	public boolean isDrawValuesEnabled() { return mDrawValues; }
	public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
	public boolean isVisible() { return mVisible; }
	public AxisDependency getAxisDependency() { return mAxisDependency; }
}
