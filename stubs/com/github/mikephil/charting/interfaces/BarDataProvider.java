// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): what a bar renderer asks of its chart.
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;

public interface BarDataProvider {
	BarData getBarData();

	boolean isDrawBarShadowEnabled();

	boolean isDrawValueAboveBarEnabled();

	Transformer getTransformer(YAxis.AxisDependency axis);

	boolean isInverted(YAxis.AxisDependency axis);

	int getMaxVisibleCount();
}
