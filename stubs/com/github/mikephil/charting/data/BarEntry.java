// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): a bar value, or a stack of values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	private float[] mVals;
	private float mNegativeSum = 0f;
	private float mPositiveSum = 0f;

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}

	/** A stacked bar: its value is the sum of the stack. */
	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), xIndex);
		mVals = vals;
		for (float _v : vals) {
			if (_v < 0) mNegativeSum -= _v;
			else mPositiveSum += _v;
		}
	}

	private static float sum(float[] vals) {
		float _s = 0f;
		for (float _v : vals) _s += _v;
		return _s;
	}

	public float[] getVals() { return mVals; }
	public boolean isStacked() { return mVals != null; }
	/** The size of the negative part, as a positive number. */
	public float getNegativeSum() { return mNegativeSum; }
}
