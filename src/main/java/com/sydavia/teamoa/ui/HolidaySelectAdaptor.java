/*
 * Calendar cell adapter for picking holidays. UseTeamHoliday and UseGlobalHoliday choose a holiday
 * list and lookup map from Holiday.mHolidaySetting, then mark that list's dates as selected in the
 * owner's date cache. NextState toggles a tapped day between No and Whole. onDraw paints a circle
 * behind selected days, then the day number, then a small label below it: "假" for selected days,
 * otherwise the holiday reason or a weekend name.
 */
package com.sydavia.teamoa.ui;

import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.views.MonthView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.Holiday;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.HashMap;

public class HolidaySelectAdaptor implements CalendarItemAdapter 
{
	/**
	 * ARGB colours for the circles, day numbers and labels.
	 */
	private static final int 颜色假期橙色背景 	= 0xFFFF6640;
	private static final int 颜色假期非本月背景 = 0xFFFFD0C2;
	private static final int 颜色假期日期文本 	= 0xFFFFFFFF;
	private static final int 颜色假期名字 		= 0xFFFFBFBE;
	private static final int 颜色普通日期文本 	= 0xFF000000;
	private static final int 颜色非本月日期文本 	= 0xFFDFDDE8;
	private static final int 颜色假字 			= 0xFFFFFFFF;
	
	CalendarView 				mOwner 				= null;
	MonthView 					mView 				= null;
	/**
	 * The active list and lookup map; the Use* methods always set them together.
	 */
	Holiday.HolidayList 		mCurrentHoliday 	= null;
	HashMap<Integer, Holiday> 	mHolidayMap 		= null;
	
	public HolidaySelectAdaptor(CalendarView _Owner, MonthView _view) 
	{
		mView = _view;
		mOwner = _Owner;
	}
	
	private void UpdateSelect()
	{
		Holiday.HolidayList _holidays = mCurrentHoliday;
		DateItemInfo.DateItemCache _cache = mOwner.GetDateItemCache();
		// All selections are cleared first, so switching sets leaves no marks from the other set.
		_cache.ClearAllSelect();
		for (int i = 0; i < _holidays.Holidays.size(); i++) 
		{
			Holiday _hday = _holidays.Holidays.get(i);
			DateHelper.DateDesc _desc = DateHelper.ToDateDesc(_hday.Time);
			DateItemInfo _item = _cache.createDPInfo(_desc.Year, _desc.Month, _desc.Day);
			// Dates for which the cache returns no item are skipped.
			if(_item != null)
			{
				_item.selectState = DateItemInfo.SelectState.Whole;
			}
		}
	}
	
	public void UseTeamHoliday()
	{
		mCurrentHoliday = Holiday.mHolidaySetting.mTeamHoliday;
		mHolidayMap = Holiday.mHolidaySetting.TEAM_HOLIDAY;

		UpdateSelect();
	}
	public void UseGlobalHoliday()
	{
		mCurrentHoliday = Holiday.mHolidaySetting.mGlobalHoliday;
		mHolidayMap = Holiday.mHolidaySetting.GLOBAL_HOLIDAY;
		
		UpdateSelect();
	}
	
	public Holiday FindHoliday(int _y, int _m , int _d)
	{
		Holiday _day = null;
		if(mHolidayMap != null)
		{
			// Packs the date as decimal yyyymmdd digits, so month and day each take two places,
			// matching the keys in the holiday maps.
			int _key = _y * 10000 + _m * 100 + _d;
			if(mHolidayMap.containsKey(_key))
			{
				_day = mHolidayMap.get(_key);
			}
		}
		return _day;
	}
	
	public boolean IsHoliday(DPInfo _day)
	{
		return _day.Info.Day == 3;
	}
	
	@Override
	public DateItemInfo.SelectState NextState(DateItemInfo.SelectState _state) 
	{
		// Toggles between No and Whole; any other state is returned unchanged.
		if(_state == DateItemInfo.SelectState.No)
		{
			_state = DateItemInfo.SelectState.Whole;
		}
		else if(_state == DateItemInfo.SelectState.Whole)
		{
			_state = DateItemInfo.SelectState.No;
		}
		return _state;
	}

