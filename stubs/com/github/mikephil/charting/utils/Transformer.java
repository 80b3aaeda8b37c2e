// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): maps chart values to pixels of the content rect.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

/**
 * Points are (x, y) value pairs. x runs over [minX, minX + deltaX] from the content's left to its
 * right, y over [minY, minY + deltaY] from its bottom to its top (either flipped when inverted).
 * The content rect is read at every call, so a changed viewport takes effect at once.
 */
public class Transformer {

	protected ViewPortHandler mViewPortHandler;
	protected float mMinX = 0f, mDeltaX = 1f, mMinY = 0f, mDeltaY = 1f;
	protected boolean mInvertX = false, mInvertY = false;

	public Transformer(ViewPortHandler viewPortHandler) {
		mViewPortHandler = viewPortHandler;
	}

	public void prepareMatrixValuePx(float minX, float deltaX, float minY, float deltaY) {
		mMinX = minX;
		mDeltaX = deltaX == 0f ? 1f : deltaX;
		mMinY = minY;
		mDeltaY = deltaY == 0f ? 1f : deltaY;
	}

	public void prepareMatrixOffset(boolean invertX, boolean invertY) {
		mInvertX = invertX;
		mInvertY = invertY;
	}

	public void pointValuesToPixel(float[] pts) {
		// Pixels here come from the content rect and the value range alone. For example, with a
		// content left of 100, a width of 200, minX 0 and deltaX 10, x = 5 maps to 100 + 5 * 20 =
		// 200. MPAndroidChart also maps points through the viewport's zoom and pan matrix, which
		// this stub does not have.
		RectF _c = mViewPortHandler.getContentRect();
		float _sx = _c.width() / mDeltaX, _sy = _c.height() / mDeltaY;
		for (int i = 0; i + 1 < pts.length; i += 2) {
			float _dx = (pts[i] - mMinX) * _sx, _dy = (pts[i + 1] - mMinY) * _sy;
			pts[i] = mInvertX ? _c.right - _dx : _c.left + _dx;
			pts[i + 1] = mInvertY ? _c.top + _dy : _c.bottom - _dy;
		}
	}

	/** The rect holds values (left/right = x, top/bottom = y); it comes back in pixels, sorted. */
	public void rectValueToPixel(RectF r) {
		float[] _p = new float[]{r.left, r.top, r.right, r.bottom};
		pointValuesToPixel(_p);
		r.set(Math.min(_p[0], _p[2]), Math.min(_p[1], _p[3]), Math.max(_p[0], _p[2]), Math.max(_p[1], _p[3]));
	}

	/** Pixel points of the bar tops: x = the bar's slot, y = value * phaseY. */
	public float[] generateTransformedValuesBarChart(List<? extends Entry> entries, int dataSet, BarData bd, float phaseY) {
		float[] _pts = new float[entries.size() * 2];
		for (int j = 0; j < _pts.length; j += 2) {
			Entry _e = entries.get(j / 2);
			_pts[j] = bd.getBarX(_e.getXIndex(), dataSet);
			_pts[j + 1] = _e.getVal() * phaseY;
		}
		pointValuesToPixel(_pts);
		return _pts;
	}

	/** Same for horizontal bars, whose transformer has the value on x and the slot on y. */
	public float[] generateTransformedValuesHorizontalBarChart(List<? extends Entry> entries, int dataSet, BarData bd, float phaseY) {
		float[] _pts = new float[entries.size() * 2];
		for (int j = 0; j < _pts.length; j += 2) {
			Entry _e = entries.get(j / 2);
			_pts[j] = _e.getVal() * phaseY;
			_pts[j + 1] = bd.getBarX(_e.getXIndex(), dataSet);
		}
		pointValuesToPixel(_pts);
		return _pts;
	}
}
