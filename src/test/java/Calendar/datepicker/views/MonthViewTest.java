/*
 * Checks MonthView's paging and selection through a helper that builds a view with a DPTheme
 * choosing a month or single-week grid, lays it out 700 px wide, and records every year-and-month
 * title change in mTitles. The tap helper turns a date into the centre of its cell, taking the
 * column from the weekday and the row from the page's DPInfo.Line, and sends a touch down and up
 * there. The first test pages month and week grids across the year end and checks the titles
 * reported. The second drives a half-day selector with taps, then with setSelectDate and
 * addSelectDate.
 */
package Calendar.datepicker.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.cons.DPMode;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.entities.DateItemInfo.SelectState;

import com.sydavia.teamoa.action.ActionDaySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The calendar grid's rules: paging by month and by week, and how taps and calls select days. */
@RunWith(RobolectricTestRunner.class)
public class MonthViewTest {
	/**
	 * Every view built in one test shares this list, so the week part clears it before reading the
	 * titles that only its own paging reported.
	 */
	final List<String> mTitles = new ArrayList<>();

	MonthView view(boolean _singleWeek) {
		MonthView _mv = new MonthView(RuntimeEnvironment.getApplication());
		DPTheme _theme = new DPTheme();
		_theme.calender_view_single_week = _singleWeek;
		_mv.setTheme(_theme);
		_mv.setOnDateChangeListener(new MonthView.OnDateChangeListener() {
			public void onMonthChange(int month) {
			}

			public void onYearChange(int year) {
			}

			// Only the combined change is recorded, unpadded, so January 2027 is stored as
			// "2027.1".
			public void onYearAndMonthChange(int year, int month) {
				mTitles.add(year + "." + month);
			}
		});
		// The exact 700 px width and an unspecified height let the view choose its own height; the
		// layout that follows gives getWidth and GetCellHeight the values tap relies on.
		_mv.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		_mv.layout(0, 0, 700, _mv.getMeasuredHeight());
		return _mv;
	}

	static String day(DPInfo _info) {
		return _info.Info.Year + "-" + _info.Info.Month + "-" + _info.Info.Day;
	}

