// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): the chart size and its content rect (no zoom).
package com.github.mikephil.charting.utils;

import android.graphics.PointF;
import android.graphics.RectF;

public class ViewPortHandler {

	/** Bounds tests allow this much slack, so values placed exactly on an edge count as inside. */
	private static final float EPS = 0.01f;

	protected final RectF mContentRect = new RectF();
	protected float mChartWidth = 0f;
	protected float mChartHeight = 0f;

	/** Keeps the current offsets for the new size. */
	public void setChartDimens(float width, float height) {
		float _l = offsetLeft(), _t = offsetTop(), _r = offsetRight(), _b = offsetBottom();
		mChartWidth = width;
		mChartHeight = height;
		restrainViewPort(_l, _t, _r, _b);
	}

	public boolean hasChartDimens() {
		return mChartWidth > 0 && mChartHeight > 0;
	}

	/** The content rect is the chart minus these offsets on each side. */
	public void restrainViewPort(float offsetLeft, float offsetTop, float offsetRight, float offsetBottom) {
		mContentRect.set(offsetLeft, offsetTop, mChartWidth - offsetRight, mChartHeight - offsetBottom);
	}

	public float offsetLeft() { return mContentRect.left; }
	public float offsetRight() { return mChartWidth - mContentRect.right; }
	public float offsetTop() { return mContentRect.top; }
	public float offsetBottom() { return mChartHeight - mContentRect.bottom; }

	public float contentLeft() { return mContentRect.left; }
	public float contentRight() { return mContentRect.right; }
	public float contentTop() { return mContentRect.top; }
	public float contentBottom() { return mContentRect.bottom; }
	public float contentWidth() { return mContentRect.width(); }
	public float contentHeight() { return mContentRect.height(); }
	public RectF getContentRect() { return mContentRect; }
	public PointF getContentCenter() { return new PointF(mContentRect.centerX(), mContentRect.centerY()); }
	public float getChartWidth() { return mChartWidth; }
	public float getChartHeight() { return mChartHeight; }

	public boolean isInBoundsX(float x) { return isInBoundsLeft(x) && isInBoundsRight(x); }
	public boolean isInBoundsY(float y) { return isInBoundsTop(y) && isInBoundsBottom(y); }
	public boolean isInBounds(float x, float y) { return isInBoundsX(x) && isInBoundsY(y); }
	public boolean isInBoundsLeft(float x) { return mContentRect.left <= x + EPS; }
	public boolean isInBoundsRight(float x) { return x <= mContentRect.right + EPS; }
	public boolean isInBoundsTop(float y) { return mContentRect.top <= y + EPS; }
	public boolean isInBoundsBottom(float y) { return y <= mContentRect.bottom + EPS; }
}
