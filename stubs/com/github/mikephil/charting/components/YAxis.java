// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): a value axis, its range and labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	/** Range shown, set by the chart from the data. */
	public float mAxisMinimum = 0f;
	public float mAxisMaximum = 0f;
	public float mAxisRange = 0f;
	/** Label values, set by the renderer. */
	public float[] mEntries = new float[0];
	public int mEntryCount = 0;
	private int mLabelCount = 6;
	private boolean mForceLabels = false;
	private boolean mStartAtZero = true;
	private boolean mInverted = false;
	private float mSpacePercentTop = 10f;
	private float mSpacePercentBottom = 10f;
	private final AxisDependency mAxisDependency;

	public YAxis() {
		this(AxisDependency.LEFT);
	}

	public YAxis(AxisDependency position) {
		mAxisDependency = position;
	}

	public AxisDependency getAxisDependency() { return mAxisDependency; }

	public void setLabelCount(int count, boolean force) {
		mLabelCount = Math.max(2, Math.min(25, count));
		mForceLabels = force;
	}

	public int getLabelCount() { return mLabelCount; }
	public boolean isStartAtZeroEnabled() { return mStartAtZero; }
	public boolean isInverted() { return mInverted; }
	public float getSpaceTop() { return mSpacePercentTop; }
	public float getSpaceBottom() { return mSpacePercentBottom; }
}
