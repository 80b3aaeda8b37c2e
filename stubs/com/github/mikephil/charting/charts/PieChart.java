// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): pie chart, with an optional hole.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.PieChartRenderer;
import com.github.mikephil.charting.utils.Utils;

/** The circle box is the largest square centred in the content rect; slice i spans 360 * |v_i| / sum |v| degrees. */
public class PieChart extends PieRadarChartBase<PieData> {

	private final RectF mCircleBox = new RectF();
	private float[] mDrawAngles = new float[0];
	private float[] mAbsoluteAngles = new float[0];
	private boolean mDrawHole = true;
	private boolean mHoleTransparent = false;
	private boolean mDrawCenterText = true;
	private boolean mUsePercentValues = false;
	/** In percent of the radius. */
	private float mHoleRadius = 50f;
	private float mTransparentCircleRadius = 55f;
	private int mHoleColor = Color.WHITE;
	private int mTransparentCircleColor = Color.WHITE;
	private int mTransparentCircleAlpha = 100;
	private String mCenterText = "";
	private Paint mCenterTextPaint;

	public PieChart(Context context) { super(context); }
	public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
	public PieChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void init() {
		super.init();
		mRenderer = new PieChartRenderer(this, mAnimator, mViewPortHandler);
	}

	/** Slice angles from the values. */
	@Override
	protected void calcMinMax() {
		mData.calcMinMax();
		int _n = mData.getYValCount();
		mDrawAngles = new float[_n];
		mAbsoluteAngles = new float[_n];
		float _sum = mData.getYValueSum();
		int _i = 0;
		for (PieDataSet _set : mData.getDataSets()) {
			for (Entry _e : _set.getYVals()) {
				mDrawAngles[_i] = _sum == 0f ? 0f : 360f * Math.abs(_e.getVal()) / _sum;
				mAbsoluteAngles[_i] = (_i == 0 ? 0f : mAbsoluteAngles[_i - 1]) + mDrawAngles[_i];
				_i++;
			}
		}
	}

	@Override
	protected void drawChart(Canvas c) {
		mRenderer.drawData(c);
		if (valuesToHighlight()) mRenderer.drawHighlighted(c, mIndicesToHightlight);
		mRenderer.drawExtras(c);
		mRenderer.drawValues(c);
		// Nothing in this stub sets mCenterText, so it stays empty and this block never draws; the
		// library draws the text given through setCenterText in the chart's centre.
		if (mDrawCenterText && mCenterText != null && mCenterText.length() > 0) {
			if (mCenterTextPaint == null) {
				mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
				mCenterTextPaint.setTextSize(Utils.convertDpToPixel(12f));
			}
			PointF _center = getCenterCircleBox();
			c.drawText(mCenterText, _center.x, _center.y + Utils.calcTextHeight(mCenterTextPaint, "8") / 2f, mCenterTextPaint);
		}
	}

	@Override
	public float getRadius() {
		return Math.min(mViewPortHandler.contentWidth(), mViewPortHandler.contentHeight()) / 2f;
	}

	public RectF getCircleBox() {
		PointF _c = getCenterCircleBox();
		float _r = getRadius();
		mCircleBox.set(_c.x - _r, _c.y - _r, _c.x + _r, _c.y + _r);
		return mCircleBox;
	}

	public PointF getCenterCircleBox() { return mViewPortHandler.getContentCenter(); }

	/** Whether the entry at this x index of this data set is highlighted. */
	public boolean needsHighlight(int xIndex, int dataSetIndex) {
		if (!valuesToHighlight() || dataSetIndex < 0) return false;
		for (Highlight _h : mIndicesToHightlight) {
			if (_h != null && _h.getXIndex() == xIndex && _h.getDataSetIndex() == dataSetIndex) return true;
		}
		return false;
	}

	public float[] getDrawAngles() { return mDrawAngles; }
	public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }
	public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }
	public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }
	public boolean isDrawHoleEnabled() { return mDrawHole; }
	/** A transparent hole shows what lies behind the chart. */
	public void setHoleColorTransparent(boolean enabled) { mHoleTransparent = enabled; }
	public boolean isHoleTransparent() { return mHoleTransparent; }
	public int getHoleColor() { return mHoleColor; }
	public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
	public int getTransparentCircleColor() { return mTransparentCircleColor; }
	public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
	public int getTransparentCircleAlpha() { return mTransparentCircleAlpha; }
	public void setHoleRadius(float percent) { mHoleRadius = percent; }
	public float getHoleRadius() { return mHoleRadius; }
	public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
	public float getTransparentCircleRadius() { return mTransparentCircleRadius; }
	public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
}
