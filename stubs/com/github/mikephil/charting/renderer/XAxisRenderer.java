// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): draws the x axis labels under (or over) the content.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class XAxisRenderer extends AxisRenderer {

	protected XAxis mXAxis;

	public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
		super(viewPortHandler, trans);
		mXAxis = xAxis;
		mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Hands the labels to the axis and measures the widest and the height of a label. */
	public void computeAxis(List<String> xValues) {
		applyStyle(mXAxis);
		int _w = 0;
		for (String _s : xValues) _w = Math.max(_w, Utils.calcTextWidth(mAxisLabelPaint, _s));
		mXAxis.mLabelWidth = _w;
		mXAxis.mLabelHeight = Utils.calcTextHeight(mAxisLabelPaint, "Q");
		mXAxis.setValues(xValues);
	}

	/** x value on which label i is centred. */
	protected float labelX(int i) {
		return i;
	}

	@Override
	public void renderAxisLabels(Canvas c) {
		if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) return;
		applyStyle(mXAxis);
		mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
		float _yoff = mXAxis.getYOffset();
		switch (mXAxis.getPosition()) {
			case TOP:
				drawLabels(c, mViewPortHandler.contentTop() - _yoff);
				break;
			case BOTTOM:
				drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.mLabelHeight + _yoff * 1.5f);
				break;
			case TOP_INSIDE:
				drawLabels(c, mViewPortHandler.contentTop() + _yoff + mXAxis.mLabelHeight);
				break;
			case BOTTOM_INSIDE:
				drawLabels(c, mViewPortHandler.contentBottom() - _yoff);
				break;
			default:
				drawLabels(c, mViewPortHandler.contentTop() - _yoff);
				drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.mLabelHeight + _yoff * 1.5f);
				break;
		}
	}

	/** Draws every modulus-th label centred on its slot, with its baseline at pos. */
	protected void drawLabels(Canvas c, float pos) {
		// MPAndroidChart shifts the first and last labels inward when the axis is set to avoid
		// clipping them; this stub centres every label on its slot, so edge labels can run past
		// the content.
		float[] _p = new float[2];
		List<String> _values = mXAxis.getValues();
		for (int i = mMinX; i <= mMaxX && i < _values.size(); i += Math.max(1, mXAxis.mAxisLabelModulus)) {
			_p[0] = labelX(i);
			_p[1] = 0f;
			mTrans.pointValuesToPixel(_p);
			if (mViewPortHandler.isInBoundsX(_p[0])) c.drawText(_values.get(i), _p[0], pos, mAxisLabelPaint);
		}
	}

	@Override
	public void renderGridLines(Canvas c) {
		if (!mXAxis.isDrawGridLinesEnabled() || !mXAxis.isEnabled()) return;
		applyStyle(mXAxis);
		float[] _p = new float[2];
		for (int i = mMinX; i <= mMaxX; i += Math.max(1, mXAxis.mAxisLabelModulus)) {
			_p[0] = labelX(i);
			_p[1] = 0f;
			mTrans.pointValuesToPixel(_p);
			if (mViewPortHandler.isInBoundsX(_p[0]))
				c.drawLine(_p[0], mViewPortHandler.contentTop(), _p[0], mViewPortHandler.contentBottom(), mGridPaint);
		}
	}

	@Override
	public void renderAxisLine(Canvas c) {
		if (!mXAxis.isDrawAxisLineEnabled() || !mXAxis.isEnabled()) return;
		applyStyle(mXAxis);
		XAxis.XAxisPosition _pos = mXAxis.getPosition();
		float _l = mViewPortHandler.contentLeft(), _r = mViewPortHandler.contentRight();
		if (_pos != XAxis.XAxisPosition.BOTTOM && _pos != XAxis.XAxisPosition.BOTTOM_INSIDE)
			c.drawLine(_l, mViewPortHandler.contentTop(), _r, mViewPortHandler.contentTop(), mAxisLinePaint);
		if (_pos != XAxis.XAxisPosition.TOP && _pos != XAxis.XAxisPosition.TOP_INSIDE)
			c.drawLine(_l, mViewPortHandler.contentBottom(), _r, mViewPortHandler.contentBottom(), mAxisLinePaint);
	}
}
