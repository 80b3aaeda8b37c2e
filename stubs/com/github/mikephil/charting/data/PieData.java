// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): the one data set of a pie chart.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData extends ChartData<PieDataSet> {

	public PieData(List<String> xVals, PieDataSet dataSet) {
		super(xVals, toList(dataSet));
	}

}
