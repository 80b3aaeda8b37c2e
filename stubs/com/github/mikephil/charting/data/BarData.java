// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): bar data sets, grouped by x index.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Slot positions: the bars of x index i sit side by side, one per data set, each one unit wide;
 * groups are parted by the group space (used only with more than one data set). With one data
 * set bar i is centred on x = i.
 */
public class BarData extends ChartData<BarDataSet> {

	private float mGroupSpace = 0.8f;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}

	public BarData(List<String> xVals, BarDataSet dataSet) {
		super(xVals, toList(dataSet));
	}

	public float getGroupSpace() { return mDataSets.size() <= 1 ? 0f : mGroupSpace; }

	/** Centre x of the bar of this data set at this x index. */
	public float getBarX(int xIndex, int dataSet) {
		float _gs = getGroupSpace();
		return xIndex * (Math.max(1, mDataSets.size()) + _gs) + dataSet + _gs / 2f;
	}

	/** Centre x of the group at this x index, where its label goes. */
	public float getGroupX(int xIndex) {
		return getBarX(xIndex, 0) + (Math.max(1, mDataSets.size()) - 1) / 2f;
	}

	/** Right end of the last slot; the first slot starts at -0.5. */
	public float getXMax() {
		return getXValCount() * (Math.max(1, mDataSets.size()) + getGroupSpace()) - 0.5f;
	}
}
