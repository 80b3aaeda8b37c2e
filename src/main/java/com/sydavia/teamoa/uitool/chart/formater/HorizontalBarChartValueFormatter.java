/*
 * Formats each bar value rounded to zero decimals followed by a fixed unit character, so 12.6
 * becomes 13 plus that character.
 */
package com.sydavia.teamoa.uitool.chart.formater;

import com.github.mikephil.charting.utils.ValueFormatter;

public class HorizontalBarChartValueFormatter implements ValueFormatter {

    private float total;

    public HorizontalBarChartValueFormatter(float total) {
        this.total = total;
    }

	@Override
	public String getFormattedValue(float value) {
        return String.format("%1$.0f人", value);
	}
}
