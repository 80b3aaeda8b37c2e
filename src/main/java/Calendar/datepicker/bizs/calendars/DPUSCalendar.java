/*
 * Builds each month's set of federal holiday days as day-of-month strings for the date picker.
 * Fixed dates are added directly, and weekday-based ones come from getNthWeekday. Months without a
 * holiday return an empty set.
 */
package Calendar.datepicker.bizs.calendars;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * United States calendar: the federal holidays, fixed-date ones and those set on the n-th (or
 * last) weekday of their month.
 */
public class DPUSCalendar extends DPCalendar {

	/**
	 * Day of month of the _n-th _dayOfWeek (Calendar.MONDAY..) of the 1-based month; _n = -1 gives
	 * the last one.
	 */
	public int getNthWeekday(int year, int month, int _dayOfWeek, int _n) {
		GregorianCalendar _c = new GregorianCalendar(year, month - 1, 1);
		// Counts the days from the 1st to the first wanted weekday, wrapped into 0..6. November
		// 2024 starts on a Friday, so the first Thursday is 1 + (5 - 6 + 7) % 7 = 7 and the fourth
		// is 7 + 21 = 28.
		int _first = 1 + (_dayOfWeek - _c.get(Calendar.DAY_OF_WEEK) + 7) % 7;
		if (_n > 0) return _first + (_n - 1) * 7;
		// Any _n of 0 or less ends here and takes the last whole week step that fits the month.
		// For May 2024 the first Monday is the 6th, and (31 - 6) / 7 = 3 gives the 27th.
		int _days = getDaysInMonth(year, month);
		return _first + ((_days - _first) / 7) * 7;
	}

	@Override
	public Set<String> buildMonthHoliday(int year, int month) {
		Set<String> _set = new HashSet<String>();
		switch (month) {
		case 1:
			_set.add("1");															// New Year's Day
			_set.add(String.valueOf(getNthWeekday(year, 1, Calendar.MONDAY, 3)));	// Martin Luther King Jr. Day
			break;
		case 2:
			_set.add(String.valueOf(getNthWeekday(year, 2, Calendar.MONDAY, 3)));	// Washington's Birthday
			break;
		case 5:
			_set.add(String.valueOf(getNthWeekday(year, 5, Calendar.MONDAY, -1)));	// Memorial Day
			break;
		case 6:
			// Years before 2021 get no June holiday.
			if (year >= 2021) _set.add("19");										// Juneteenth
			break;
		case 7:
			_set.add("4");															// Independence Day
			break;
		case 9:
			_set.add(String.valueOf(getNthWeekday(year, 9, Calendar.MONDAY, 1)));	// Labor Day
			break;
		case 10:
			_set.add(String.valueOf(getNthWeekday(year, 10, Calendar.MONDAY, 2)));	// Columbus Day
			break;
		case 11:
			_set.add("11");															// Veterans Day
			_set.add(String.valueOf(getNthWeekday(year, 11, Calendar.THURSDAY, 4)));	// Thanksgiving
			break;
		case 12:
			_set.add("25");															// Christmas
			break;
		}
		return _set;
	}
}
