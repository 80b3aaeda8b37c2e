/*
 * Formats a bar value as its share of total, as a percentage with one decimal: 3 out of 7 gives
 * 42.9%.
 */
package com.sydavia.teamoa.uitool.chart.formater;

import com.github.mikephil.charting.utils.ValueFormatter;

public class VerticalBarChartValueFormatter implements ValueFormatter {

    private float total;

    public VerticalBarChartValueFormatter(float total) {
        this.total = total;
    }

	@Override
	public String getFormattedValue(float value) {
        return String.format("%1$.1f%%", (Math.round((value/total) * 1000f)) / 10f);
	}
}
