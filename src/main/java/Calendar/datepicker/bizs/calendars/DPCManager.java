/*
 * Builds and caches the cell grids that a date picker draws: a 6×7 month grid or a single 7-day
 * week row of DPInfo objects, each flagged with its month position, weekend side, today, holiday
 * and, for the Chinese calendar, solar-term and deferred status. The constructor picks
 * DPCNCalendar when the default locale's country is "cn" and DPUSCalendar otherwise; that calendar
 * supplies the dates and per-day lookups. Month grids are built on first request by obtainDPInfo
 * and kept in a year→month map until clearDPInfoCache drops them. Selection state lives in
 * mDateItemCache, which is shared with every DPInfo built here, plus the last selected item.
 */
package Calendar.datepicker.bizs.calendars;

import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DPCManager {
	private DPCalendar c;
	/**
	 * Keyed first by year, then by 1-based month; a month's grid is reused as the same array
	 * instance until clearDPInfoCache removes that month.
	 */
	private final HashMap<Integer, HashMap<Integer,DPInfo[][]>> DATE_CACHE=new HashMap<Integer, HashMap<Integer,DPInfo[][]>>();
	private static DPCManager sManager;
	/**
	 * Passed to every DPInfo this class creates, and used for reading and clearing the selection.
	 */
	public DateItemInfo.DateItemCache mDateItemCache = new DateItemInfo.DateItemCache();
	DateItemInfo mLastSelected = null;
	
	public  DPCManager(){
		if (Locale.getDefault().getCountry().toLowerCase().equals("cn")) {
			initCalendar(new DPCNCalendar());
		} else {
			initCalendar(new DPUSCalendar());
		}
	}
	


	public void initCalendar(DPCalendar c) {
		this.c = c;
	}

	/**
	 * Only the requested month is dropped, so the next obtainDPInfo call for it rebuilds the grid
	 * while other months stay cached.
	 */
	public void clearDPInfoCache(int year, int month) {
		HashMap<Integer, DPInfo[][]> dataOfYear=DATE_CACHE.get(year);
		if(dataOfYear==null || dataOfYear.size()==0) return;
		dataOfYear.remove(month);
	}
	
	/**
	 * A cache miss builds the grid and stores it, so a later call such as obtainDPInfo(2024, 3)
	 * returns the same grid.
	 */
	public DPInfo[][] obtainDPInfo(int year, int month) {
		DPInfo[][] info = null;
		HashMap<Integer, DPInfo[][]> dataOfYear=DATE_CACHE.get(year);
		if(dataOfYear!=null && dataOfYear.size()!=0){
			info=dataOfYear.get(month);
			if(info==null){
				info=buildDPInfo(year, month);	
				dataOfYear.put(month, info);
			}
		}else{
			// A year map that exists but is empty is reused rather than replaced, and it is put
			// back under the same year.
			if(dataOfYear==null){
				dataOfYear=new HashMap<Integer, DPInfo[][]>();
			}
			info=buildDPInfo(year, month);	
			dataOfYear.put(month, info);
			DATE_CACHE.put(year, dataOfYear);
		}
		return info;
	}
	
	public DPCalendar getDPCalendar() {
		return c;
	}	
	
	public DateItemInfo getLastSelected() {
		return mLastSelected;
	}
	
	public void setLastSelected(DPInfo _info) {
		mLastSelected = _info.Info;		
	}	
	
	public void setLastSelected(DateItemInfo item) {
		mLastSelected = item;				
	}	
	
	/**
	 * The last selected item is reset to SelectState.No before the reference is dropped, and then
	 * the shared cache clears every selection.
	 */
	public void clearSelectedDate() {	
		if (mLastSelected != null) {
			mLastSelected.selectState  = DateItemInfo.SelectState.No;
			mLastSelected = null;
		}
		mDateItemCache.ClearAllSelect();
	}	
	
	public List<DateItemInfo> getAllSelectedDate() {
		
		return mDateItemCache.GetSelected();
	}
	
	/**
	 * Builds one 7-day row from Monday to Sunday for the week containing y/m/d. Every cell counts
	 * as current month and is never a holiday or solar term, so a week that crosses a month
	 * boundary is drawn uniformly.
	 */
	public DPInfo[][] buildDPInfoWeek(int y, int m, int d){
		DPInfo[][] info=new DPInfo[1][7];
		DPCalendar.MothViewItem[] _WeekView = c.buildWeekView(y, m, d);
		for (int i = 0; i < info.length; i++) {
			for (int j = 0; j < info[i].length; j++) {
				DPCalendar.MothViewItem _dayInfo = _WeekView[j];
		        DPInfo tmp=new DPInfo(mDateItemCache, _dayInfo.Year, _dayInfo.Month, _dayInfo.Day);
		        // Rows start on Monday, so column 5 is Saturday and column 6 is Sunday.
		        tmp.Info.IsWeekend = (j == 5 || j == 6);
                tmp.Info.DayName = String.valueOf(tmp.Info.Day);
                if (j == 5) {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.SAT;
                }  else if (j == 6) {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.SUN;
                } else {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.NONE;
                }
                info[i][j]=tmp;
		        tmp.IsThisMonth=DPInfo.MonthPosition.CurrentMonth;
                tmp.Info.IsHoliday= false;
                tmp.Info.isSolarTerms = false;
                tmp.Info.IsToday=c.isToday(_dayInfo.Year, _dayInfo.Month, _dayInfo.Day);
			}
		}	
		return info;
	}
	
	private DPInfo[][] buildDPInfo(int pyear, int pmonth) {
		DPInfo[][] info=new DPInfo[6][7];
		final int year=pyear,month=pmonth;
		// The month view starts on the Monday on or before the 1st, so leading cells can belong to
		// the previous month and trailing cells to the next.
		DPCalendar.MothViewItem[][] _MonthView = c.buildMonthView(year, month);
        final Set<String> strHoliday=c.buildMonthHoliday(year, month);
        c.getMonthP(year, month);
        c.getMonthN(year, month);
		for (int i = 0; i < info.length; i++) {
			for (int j = 0; j < info[i].length; j++) {
				DPCalendar.MothViewItem _dayInfo = _MonthView[i][j];
		        DPInfo tmp=new DPInfo(mDateItemCache, _dayInfo.Year, _dayInfo.Month, _dayInfo.Day);
		        tmp.Info.IsWeekend = (j == 5 || j == 6);
                tmp.Info.DayName = String.valueOf(tmp.Info.Day);
                if (j == 5) {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.SAT;
                }  else if (j == 6) {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.SUN;
                } else {
                	tmp.Info.WeekEnd = DateItemInfo.WEEK_END.NONE;
                }
                info[i][j]=tmp;
                // days of a later year (e.g. January after December) also count as current or next month
		        if(_dayInfo.Year>year || (_dayInfo.Year==year && _dayInfo.Month>=month)){
		        	if(_dayInfo.Month==month){
		        		tmp.IsThisMonth=DPInfo.MonthPosition.CurrentMonth;
		                // DayName is the day number as text, so the holiday set is matched against
		                // strings such as "5".
		                if(!TextUtils.isEmpty(tmp.Info.DayName) && strHoliday.contains(tmp.Info.DayName)){
		                	tmp.Info.IsHoliday=true;
		                }
		                if(!TextUtils.isEmpty(tmp.Info.DayName)){
		                	tmp.Info.IsToday=c.isToday(_dayInfo.Year, _dayInfo.Month, _dayInfo.Day);
		                }
		                // Solar-term and deferred flags exist only for the Chinese calendar, and
		                // only for current-month cells.
		                if(c instanceof DPCNCalendar){
		                	if(!TextUtils.isEmpty(tmp.Info.DayName)){
		                		tmp.Info.isSolarTerms=((DPCNCalendar)c).isSolarTerm(year, month, Integer.valueOf(tmp.Info.DayName));
		                	}
		                	if(!TextUtils.isEmpty(tmp.Info.DayName)){
		                		tmp.Info.isDeferred=((DPCNCalendar)c).isDeferred(year, month, Integer.valueOf(tmp.Info.DayName));
		                	}
		                }
		        	}else{
		        		tmp.IsThisMonth=DPInfo.MonthPosition.NextMonth;
		        	}
		     }else{
		    	 // Cells from an earlier year, or from an earlier month of the same year, are
		    	 // marked as the previous month.
		    	 tmp.IsThisMonth=DPInfo.MonthPosition.LastMonth;
		    	}
		     }
			}
		return info;
	}




}
