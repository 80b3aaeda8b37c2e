// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): draws vertical bars, their values and highlights.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.BarDataProvider;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChartRenderer extends DataRenderer {

	protected BarDataProvider mChart;
	protected Paint mShadowPaint;
	/** The bar being drawn, in pixels. */
	protected RectF mBarRect = new RectF();
	protected RectF mShadowRect = new RectF();

	public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		mChart = chart;
		mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShadowPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void drawData(Canvas c) {
		BarData _data = mChart.getBarData();
		if (_data == null) return;
		for (int i = 0; i < _data.getDataSetCount(); i++) {
			BarDataSet _set = _data.getDataSetByIndex(i);
			if (_set.isVisible() && _set.getEntryCount() > 0) drawDataSet(c, _set, i);
		}
	}

	protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
		Transformer _trans = mChart.getTransformer(dataSet.getAxisDependency());
		BarData _data = mChart.getBarData();
		List<BarEntry> _entries = dataSet.getYVals();
		float _phaseY = mAnimator.getPhaseY();
		int _count = Math.min(_entries.size(), (int) Math.ceil(_entries.size() * mAnimator.getPhaseX()));
		mShadowPaint.setColor(dataSet.getBarShadowColor());
		for (int j = 0; j < _count; j++) {
			BarEntry _e = _entries.get(j);
			float _x = _data.getBarX(_e.getXIndex(), index);
			if (mChart.isDrawBarShadowEnabled()) {
				prepareBar(_x, 0f, 0f, dataSet.getBarSpace(), _trans);
				prepareShadow(mBarRect, mShadowRect);
				c.drawRect(mShadowRect, mShadowPaint);
			}
			float[] _vals = _e.getVals();
			if (_vals == null) {
				mRenderPaint.setColor(dataSet.getColor(j));
				prepareBar(_x, 0f, _e.getVal() * _phaseY, dataSet.getBarSpace(), _trans);
				c.drawRect(mBarRect, mRenderPaint);
				continue;
			}
			// a stack: positive parts pile up from 0, negative parts down from 0
			float _pos = 0f, _neg = 0f;
			for (int k = 0; k < _vals.length; k++) {
				float _from;
				if (_vals[k] >= 0) {
					_from = _pos;
					_pos += _vals[k];
				} else {
					_from = _neg;
					_neg += _vals[k];
				}
				mRenderPaint.setColor(dataSet.getColor(k));
				prepareBar(_x, _from * _phaseY, (_vals[k] >= 0 ? _pos : _neg) * _phaseY, dataSet.getBarSpace(), _trans);
				c.drawRect(mBarRect, mRenderPaint);
			}
		}
	}

	/** Sets mBarRect to the pixels of the bar centred on x that spans values y1..y2. */
	protected void prepareBar(float x, float y1, float y2, float barSpace, Transformer trans) {
		float _half = 0.5f - barSpace / 2f;
		mBarRect.set(x - _half, Math.max(y1, y2), x + _half, Math.min(y1, y2));
		trans.rectValueToPixel(mBarRect);
	}

	/** The shadow fills the bar's slot over the whole content height. */
	protected void prepareShadow(RectF bar, RectF shadow) {
		shadow.set(bar.left, mViewPortHandler.contentTop(), bar.right, mViewPortHandler.contentBottom());
	}

	/** Values are drawn only while there are fewer entries than the chart's max visible count. */
	protected boolean passesCheck() {
		// Unlike MPAndroidChart, which compares against the max visible count times the viewport's
		// x scale so that zooming in lets values appear, this stub ignores zoom and checks only
		// the entry count.
		BarData _data = mChart.getBarData();
		return _data != null && _data.getYValCount() < mChart.getMaxVisibleCount();
	}

	/** Pixel x,y pairs of the bar tops of one data set. */
	public float[] getTransformedValues(Transformer trans, List<BarEntry> entries, int dataSetIndex) {
		return trans.generateTransformedValuesBarChart(entries, dataSetIndex, mChart.getBarData(), mAnimator.getPhaseY());
	}

	@Override
	public void drawValues(Canvas c) {
		if (!passesCheck()) return;
		List<BarDataSet> _sets = mChart.getBarData().getDataSets();
		boolean _above = mChart.isDrawValueAboveBarEnabled();
		float _offset = Utils.convertDpToPixel(4.5f);
		for (int i = 0; i < _sets.size(); i++) {
			BarDataSet _set = _sets.get(i);
			if (!_set.isDrawValuesEnabled() || !_set.isVisible() || _set.getValueFormatter() == null) continue;
			applyValueTextStyle(_set);
			ValueFormatter _formatter = _set.getValueFormatter();
			List<BarEntry> _entries = _set.getYVals();
			float[] _pts = getTransformedValues(mChart.getTransformer(_set.getAxisDependency()), _entries, i);
			for (int j = 0; j + 1 < _pts.length * mAnimator.getPhaseX(); j += 2) {
				if (!mViewPortHandler.isInBounds(_pts[j], _pts[j + 1])) continue;
				float _val = _entries.get(j / 2).getVal();
				drawValueAt(c, _formatter.getFormattedValue(_val), _pts[j], _pts[j + 1], _val >= 0 == _above, _offset);
			}
		}
	}

	/** Draws a value text at a bar's end: above that point when up is true, else below it. */
	protected void drawValueAt(Canvas c, String text, float x, float y, boolean up, float offset) {
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		float _h = Utils.calcTextHeight(mValuePaint, "8");
		drawValue(c, text, x, up ? y - offset : y + _h + offset);
	}

	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {
		BarData _data = mChart.getBarData();
		if (_data == null || indices == null) return;
		for (Highlight _h : indices) {
			BarDataSet _set = _h == null ? null : _data.getDataSetByIndex(_h.getDataSetIndex());
			BarEntry _e = _set == null ? null : _set.getEntryForXIndex(_h.getXIndex());
			if (_e == null) continue;
			mHighlightPaint.setColor(_set.getHighLightColor());
			mHighlightPaint.setAlpha(_set.getHighLightAlpha());
			prepareBar(_data.getBarX(_h.getXIndex(), _h.getDataSetIndex()), 0f, _e.getVal() * mAnimator.getPhaseY(),
					_set.getBarSpace(), mChart.getTransformer(_set.getAxisDependency()));
			c.drawRect(mBarRect, mHighlightPaint);
		}
	}

	@Override
	public void drawExtras(Canvas c) {
	}
}
