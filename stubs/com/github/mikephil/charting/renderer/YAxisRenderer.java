// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): value axis labels, grid lines and axis line.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

/** The values run up the content's side: LEFT axis labels left of it, RIGHT axis labels right of it. */
public class YAxisRenderer extends AxisRenderer {

	protected YAxis mYAxis;
	protected final DecimalFormat mFormat = new DecimalFormat("###,###,##0.##");

	public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
		super(viewPortHandler, trans);
		mYAxis = yAxis;
	}

	/** Label values spread evenly over the range. */
	public void computeAxis(float yMin, float yMax) {
		// Entries here are exact even splits of [yMin, yMax] by the label count. For example, 0 to
		// 100 with 5 labels gives a step of 100 / 4 = 25, so the labels are 0, 25, 50, 75 and 100.
		// MPAndroidChart instead rounds the step to a readable interval, so its label values can
		// differ from these.
		int _n = mYAxis.getLabelCount();
		float _step = (yMax - yMin) / (_n - 1);
		mYAxis.mEntries = new float[_n];
		for (int i = 0; i < _n; i++) mYAxis.mEntries[i] = yMin + _step * i;
		mYAxis.mEntryCount = _n;
	}

	/** Pixels the labels take beside the content (0 when they aren't drawn). */
	public float getRequiredSpace() {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return 0f;
		applyStyle(mYAxis);
		int _w = 0;
		for (int i = 0; i < mYAxis.mEntryCount; i++) _w = Math.max(_w, Utils.calcTextWidth(mAxisLabelPaint, label(i)));
		return _w + mYAxis.getXOffset() * 2f;
	}

	protected String label(int i) {
		return mFormat.format(mYAxis.mEntries[i]);
	}

	/** Pixel point of a value on this axis. */
	protected float[] toPixel(float value) {
		float[] _p = new float[]{0f, value};
		mTrans.pointValuesToPixel(_p);
		return _p;
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawLabelsEnabled()) return;
		applyStyle(mYAxis);
		boolean _left = mYAxis.getAxisDependency() == AxisDependency.LEFT;
		mAxisLabelPaint.setTextAlign(_left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float _x = _left ? mViewPortHandler.contentLeft() - mYAxis.getXOffset() : mViewPortHandler.contentRight() + mYAxis.getXOffset();
		float _h = Utils.calcTextHeight(mAxisLabelPaint, "8");
		for (int i = 0; i < mYAxis.mEntryCount; i++) {
			c.drawText(label(i), _x, toPixel(mYAxis.mEntries[i])[1] + _h / 2f, mAxisLabelPaint);
		}
	}

	@Override
	public void renderGridLines(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawGridLinesEnabled()) return;
		applyStyle(mYAxis);
		for (int i = 0; i < mYAxis.mEntryCount; i++) {
			float _y = toPixel(mYAxis.mEntries[i])[1];
			c.drawLine(mViewPortHandler.contentLeft(), _y, mViewPortHandler.contentRight(), _y, mGridPaint);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		if (!mYAxis.isEnabled() || !mYAxis.isDrawAxisLineEnabled()) return;
		applyStyle(mYAxis);
		float _x = mYAxis.getAxisDependency() == AxisDependency.LEFT ? mViewPortHandler.contentLeft() : mViewPortHandler.contentRight();
		c.drawLine(_x, mViewPortHandler.contentTop(), _x, mViewPortHandler.contentBottom(), mAxisLinePaint);
	}
}
