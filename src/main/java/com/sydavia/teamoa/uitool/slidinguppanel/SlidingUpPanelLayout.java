/*
 * onInterceptTouchEvent and onTouchEvent decide which gestures belong to the panel and feed them
 * to a ViewDragHelper. Its DragHelperCallback clamps the panel vertically and turns each new top
 * into mSlideOffset through computeSlideOffset. On release it starts a settle toward a resting
 * point, which computeScroll advances frame by frame. mSlideOffset is the shared state: onLayout
 * places the panel from it, so relayouts keep the panel where it is, and the listener hears about
 * each change. onFinishInflate must have found both children before measuring and layout do
 * anything.
 */
package com.sydavia.teamoa.uitool.slidinguppanel;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sydavia.teamoa.R;

/**
 * Layout of exactly two children: the main content (first) and a panel (second) that rests at the
 * bottom showing only its top proj_panelHeight and can be dragged up over the content, up to
 * filling the layout. Between collapsed (slide offset 0) and expanded (1) it may also rest at the
 * anchor point. The panel's scrollable view (proj_scrollableView, or the panel itself) scrolls
 * when the panel is expanded; dragging it down from its top pulls the panel down again.
 * Disabling the layout collapses the panel and stops dragging.
 */
public class SlidingUpPanelLayout extends ViewGroup {

	/** Told about every move of the panel and about the state it comes to rest in. */
	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelCollapsed(View panel);

		void onPanelExpanded(View panel);

		void onPanelAnchored(View panel);

