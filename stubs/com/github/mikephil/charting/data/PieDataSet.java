// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): pie slices.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {

	/** Degrees left empty between slices. */
	private float mSliceSpace = 0f;
	/** Pixels a highlighted slice grows by. */
	private float mShift = Utils.convertDpToPixel(12f);

	public PieDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public float getSliceSpace() { return mSliceSpace; }
	public float getSelectionShift() { return mShift; }
}
