/*
 * Calendar arithmetic for the date picker, working with 1-based months. buildMonthView and
 * buildWeekView produce MothViewItem cells starting from a Monday, using getFirstMonday,
 * addDayToDate and GetViewItem, which convert between java.util's 0-based months and 1-based
 * values. Subclasses supply buildMonthHoliday and may use GToNum and getBitInt for day counts and
 * packed bit fields.
 */
package Calendar.datepicker.bizs.calendars;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Set;

public abstract class DPCalendar {
	protected final Calendar c = Calendar.getInstance();
	public static class MothViewItem {
		public int Year = 0;
		public int Month = 0;
		public int Day = 0;
	}

	public abstract Set<String> buildMonthHoliday(int year, int month);

	/**
	 * Gregorian rule: 2024 and 2000 are leap years, but 1900 is not.
	 */
	public boolean isLeapYear(int year) {
		return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
	}

	// month is 1-based
	public boolean isToday(int year, int month, int day) {
		java.util.Calendar date = java.util.Calendar.getInstance();
		java.util.Calendar today = java.util.Calendar.getInstance();
		// Only year, month and day are compared, so the time fields carried over from now do not
		// matter, and a lenient overflow such as day 32 of January is compared as February 1.
		date.set(year, month - 1, day);
        return (date.get(java.util.Calendar.YEAR) == today.get(java.util.Calendar.YEAR))
                && (date.get(java.util.Calendar.MONTH) == today.get(java.util.Calendar.MONTH))
                && (date.get(java.util.Calendar.DAY_OF_MONTH) ==today.get(java.util.Calendar.DAY_OF_MONTH));
    }

	public int getPrevisouDaysInMonth(int year, int month) {
		final int[] previous = getMonthP(year, month);
		final int previousDays = getDaysInMonth(previous[0], previous[1]);
		return previousDays;
	}
	
	public int getNextDaysInMonth(int year, int month) {
		final int[] next = getMonthN(year, month);
		final int nextDays = getDaysInMonth(next[0], next[1]);
		return nextDays;
	}

	/**
	 * Returns 0 for a month outside 1–12.
	 */
	public int getDaysInMonth(int year, int month) {
        int daysInMonth = 0;
        if (month == 1 || month == 3 || month == 5 || month == 7
                || month == 8 || month == 10 || month == 12) {
            daysInMonth = 31;
        }
        if (month == 4 || month == 6 || month == 9 || month == 11) {
            daysInMonth = 30;
        }
        if (month == 2) {
            if (isLeapYear(year)) {
                daysInMonth = 29;
            } else {
                daysInMonth = 28;
            }
        }
        return daysInMonth;	    
	}
	