	static void tap(MonthView _mv, int _y, int _m, int _d) {
		DPInfo _info = _mv.GetDayInPage(_y, _m, _d);
		Calendar _c = Calendar.getInstance();
		_c.clear();
		_c.set(_y, _m - 1, _d);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and adding 5 mod 7 puts Monday in column 0
		// and Sunday in 6: 20 March 2026 is a Friday, 6, which gives column 4 and x = 4.5 × 700 /
		// 7 = 450.
		float _x = ((_c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 0.5f) * _mv.getWidth() / 7f;
		// tap needs a date shown on the current page, since for any other date _info is null.
		float _yy = (_info.Line + 0.5f) * _mv.GetCellHeight();
		long _t = SystemClock.uptimeMillis();
		_mv.dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _yy, 0));
		// The up comes 30 ms after the down at the same point, so there is no movement between
		// them.
		_mv.dispatchTouchEvent(MotionEvent.obtain(_t, _t + 30, MotionEvent.ACTION_UP, _x, _yy, 0));
	}

	static List<String> selected(MonthView _mv) {
		List<String> _out = new ArrayList<>();
		for (DateItemInfo _d : _mv.getDateSelected()) {
			_out.add(_d.ToDateString() + ":" + _d.selectState);
		}
		return _out;
	}

	@Test
	public void monthPagesStepAcrossTheYearAndWeekPagesBySevenDays() {
		MonthView _mv = view(false);
		_mv.setDate(2026, 12, 15);
		// 1 December 2026 is a Tuesday, which is why the six rows begin on the Monday before it.
		assertEquals("2026-12-1", day(_mv.GetFirstDay()));
		// six weeks from Monday: 30 November to 10 January
		assertEquals(0, _mv.GetDayInPage(2026, 11, 30).Line);
		assertEquals(5, _mv.GetDayInPage(2027, 1, 10).Line);
		// Row 5 is the last, so the day after 10 January is off the page and GetDayInPage gives
		// null.
		assertNull(_mv.GetDayInPage(2027, 1, 11));
		_mv.nextPage();
		assertEquals("2027-1-1", day(_mv.GetFirstDay()));
		_mv.previousPage();
		_mv.previousPage();
		assertEquals("2026-11-1", day(_mv.GetFirstDay()));
		// Every page step reports a title, including the steps across the year from December to
		// January and back.
		assertEquals(List.of("2027.1", "2026.12", "2026.11"), mTitles.subList(mTitles.size() - 3, mTitles.size()));

		mTitles.clear();
		MonthView _week = view(true);
		_week.setDate(2026, 12, 23);
		assertNotNull(_week.GetDayInPage(2026, 12, 21));
		assertNotNull(_week.GetDayInPage(2026, 12, 27));
		// 23 December 2026 is a Wednesday, so its week page runs from Monday 21 to Sunday 27.
		assertNull(_week.GetDayInPage(2026, 12, 28));
		// Cleared after setDate so the list holds only what the page steps below report.
		mTitles.clear();
		_week.nextPage();
		// the week of 28 December to 3 January stays in December's title; the next one is January's
		assertNotNull(_week.GetDayInPage(2027, 1, 3));
		assertEquals(List.of(), mTitles);
		_week.nextPage();
		assertNotNull(_week.GetDayInPage(2027, 1, 4));
		assertEquals(List.of("2027.1"), mTitles);
		_week.previousPage();
		_week.previousPage();
		assertNotNull(_week.GetDayInPage(2026, 12, 23));
		// Going back, the first step into the 28 December week reports December; the next step, to
		// the week of 21 December, stays in December and adds nothing.
		assertEquals(List.of("2027.1", "2026.12"), mTitles);
	}

	@Test
	public void tapsFollowTheSelectorsCycleAndCallsSetOrAddTheSelection() {
		MonthView _mv = view(false);
		_mv.setDate(2026, 3, 1);
		ActionDaySelector _halfDays = new ActionDaySelector(_mv);
		// With half days supported, repeated taps on one day walk it through AM, PM and Whole, and
		// a fourth tap clears it, as the assertions below show.
		_halfDays.SurpportHalftDay = true;
		_mv.setDPSelector(_halfDays);
		_mv.setDPMode(DPMode.MULTIPLE);
		// several days, each tap the next state; the selection comes back in date order
		tap(_mv, 2026, 3, 20);
		tap(_mv, 2026, 3, 5);
		tap(_mv, 2026, 3, 5);
		tap(_mv, 2026, 3, 9);
		tap(_mv, 2026, 3, 9);
		tap(_mv, 2026, 3, 9);
		// One tap gave 20 March AM, two gave 5 March PM and three gave 9 March Whole, yet the list
		// comes back sorted 5, 9, 20 and not in tap order.
		assertEquals(List.of("2026-3-5:PM", "2026-3-9:Whole", "2026-3-20:AM"), selected(_mv));
		// The fourth tap ends the cycle and removes 9 March from the selection.
		tap(_mv, 2026, 3, 9);
		assertEquals(List.of("2026-3-5:PM", "2026-3-20:AM"), selected(_mv));

		// one day at a time: a tap moves the only selection
		_mv.setDPMode(DPMode.SINGLE);
		// In SINGLE mode this tap drops 5 and 20 March and starts 12 March at AM.
		tap(_mv, 2026, 3, 12);
		assertEquals(List.of("2026-3-12:AM"), selected(_mv));
		assertEquals("2026-3-12", _mv.getLastSelected().ToDateString());

		// setSelectDate makes a day the only one (paging to it), addSelectDate adds one
		_mv.setSelectDate(2026, 4, 2, SelectState.Whole);
		// setSelectDate paged the view to April, whose page begins on 1 April.
		assertEquals("2026-4-1", day(_mv.GetFirstDay()));
		_mv.addSelectDate(2026, 4, 1, SelectState.PM);
		assertEquals(List.of("2026-4-1:PM", "2026-4-2:Whole"), selected(_mv));
		// getLastSelected is the day most recently added, 1 April, and not the latest date in the
		// list.
		assertEquals("2026-4-1", _mv.getLastSelected().ToDateString());
	}
}
