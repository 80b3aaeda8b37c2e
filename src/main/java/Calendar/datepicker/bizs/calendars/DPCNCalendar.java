/*
 * Computes the day of each solar term from the per-term constants and uses it, with fixed dates,
 * to fill a month's holiday set for the date picker. getSolarTermName and isSolarTerm test a day
 * against the two term days getSolarTermDay gives for its month. buildMonthHoliday asks
 * getSolarTermDay only for 清明, the one holiday without a fixed date. Holidays come back as
 * day-of-month strings, and a month with none yields an empty set.
 */
package Calendar.datepicker.bizs.calendars;

import java.util.HashSet;
import java.util.Set;

/**
 * Chinese calendar: the Gregorian-dated statutory holidays (元旦, 清明, 劳动节, 国庆) and the 24 solar
 * terms. Solar terms follow the 21st-century formula day = [Y*0.2422 + C] - [L], Y the year within
 * the century and L its leap days (counted to the year before for January and February), so they
 * are given for 2000..2099 only.
 */
public class DPCNCalendar extends DPCalendar {
	// C of each term, two a month from 小寒(1月) to 冬至(12月)
	private static final double[] SOLAR_TERM_C = { 5.4055, 20.12, 3.87, 18.73, 5.63, 20.646, 4.81, 20.1,
			5.52, 21.04, 5.678, 21.37, 7.108, 22.83, 7.5, 23.13, 7.646, 23.042, 8.318, 23.438, 7.438, 22.36,
			7.18, 21.94 };
	/**
	 * Kept in the same order as SOLAR_TERM_C, so both arrays are indexed by (month - 1) * 2 + _n.
	 */
	private static final String[] SOLAR_TERM_NAME = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
			"立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪",
			"大雪", "冬至" };

	/**
	 * Day of month of the month's first (_n = 0) or second (_n = 1) solar term; -1 outside
	 * 2000..2099.
	 */
	public int getSolarTermDay(int year, int month, int _n) {
		if (year < 2000 || year > 2099 || month < 1 || month > 12) return -1;
		int _y = year % 100;
		// For January 2024, _y is 24 and _leap is 23 / 4 = 5, so 小寒 falls on floor(5.8128 +
		// 5.4055) - 5 = 6. For January 2000, (0 - 1) / 4 truncates to 0.
		int _leap = month <= 2 ? (_y - 1) / 4 : _y / 4;
		// _n must be 0 or 1 so that the index stays within this month's pair of constants.
		return (int) Math.floor(_y * 0.2422 + SOLAR_TERM_C[(month - 1) * 2 + _n]) - _leap;
	}

	/**
	 * Name of the solar term falling on the day, or null.
	 */
	public String getSolarTermName(int year, int month, int day) {
		for (int i = 0; i < 2; i++) {
			if (getSolarTermDay(year, month, i) == day) return SOLAR_TERM_NAME[(month - 1) * 2 + i];
		}
		return null;
	}

	public boolean isSolarTerm(int year, int month, int day) {
		return getSolarTermName(year, month, day) != null;
	}

	/**
	 * 调休 working days are set each year by decree, not by rule, so no date is known to be one.
	 */
	public boolean isDeferred(int year, int month, int day) {
		return false;
	}

	@Override
	public Set<String> buildMonthHoliday(int year, int month) {
		Set<String> _set = new HashSet<String>();
		if (month == 1) {
			_set.add("1");				//元旦
		} else if (month == 4) {
			int _qingming = getSolarTermDay(year, 4, 0);
			// Years outside 2000..2099 get -1 and so no 清明. In 2024 it is floor(5.8128 + 4.81) - 6
			// = 4.
			if (_qingming > 0) _set.add(String.valueOf(_qingming));		//清明
		} else if (month == 5) {
			_set.add("1");				//劳动节
		} else if (month == 10) {
			_set.add("1");				//国庆
			_set.add("2");
			_set.add("3");
		}
		return _set;
	}
}
