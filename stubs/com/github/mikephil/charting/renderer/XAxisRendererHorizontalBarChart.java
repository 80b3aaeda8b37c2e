// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): x axis labels beside horizontal bars.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * The slots run bottom to top; labels sit left of the content for BOTTOM (right-aligned) and right
 * of it for TOP. mLabelWidth includes the x offset, so it is the room the labels need.
 */
public class XAxisRendererHorizontalBarChart extends XAxisRendererBarChart {

	public XAxisRendererHorizontalBarChart(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, BarChart chart) {
		super(viewPortHandler, xAxis, trans, chart);
	}

	@Override
	public void computeAxis(List<String> xValues) {
		super.computeAxis(xValues);
		mXAxis.mLabelWidth += (int) mXAxis.getXOffset();
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
		applyStyle(mXAxis);
		float _xoff = mXAxis.getXOffset();
		switch (mXAxis.getPosition()) {
			case TOP:
				mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
				drawLabels(c, mViewPortHandler.contentRight() + _xoff);
				break;
			case TOP_INSIDE:
				mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
				drawLabels(c, mViewPortHandler.contentRight() - _xoff);
				break;
			case BOTTOM_INSIDE:
				mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
				drawLabels(c, mViewPortHandler.contentLeft() + _xoff);
				break;
			case BOTTOM:
				mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
				drawLabels(c, mViewPortHandler.contentLeft() - _xoff);
				break;
			default:
				mAxisLabelPaint.setTextAlign(Paint.Align.LEFT);
				drawLabels(c, mViewPortHandler.contentRight() + _xoff);
				mAxisLabelPaint.setTextAlign(Paint.Align.RIGHT);
				drawLabels(c, mViewPortHandler.contentLeft() - _xoff);
				break;
		}
	}

	/** Draws every modulus-th label at x = pos, vertically centred on its slot. */
	@Override
	protected void drawLabels(Canvas c, float pos) {
		float[] _p = new float[2];
		List<String> _values = mXAxis.getValues();
		for (int i = mMinX; i <= mMaxX && i < _values.size(); i += Math.max(1, mXAxis.mAxisLabelModulus)) {
			_p[0] = 0f;
			_p[1] = labelX(i);
			mTrans.pointValuesToPixel(_p);
			if (mViewPortHandler.isInBoundsY(_p[1])) c.drawText(_values.get(i), pos, _p[1] + mXAxis.mLabelHeight / 2f, mAxisLabelPaint);
		}
	}

	@Override
	public void renderGridLines(Canvas c) {
		if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
		applyStyle(mXAxis);
		float[] _p = new float[2];
		// Unlike the library, which draws horizontal-bar grid lines between bar groups, this stub
		// draws them through the label centres from labelX.
		for (int i = mMinX; i <= mMaxX; i += Math.max(1, mXAxis.mAxisLabelModulus)) {
			_p[0] = 0f;
			_p[1] = labelX(i);
			mTrans.pointValuesToPixel(_p);
			if (mViewPortHandler.isInBoundsY(_p[1]))
				c.drawLine(mViewPortHandler.contentLeft(), _p[1], mViewPortHandler.contentRight(), _p[1], mGridPaint);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
		applyStyle(mXAxis);
		XAxis.XAxisPosition _pos = mXAxis.getPosition();
		float _t = mViewPortHandler.contentTop(), _b = mViewPortHandler.contentBottom();
		if (_pos != XAxis.XAxisPosition.BOTTOM && _pos != XAxis.XAxisPosition.BOTTOM_INSIDE)
			c.drawLine(mViewPortHandler.contentRight(), _t, mViewPortHandler.contentRight(), _b, mAxisLinePaint);
		if (_pos != XAxis.XAxisPosition.TOP && _pos != XAxis.XAxisPosition.TOP_INSIDE)
			c.drawLine(mViewPortHandler.contentLeft(), _t, mViewPortHandler.contentLeft(), _b, mAxisLinePaint);
	}
}
