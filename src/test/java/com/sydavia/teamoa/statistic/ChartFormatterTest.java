/*
 * Unit tests of the value formatters for the statistics bar charts. The horizontal formatter
 * appends a head-count unit to the value. The vertical formatter turns a value into a percentage
 * of the total given to its constructor, to one decimal place.
 */
package com.sydavia.teamoa.statistic;

import static org.junit.Assert.assertEquals;

import com.sydavia.teamoa.uitool.chart.formater.HorizontalBarChartValueFormatter;
import com.sydavia.teamoa.uitool.chart.formater.VerticalBarChartValueFormatter;

import org.junit.Test;

/** The labels the statistics charts put on their bars. */
public class ChartFormatterTest {

	@Test
	public void horizontalBarsAreLabelledWithTheHeadCount() {
		// The total of 7 passed to the constructor does not show in the label: the bar's own value
		// is printed with "人".
		HorizontalBarChartValueFormatter _f = new HorizontalBarChartValueFormatter(7);
		assertEquals("3人", _f.getFormattedValue(3));
		assertEquals("0人", _f.getFormattedValue(0));
	}

	@Test
	public void verticalBarsAreLabelledWithTheirShareOfAllToOneDecimal() {
		// 3 of 8 is 0.375, so the label is "37.5%". 1 of 3 rounds to "33.3%". A value equal to the
		// total gives "100.0%".
		assertEquals("37.5%", new VerticalBarChartValueFormatter(8).getFormattedValue(3));
		assertEquals("33.3%", new VerticalBarChartValueFormatter(3).getFormattedValue(1));
		assertEquals("100.0%", new VerticalBarChartValueFormatter(2).getFormattedValue(2));
		// a chart with no one in it shows 0.0% on every bar
		assertEquals("0.0%", new VerticalBarChartValueFormatter(0).getFormattedValue(0));
	}
}
