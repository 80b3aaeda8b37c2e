// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): bar chart with bars growing to the right.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.renderer.HorizontalBarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.renderer.YAxisRendererHorizontalBarChart;
import com.github.mikephil.charting.utils.Utils;

/**
 * The transformers get the value range on x and the bar slots on y (first slot at the bottom).
 * The x axis labels go beside the bars: left for BOTTOM, right for TOP.
 */
public class HorizontalBarChart extends BarChart {

	public HorizontalBarChart(Context context) { super(context); }
	public HorizontalBarChart(Context context, AttributeSet attrs) { super(context, attrs); }
	public HorizontalBarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void init() {
		super.init();
		mRenderer = new HorizontalBarChartRenderer(this, mAnimator, mViewPortHandler);
		mAxisRendererLeft = new YAxisRendererHorizontalBarChart(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
		mAxisRendererRight = new YAxisRendererHorizontalBarChart(mViewPortHandler, mAxisRight, mRightAxisTransformer);
		mXAxisRenderer = new XAxisRendererHorizontalBarChart(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
	}

	@Override
	protected void addAxisOffsets(float[] off) {
		off[1] += mAxisRendererLeft.getRequiredSpace();
		off[3] += mAxisRendererRight.getRequiredSpace();
		if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
			XAxis.XAxisPosition _pos = mXAxis.getPosition();
			if (_pos == XAxis.XAxisPosition.BOTTOM || _pos == XAxis.XAxisPosition.BOTH_SIDED) off[0] += mXAxis.mLabelWidth;
			if (_pos == XAxis.XAxisPosition.TOP || _pos == XAxis.XAxisPosition.BOTH_SIDED) off[2] += mXAxis.mLabelWidth;
		}
		off[2] += valueTextWidth();
	}

	/** Room right of the longest bar for value texts drawn past the bar ends. */
	private float valueTextWidth() {
		if (!mDrawValueAboveBar || mData == null || mData.getYValCount() >= mMaxVisibleCount) return 0f;
		Paint _paint = new Paint();
		float _w = 0f;
		for (BarDataSet _set : mData.getDataSets()) {
			if (!_set.isDrawValuesEnabled() || _set.getValueFormatter() == null) continue;
			_paint.setTextSize(_set.getValueTextSize());
			_paint.setTypeface(_set.getValueTypeface());
			for (BarEntry _e : _set.getYVals()) _w = Math.max(_w, _paint.measureText(_set.getValueFormatter().getFormattedValue(_e.getVal())));
		}
		return _w <= 0f ? 0f : _w + Utils.convertDpToPixel(4.5f);
	}

	/** Draw only every n-th label when all of them would take more than the content's height. */
	@Override
	protected void calcModulus() {
		float _space = mViewPortHandler.contentHeight();
		int _n = mData == null ? 0 : mData.getXValCount();
		mXAxis.mAxisLabelModulus = _space <= 0 ? 1 : Math.max(1, Math.round(_n * mXAxis.mLabelHeight * 1.5f / _space));
	}

	@Override
	protected void prepareValuePxMatrix() {
		mRightAxisTransformer.prepareMatrixValuePx(mAxisRight.mAxisMinimum, mAxisRight.mAxisRange, mXChartMin, mDeltaX);
		mLeftAxisTransformer.prepareMatrixValuePx(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisRange, mXChartMin, mDeltaX);
	}

	@Override
	protected void prepareOffsetMatrix() {
		mRightAxisTransformer.prepareMatrixOffset(mAxisRight.isInverted(), false);
		mLeftAxisTransformer.prepareMatrixOffset(mAxisLeft.isInverted(), false);
	}
}
