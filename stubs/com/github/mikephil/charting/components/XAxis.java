// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): the category axis and its labels.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class XAxis extends AxisBase {

	public enum XAxisPosition {
		TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE
	}

	/** Widest and tallest label in pixels; the renderer's computeAxis sets them. */
	public int mLabelWidth = 1;
	public int mLabelHeight = 1;
	/** Only every n-th label is drawn, so labels don't overlap; the chart sets it. */
	public int mAxisLabelModulus = 1;
	protected List<String> mValues = new ArrayList<String>();
	private int mSpaceBetweenLabels = 4;
	private XAxisPosition mPosition = XAxisPosition.TOP;
	private boolean mAvoidFirstLastClipping = false;

	public XAxis() {
		mYOffset = Utils.convertDpToPixel(4f);
	}

	public void setPosition(XAxisPosition pos) { mPosition = pos; }
	public XAxisPosition getPosition() { return mPosition; }
	/** In characters. */
	public void setSpaceBetweenLabels(int characters) { mSpaceBetweenLabels = characters; }
	public boolean isAvoidFirstLastClippingEnabled() { return mAvoidFirstLastClipping; }
	public void setValues(List<String> values) { mValues = values; }
	public List<String> getValues() { return mValues; }
}
