// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): round charts with a rotation angle.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Utils;

public abstract class PieRadarChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

	/** Degrees, clockwise from 3 o'clock, where the first slice starts. */
	protected float mRotationAngle = 270f;
	protected boolean mRotateEnabled = true;

	public PieRadarChartBase(Context context) { super(context); }
	public PieRadarChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
	public PieRadarChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	public void notifyDataSetChanged() {
		if (mData == null) return;
		calcMinMax();
		calculateOffsets();
	}

	@Override
	public void calculateOffsets() {
		// This stub uses a fixed 2 dp margin on every side; the library also makes room for the
		// legend and the extra offsets.
		float _o = Utils.convertDpToPixel(2f);
		mViewPortHandler.restrainViewPort(_o, _o, _o, _o);
	}

	public void setRotationAngle(float angle) { mRotationAngle = Utils.getNormalizedAngle(angle); }
	public float getRotationAngle() { return mRotationAngle; }
	/** Kept for the callers; this stand-in doesn't turn the chart by touch. */
	public void setRotationEnabled(boolean enabled) { mRotateEnabled = enabled; }

	public abstract float getRadius();
}
