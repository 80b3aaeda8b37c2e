// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): names one highlighted entry.
package com.github.mikephil.charting.highlight;

public class Highlight {

	private final int mXIndex;
	private final int mDataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		mXIndex = xIndex;
		mDataSetIndex = dataSetIndex;
	}

	public int getXIndex() { return mXIndex; }
	public int getDataSetIndex() { return mDataSetIndex; }

	@Override
	public String toString() {
		return "Highlight, xIndex: " + mXIndex + ", dataSetIndex: " + mDataSetIndex;
	}
}