		void onPanelHidden(View panel);
	}

	/**
	 * Converted to pixels in the constructor; at density 3, 68 dp becomes 204 px.
	 */
	private static final int DEFAULT_PANEL_HEIGHT_DP = 68;
	/**
	 * Fling threshold in dp per second, scaled by density before it is given to the drag helper.
	 */
	private static final int MIN_FLING_VELOCITY_DP = 400;

	private int mPanelHeight;
	/**
	 * The value 1 puts the anchor on the expanded position, so only the two ends are resting
	 * points.
	 */
	private float mAnchorPoint = 1.f;
	private int mScrollableViewId = View.NO_ID;
	private View mScrollableView;
	private View mMainView;
	private View mSlideableView;

	/**
	 * Ranges from 0 when collapsed to 1 when expanded; onLayout positions the panel from this
	 * value.
	 */
	private float mSlideOffset = 0.f;
	/**
	 * How many pixels the panel's top travels between collapsed and expanded; onMeasure sets it.
	 */
	private int mSlideRange;
	/**
	 * While this is true, collapse only resets mSlideOffset and leaves placing the panel to the
	 * next onLayout; it is set again on every attach.
	 */
	private boolean mFirstLayout = true;

	/**
	 * Set when the gesture began outside the panel or turned sideways; tryCaptureView then refuses
	 * the panel for the rest of that gesture.
	 */
	private boolean mIsUnableToDrag;
	private float mInitialMotionX, mInitialMotionY;

	private PanelSlideListener mPanelSlideListener;
	private final ViewDragHelper mDragHelper;

	public SlidingUpPanelLayout(Context context) {
		this(context, null);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float _density = context.getResources().getDisplayMetrics().density;
		mPanelHeight = (int) (DEFAULT_PANEL_HEIGHT_DP * _density + 0.5f);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.proj_SlidingUpPanelLayout);
			mPanelHeight = a.getDimensionPixelSize(R.styleable.proj_SlidingUpPanelLayout_proj_panelHeight, mPanelHeight);
			mScrollableViewId = a.getResourceId(R.styleable.proj_SlidingUpPanelLayout_proj_scrollableView, View.NO_ID);
			float _anchor = a.getFloat(R.styleable.proj_SlidingUpPanelLayout_proj_anchorPoint, 1.f);
			a.recycle();
			// Values outside (0, 1] are ignored, and the anchor stays at 1.
			if (_anchor > 0 && _anchor <= 1)
				mAnchorPoint = _anchor;
		}
		// A sensitivity of 1.0 keeps the drag helper's normal touch slop.
		mDragHelper = ViewDragHelper.create(this, 1.0f, new DragHelperCallback());
		mDragHelper.setMinVelocity(MIN_FLING_VELOCITY_DP * _density);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		mPanelSlideListener = listener;
	}

	/** Offset (0 &lt; point &lt;= 1) between collapsed and expanded where the panel may also rest. */
	public void setAnchorPoint(float anchorPoint) {
		if (anchorPoint > 0 && anchorPoint <= 1)
			mAnchorPoint = anchorPoint;
	}

	/** The view inside the panel that scrolls its content; the panel itself when none is named. */
	public View getScrollableView() {
		// The view is looked up again here in case onFinishInflate did not find it.
		if (mScrollableView == null && mScrollableViewId != View.NO_ID)
			mScrollableView = findViewById(mScrollableViewId);
		return mScrollableView != null ? mScrollableView : mSlideableView;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (!enabled)
			collapse();
		super.setEnabled(enabled);
	}

	/** Puts the panel back down at once (disabling must not leave it open where it cannot be dragged). */
	private void collapse() {
		// abort stops any settle animation so it cannot move the panel again after it has been
		// placed.
		mDragHelper.abort();
		if (mSlideOffset == 0)
			return;
		mSlideOffset = 0;
		if (mSlideableView != null && !mFirstLayout) {
			// offsetTopAndBottom shifts the panel by the difference without a new layout; a panel
			// at top 398 with collapsed top 796 moves down 398 px.
			mSlideableView.offsetTopAndBottom(computePanelTop(0) - mSlideableView.getTop());
			invalidate();
			if (mPanelSlideListener != null)
				mPanelSlideListener.onPanelSlide(mSlideableView, 0);
			onPanelSettled();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() != 2)
			throw new IllegalStateException("SlidingUpPanelLayout needs exactly 2 children");
		mMainView = getChildAt(0);
		mSlideableView = getChildAt(1);
		if (mScrollableViewId != View.NO_ID)
			mScrollableView = findViewById(mScrollableViewId);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFirstLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _width = MeasureSpec.getSize(widthMeasureSpec);
		int _height = MeasureSpec.getSize(heightMeasureSpec);
		int _innerW = _width - getPaddingLeft() - getPaddingRight();
		int _innerH = _height - getPaddingTop() - getPaddingBottom();

		if (mMainView != null) {
			// The main view leaves room for the collapsed strip: an inner height of 1000 with a
			// 204 px strip gives 796. If the panel is GONE, the main view gets the full height.
			int _mainH = Math.max(0, _innerH - (mSlideableView.getVisibility() == GONE ? 0 : mPanelHeight));
			mMainView.measure(MeasureSpec.makeMeasureSpec(_innerW, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(_mainH, MeasureSpec.EXACTLY));
		}
		if (mSlideableView != null) {
			LayoutParams _lp = mSlideableView.getLayoutParams();
			// WRAP_CONTENT may take up to the inner height, a fixed height is capped at it, and
			// MATCH_PARENT fills it exactly.
			int _hSpec = _lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(_innerH, MeasureSpec.AT_MOST)
					: _lp.height >= 0 ? MeasureSpec.makeMeasureSpec(Math.min(_lp.height, _innerH), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(_innerH, MeasureSpec.EXACTLY);
			mSlideableView.measure(MeasureSpec.makeMeasureSpec(_innerW, MeasureSpec.EXACTLY), _hSpec);
			// A panel measured at 1000 px with a 204 px strip can rise 796 px; a panel no taller
			// than the strip gets range 0 and cannot slide.
			mSlideRange = Math.max(0, mSlideableView.getMeasuredHeight() - mPanelHeight);
		}
		setMeasuredDimension(_width, _height);
	}

	/** Panel top for a slide offset: bottom - panelHeight when collapsed, rising by slideRange. */
	private int computePanelTop(float slideOffset) {
		// The collapsed top is the bottom edge minus the strip, and it rises by offset times
		// range: with height 1000, strip 204 and range 796, offset 0 gives 796, 0.5 gives 398 and
		// 1 gives 0.
		int _collapsedTop = getMeasuredHeight() - getPaddingBottom() - mPanelHeight;
		return (int) (_collapsedTop - slideOffset * mSlideRange);
	}

	private float computeSlideOffset(int topPosition) {
		if (mSlideRange <= 0)
			return 0;
		// This is the inverse of computePanelTop, so a top of 398 gives (796-398)/796 = 0.5; the
		// range check above avoids division by zero.
		return (float) (computePanelTop(0) - topPosition) / mSlideRange;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int _left = getPaddingLeft();
		if (mMainView != null && mMainView.getVisibility() != GONE) {
			int _top = getPaddingTop();
			mMainView.layout(_left, _top, _left + mMainView.getMeasuredWidth(), _top + mMainView.getMeasuredHeight());
		}
		if (mSlideableView != null && mSlideableView.getVisibility() != GONE) {
			// The panel is placed from the stored offset, so a relayout keeps the panel where it
			// was dragged or settled.
			int _top = computePanelTop(mSlideOffset);
			mSlideableView.layout(_left, _top, _left + mSlideableView.getMeasuredWidth(), _top + mSlideableView.getMeasuredHeight());
		}
		mFirstLayout = false;
	}

	private boolean isViewUnder(View view, int x, int y) {
		if (view == null)
			return false;
		int[] _viewLoc = new int[2];
		view.getLocationOnScreen(_viewLoc);
		int[] _parentLoc = new int[2];
		getLocationOnScreen(_parentLoc);
		// x and y are relative to this layout, so both are turned into screen coordinates; that
		// also works for a scrollable view nested deep inside the panel.
		int _x = _parentLoc[0] + x, _y = _parentLoc[1] + y;
		return _x >= _viewLoc[0] && _x < _viewLoc[0] + view.getWidth() && _y >= _viewLoc[1] && _y < _viewLoc[1] + view.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mSlideableView == null) {
			mDragHelper.cancel();
			return super.onInterceptTouchEvent(ev);
		}
		final float _x = ev.getX(), _y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialMotionX = _x;
			mInitialMotionY = _y;
			// A gesture that starts on the content, outside the panel, can never drag the panel.
			mIsUnableToDrag = !isViewUnder(mSlideableView, (int) _x, (int) _y);
			break;
		case MotionEvent.ACTION_MOVE: {
			if (mIsUnableToDrag) {
				mDragHelper.cancel();
				return false;
			}
			float _dx = _x - mInitialMotionX, _dy = _y - mInitialMotionY;
			// A move counts as sideways only when it is mostly horizontal and beyond the touch
			// slop.
			if (Math.abs(_dx) > Math.abs(_dy) && Math.abs(_dx) > mDragHelper.getTouchSlop()) {
				// a sideways drag belongs to the content (pages), not to the panel
				mDragHelper.cancel();
				mIsUnableToDrag = true;
				return false;
			}
			View _scroll = getScrollableView();
			// When expanded and over the scrollable view, the content keeps the gesture if the
			// finger moves up or if the content is not at its top. Only a downward drag from the
			// top is intercepted, which pulls the panel down.
			if (mSlideOffset >= 1.f && _scroll != null && isViewUnder(_scroll, (int) _x, (int) _y)
					&& (_dy < 0 || ViewCompat.canScrollVertically(_scroll, -1))) {
				// expanded: the content scrolls, until it is back at its top and dragged down
				mDragHelper.cancel();
				return false;
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A gesture that ends without a drag is not intercepted, so taps reach the children.
			if (mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
				mDragHelper.cancel();
				return false;
			}
			break;
		}
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mSlideableView == null)
			return super.onTouchEvent(ev);
		// Returning false for a down outside the panel means this layout does not take the rest of
		// that gesture.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !isViewUnder(mSlideableView, (int) ev.getX(), (int) ev.getY()))
			return false;
		mDragHelper.processTouchEvent(ev);
		// Returning true keeps the following events of the gesture coming to the helper.
		return true;
	}

	@Override
	public void computeScroll() {
		// continueSettling moves the panel one animation step; the invalidate schedules the next
		// step until settling ends.
		if (mDragHelper.continueSettling(true))
			ViewCompat.postInvalidateOnAnimation(this);
	}

	private void onPanelDragged(int newTop) {
		// The offset is recomputed from the pixel top on every move, so it follows the clamped
		// position.
		mSlideOffset = computeSlideOffset(newTop);
		if (mPanelSlideListener != null)
			mPanelSlideListener.onPanelSlide(mSlideableView, mSlideOffset);
	}

	private void onPanelSettled() {
		if (mPanelSlideListener == null)
			return;
		// Any offset strictly between 0 and 1 counts as anchored, not only the exact anchor value.
		if (mSlideOffset >= 1.f)
			mPanelSlideListener.onPanelExpanded(mSlideableView);
		else if (mSlideOffset <= 0.f)
			mPanelSlideListener.onPanelCollapsed(mSlideableView);
		else
			mPanelSlideListener.onPanelAnchored(mSlideableView);
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the panel can be captured, and only in a gesture not marked as undraggable.
			return !mIsUnableToDrag && child == mSlideableView;
		}

		@Override
		public void onViewDragStateChanged(int state) {
			if (state == ViewDragHelper.STATE_IDLE && mSlideableView != null) {
				// Whole-pixel tops give offsets such as 795/796, hence the snapping just below.
				mSlideOffset = computeSlideOffset(mSlideableView.getTop());
				// snap tiny rounding differences onto the resting points
				if (Math.abs(mSlideOffset - 1.f) < 0.001f)
					mSlideOffset = 1.f;
				else if (Math.abs(mSlideOffset) < 0.001f)
					mSlideOffset = 0.f;
				onPanelSettled();
			}
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			onPanelDragged(top);
			invalidate();
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			float _target;
			// Example with anchor 0.5: flung up from 0.3 goes to 0.5, from 0.6 to 1; flung down
			// from 0.7 goes to 0.5, from 0.4 to 0. With anchor 1, an upward fling always expands
			// and a downward fling always collapses.
			if (yvel < 0) { // flung upwards
				_target = mSlideOffset < mAnchorPoint ? mAnchorPoint : 1.f;
			} else if (yvel > 0) { // flung downwards
				_target = mSlideOffset > mAnchorPoint && mAnchorPoint < 1.f ? mAnchorPoint : 0.f;
			} else {
				// no fling: the nearest resting point
				float[] _points = { 0.f, mAnchorPoint, 1.f };
				// Ties keep the earlier point because the comparison is strict: at 0.25 with
				// anchor 0.5, both 0 and 0.5 are 0.25 away, and 0 is chosen.
				_target = 0.f;
				for (float _p : _points) {
					if (Math.abs(_p - mSlideOffset) < Math.abs(_target - mSlideOffset))
						_target = _p;
				}
			}
			// The settle keeps the current left and animates the top; invalidate starts the
			// computeScroll loop.
			mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), computePanelTop(_target));
			invalidate();
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// With range 0, the helper sees no vertical range and does not start a drag from an
			// intercepted gesture.
			return mSlideRange;
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			int _collapsedTop = computePanelTop(0.f);
			int _expandedTop = computePanelTop(1.f);
			// The top is kept between the expanded top (smaller) and the collapsed top (larger),
			// so the panel never leaves its track.
			return Math.min(Math.max(top, _expandedTop), _collapsedTop);
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Returning the current left means horizontal drags never move the panel sideways.
			return child.getLeft();
		}
	}
}
