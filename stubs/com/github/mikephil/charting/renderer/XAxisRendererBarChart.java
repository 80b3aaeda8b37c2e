// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): x axis labels centred under bar groups.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxisRendererBarChart extends XAxisRenderer {

	protected BarChart mChart;

	public XAxisRendererBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
		super(viewPortHandler, xAxis, trans);
		mChart = chart;
	}

	@Override
	protected float labelX(int i) {
		BarData _data = mChart.getBarData();
		return _data == null ? i : _data.getGroupX(i);
	}
}
