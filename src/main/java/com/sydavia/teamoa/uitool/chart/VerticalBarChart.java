/*
 * Customises the bar chart at construction. It swaps in its own bar renderer, two transformers, an
 * extended x axis and a two-line x-axis renderer, then applies fixed styling with the legend and
 * both y axes turned off. setData writes one formatted label per entry of data set 0 into the x
 * axis's extra label list, and it highlights each bar equal to the largest value. calculateOffsets
 * widens the top and bottom margins by multiples of the x-label height. Touches reach the chart
 * only after setIsClickable(true).
 */
package com.sydavia.teamoa.uitool.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.sydavia.teamoa.data.ShadingApp;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class VerticalBarChart extends BarChart {

	/**
	 * Takes one float argument; the default rounds to no decimals and appends a unit character, so
	 * 12.4 becomes 12 plus that character. Labels are built in setData, so a new format applies
	 * from the next setData call.
	 */
	private String LABEL_FORMAT = "%1$.0f人";
	public boolean isValueAlignTop = false;
	/**
	 * Number of x-label lines; each line past the first adds two label heights to the bottom
	 * offset, so 1 adds nothing.
	 */
	public int multiLabelLine = 2;
	/**
	 * False by default, so dispatchTouchEvent drops every touch until setIsClickable(true) is
	 * called.
	 */
	private boolean isClickable = false;

	public VerticalBarChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVerticalBarChart();
	}

	public VerticalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVerticalBarChart();
	}

	public VerticalBarChart(Context context) {
		super(context);
		initVerticalBarChart();
	}

	public void setLabelFormat(String LABEL_FORMAT) {
		this.LABEL_FORMAT = LABEL_FORMAT;
	}

	/**
	 * Runs after the superclass constructor and replaces its parts. The transformers must exist
	 * before the axis renderers that take them. mXAxis must be replaced before the two-line
	 * renderer is built, so that renderer holds the same XAxisExtends instance that setData casts
	 * to and fills.
	 */
	protected void initVerticalBarChart() {
		mRenderer = new TopValueBarChartRender(this, mAnimator, mViewPortHandler);
		mLeftAxisTransformer = new TopValueTransformer(mViewPortHandler);
		mRightAxisTransformer = new TopValueTransformer(mViewPortHandler);
		
		mAxisRendererLeft = new YAxisRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
		mAxisRendererRight = new YAxisRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
		mXAxis = new XAxisExtends();
		TowLineXAxisRenderer renderer = new TowLineXAxisRenderer(this, mViewPortHandler, mXAxis, mLeftAxisTransformer);
		mXAxisRenderer = renderer;
		renderer.getmAxisOtherLabelPaint().setColor(0xFF34536F);
		renderer.getmAxisOtherLabelPaint().setTextSize(Utils.convertDpToPixel(11f));
				
		initForSpecial();
	}

	private void initForSpecial() {
		super.setDrawBarShadow(true);
		super.setDrawValueAboveBar(true);
		super.setDescription("");
		super.setMaxVisibleValueCount(10);
		super.setPinchZoom(false);
		super.setDrawGridBackground(false);
		Legend mLegend = super.getLegend();
		mLegend.setEnabled(false);

		XAxis xAxis = super.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setSpaceBetweenLabels(2);
		xAxis.setDrawAxisLine(false);
		xAxis.setTextSize(15f);
		xAxis.setTextColor(0xFF34536F);		
		xAxis.setTypeface(ShadingApp.Instance.mFontFace);

		YAxis leftAxis = super.getAxisLeft();
		leftAxis.setLabelCount(8, false);		
		leftAxis.setEnabled(false);		
		leftAxis.setTypeface(ShadingApp.Instance.mFontFace);

		YAxis rightAxis = super.getAxisRight();
		rightAxis.setDrawGridLines(false);		
		rightAxis.setLabelCount(8, false);
		rightAxis.setEnabled(false);	
		rightAxis.setTypeface(ShadingApp.Instance.mFontFace);
	}

	@Override
	public void setData(BarData data) {
		super.setData(data);
		// The cast holds only because initVerticalBarChart replaced the axis. The list is the
		// axis's own, and clearing it keeps labels from earlier data from piling up.
		XAxisExtends _xAxis = (XAxisExtends)super.getXAxis();
		ArrayList<String> ll = _xAxis.getmOtherLabels();
		ll.clear();
		// max starts below every value, so the largest bar is highlighted even when all are
		// negative; if every value is 0, all of them are.
		float max = -Float.MAX_VALUE;
		int idx = 0;
		
		// Reads only data set 0. The data must hold at least one set, or get(0) throws.
		for (BarEntry barEntry : data.getDataSets().get(0).getYVals()) {
			String _val = String.format(LABEL_FORMAT, barEntry.getVal());
			ll.add(_val);		
			if (max < barEntry.getVal()) {
				max = barEntry.getVal();
			}
			idx += 1;
		}
		
		// highlight every bar that holds the maximum value
		idx = 0;
		ArrayList<Highlight> ls = new ArrayList<Highlight>();
		for (BarEntry barEntry : data.getDataSets().get(0).getYVals()) {
			// Ties all pass: values 3, 5, 5 give max 5 and highlights at indices 1 and 2, all in
			// data set 0.
			if (max <= barEntry.getVal()) {
				ls.add(new Highlight(idx, 0));
			}
			idx += 1;
		}
		highlightTouch(ls);		
	}
	
	/**
	 * A null list clears all highlights. Otherwise a highlight is kept only if the data has an
	 * entry for it at the same x index. The stored array is rebuilt from the kept ones, so an
	 * empty or fully rejected list ends with no highlights. The selection listener, if set, is
	 * called once per kept highlight.
	 */
	public void highlightTouch(ArrayList<Highlight> highs) {
        
        if (highs == null) {
            mIndicesToHightlight = null;
        } else {
            if (mLogEnabled) {
				Log.i("MPAndroidChart", "Highlighted: " + highs.toString());
			}

			ArrayList<Highlight> vh = new ArrayList<Highlight>();

			for (int i = 0; i < highs.size(); i++) {

				Entry e = mData.getEntryForHighlight(highs.get(i));
				if (e == null
						|| e.getXIndex() != highs.get(i).getXIndex()) {
					continue;
				}

				vh.add(highs.get(i));
				mIndicesToHightlight = vh.toArray(new Highlight[0]);

				if (mSelectionListener != null) {
					if (!valuesToHighlight())
						mSelectionListener.onNothingSelected();
					else {
						// notify the listener
						mSelectionListener.onValueSelected(e, highs.get(i)
								.getDataSetIndex(), highs.get(i));
					}
				}
			}
			mIndicesToHightlight = vh.toArray(new Highlight[0]);
		}
    }
	
	@Override
    public void calculateOffsets() {    
        super.calculateOffsets();
        
        float offsetLeft = 0f, offsetRight = 0f, offsetTop = 0f, offsetBottom = 0f;
        offsetTop = this.mViewPortHandler.offsetTop();
        offsetBottom = this.mViewPortHandler.offsetBottom();
        offsetLeft = this.mViewPortHandler.offsetLeft();
        offsetRight = this.mViewPortHandler.offsetRight();
        
		// Example: with a label height of 10 px, aligning values on top adds 20 px at the top, and
		// multiLabelLine 2 adds another 20 px at the bottom.
		if (isValueAlignTop) {
			offsetTop += (this.mXAxis.mLabelHeight) * 2;
		}
		offsetBottom += (multiLabelLine - 1) * (this.mXAxis.mLabelHeight)
				* 2;

		this.mViewPortHandler.restrainViewPort(offsetLeft, offsetTop,
				offsetRight, offsetBottom);

        prepareOffsetMatrix();
    }
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false claims no touch and skips the superclass dispatch, so the chart's own
		// touch handling never runs.
		return isClickable ? super.dispatchTouchEvent(ev) : false;
	}

	public boolean isValueAlignTop() {
		return isValueAlignTop;
	}

	public void setIsValueAlignTop(boolean isValueAlignTop) {
		this.isValueAlignTop = isValueAlignTop;
	}

	@Override
	public boolean isClickable() {
		return isClickable;
	}

	public void setIsClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}
}
