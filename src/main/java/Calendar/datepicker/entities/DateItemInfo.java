/*
 * Models one calendar day with its weekend, holiday, today and selection flags, and keeps exactly
 * one object per date. The private constructor makes DateItemCache the only way to get instances.
 * The cache hands back the same object for a repeated date, so a selection state set on it is seen
 * by every later lookup. Dates are keyed as year*10000+month*100+day, and both the cache and the
 * ordering rely on that key.
 */
package Calendar.datepicker.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DateItemInfo implements Comparable<DateItemInfo>{

	public static enum WEEK_END{ NONE,SAT,SUN };
	
	/**
	 * No means unselected, AM and PM mark a half day, and Whole marks a full day.
	 */
	public static enum SelectState{ No,AM,PM,Whole };
	
	private DateItemInfo(){};
	//日期的中文名称
	public String DayName = "";
	//公历月份
	public int Month = 2015;
	//公历年份
	public int Year = 0;
	//公历日子
	public int Day = 0;
	
	//是否公历节日
	public boolean IsHoliday = false;
	
	//是否今天
	public boolean IsToday = false;
	
	//是否周末
	public boolean IsWeekend = false;
	
	public WEEK_END WeekEnd = WEEK_END.NONE;
	
	public boolean isSolarTerms=false;
	
	public boolean isDeferred=false;
	
	public SelectState selectState=SelectState.No;

	public String ToDateString() {
		return this.Year + "-" + this.Month + "-" + this.Day;
	}

	/**
	 * For example, 2015-3-7 gives 20150307. Because month and day stay below 100, numeric order
	 * equals date order.
	 */
	public int HashCode() {
		return this.Year * 10000 + this.Month * 100 + this.Day;
	}
	
	public int compareTo(DateItemInfo _other) {
		int _value=this.HashCode();
		return _value > _other.HashCode() ? 1 : _value == _other.HashCode() ? 0 : -1;
	}

	public static class DateItemCache{
		HashMap<Integer, DateItemInfo> DPINFO_CACHE = new HashMap<Integer, DateItemInfo>();
		public DateItemCache(){
		}
		public void ClearAllSelect(){
			Iterator<Map.Entry<Integer, DateItemInfo>> iter = DPINFO_CACHE.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DateItemInfo> entry = iter.next();
				DateItemInfo val = entry.getValue();
				val.selectState=SelectState.No;
			}
		}

		/**
		 * Uses the same key as HashCode and creates and stores a new day only when the key is
		 * absent. The other fields keep their defaults until the caller fills them in.
		 */
		public DateItemInfo createDPInfo(final int year, final int month,
				final int day) {

			Integer _key = year * 10000 + month * 100 + day;
			DateItemInfo _info;

			if (DPINFO_CACHE.containsKey(_key)) {
				_info = DPINFO_CACHE.get(_key);
			} else {
				_info = new DateItemInfo();
				_info.Day = day;
				_info.Year = year;
				_info.Month = month;
				DPINFO_CACHE.put(_key, _info);
			}
			return _info;
		}
		/**
		 * The result follows HashMap iteration order, not date order. Sort it with compareTo when
		 * chronological order is needed.
		 */
		public ArrayList<DateItemInfo> GetSelected(){
			ArrayList<DateItemInfo> _list=new ArrayList<DateItemInfo>();
			Iterator<Map.Entry<Integer, DateItemInfo>> iter = DPINFO_CACHE.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, DateItemInfo> entry = iter.next();
				DateItemInfo val = entry.getValue();
				if(val.selectState!=SelectState.No){
					_list.add(val);
				}
			}
			return _list;
		}
	}

}
