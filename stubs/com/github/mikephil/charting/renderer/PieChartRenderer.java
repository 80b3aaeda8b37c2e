// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): draws pie slices, the hole and slice values.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Slices are drawn into a chart-sized bitmap (mBitmapCanvas), the hole is cut out of it, and the
 * bitmap is then drawn onto the view's canvas in drawExtras.
 */
public class PieChartRenderer extends DataRenderer {

	protected PieChart mChart;
	protected Paint mHolePaint;
	protected Paint mTransparentCirclePaint;
	protected Bitmap mDrawBitmap;
	protected Canvas mBitmapCanvas;
	private final RectF mShiftedBox = new RectF();

	public PieChartRenderer(PieChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
		super(animator, viewPortHandler);
		mChart = chart;
		mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mHolePaint.setStyle(Paint.Style.FILL);
		mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTransparentCirclePaint.setStyle(Paint.Style.FILL);
		mValuePaint.setColor(Color.WHITE);
		mValuePaint.setTextSize(Utils.convertDpToPixel(13f));
	}

	@Override
	public void drawData(Canvas c) {
		int _w = (int) mViewPortHandler.getChartWidth(), _h = (int) mViewPortHandler.getChartHeight();
		PieData _data = mChart.getData();
		if (_w <= 0 || _h <= 0 || _data == null) return;
		if (mDrawBitmap == null || mDrawBitmap.getWidth() != _w || mDrawBitmap.getHeight() != _h) {
			mDrawBitmap = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mDrawBitmap);
		}
		mDrawBitmap.eraseColor(Color.TRANSPARENT);
		for (PieDataSet _set : _data.getDataSets()) {
			if (_set.isVisible() && _set.getEntryCount() > 0) drawDataSet(c, _set);
		}
	}

	/** Index in getDrawAngles() of the first entry of this data set. */
	protected int angleOffset(PieDataSet dataSet) {
		int _n = 0;
		for (PieDataSet _set : mChart.getData().getDataSets()) {
			if (_set == dataSet) break;
			_n += _set.getEntryCount();
		}
		return _n;
	}

	protected void drawDataSet(Canvas c, PieDataSet dataSet) {
		float _angle = mChart.getRotationAngle();
		float[] _drawAngles = mChart.getDrawAngles();
		int _off = angleOffset(dataSet);
		int _ds = mChart.getData().getIndexOfDataSet(dataSet);
		float _space = dataSet.getSliceSpace();
		List<Entry> _entries = dataSet.getYVals();
		for (int j = 0; j < _entries.size(); j++) {
			float _sweep = _drawAngles[_off + j];
			Entry _e = _entries.get(j);
			if (Math.abs(_e.getVal()) > 0.000001f && !mChart.needsHighlight(_e.getXIndex(), _ds)) {
				mRenderPaint.setColor(dataSet.getColor(j));
				mBitmapCanvas.drawArc(mChart.getCircleBox(), _angle + _space / 2f,
						(_sweep - _space / 2f) * mAnimator.getPhaseY(), true, mRenderPaint);
			}
			_angle += _sweep * mAnimator.getPhaseX();
		}
	}

	/** Highlighted slices stand out by the data set's selection shift. */
	@Override
	public void drawHighlighted(Canvas c, Highlight[] indices) {
		PieData _data = mChart.getData();
		if (mBitmapCanvas == null || _data == null || indices == null) return;
		float[] _drawAngles = mChart.getDrawAngles();
		for (Highlight _h : indices) {
			PieDataSet _set = _h == null ? null : _data.getDataSetByIndex(_h.getDataSetIndex());
			Entry _e = _set == null ? null : _set.getEntryForXIndex(_h.getXIndex());
			if (_e == null) continue;
			int _i = angleOffset(_set) + _set.getEntryIndex(_e);
			float _start = mChart.getRotationAngle();
			for (int k = 0; k < _i; k++) _start += _drawAngles[k] * mAnimator.getPhaseX();
			RectF _box = mChart.getCircleBox();
			float _shift = _set.getSelectionShift();
			mShiftedBox.set(_box.left - _shift, _box.top - _shift, _box.right + _shift, _box.bottom + _shift);
			mRenderPaint.setColor(_set.getColor(_set.getEntryIndex(_e)));
			mBitmapCanvas.drawArc(mShiftedBox, _start + _set.getSliceSpace() / 2f,
					(_drawAngles[_i] - _set.getSliceSpace() / 2f) * mAnimator.getPhaseY(), true, mRenderPaint);
		}
	}

	/** Value text in the middle of each slice's ring, as percent of the total when the chart asks for it. */
	@Override
	public void drawValues(Canvas c) {
		PieData _data = mChart.getData();
		if (_data == null) return;
		PointF _center = mChart.getCenterCircleBox();
		float _r = mChart.getRadius();
		float _inner = mChart.isDrawHoleEnabled() ? _r * mChart.getHoleRadius() / 100f : 0f;
		float _labelR = (_r + _inner) / 2f;
		float _sum = _data.getYValueSum();
		float[] _drawAngles = mChart.getDrawAngles();
		float _angle = mChart.getRotationAngle();
		int _n = 0;
		for (PieDataSet _set : _data.getDataSets()) {
			boolean _draw = _set.isDrawValuesEnabled() && _set.getValueFormatter() != null;
			if (_draw) applyValueTextStyle(_set);
			mValuePaint.setTextAlign(Paint.Align.CENTER);
			float _h = Utils.calcTextHeight(mValuePaint, "8");
			// MPAndroidChart can also draw each slice's x-value label beside its value when slice
			// text is enabled; this stub draws only the values.
			for (Entry _e : _set.getYVals()) {
				float _mid = (float) Math.toRadians(_angle + _drawAngles[_n] / 2f);
				_angle += _drawAngles[_n] * mAnimator.getPhaseX();
				_n++;
				if (!_draw || Math.abs(_e.getVal()) <= 0.000001f) continue;
				float _v = mChart.isUsePercentValuesEnabled() ? (_sum == 0f ? 0f : _e.getVal() / _sum * 100f) : _e.getVal();
				drawValue(c, _set.getValueFormatter().getFormattedValue(_v),
						_center.x + _labelR * (float) Math.cos(_mid), _center.y + _labelR * (float) Math.sin(_mid) + _h / 2f);
			}
		}
	}

	/** Cuts the hole (cleared when transparent), draws the transparent ring around it, then shows the bitmap. */
	@Override
	public void drawExtras(Canvas c) {
		// MPAndroidChart also draws the chart's centre text after the bitmap is shown; this stub
		// draws no centre text.
		if (mBitmapCanvas == null || mChart.getData() == null) return;
		if (mChart.isDrawHoleEnabled()) {
			PointF _center = mChart.getCenterCircleBox();
			float _r = mChart.getRadius();
			mTransparentCirclePaint.setColor(mChart.getTransparentCircleColor());
			mTransparentCirclePaint.setAlpha(mChart.getTransparentCircleAlpha());
			mBitmapCanvas.drawCircle(_center.x, _center.y, _r * mChart.getTransparentCircleRadius() / 100f, mTransparentCirclePaint);
			if (mChart.isHoleTransparent()) {
				mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				mHolePaint.setXfermode(null);
				mHolePaint.setColor(mChart.getHoleColor());
			}
			mBitmapCanvas.drawCircle(_center.x, _center.y, _r * mChart.getHoleRadius() / 100f, mHolePaint);
		}
		c.drawBitmap(mDrawBitmap, 0, 0, null);
	}
}
