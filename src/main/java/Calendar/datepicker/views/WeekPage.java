/*
 * Holds one date-picker page as a grid of DPInfo cells, covering either a whole month or a single
 * week, and steps it forward or back. Each build fills this page, then fills the left page one
 * step earlier and the right page one step later, all from the DPCManager passed in. PageMode
 * decides whether Increase and Decrease step a month or seven days, and week steps are measured
 * from StartDate.
 */
package Calendar.datepicker.views;

import Calendar.datepicker.bizs.calendars.DPCManager;
import Calendar.datepicker.bizs.calendars.DPCalendar;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;

import java.util.Date;

public class WeekPage
{
    public static enum WeekPageMode
    {
        WholeMonth,
        SingleWeek
    }
	public int Year;
	public int Month;
	public DateItemInfo StartDate = null;
	/**
	 * Rows are weeks and columns are days; the lookups below need it filled before they are
	 * called.
	 */
	public DPInfo[][] DatePage = null;
	public WeekPageMode PageMode = WeekPageMode.WholeMonth;
	
	/**
	 * Returns the first cell, scanning row by row, that belongs to the page's Year and Month,
	 * which skips leading days of another month; it falls back to the top-left cell when none
	 * matches.
	 */
	public DPInfo GetFirstDay()
	{
	    for (int iWeek = 0; iWeek < DatePage.length; ++iWeek)
	    {
	        for(int iDay = 0; iDay <  DatePage[iWeek].length; ++ iDay)
	        {
	            if (DatePage[iWeek][iDay].Info.Year == Year && DatePage[iWeek][iDay].Info.Month == Month)
	            {
	                return DatePage[iWeek][iDay];
	            }
	        }
	    }
	    return DatePage[0][0];
	}
	
	/**
	 * Falls back to the top-left cell instead of null when no cell is flagged as today.
	 */
	public DPInfo GetToDay()
	{
	    for (int iWeek = 0; iWeek < DatePage.length; ++iWeek)
	    {
	        for(int iDay = 0; iDay <  DatePage[iWeek].length; ++ iDay)
	        {
	            if (DatePage[iWeek][iDay].Info.IsToday)
	            {
	                return DatePage[iWeek][iDay];
	            }
	        }
	    }
	    return DatePage[0][0];
	}

	/**
	 * Unlike the lookups above, returns null when the date is not on the page.
	 */
	public DPInfo GetDay(int y, int m, int d)
	{
	    for (int iWeek = 0; iWeek < DatePage.length; ++iWeek)
	    {
	        for(int iDay = 0; iDay <  DatePage[iWeek].length; ++ iDay)
	        {
	            DateItemInfo _info = DatePage[iWeek][iDay].Info;
	            if (_info.Year == y && _info.Month == m && _info.Day == d)
	            {
	                return DatePage[iWeek][iDay];
	            }
	        }
	    }
	    return null;
	}
	
	private void BuildOneWeek(DPCManager _dpcManager, int y ,int m ,int d)
	{
        Year = y;
        Month = m;
        StartDate = _dpcManager.mDateItemCache.createDPInfo(y, m, d);
        DatePage = _dpcManager.buildDPInfoWeek(y, m, d);
        PageMode = WeekPageMode.SingleWeek;
	}
	/**
	 * Moves this page _nWeek weeks from StartDate (0 rebuilds in place), then rebuilds the
	 * neighbours seven days before and after; both neighbours are used without a null check, so
	 * they must be supplied. If the old start was 29 Jan and the new start is 5 Feb of the same
	 * year, it returns true; a step from December into January returns false.
	 */
	private boolean OnChangePerWeek(DPCManager _dpcManager, int _nWeek ,WeekPage _Left, WeekPage _Right)
	{
	    int _lastYear = StartDate.Year;
	    int _lastMonth = StartDate.Month;
	    Date _startDate = DPCalendar.ToDate(StartDate.Year, StartDate.Month, StartDate.Day);
	    Date _currentWeek = null;
	    if (_nWeek != 0)
	    {
	        _currentWeek = DPCalendar.addDayToDate(_startDate, _nWeek*7);
	    }
	    else
	    {
	        _currentWeek = _startDate;
	    }
	    DPCalendar.MothViewItem _item = DPCalendar.GetViewItem(_currentWeek);
	    this.BuildOneWeek(_dpcManager, _item.Year, _item.Month, _item.Day);
	    
	    Date _leftWeek = DPCalendar.addDayToDate(_currentWeek, -7);
	    Date _rightWeek = DPCalendar.addDayToDate(_currentWeek, 7);
	    
	    DPCalendar.MothViewItem _leftItem = DPCalendar.GetViewItem(_leftWeek);
	    DPCalendar.MothViewItem _rightItem = DPCalendar.GetViewItem(_rightWeek);
	    _Left.BuildOneWeek(_dpcManager, _leftItem.Year, _leftItem.Month, _leftItem.Day);
	    _Right.BuildOneWeek(_dpcManager, _rightItem.Year, _rightItem.Month, _rightItem.Day);
	    
	    // true when the new start day lies in another month of the same year
	    if(_lastMonth != StartDate.Month && _lastYear == StartDate.Year)
	    {
	        return true;
	    }
	    return false;	    
	}

