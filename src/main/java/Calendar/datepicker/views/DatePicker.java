/*
 * Builds its children in code from top to bottom, and one DPTheme colours both these views and the
 * MonthView. The title follows the month view: the constructor sets it from the first page, and
 * the MonthView's onYearAndMonthChange callback rewrites it after every month change. Taps reach
 * OnDatePickedListener straight from the MonthView. The ensure button gathers every selected day
 * through getDateSelected for OnDateSelectedListener. The picker starts in SINGLE mode with the
 * button hidden.
 */
package Calendar.datepicker.views;

import Calendar.datepicker.bizs.languages.DPLManager;
import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.cons.DPMode;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Stand-alone picker: a title with the shown month, the week-day header in the locale's language
 * (DPLManager), a MonthView and, in MULTIPLE mode, an ensure button that hands over the selection.
 */
public class DatePicker extends LinearLayout {

	public interface OnDatePickedListener {
		void onDatePicked(String date, DPInfo info);
	}

	public interface OnDateSelectedListener {
		void onDateSelected(List<DateItemInfo> date);
	}

	/**
	 * Shared language instance. The order of its titleWeek also decides which header cells get the
	 * weekend colour.
	 */
	private final DPLManager mLanguage = DPLManager.getInstance();
	private final TextView mTitle;
	private final MonthView mMonthView;
	private final Button mBtnEnsure;
	private OnDateSelectedListener mOnDateSelectedListener = null;

	public DatePicker(Context context) {
		this(context, null);
	}

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Handed to the MonthView below, so the header and the day cells share the same colours.
		DPTheme _theme = new DPTheme();
		setBackgroundColor(_theme.BackgroundColor());

		mTitle = new TextView(context);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextSize(18);
		mTitle.setPadding(0, 16, 0, 16);
		mTitle.setTextColor(_theme.TitleColor());
		mTitle.setBackgroundColor(_theme.TitleBackgroundColor());
		addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LinearLayout _week = new LinearLayout(context);
		String[] _names = mLanguage.titleWeek();
		for (int i = 0; i < _names.length; i++) {
			TextView _day = new TextView(context);
			_day.setText(_names[i]);
			_day.setGravity(Gravity.CENTER);
			// Indices 5 and 6 are Saturday and Sunday in the Monday-first titleWeek arrays.
			_day.setTextColor(i >= 5 ? _theme.周末日期文字的颜色() : _theme.普通日期文字的颜色());
			_week.addView(_day, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		addView(_week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mMonthView = new MonthView(context);
		mMonthView.setTheme(_theme);
		mMonthView.setOnDateChangeListener(new MonthView.OnDateChangeListener() {
			// Year-only and month-only changes are ignored, because onYearAndMonthChange follows
			// each of them with both values.
			public void onMonthChange(int month) {
			}

			public void onYearChange(int year) {
			}

			public void onYearAndMonthChange(int year, int month) {
				setTitle(year, month);
			}
		});
		addView(mMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mBtnEnsure = new Button(context);
		mBtnEnsure.setText(mLanguage.titleEnsure());
		mBtnEnsure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnDateSelectedListener != null) {
					// The list is sorted by date and holds the selected days of every page, not
					// only the shown one.
					mOnDateSelectedListener.onDateSelected(mMonthView.getDateSelected());
				}
			}
		});
		addView(mBtnEnsure, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// MonthView defaults to MULTIPLE, so this call also switches its tap behaviour to single
		// selection.
		setMode(DPMode.SINGLE);
		// The MonthView built its first page for today in its constructor, so the title starts at
		// the current month.
		DPInfo _first = mMonthView.GetFirstDay();
		setTitle(_first.Info.Year, _first.Info.Month);
	}

	private void setTitle(int year, int month) {
		// Month is 1-based, hence the - 1 when indexing the twelve names.
		mTitle.setText(year + " " + mLanguage.titleMonth()[month - 1]);
	}

	/**
	 * Shows the month (1-based).
	 */
	public void setDate(int year, int month) {
		// The page is built around day 1. A real month change also fires onYearAndMonthChange,
		// which writes the same title.
		mMonthView.setDate(year, month, 1);
		setTitle(year, month);
	}

	public void setMode(DPMode _mode) {
		mMonthView.setDPMode(_mode);
		// Only MULTIPLE shows the button, since SINGLE reports each pick on tap.
		mBtnEnsure.setVisibility(_mode == DPMode.MULTIPLE ? View.VISIBLE : View.GONE);
	}

	public void setOnDatePickedListener(OnDatePickedListener l) {
		// Not stored here. MonthView calls the listener on each tap and from setSelectDate.
		mMonthView.setOnDatePickedListener(l);
	}

	public void setOnDateSelectedListener(OnDateSelectedListener l) {
		mOnDateSelectedListener = l;
	}

	public MonthView getMonthView() {
		return mMonthView;
	}
}
