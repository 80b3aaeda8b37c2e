/*
 * onMeasure walks the visible children, measures each with its margins and adds widths to the
 * current row until the next child would pass the content width. It then reports the widest row
 * and the summed row heights plus padding. onLayout repeats the same wrapping walk with the
 * measured sizes and places each child inside its margins. The two walks must break rows in the
 * same places. Both cast each child's LayoutParams to MarginLayoutParams, which the generate and
 * check overrides make sure of.
 */
package com.sydavia.teamoa.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and starts a new row when the next child (with its margins)
 * no longer fits the width. Children keep their measured size; rows are as tall as their tallest
 * child. Used for the project name tags of a member row (MemeberProjectItemAdapter).
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Content width available to a row, padding excluded.
		int _maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width there is no limit, so all children stay in one row.
		boolean _wrap = _widthMode != MeasureSpec.UNSPECIFIED;

		int _rowWidth = 0, _rowHeight = 0, _usedWidth = 0, _usedHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View _child = getChildAt(i);
			if (_child.getVisibility() == GONE)
				continue;
			// Children are measured against the whole width with nothing used, so a child is never
			// shrunk to fit the rest of its row.
			measureChildWithMargins(_child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams _lp = (MarginLayoutParams) _child.getLayoutParams();
			int _w = _child.getMeasuredWidth() + _lp.leftMargin + _lp.rightMargin;
			int _h = _child.getMeasuredHeight() + _lp.topMargin + _lp.bottomMargin;
			// The _rowWidth > 0 test keeps a child wider than the limit on a row of its own
			// instead of leaving an empty row. With a 300 limit and children 120 wide, the third
			// starts a second row, giving rows of 240 and 120.
			if (_wrap && _rowWidth > 0 && _rowWidth + _w > _maxWidth) {
				_usedWidth = Math.max(_usedWidth, _rowWidth);
				_usedHeight += _rowHeight;
				_rowWidth = 0;
				_rowHeight = 0;
			}
			_rowWidth += _w;
			_rowHeight = Math.max(_rowHeight, _h);
		}
		// The last row has not been added yet, so it is counted here together with the padding.
		_usedWidth = Math.max(_usedWidth, _rowWidth) + getPaddingLeft() + getPaddingRight();
		_usedHeight += _rowHeight + getPaddingTop() + getPaddingBottom();

		// resolveSize lets an EXACTLY or AT_MOST spec cap or override the size the rows need.
		setMeasuredDimension(resolveSize(Math.max(_usedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(_usedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Right edge of the content area in this view's own coordinates.
		int _right = r - l - getPaddingRight();
		int _x = getPaddingLeft(), _y = getPaddingTop(), _rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View _child = getChildAt(i);
			if (_child.getVisibility() == GONE)
				continue;
			MarginLayoutParams _lp = (MarginLayoutParams) _child.getLayoutParams();
			int _w = _child.getMeasuredWidth() + _lp.leftMargin + _lp.rightMargin;
			int _h = _child.getMeasuredHeight() + _lp.topMargin + _lp.bottomMargin;
			// Same break rule as onMeasure, measured from the left padding, so the placed rows
			// match the measured ones.
			if (_x > getPaddingLeft() && _x + _w > _right) {
				_x = getPaddingLeft();
				_y += _rowHeight;
				_rowHeight = 0;
			}
			// The child's margin box starts at _x and _y. The child itself is offset by its left
			// and top margins.
			int _left = _x + _lp.leftMargin, _top = _y + _lp.topMargin;
			_child.layout(_left, _top, _left + _child.getMeasuredWidth(), _top + _child.getMeasuredHeight());
			_x += _w;
			_rowHeight = Math.max(_rowHeight, _h);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		// XML children get MarginLayoutParams, so margin attributes are read and the casts above
		// hold.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		// Keeps any margins already set when converting foreign params.
		return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