	/**
	 * Takes a 0-based month and returns the day offset back to that week's Monday. Sunday is
	 * remapped from 0 to 7, so a Wednesday gives 1−3 = −2 and a Sunday gives −6.
	 */
	private static int getMondayPlus(int Year, int Month, int Day) {
		Calendar cd = Calendar.getInstance();
		cd.set(Year, Month, Day);
		int dayOfWeek = cd.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek == 0) {
			dayOfWeek = 7;
		}
		return 1 - dayOfWeek;
	}

	public static Date getFirstMonday(int Year, int Month, int Day) {
		int mondayPlus = getMondayPlus(Year, Month, Day);
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.set(Year, Month, Day);
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		return monday;
	}

	/**
	 * Month is 0-based here, as in java.util.Calendar.
	 */
	public static Date getFirstMonday(int Year, int Month) {
		int mondayPlus = getMondayPlus(Year, Month, 1);
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.set(Year, Month, 1);
		currentDate.add(GregorianCalendar.DATE, mondayPlus);
		Date monday = currentDate.getTime();
		return monday;
	}
	
	public static Date addDayToDate(Date _date, int _nDay) {
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTime(_date);
		currentDate.add(GregorianCalendar.DATE, _nDay);
		Date monday = currentDate.getTime();
		return monday;
	}
	
	
	/**
	 * The ParsePosition form returns null instead of throwing when the text does not parse.
	 */
	public static Date strToDate(String strDate) {
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		ParsePosition pos = new ParsePosition(0);
		Date strtodate = formatter.parse(strDate, pos);
		return strtodate;

	}

	/**
	 * Parts are not zero-padded, for example "2024-3-5"; SimpleDateFormat's numeric parsing still
	 * accepts them.
	 */
	public static Date ToDate(int _y, int _m, int _d)	{
		String strDate = String.valueOf(_y) + "-" + String.valueOf(_m) + "-" + String.valueOf(_d);
		return strToDate(strDate);
	}

	public static MothViewItem GetViewItem(Date _date) {
		if (_date == null) {
			return null;
		}
		
		GregorianCalendar currentDate = new GregorianCalendar();
		currentDate.setTime(_date);
		MothViewItem _item = new MothViewItem();
		_item.Year = currentDate.get(GregorianCalendar.YEAR);
		_item.Month = currentDate.get(GregorianCalendar.MONTH)+1;
		_item.Day = currentDate.get(GregorianCalendar.DAY_OF_MONTH);
		
		return _item;
    }
	
	/**
	 * The first cell is at most 6 days before the 1st, and 6 + 31 = 37 ≤ 42, so the six rows
	 * always cover the whole month.
	 */
	public MothViewItem[][] buildMonthView(int year, int month) {
		c.clear();	
		MothViewItem[][] tmp = new MothViewItem[6][7];
		c.set(year, month, 1);	
		Date StartDate = getFirstMonday(year, month-1);	
		Date CurrentDate = StartDate;
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				tmp[i][j] = GetViewItem(CurrentDate);
				CurrentDate = addDayToDate(CurrentDate, 1);
			}
		}	
		
		return tmp;
	}
	
	public MothViewItem[] buildWeekView(int year, int month, int _day) {
		c.clear();	
		MothViewItem[] tmp = new MothViewItem[7];
		c.set(year, month, 1);
		Date StartDate = getFirstMonday(year, month-1, _day);	
		Date CurrentDate = StartDate;
		for (int j = 0; j < 7; j++) {
			tmp[j] = GetViewItem(CurrentDate);
			CurrentDate = addDayToDate(CurrentDate, 1);
		}
		
		return tmp;
	}
	
	/**
	 * Wraps across years: (2024, 1) gives {2023, 12}.
	 */
	public int[] getMonthP(int year, int month) {
		int previousyear = year, previousmonth = month - 1;
		if (previousmonth <= 0) {
			previousmonth = 12;
			previousyear = year - 1;
		}
		return new int[] { previousyear, previousmonth };
	}

	/**
	 * (2024, 12) gives {2025, 1}.
	 */
	public int[] getMonthN(int year, int month) {
		int nextyear = year, nextmonth = month + 1;
		if (nextmonth > 12) {
			nextmonth = 1;
			nextyear = year + 1;
		}
		return new int[] { nextyear, nextmonth };
	}

	/**
	 * Counts days with March as the first month: tM runs from 0 for March to 11 for February, and
	 * January or February take one off the year. (tM*306+5)/10 gives the days before the month;
	 * for January that is 306, the sum of March through December. Subtracting two results gives
	 * the days between the two dates.
	 */
	protected long GToNum(int year, int month, int day) {
		int tY=year,tM=(month+9)%12,tD=day-1;
		tY=tY-tM/10;
		return 365*tY+tY/4-tY/100+tY/400+(tM*306+5)/10+tD;
	}

	/**
	 * Extracts length bits starting at bit shift: data 44 (0b101100) with length 3 and shift 2
	 * gives 0b01100 >> 2 = 3.
	 */
	protected int getBitInt(int data, int length, int shift) {
		return (((1 << length) - 1) << shift & data) >> shift; 
	}
}
