// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): value axis of horizontal bars (values run left to right).
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** LEFT axis labels go over the content, RIGHT axis labels under it. */
public class YAxisRendererHorizontalBarChart extends YAxisRenderer {

	public YAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
		super(viewPortHandler, yAxis, trans);
	}

	@Override
	public float getRequiredSpace() {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return 0f;
		applyStyle(mYAxis);
		return Utils.calcTextHeight(mAxisLabelPaint, "Q") + mYAxis.getYOffset() * 2f;
	}

	@Override
	protected float[] toPixel(float value) {
		float[] _p = new float[]{value, 0f};
		mTrans.pointValuesToPixel(_p);
		return _p;
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return;
		applyStyle(mYAxis);
		mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
		// Unlike the library, this stub ignores the axis' inside or outside label position, so
		// labels always sit just above or below the content.
		float _y = mYAxis.getAxisDependency() == AxisDependency.LEFT
				? mViewPortHandler.contentTop() - mYAxis.getYOffset()
				: mViewPortHandler.contentBottom() + Utils.calcTextHeight(mAxisLabelPaint, "Q") + mYAxis.getYOffset();
		for (int i = 0; i < mYAxis.mEntryCount; i++) {
			c.drawText(label(i), toPixel(mYAxis.mEntries[i])[0], _y, mAxisLabelPaint);
		}
	}

	@Override
	public void renderGridLines(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
		applyStyle(mYAxis);
		for (int i = 0; i < mYAxis.mEntryCount; i++) {
			float _x = toPixel(mYAxis.mEntries[i])[0];
			c.drawLine(_x, mViewPortHandler.contentTop(), _x, mViewPortHandler.contentBottom(), mGridPaint);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
		applyStyle(mYAxis);
		float _y = mYAxis.getAxisDependency() == AxisDependency.LEFT ? mViewPortHandler.contentTop() : mViewPortHandler.contentBottom();
		c.drawLine(mViewPortHandler.contentLeft(), _y, mViewPortHandler.contentRight(), _y, mAxisLinePaint);
	}
}
