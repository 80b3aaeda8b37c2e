/*
 * Replaces label drawing for the x axis of a horizontal bar chart when the axis position is
 * BOTTOM, where that chart draws the category labels to the left of the bars. Every other position
 * uses the base renderer unchanged.
 */
package com.sydavia.teamoa.uitool.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * X axis renderer of CustomHorizontalBarChart: the category labels left of the bars start at the
 * left edge of the label column (left-aligned) instead of ending at the bars (right-aligned).
 * The column is the room the chart keeps left of its content, mLabelWidth wide.
 */
public class LeftAlignHorizontalXAxisRender extends XAxisRendererHorizontalBarChart {

	public LeftAlignHorizontalXAxisRender(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
		super(viewPortHandler, xAxis, trans, chart);
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled())
			return;
		if (mXAxis.getPosition() != XAxis.XAxisPosition.BOTTOM) {
			super.renderAxisLabels(c);
			return;
		}
		applyStyle(mXAxis);
		// LEFT alignment makes the x position given to drawLabels the start of each label instead
		// of its end.
		mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
		// Example: contentLeft 120 with mLabelWidth 80 starts the labels at 40. The max keeps them
		// on the canvas when the label width is larger than contentLeft.
		drawLabels(c, Math.max(0f, mViewPortHandler.contentLeft() - mXAxis.mLabelWidth));
	}
}