	@Override
	public void onDraw(Paint paint, Canvas canvas, Rect rect, float circleRadius, DPInfo info)
	{
		// The background is drawn first so the text sits on top of the circle.
		drawBG(paint, canvas, rect, circleRadius, info);
		drawGregorian(paint, canvas, rect, circleRadius,info);
	}

	protected void drawBG(Paint paint, Canvas canvas, Rect rect, float circleRadius, DPInfo info)
	{
		// Only selected days get a circle: a strong colour in the current month and a pale one for
		// days outside it.
		if(info.Info.selectState != DateItemInfo.SelectState.No)
		{
			if(info.IsThisMonth == DPInfo.MonthPosition.CurrentMonth)
			{
				drawCircle(paint, canvas, rect, circleRadius, 颜色假期橙色背景, 颜色假期橙色背景);
			}
			else
			{
				drawCircle(paint, canvas, rect, circleRadius, 颜色假期非本月背景, 颜色假期非本月背景);
			}
		}
	}
	protected void drawCircle(Paint paint, Canvas canvas, Rect rect, float circleRadius, int _color, int stroke)
	{
		paint.setColor(_color);
		// The circle's radius is half of circleRadius.
		canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2f, paint);
	}
	
	protected void drawGregorian(Paint paint, Canvas canvas, Rect rect, float circleRadius,DPInfo _info)
	{
		// Day text size is half the radius minus one: a radius of 40 gives 19.
		int sizeTextGregorian = (int) (circleRadius / 2 - 1);
		String str = _info.Info.DayName;
		DPInfo.MonthPosition _CurrentMonth = _info.IsThisMonth;
		DateItemInfo.SelectState state = _info.Info.selectState;
		paint.setTextSize(sizeTextGregorian);
		ShadingApp.setDefaultFont(paint);
		int _TextColor;

		// Selected days use white text in the current month. Days outside the month use the grey
		// colour whether or not they are selected.
		if(state != DateItemInfo.SelectState.No)
		{
			if( DPInfo.MonthPosition.CurrentMonth != _CurrentMonth)
			{
				_TextColor = 颜色非本月日期文本;
			}
			else
			{
				_TextColor = 颜色假期日期文本;
			}
		}
		else
		{
			if(DPInfo.MonthPosition.CurrentMonth == _CurrentMonth)
			{
				_TextColor = 颜色普通日期文本;
			}
			else
			{
				_TextColor = 颜色非本月日期文本;
			}
		}
		paint.setColor(_TextColor);
		// The baseline is moved down a quarter of the text size so the number sits near the cell's
		// vertical centre.
		canvas.drawText(str, rect.centerX(), rect.centerY() + sizeTextGregorian / 4, paint);
		//查询是否法定假日，或周末
		
		Holiday _hday = FindHoliday(_info.Info.Year, _info.Info.Month, _info.Info.Day);
		int StateTextColor = 颜色假期名字;
		String _stateText = "";
		// A selected day always shows "假", which takes the place of any holiday reason or weekend
		// name.
		if(_info.Info.selectState != DateItemInfo.SelectState.No)
		{
			_stateText = "假";
			StateTextColor = 颜色假字;
		}
		else
		{
			_stateText = "";
			// A holiday with a reason is labelled before any weekend check, so the reason wins on
			// a weekend holiday.
			if( _hday != null && _hday.Reason.length() > 0)
			{
				_stateText = _hday.Reason;
			}
			else 
			{
				if(_info.Info.WeekEnd == DateItemInfo.WEEK_END.SAT)
				{
					_stateText = "周六";
				}
				else if(_info.Info.WeekEnd == DateItemInfo.WEEK_END.SUN)
				{
					_stateText = "周日";
				}
			}
		}

		// The label is drawn one line below the number, using the festival text size's descent
		// minus its ascent.
		if(_stateText.length() > 0)
		{
			paint.setTextSize(mView.sizeTextFestival);
			paint.setColor(StateTextColor);
			canvas.drawText(_stateText,
					rect.centerX(), rect.centerY() + sizeTextGregorian / 4 + paint.getFontMetrics().descent - paint.getFontMetrics().ascent,
					paint);
		}
	}

}
