/*
 * Pins down the DateHelper conversions and the day counting that events rely on. A parsed date
 * must agree across its description, its hash, its string, its weekday and a rebuilt date, and a
 * null date collapses to zeros. getMonthAgo shifts from now by a signed month count, and
 * Action.GetTotalDays adds up the Duration codes of its ActionDates.
 */
package com.sydavia.teamoa.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/** The date and day-count rules the events rest on. */
@RunWith(RobolectricTestRunner.class)
public class ActionRulesTest {
	@Test
	public void datesHashAsYearMonthDayAndMonthsCountFromNow() {
		Date _d = DateHelper.strToDate("2015-8-1");
		DateHelper.DateDesc _desc = DateHelper.ToDateDesc(_d);
		assertEquals(2015, _desc.Year);
		assertEquals(8, _desc.Month);
		assertEquals(1, _desc.Day);
		// 20150801 shows the hash packs the year, month and day as the decimal digits yyyyMMdd.
		assertEquals(20150801, DateHelper.toHash(_d));
		assertEquals(20150801, _desc.toHash());
		assertEquals("2015-08-01", DateHelper.dateToString(_d));
		assertEquals(_d, DateHelper.ToDate(2015, 8, 1));
		assertEquals("周六", DateHelper.getWeek(_d));
		// no date: a zeroed description and hash
		assertEquals(0, DateHelper.toHash(null));
		assertEquals(0, DateHelper.ToDateDesc(null).Month);

		// getMonthAgo(n) is now moved by n months: the event query asks from 24 months back to 24 ahead
		Calendar _now = Calendar.getInstance();
		Calendar _ahead = Calendar.getInstance();
		_ahead.setTime(DateHelper.getMonthAgo(24));
		Calendar _back = Calendar.getInstance();
		_back.setTime(DateHelper.getMonthAgo(-1));
		// With n = 24 the year moves by two and the calendar month stays the same. With n = -1 the
		// month steps back one, and the +11 mod 12 wraps January (0) to December (11).
		assertEquals(_now.get(Calendar.YEAR) + 2, _ahead.get(Calendar.YEAR));
		assertEquals(_now.get(Calendar.MONTH), _ahead.get(Calendar.MONTH));
		assertEquals((_now.get(Calendar.MONTH) + 11) % 12, _back.get(Calendar.MONTH));
		assertTrue(DateHelper.getMonthAgo(-24).before(new Date()));
	}

	/**
	 * Builds one ActionDate that starts on _day and carries the given Duration code.
	 */
	static Action.ActionDate date(String _day, int _duration) {
		Action.ActionDate _d = new Action.ActionDate();
		_d.Start = DateHelper.strToDate(_day);
		_d.Duration = _duration;
		return _d;
	}

	@Test
	public void totalDaysCountEachHalfDayAsHalf() {
		Action _leave = new Action();
		_leave.ActType = Action.Leave;
		_leave.Dates = new ArrayList<>();
		// Traced by the three asserts below: codes 2, -1, 1 give 2.0 days, then -1 and 1 give 1.0,
		// and 1 alone gives 0.5. So code 2 counts one day, and 1 or -1 counts half a day.
		_leave.Dates.add(date("2015-8-3", 2));
		_leave.Dates.add(date("2015-8-4", -1));
		_leave.Dates.add(date("2015-8-5", 1));
		assertEquals(2.0f, _leave.GetTotalDays(), 0);
		_leave.Dates.remove(0);
		assertEquals(1.0f, _leave.GetTotalDays(), 0);
		_leave.Dates.remove(0);
		assertEquals(0.5f, _leave.GetTotalDays(), 0);
	}
}
