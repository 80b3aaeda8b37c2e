/*
 * Keeps three pages (previous, current and next) that WeekPage builds together from the view's own
 * DPCManager. buildPages, changePage and setTheme rebuild them, and markLines then stamps each
 * cell's row. Measuring derives the row height from the width and the row count. onDraw passes
 * each cell's rectangle to the selector, and while a swipe is dragged it also draws the
 * neighbouring page beside the current one. Touches are split into swipes and taps by the system
 * touch slop: a released swipe pages through changePage, and a tap goes to onTap. Page moves
 * report year and month changes to OnDateChangeListener, and picks are reported to
 * OnDatePickedListener.
 */
package Calendar.datepicker.views;

import Calendar.datepicker.bizs.calendars.DPCManager;
import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.cons.DPMode;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Grid of day cells, a whole month (6 rows) or, when the theme asks for a single week, one row.
 * The view only lays out and pages the cells; each cell is painted by the CalendarItemAdapter set
 * with setDPSelector (today, holidays, event marks and selection states are the adapter's). A
 * horizontal swipe pages to the next or previous month (week), a tap moves the cell to the
 * adapter's next select state. Each view keeps its own DPCManager, so its selections are its own.
 */
public class MonthView extends View {

	public interface OnDateChangeListener {
		void onMonthChange(int month);
		void onYearChange(int year);
		void onYearAndMonthChange(int year, int month);
	}

	private static final float CELL_HEIGHT_RATIO = 0.8f;		//格子高/宽
	private static final float CIRCLE_RATIO = 0.75f;			//气泡直径/格子短边

	/**
	 * Owns the date-item cache that every cell on the three pages takes its DateItemInfo from, so
	 * a selection survives paging.
	 */
	private final DPCManager mDPCManager = new DPCManager();
	private DPTheme mTheme = new DPTheme();
	/**
	 * DatePicker sets this to SINGLE. A bare MonthView keeps MULTIPLE.
	 */
	private DPMode mDPMode = DPMode.MULTIPLE;
	/**
	 * Replaced by a DefaultDaySelector in the constructor. onDraw and onTap do nothing while it is
	 * null.
	 */
	private CalendarItemAdapter mDPSelector = null;
	private OnDateChangeListener mOnDateChangeListener = null;
	private DatePicker.OnDatePickedListener mOnDatePickedListener = null;

	/**
	 * Neighbours of mPage, filled by mPage.build, Increase and Decrease. They are drawn only while
	 * a swipe is dragged.
	 */
	private final WeekPage mLeftPage = new WeekPage();
	private final WeekPage mPage = new WeekPage();
	private final WeekPage mRightPage = new WeekPage();
	/**
	 * Day the pages were last built around. setTheme uses it to rebuild near the same date.
	 */
	private int mDay = 1;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
	//节日/提示文字大小
	public float sizeTextFestival;
	/**
	 * Zero until onSizeChanged runs. Drawing and taps bail out while it is zero.
	 */
	private int mCellHeight = 0;
	private float mCircleSize = 0;
	/**
	 * Shifts both drawing and tap hit-testing vertically.
	 */
	private int mCanvasOffsetY = 0;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	/**
	 * Current drag distance. Positive means dragged right, which reveals mLeftPage.
	 */
	private int mOffsetX = 0;
	/**
	 * mMoved is set once per gesture, when the slop is first passed. mSwiping records whether that
	 * first move was mostly horizontal.
	 */
	private boolean mMoved = false, mSwiping = false;

	public MonthView(Context context) {
		this(context, null);
	}

	public MonthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 10sp converted to pixels for the current display.
		sizeTextFestival = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPaint.setTextAlign(Paint.Align.CENTER);
		mDPSelector = new DefaultDaySelector(this);
		Calendar _c = Calendar.getInstance();
		// Calendar.MONTH is 0-based, while the pages use 1-based months.
		buildPages(_c.get(Calendar.YEAR), _c.get(Calendar.MONTH) + 1, _c.get(Calendar.DAY_OF_MONTH));
	}

	private boolean isSingleWeek() {
		return mTheme.isSingleWeekView();
	}

	private void buildPages(int y, int m, int d) {
		mDay = d;
		if (isSingleWeek()) {
			// The single-week build needs the day to find its week. The month build ignores the
			// day.
			mPage.build(mDPCManager, y, m, d, mLeftPage, mRightPage);
		} else {
			mPage.build(mDPCManager, y, m, mLeftPage, mRightPage);
		}
		// Runs after every build so that each cell's Line matches its row in the page array.
		markLines();
	}

	private void markLines() {
		WeekPage[] _pages = { mLeftPage, mPage, mRightPage };
		for (WeekPage _page : _pages) {
			if (_page.DatePage == null) continue;
			for (int i = 0; i < _page.DatePage.length; i++)
				for (int j = 0; j < _page.DatePage[i].length; j++)
					_page.DatePage[i][j].Line = i;
		}
	}

	private int rows() {
		// Before any page exists, the row count falls back to 1 or 6 depending on the theme.
		return mPage.DatePage == null ? (isSingleWeek() ? 1 : 6) : mPage.DatePage.length;
	}

	public void setTheme(DPTheme _theme) {
		if (_theme == null) return;
		boolean _wasSingle = isSingleWeek();
		mTheme = _theme;
		// Rebuilds only when the single-week flag flips, because the row count and page shape
		// depend on it.
		if (_wasSingle != isSingleWeek()) {
			int _y = mPage.Year, _m = mPage.Month, _d = mDay;
			// A single-week page is rebuilt from its first date rather than from Year and Month.
			if (mPage.PageMode == WeekPage.WeekPageMode.SingleWeek && mPage.StartDate != null) {
				_y = mPage.StartDate.Year;
				_m = mPage.StartDate.Month;
				_d = mPage.StartDate.Day;
			}
			// Clamps the day to the month, so a remembered 31 becomes 29 for February 2024.
			_d = Math.min(_d, mDPCManager.getDPCalendar().getDaysInMonth(_y, _m));
			buildPages(_y, _m, _d);
			// The height changes between 1 and 6 rows, so the view must be measured again.
			requestLayout();
		}
		invalidate();
	}

	public DPTheme getTheme() {
		return mTheme;
	}

	public DPCManager getDPCManager() {
		return mDPCManager;
	}

	/**
	 * Shows the page holding the date (month is 1-based). Listeners hear of it when the page's
	 * month changes.
	 */
	public void setDate(int y, int m, int d) {
		// The old month is saved so notifyDateChange can tell whether anything changed.
		int _oldY = mPage.Year, _oldM = mPage.Month;
		buildPages(y, m, d);
		invalidate();
		notifyDateChange(_oldY, _oldM);
	}

	public void setDPMode(DPMode _mode) {
		mDPMode = _mode;
	}

	public DPMode getDPMode() {
		return mDPMode;
	}

	public void setDPSelector(CalendarItemAdapter _selector) {
		mDPSelector = _selector;
		invalidate();
	}

	public CalendarItemAdapter getDPSelector() {
		return mDPSelector;
	}

	public void setOnDateChangeListener(OnDateChangeListener l) {
		mOnDateChangeListener = l;
	}

	public void setOnDatePickedListener(DatePicker.OnDatePickedListener l) {
		mOnDatePickedListener = l;
	}

	/**
	 * Every selected day (on any page), in date order.
	 */
	public List<DateItemInfo> getDateSelected() {
		List<DateItemInfo> _list = mDPCManager.getAllSelectedDate();
		// Sorts in place by the natural order of DateItemInfo, which gives date order.
		Collections.sort(_list);
		return _list;
	}

	public DateItemInfo getLastSelected() {
		return mDPCManager.getLastSelected();
	}

	private void showPageOf(int y, int m, int d) {
		// In month mode only the page month counts, so a date shown in the overflow cells of the
		// next month still rebuilds the page.
		boolean _onPage = isSingleWeek() ? GetDayInPage(y, m, d) != null : (mPage.Year == y && mPage.Month == m);
		if (!_onPage) {
			setDate(y, m, d);
		}
	}

	/**
	 * Adds the day to the selection with the given state, keeping the other selected days. A day
	 * outside the shown month (week) brings its page into view.
	 */
	public void addSelectDate(int y, int m, int d, DateItemInfo.SelectState _state) {
		showPageOf(y, m, d);
		// The cache returns the shared item, so the new state shows on every page that holds the
		// date.
		DateItemInfo _item = mDPCManager.mDateItemCache.createDPInfo(y, m, d);
		_item.selectState = _state;
		// Setting No leaves the last-selected day untouched.
		if (_state != DateItemInfo.SelectState.No) {
			mDPCManager.setLastSelected(_item);
		}
		invalidate();
	}

	/**
	 * Makes the day the only selected one, as if it were picked (its page is brought into view and
	 * the date-picked listener is told).
	 */
	public void setSelectDate(int y, int m, int d, DateItemInfo.SelectState _state) {
		showPageOf(y, m, d);
		// Clears every page's selection before the one day is added.
		mDPCManager.clearSelectedDate();
		addSelectDate(y, m, d, _state);
		if (mOnDatePickedListener != null) {
			DPInfo _info = GetDayInPage(y, m, d);
			// A date without a cell on the page gets a detached DPInfo, so the listener always
			// receives a non-null info.
			if (_info == null) {
				_info = new DPInfo(mDPCManager.mDateItemCache, y, m, d);
			}
			mOnDatePickedListener.onDatePicked(_info.Info.ToDateString(), _info);
		}
	}

	/**
	 * First day of the page's month on the page.
	 */
	public DPInfo GetFirstDay() {
		return mPage.GetFirstDay();
	}

	/**
	 * Today's cell, or null when today is not on the page (in month mode, not in its month).
	 */
	public DPInfo GetToDayInPage() {
		// DatePage is built in the constructor and is never null here.
		for (int i = 0; i < mPage.DatePage.length; i++) {
			for (int j = 0; j < mPage.DatePage[i].length; j++) {
				DPInfo _info = mPage.DatePage[i][j];
				// In month mode, today's copy in a neighbouring month's overflow cells is skipped.
				if (_info.Info.IsToday && (isSingleWeek() || _info.IsThisMonth == DPInfo.MonthPosition.CurrentMonth)) {
					return _info;
				}
			}
		}
		return null;
	}

	/**
	 * The date's cell on the page, or null.
	 */
	public DPInfo GetDayInPage(int y, int m, int d) {
		return mPage.GetDay(y, m, d);
	}

	public int GetCellHeight() {
		return mCellHeight;
	}

	/**
	 * Height of one row of day circles.
	 */
	public int GetCircleHeight() {
		return mCellHeight;
	}

	/**
	 * Moves the drawn grid up (negative) or down, e.g. to keep a row in sight while the view is
	 * being covered.
	 */
	public void SetCanvasOffsetY(int _y) {
		// onTap subtracts this offset, so taps keep hitting the cells drawn under them.
		mCanvasOffsetY = _y;
		invalidate();
	}

	public void nextPage() {
		changePage(true);
	}

	public void previousPage() {
		changePage(false);
	}

	private void changePage(boolean _next) {
		int _oldY = mPage.Year, _oldM = mPage.Month;
		if (_next) {
			mPage.Increase(mDPCManager, mLeftPage, mRightPage);
		} else {
			mPage.Decrease(mDPCManager, mLeftPage, mRightPage);
		}
		// Keeps mDay on the shown week, so a later theme switch rebuilds around it.
		if (mPage.PageMode == WeekPage.WeekPageMode.SingleWeek && mPage.StartDate != null) {
			mDay = mPage.StartDate.Day;
		}
		markLines();
		invalidate();
		notifyDateChange(_oldY, _oldM);
	}

	private void notifyDateChange(int _oldY, int _oldM) {
		// Says nothing when the page month did not change. Going from December 2024 to January
		// 2025 fires onYearChange(2025), then onMonthChange(1), then onYearAndMonthChange.
		if (mOnDateChangeListener == null || (mPage.Year == _oldY && mPage.Month == _oldM)) return;
		if (mPage.Year != _oldY) mOnDateChangeListener.onYearChange(mPage.Year);
		if (mPage.Month != _oldM) mOnDateChangeListener.onMonthChange(mPage.Month);
		mOnDateChangeListener.onYearAndMonthChange(mPage.Year, mPage.Month);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _w = MeasureSpec.getSize(widthMeasureSpec);
		// With no width given, the screen width is used so the row height can still be derived.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || _w == 0) {
			_w = getResources().getDisplayMetrics().widthPixels;
		}
		// With a width of 1080, (int)(1080 / 7 * 0.8) = 123 per row, so 6 rows ask for 738.
		int _h = (int) (_w / 7f * CELL_HEIGHT_RATIO) * rows();
		setMeasuredDimension(_w, resolveSize(_h, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Uses the height actually granted, which may differ from the asked height when the parent
		// forces a size.
		mCellHeight = h / rows();
		// With a width of 1080 and rows 123 high, the bubble is min(154.3, 123) * 0.75 = 92.25.
		mCircleSize = Math.min(w / 7f, mCellHeight) * CIRCLE_RATIO;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(mTheme.BackgroundColor());
		if (mDPSelector == null || mCellHeight == 0) return;
		canvas.save();
		// The drag offset and the vertical canvas offset apply to both drawn pages.
		canvas.translate(mOffsetX, mCanvasOffsetY);
		drawPage(canvas, mPage);
		if (mOffsetX != 0) {
			// Dragging right draws the previous page one width to the left of the current one.
			// Dragging left draws the next page to its right.
			canvas.translate(mOffsetX > 0 ? -getWidth() : getWidth(), 0);
			drawPage(canvas, mOffsetX > 0 ? mLeftPage : mRightPage);
		}
		canvas.restore();
	}

	private void drawPage(Canvas canvas, WeekPage _page) {
		if (_page.DatePage == null) return;
		float _cellWidth = getWidth() / 7f;
		for (int i = 0; i < _page.DatePage.length; i++) {
			for (int j = 0; j < _page.DatePage[i].length; j++) {
				Rect _rect = new Rect((int) (j * _cellWidth), i * mCellHeight, (int) ((j + 1) * _cellWidth), (i + 1) * mCellHeight);
				// The paint is reset for each cell, because the selector may change style, stroke
				// or alignment.
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setStrokeWidth(0);
				mPaint.setTextAlign(Paint.Align.CENTER);
				mDPSelector.onDraw(mPaint, canvas, _rect, mCircleSize, _page.DatePage[i][j]);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mMoved = false;
			mSwiping = false;
			return true;
		case MotionEvent.ACTION_MOVE: {
			float _dx = ev.getX() - mDownX, _dy = ev.getY() - mDownY;
			// The swipe-or-not decision is made once, on the first move past the slop in either
			// direction.
			if (!mMoved && (Math.abs(_dx) > mTouchSlop || Math.abs(_dy) > mTouchSlop)) {
				mMoved = true;
				mSwiping = Math.abs(_dx) > Math.abs(_dy);
				ViewParent _parent = getParent();
				// Stops a scrolling parent from taking over the horizontal swipe.
				if (mSwiping && _parent != null) _parent.requestDisallowInterceptTouchEvent(true);
			}
			if (mSwiping) {
				mOffsetX = (int) _dx;
				invalidate();
			}
			return true;
		}
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				// a swipe over a fifth of the width turns the page: leftwards to the next one
				if (Math.abs(mOffsetX) > getWidth() / 5) {
					int _dx = mOffsetX;
					// Cleared before changePage, whose redraw must not show the old drag offset.
					mOffsetX = 0;
					// A leftward drag (negative offset) goes to the next page.
					changePage(_dx < 0);
				}
				// A drag of a fifth or less snaps back without paging.
				mOffsetX = 0;
				invalidate();
			} else if (!mMoved) {
				// Keeps click listeners and accessibility events working before the tap is
				// handled.
				performClick();
				onTap(ev.getX(), ev.getY());
			}
			mSwiping = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mOffsetX = 0;
			mSwiping = false;
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * A tap moves the day to the selector's next state; in SINGLE mode the tapped day always becomes
	 * the only selected one.
	 */
	private void onTap(float x, float y) {
		if (mPage.DatePage == null || mDPSelector == null || mCellHeight == 0 || getWidth() == 0) return;
		// floor makes taps above the shifted grid negative, so the range check below rejects them.
		int _row = (int) Math.floor((y - mCanvasOffsetY) / mCellHeight);
		// Columns are a seventh of the width each, as in drawPage.
		int _col = (int) (x / (getWidth() / 7f));
		if (_row < 0 || _row >= mPage.DatePage.length || _col < 0 || _col >= mPage.DatePage[_row].length) return;
		DPInfo _info = mPage.DatePage[_row][_col];
		DateItemInfo.SelectState _state;
		if (mDPMode == DPMode.SINGLE) {
			// SINGLE clears every selection and starts from No, so the tapped day always gets the
			// selector's first state, even if it was already selected.
			mDPCManager.clearSelectedDate();
			_state = mDPSelector.NextState(DateItemInfo.SelectState.No);
		} else {
			_state = mDPSelector.NextState(_info.Info.selectState);
		}
		_info.Info.selectState = _state;
		if (_state != DateItemInfo.SelectState.No) {
			mDPCManager.setLastSelected(_info);
		} else if (mDPCManager.getLastSelected() == _info.Info) {
			mDPCManager.setLastSelected((DateItemInfo) null);
		}
		invalidate();
		if (mOnDatePickedListener != null) {
			mOnDatePickedListener.onDatePicked(_info.Info.ToDateString(), _info);
		}
	}
}
