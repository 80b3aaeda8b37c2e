// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): charts with an x axis and two value axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

/**
 * x runs over the x indices (mXChartMin .. mXChartMax), y over each value axis' range. The
 * transformers read the content rect live, so re-restraining the view port needs no more than
 * prepareOffsetMatrix().
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

	protected YAxis mAxisLeft;
	protected YAxis mAxisRight;
	protected XAxis mXAxis;
	protected YAxisRenderer mAxisRendererLeft;
	protected YAxisRenderer mAxisRendererRight;
	protected Transformer mLeftAxisTransformer;
	protected Transformer mRightAxisTransformer;
	protected XAxisRenderer mXAxisRenderer;
	protected Paint mGridBackgroundPaint;
	protected float mXChartMin, mXChartMax, mDeltaX;
	protected int mMaxVisibleCount = 100;
	protected boolean mPinchZoomEnabled = false;
	protected boolean mDrawGridBackground = true;

	public BarLineChartBase(Context context) { super(context); }
	public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }
	public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void init() {
		super.init();
		mAxisLeft = new YAxis(AxisDependency.LEFT);
		mAxisRight = new YAxis(AxisDependency.RIGHT);
		mXAxis = new XAxis();
		mLeftAxisTransformer = new Transformer(mViewPortHandler);
		mRightAxisTransformer = new Transformer(mViewPortHandler);
		mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
		mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
		mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mLeftAxisTransformer);
		mGridBackgroundPaint = new Paint();
		mGridBackgroundPaint.setStyle(Paint.Style.FILL);
		mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
	}

	@Override
	public void notifyDataSetChanged() {
		if (mData == null) return;
		calcMinMax();
		mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
		mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
		mXAxisRenderer.computeAxis(mData.getXVals());
		calculateOffsets();
	}

	@Override
	protected void calcMinMax() {
		fitAxis(mAxisLeft, AxisDependency.LEFT);
		fitAxis(mAxisRight, AxisDependency.RIGHT);
		mXChartMin = 0f;
		mXChartMax = mData.getXValCount() - 1;
		mDeltaX = mXChartMax - mXChartMin;
	}

	/** Axis range from the data sets drawn against it (all sets when none is), with some room above and below. */
	private void fitAxis(YAxis axis, AxisDependency dependency) {
		float _min = 0f, _max = 0f;
		boolean _any = false;
		for (int pass = 0; pass < 2 && !_any; pass++) {
			for (DataSet<?> _set : mData.getDataSets()) {
				if (_set.getEntryCount() == 0 || (pass == 0 && _set.getAxisDependency() != dependency)) continue;
				_min = _any ? Math.min(_min, _set.getYMin()) : _set.getYMin();
				_max = _any ? Math.max(_max, _set.getYMax()) : _set.getYMax();
				_any = true;
			}
		}
		if (axis.isStartAtZeroEnabled()) {
			_min = Math.min(0f, _min);
			_max = Math.max(0f, _max);
		}
		if (_max - _min == 0f) _max += 1f;
		float _range = _max - _min;
		axis.mAxisMaximum = _max + _range * axis.getSpaceTop() / 100f;
		axis.mAxisMinimum = axis.isStartAtZeroEnabled() && _min == 0f ? 0f : _min - _range * axis.getSpaceBottom() / 100f;
		axis.mAxisRange = axis.mAxisMaximum - axis.mAxisMinimum;
	}

	/** Adds the room the axes' labels need to the offsets {left, top, right, bottom}. */
	protected void addAxisOffsets(float[] off) {
		off[0] += mAxisRendererLeft.getRequiredSpace();
		off[2] += mAxisRendererRight.getRequiredSpace();
		if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
			float _h = mXAxis.mLabelHeight + mXAxis.getYOffset() * 1.5f;
			XAxis.XAxisPosition _pos = mXAxis.getPosition();
			if (_pos == XAxis.XAxisPosition.BOTTOM || _pos == XAxis.XAxisPosition.BOTH_SIDED) off[3] += _h;
			if (_pos == XAxis.XAxisPosition.TOP || _pos == XAxis.XAxisPosition.BOTH_SIDED) off[1] += _h;
		}
	}

	@Override
	public void calculateOffsets() {
		// No room is kept here for a legend or for extra offsets, while the library's
		// calculateOffsets also makes space for an enabled legend.
		float _min = Utils.convertDpToPixel(10f);
		float[] _off = new float[]{_min, _min, _min, _min};
		addAxisOffsets(_off);
		mViewPortHandler.restrainViewPort(_off[0], _off[1], _off[2], _off[3]);
		prepareOffsetMatrix();
		prepareValuePxMatrix();
		calcModulus();
	}

	/** Draw only every n-th x label when all of them would take more than the content's width. */
	protected void calcModulus() {
		float _space = mViewPortHandler.contentWidth();
		int _n = mData == null ? 0 : mData.getXValCount();
		mXAxis.mAxisLabelModulus = _space <= 0 ? 1 : Math.max(1, Math.round(_n * mXAxis.mLabelWidth / _space));
	}

	protected void prepareValuePxMatrix() {
		mRightAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisRight.mAxisMinimum, mAxisRight.mAxisRange);
		mLeftAxisTransformer.prepareMatrixValuePx(mXChartMin, mDeltaX, mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange);
	}

	protected void prepareOffsetMatrix() {
		mRightAxisTransformer.prepareMatrixOffset(false, mAxisRight.isInverted());
		mLeftAxisTransformer.prepareMatrixOffset(false, mAxisLeft.isInverted());
	}

	@Override
	protected void drawChart(Canvas c) {
		int _count = mData.getXValCount();
		mXAxisRenderer.calcXBounds(_count);
		mRenderer.calcXBounds(_count);
		if (mDrawGridBackground) c.drawRect(mViewPortHandler.getContentRect(), mGridBackgroundPaint);
		mXAxisRenderer.renderGridLines(c);
		mAxisRendererLeft.renderGridLines(c);
		mAxisRendererRight.renderGridLines(c);
		int _save = c.save();
		c.clipRect(mViewPortHandler.getContentRect());
		mRenderer.drawData(c);
		if (valuesToHighlight()) mRenderer.drawHighlighted(c, mIndicesToHightlight);
		c.restoreToCount(_save);
		mRenderer.drawExtras(c);
		mXAxisRenderer.renderAxisLine(c);
		mAxisRendererLeft.renderAxisLine(c);
		mAxisRendererRight.renderAxisLine(c);
		mXAxisRenderer.renderAxisLabels(c);
		mAxisRendererLeft.renderAxisLabels(c);
		mAxisRendererRight.renderAxisLabels(c);
		mRenderer.drawValues(c);
	}

	public XAxis getXAxis() { return mXAxis; }
	public YAxis getAxisLeft() { return mAxisLeft; }
	public YAxis getAxisRight() { return mAxisRight; }
	public YAxis getAxis(AxisDependency axis) { return axis == AxisDependency.LEFT ? mAxisLeft : mAxisRight; }
	public Transformer getTransformer(AxisDependency axis) { return axis == AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer; }
	public boolean isInverted(AxisDependency axis) { return getAxis(axis).isInverted(); }
	public void setMaxVisibleValueCount(int count) { mMaxVisibleCount = count; }
	public int getMaxVisibleCount() { return mMaxVisibleCount; }
	/** Kept for the callers; this stand-in doesn't zoom. */
	public void setPinchZoom(boolean enabled) { mPinchZoomEnabled = enabled; }
	public void setDrawGridBackground(boolean enabled) { mDrawGridBackground = enabled; }
}
