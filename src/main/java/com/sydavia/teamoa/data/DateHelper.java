package com.sydavia.teamoa.data;

import Calendar.datepicker.bizs.calendars.DPCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Date helpers shared by the whole app. Months are 1-based everywhere, and a day is packed as
 * y*10000 + m*100 + d. Parsing and building dates is the calendar's own code (DPCalendar), so
 * both agree on the format.
 */
public class DateHelper {

	public static class DateDesc {
		public int Year = 0;
		public int Month = 0;	//1-12
		public int Day = 0;

		public DateDesc() {
		}

		public int toHash() {
			return Year * 10000 + Month * 100 + Day;
		}
	}

	/**
	 * A null date gives a zeroed DateDesc, so callers may read its fields unguarded.
	 */
	public static DateDesc ToDateDesc(Date _date) {
		DateDesc _desc = new DateDesc();
		DPCalendar.MothViewItem _item = DPCalendar.GetViewItem(_date);
		if (_item != null) {
			_desc.Year = _item.Year;
			_desc.Month = _item.Month;
			_desc.Day = _item.Day;
		}
		return _desc;
	}

	/**
	 * y*10000 + m*100 + d; 0 for null.
	 */
	public static int toHash(Date _date) {
		return ToDateDesc(_date).toHash();
	}

	/**
	 * Midnight of the day; null when the month or day is out of range (e.g. an unset birthday).
	 */
	public static Date ToDate(int _y, int _m, int _d) {
		if (_m < 1 || _m > 12 || _d < 1 || _d > 31) return null;
		return DPCalendar.ToDate(_y, _m, _d);
	}

	/**
	 * Parses "y-m-d", padded or not; null when the text is null or not a date.
	 */
	public static Date strToDate(String _str) {
		if (_str == null) return null;
		return DPCalendar.strToDate(_str.trim());
	}

	/**
	 * "yyyy-MM-dd"; "" for null.
	 */
	public static String dateToString(Date _date) {
		if (_date == null) return "";
		return new SimpleDateFormat("yyyy-MM-dd").format(_date);
	}

	/**
	 * Now moved by _months months: negative is the past, positive the future.
	 */
	public static Date getMonthAgo(int _months) {
		Calendar _c = Calendar.getInstance();
		_c.add(Calendar.MONTH, _months);
		return _c.getTime();
	}

	private static final String[] WEEK_NAME = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * Weekday name, "周一".."周日"; "" for null.
	 */
	public static String getWeek(Date _date) {
		if (_date == null) return "";
		Calendar _c = Calendar.getInstance();
		_c.setTime(_date);
		return WEEK_NAME[_c.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * Years from the date to now, with the part since the last anniversary as a fraction of that
	 * year: a date 2 years and half a year ago gives about 2.5. 0 for null.
	 */
	public static float getAge(Date _date) {
		if (_date == null) return 0;
		Calendar _now = Calendar.getInstance();
		Calendar _from = Calendar.getInstance();
		_from.setTime(_date);
		int _years = _now.get(Calendar.YEAR) - _from.get(Calendar.YEAR);
		Calendar _last = (Calendar) _from.clone();
		_last.add(Calendar.YEAR, _years);
		if (_last.after(_now)) {
			_years--;
			_last = (Calendar) _from.clone();
			_last.add(Calendar.YEAR, _years);
		}
		Calendar _next = (Calendar) _from.clone();
		_next.add(Calendar.YEAR, _years + 1);
		long _span = _next.getTimeInMillis() - _last.getTimeInMillis();
		float _part = _span <= 0 ? 0 : (float) (_now.getTimeInMillis() - _last.getTimeInMillis()) / _span;
		return _years + _part;
	}

	// 0 水瓶 .. 11 摩羯, each sign starting on START_DAY of the month at the same index (1月20日 水瓶)
	private static final String[] STAR_SEAT = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	private static final int[] START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/**
	 * 0 水瓶(1.20-2.18), 1 双鱼, 2 白羊, 3 金牛, 4 双子, 5 巨蟹, 6 狮子, 7 处女, 8 天秤, 9 天蝎, 10 射手,
	 * 11 摩羯(12.22-1.19); -1 for null.
	 */
	public static int getStarSeatIndex(Date _date) {
		if (_date == null) return -1;
		DateDesc _desc = ToDateDesc(_date);
		int _idx = _desc.Month - 1;
		if (_desc.Day < START_DAY[_idx]) {
			_idx = (_idx + 11) % 12;
		}
		return _idx;
	}

	/**
	 * Constellation name such as "水瓶座"; "" for null.
	 */
	public static String getStarSeat(Date _date) {
		int _idx = getStarSeatIndex(_date);
		return _idx < 0 ? "" : STAR_SEAT[_idx];
	}
}
