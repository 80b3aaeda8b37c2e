/*
 * Custom View that draws a scrolling list of strings and turns touches into selection changes.
 * mSelected and mOffset together place the rows. onDraw lays the rows out around the middle from
 * these two values, scrollBy updates them during a drag, and selectItem or setDefault snap the
 * offset back to zero. Rows come in through setData, which copies the list and clamps the
 * selection.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;

/**
 * A vertical wheel of text rows. The selected row sits in the middle between two lines; dragging
 * scrolls the rows, and when the finger lifts the wheel settles on the row in the middle and
 * reports it through OnSelectListener.endSelect(index, text). setDefault moves the wheel without
 * reporting, as the pickers expect when they set a value themselves.
 */
public class WheelView extends View {

	public interface OnSelectListener {
		/** The wheel settled on row id. */
		void endSelect(int id, String text);
		/** The wheel passes row id while it is being dragged. */
		void selecting(int id, String text);
	}

	private static final int SHOW_COUNT = 5;

	private ArrayList<String> mItems = new ArrayList<String>();
	/** -1 while the wheel has no rows. */
	private int mSelected = -1;
	/** Drag offset of the middle row in pixels, within half a row. */
	private float mOffset = 0;
	private float mLastY = 0;
	private float mDownY = 0;
	private boolean mMoved = false;
	private float mItemHeight;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnSelectListener mListener = null;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Row height follows the text size at 2.2 times as tall. For example, 18sp is 54px at 3x
		// density, which gives 118.8px rows.
		float _textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		mTextPaint.setTextSize(_textSize);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(Math.max(1, _textSize / 16));
		mItemHeight = _textSize * 2.2f;
		// isInEditMode is true in the layout editor, where the ShadingApp call is skipped.
		if (!isInEditMode()) {
			ShadingApp.setDefaultFont(mTextPaint);
		}
	}

	public void setOnSelectListener(OnSelectListener _listener) {
		mListener = _listener;
	}

	/**
	 * Copies the rows. The selection keeps its index, clamped into the new rows (row 0 when there
	 * was none), so a month or day wheel refilled by its picker stays valid.
	 */
	public void setData(ArrayList<String> _data) {
		mItems = new ArrayList<String>();
		if (_data != null) {
			mItems.addAll(_data);
		}
		mSelected = clamp(mSelected < 0 ? 0 : mSelected);
		mOffset = 0;
		invalidate();
	}

	/** Selects the row without reporting it; an index out of range is clamped. */
	public void setDefault(int _index) {
		mSelected = clamp(_index);
		mOffset = 0;
		invalidate();
	}

	/**
	 * Selects the row with this text and returns the selected index. An unknown text keeps the
	 * current row, so the index returned is always a row of the wheel (0 when it is empty).
	 */
	public int setDefault(String _text) {
		int _idx = mItems.indexOf(_text);
		if (_idx >= 0) {
			setDefault(_idx);
		}
		return Math.max(mSelected, 0);
	}

	/**
	 * Selects the row the way a user's scroll does: the wheel moves and endSelect is reported.
	 */
	public void selectItem(int _index) {
		setDefault(_index);
		if (mListener != null && mSelected >= 0) {
			mListener.endSelect(mSelected, getSelectedText());
		}
	}

	public int getSelected() {
		return mSelected;
	}

	/** The text of the selected row, "" when there is none. */
	public String getSelectedText() {
		if (mSelected < 0 || mSelected >= mItems.size()) {
			return "";
		}
		return mItems.get(mSelected);
	}

	public int getListSize() {
		return mItems.size();
	}

	public void updateView() {
		invalidate();
	}

	private int clamp(int _index) {
		if (mItems.size() == 0) {
			return -1;
		}
		// With 4 rows, 7 becomes 3 and -2 becomes 0; with no rows every index becomes -1.
		return Math.max(0, Math.min(_index, mItems.size() - 1));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for three rows' height as the width and SHOW_COUNT rows as the height. An exact or
		// at-most spec from the parent overrides these through resolveSize.
		int _w = resolveSize((int) (mItemHeight * 3), widthMeasureSpec);
		int _h = resolveSize((int) (mItemHeight * SHOW_COUNT), heightMeasureSpec);
		setMeasuredDimension(_w, _h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float _cx = getWidth() / 2f;
		float _cy = getHeight() / 2f;
		canvas.drawLine(0, _cy - mItemHeight / 2, getWidth(), _cy - mItemHeight / 2, mLinePaint);
		canvas.drawLine(0, _cy + mItemHeight / 2, getWidth(), _cy + mItemHeight / 2, mLinePaint);
		if (mSelected < 0) {
			return;
		}
		Paint.FontMetrics _fm = mTextPaint.getFontMetrics();
		// Moves the baseline so that the vertical centre of the text sits on _y.
		float _baseShift = -(_fm.ascent + _fm.descent) / 2;
		// Counts the rows to draw on each side of the middle. A 220px view with 44px rows gives
		// 220 / 44 / 2 = 2.5, truncated to 2, plus 1 so that a row shifted in by mOffset is still
		// drawn.
		int _half = (int) (getHeight() / mItemHeight / 2) + 1;
		for (int i = -_half; i <= _half; i++) {
			int _idx = mSelected + i;
			if (_idx < 0 || _idx >= mItems.size()) {
				continue;
			}
			float _y = _cy + i * mItemHeight + mOffset;
			float _dist = Math.abs(_y - _cy) / mItemHeight;
			// Text fades with distance from the middle: one row away gives 255 - 70 = 185, and
			// three rows away would give 45, which is held at 60.
			int _alpha = (int) Math.max(60, 255 - _dist * 70);
			// Only a row within half a row of the middle gets the dark colour.
			mTextPaint.setColor(_dist < 0.5f ? Color.rgb(0x33, 0x33, 0x33) : Color.rgb(0x99, 0x99, 0x99));
			mTextPaint.setAlpha(_alpha);
			canvas.drawText(mItems.get(_idx), _cx, _y + _baseShift, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no rows, or when the view is disabled, the touch goes to View's default handling.
		if (mSelected < 0 || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getY();
			mMoved = false;
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE: {
			float _dy = event.getY() - mLastY;
			mLastY = event.getY();
			// A move of more than a quarter row from the down point turns the lift into a drag
			// rather than a tap. Scrolling still follows every move.
			if (Math.abs(event.getY() - mDownY) > mItemHeight / 4) {
				mMoved = true;
			}
			scrollBy(_dy);
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				// A tap on a row above or below the middle turns the wheel to that row.
				int _step = Math.round((event.getY() - getHeight() / 2f) / mItemHeight);
				selectItem(mSelected + _step);
			} else {
				// After a drag, the wheel stays on the row already in the middle. selectItem
				// zeroes the leftover offset and reports endSelect.
				selectItem(mSelected);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles the same way as a drag.
			selectItem(mSelected);
			return true;
		}
		return true;
	}

	/** Moves the rows by _dy pixels; the middle row changes each time half a row is passed. */
	private void scrollBy(float _dy) {
		int _old = mSelected;
		mOffset += _dy;
		// Example with 40px rows: an offset of 15 plus a 10px move is 25, which is past 20, so the
		// row above becomes the middle and the offset becomes -15. The loops stop at the first and
		// last rows, where the clamp below holds the offset within half a row.
		while (mOffset > mItemHeight / 2 && mSelected > 0) {
			mSelected--;
			mOffset -= mItemHeight;
		}
		while (mOffset < -mItemHeight / 2 && mSelected < mItems.size() - 1) {
			mSelected++;
			mOffset += mItemHeight;
		}
		mOffset = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mOffset));
		// selecting fires only when the middle row actually changed, not on every pixel of
		// movement.
		if (_old != mSelected && mListener != null) {
			mListener.selecting(mSelected, getSelectedText());
		}
		invalidate();
	}
}
