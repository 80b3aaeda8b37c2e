// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): vertical bar chart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRendererBarChart;

/** Bar i takes the slot -0.5 .. +0.5 around x = i (see BarData for several data sets). */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

	protected boolean mDrawBarShadow = false;
	protected boolean mDrawValueAboveBar = true;

	public BarChart(Context context) { super(context); }
	public BarChart(Context context, AttributeSet attrs) { super(context, attrs); }
	public BarChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

	@Override
	protected void init() {
		super.init();
		mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
		mXAxisRenderer = new XAxisRendererBarChart(mViewPortHandler, mXAxis, mLeftAxisTransformer, this);
	}

	@Override
	protected void calcMinMax() {
		super.calcMinMax();
		mXChartMin = -0.5f;
		mXChartMax = mData.getXMax();
		mDeltaX = mXChartMax - mXChartMin;
	}

	@Override
	public BarData getBarData() { return mData; }
	public void setDrawBarShadow(boolean enabled) { mDrawBarShadow = enabled; }
	@Override
	public boolean isDrawBarShadowEnabled() { return mDrawBarShadow; }
	public void setDrawValueAboveBar(boolean enabled) { mDrawValueAboveBar = enabled; }
	@Override
	public boolean isDrawValueAboveBarEnabled() { return mDrawValueAboveBar; }
}
