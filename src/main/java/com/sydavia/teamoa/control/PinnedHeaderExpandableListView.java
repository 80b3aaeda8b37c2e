package com.sydavia.teamoa.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView that keeps the header of the first visible group pinned at its top. The
 * header view comes from the OnHeaderUpdateListener, which rebinds it to the group shown at the
 * top after every scroll. When the next group's row reaches the pinned header it pushes it up.
 * A tap on the pinned header acts like a tap on that group's row, unless groups are made
 * unclickable with setGroupClickable(false), which also keeps group rows from collapsing.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	public interface OnHeaderUpdateListener {
		/** Returns the view drawn as the pinned header; called once per setOnHeaderUpdateListener. */
		View getPinnedHeader();

		/** Binds the header to the group at the top; firstVisibleGroupPos may be -1 for an empty list. */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	private View mHeaderView = null;
	private int mHeaderWidth = 0;
	private int mHeaderHeight = 0;
	private int mHeaderTop = 0;
	private OnHeaderUpdateListener mHeaderUpdateListener = null;
	private OnScrollListener mScrollListener = null;
	private OnGroupClickListener mGroupClickListener = null;
	private boolean mGroupClickable = true;

	private boolean mTouchOnHeader = false;
	private float mDownX, mDownY;
	private int mTouchSlop;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		init(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setFadingEdgeLength(0);
		super.setOnScrollListener(this);
		super.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				if (!mGroupClickable)
					return true;
				return mGroupClickListener != null && mGroupClickListener.onGroupClick(parent, v, groupPosition, id);
			}
		});
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		if (mHeaderView != null) {
			listener.updatePinnedHeader(mHeaderView, getFirstVisibleGroup());
		}
		requestLayout();
		invalidate();
	}

	/** With false, taps on group rows and on the pinned header do nothing (groups stay as they are). */
	public void setGroupClickable(boolean clickable) {
		mGroupClickable = clickable;
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		mGroupClickListener = onGroupClickListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private int getFirstVisibleGroup() {
		return getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			if (mHeaderView.getLayoutParams() == null)
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			refreshHeader();
		}
	}

	/**
	 * Rebinds the header to the group at the top and moves it up while the next group's row slides
	 * under it, so the two never overlap.
	 */
	protected void refreshHeader() {
		if (mHeaderView == null)
			return;
		int _firstPos = getFirstVisiblePosition();
		int _firstGroup = getFirstVisibleGroup();
		int _top = 0;
		if (getChildCount() > 1) {
			int _nextGroup = getPackedPositionGroup(getExpandableListPosition(_firstPos + 1));
			int _nextType = getPackedPositionType(getExpandableListPosition(_firstPos + 1));
			View _next = getChildAt(1);
			if (_nextGroup != _firstGroup && _nextType == PACKED_POSITION_TYPE_GROUP && _next.getTop() < mHeaderHeight) {
				_top = _next.getTop() - mHeaderHeight;
			}
		}
		if (_top != mHeaderTop || mHeaderView.getTop() != _top) {
			mHeaderTop = _top;
			mHeaderView.layout(0, _top, mHeaderWidth, _top + mHeaderHeight);
		}
		if (mHeaderUpdateListener != null) {
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView, _firstGroup);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getChildCount() > 0) {
			int _save = canvas.save();
			canvas.translate(mHeaderView.getLeft(), mHeaderView.getTop());
			canvas.clipRect(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderView.draw(canvas);
			canvas.restoreToCount(_save);
		}
	}

	private boolean isOnHeader(float x, float y) {
		return mHeaderView != null && getChildCount() > 0 && y >= mHeaderView.getTop() && y < mHeaderView.getBottom()
				&& x >= 0 && x < mHeaderWidth;
	}

	/**
	 * Touches that start on the pinned header belong to it: a tap is a click on the header's group,
	 * while a drag is handed back to the list so it scrolls as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float _x = ev.getX(), _y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchOnHeader = isOnHeader(_x, _y);
			if (mTouchOnHeader) {
				mDownX = _x;
				mDownY = _y;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchOnHeader && (Math.abs(_x - mDownX) > mTouchSlop || Math.abs(_y - mDownY) > mTouchSlop)) {
				mTouchOnHeader = false;
				MotionEvent _down = MotionEvent.obtain(ev);
				_down.setAction(MotionEvent.ACTION_DOWN);
				_down.setLocation(mDownX, mDownY);
				super.dispatchTouchEvent(_down);
				_down.recycle();
			}
			if (mTouchOnHeader)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchOnHeader) {
				mTouchOnHeader = false;
				if (isOnHeader(_x, _y))
					onHeaderClick();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchOnHeader) {
				mTouchOnHeader = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onHeaderClick() {
		int _group = getFirstVisibleGroup();
		ExpandableListAdapter _adapter = getExpandableListAdapter();
		if (!mGroupClickable || _group < 0 || _adapter == null)
			return;
		if (mGroupClickListener != null && mGroupClickListener.onGroupClick(this, mHeaderView, _group, _adapter.getGroupId(_group)))
			return;
		if (isGroupExpanded(_group))
			collapseGroup(_group);
		else
			expandGroup(_group);
		setSelectedGroup(_group);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null)
			mScrollListener.onScrollStateChanged(view, scrollState);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0)
			refreshHeader();
		if (mScrollListener != null)
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}
