/*
 * Extends the chart x axis with a second list of label strings; the getter hands out the live
 * list, which VerticalBarChart refills in setData.
 */
package com.sydavia.teamoa.uitool.chart;

import com.github.mikephil.charting.components.XAxis;

import java.util.ArrayList;

public class XAxisExtends extends XAxis{

	protected ArrayList<String> mOtherLabels = new ArrayList<String>();
	
	public ArrayList<String> getmOtherLabels() {
		return mOtherLabels;
	}

	public void setmOtherLabels(ArrayList<String> mOtherLabels) {
		this.mOtherLabels = mOtherLabels;
	}
	
	
}