	/**
	 * Reloads this month, then sets each non-null neighbour to this month and steps it once; the
	 * neighbours get null neighbours of their own, so the chain stops there.
	 */
	private void OnChangePerMonth(DPCManager _dpcManager,WeekPage _Left, WeekPage _Right)
	{
		DatePage  = _dpcManager.obtainDPInfo(Year, Month);
		if(_Left != null)
		{
			_Left.Year = Year;
			_Left.Month = Month;	
			_Left.Decrease(_dpcManager,null, null);
		}
		if(_Right != null)
		{
		    _Right.Year = Year;
	        _Right.Month = Month;
	        _Right.Increase(_dpcManager,null, null);
		}
	}

	/**
	 * _Left and _Right must be non-null here, because their mode is set before OnChangePerMonth
	 * checks for null.
	 */
	public void build(DPCManager _dpcManager, int y , int m, WeekPage _Left, WeekPage _Right)
	{
		Year = y;
		Month = m;		
		PageMode = WeekPageMode.WholeMonth;
		_Left.PageMode =  WeekPageMode.WholeMonth;
		_Right.PageMode =  WeekPageMode.WholeMonth;;
		OnChangePerMonth(_dpcManager, _Left, _Right);		
	}
	public void build(DPCManager _dpcManager, int y ,int m ,int d, WeekPage _Left, WeekPage _Right)
	{
		this.BuildOneWeek(_dpcManager, y, m, d);
		PageMode = WeekPageMode.SingleWeek;
        _Left.PageMode =  WeekPageMode.SingleWeek;
        _Right.PageMode =  WeekPageMode.SingleWeek;;
		OnChangePerWeek(_dpcManager, 0, _Left ,_Right);
	}
	public void clearDPInfoCache(DPCManager _dpcManager){
		_dpcManager.clearDPInfoCache(Year, Month);
	}
		
	public boolean Increase(DPCManager _dpcManager, WeekPage _Left, WeekPage _Right)
	{
		boolean result = true;
	    if (PageMode == WeekPageMode.WholeMonth)
	    {
	        // Month is 1..12, so (Month+1)%13 is 0 only after December: 12 becomes 1 and Year goes
	        // up.
	        Month = (Month+1) % 13;
	        if (Month == 0) 
	        {
	            Month = 1;
	            Year++;
	        }
	        OnChangePerMonth(_dpcManager, _Left, _Right);
	    }
	    else
	    {
	        // Week mode reports whether the step crossed into another month of the same year;
	        // month mode always returns true.
	        result =OnChangePerWeek(_dpcManager, 1 ,_Left, _Right);
	    }
		return result;
	}
	public boolean Decrease(DPCManager _dpcManager, WeekPage _Left, WeekPage _Right)
	{
	    boolean result = true;
	    if (PageMode == WeekPageMode.WholeMonth)
	    {
	        // (Month-1)%12 is 0 only from January, which becomes 12 of the previous year; 12
	        // becomes 11.
	        Month = (Month-1) % 12;
	        if (Month == 0) 
	        {
	            Month = 12;
	            Year--;
	        }
	        OnChangePerMonth(_dpcManager, _Left, _Right);
	    }
	    else
	    {
	        result = OnChangePerWeek(_dpcManager, -1, _Left, _Right);
	    }	   
	    return result;
	}
}
