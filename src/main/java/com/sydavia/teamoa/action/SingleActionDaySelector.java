/*
 * Day-cell adapter for a CalendarView that supports only whole-day selection and marks days from
 * shared data: holidays from Holiday.mHolidaySetting and scheduled actions from
 * ActionCache.Instance. onDraw draws the background first: a circle for today or a selected day,
 * then a small dot whose style follows HasTagThisDay. drawGregorian then writes the day number in
 * a color chosen by holiday, selection and month position. Both lookups run on every cell draw.
 */
package com.sydavia.teamoa.action;

import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DPInfo.MonthPosition;
import Calendar.datepicker.entities.DateItemInfo.SelectState;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.Holiday;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;

class SingleActionDaySelector implements CalendarItemAdapter
{
	//颜色定义
	private static final int TodayColor = 0xffCCCCCC;
	private static final int TodayColorHighLight  = 0xffFFFFFF;
	private static final int TodayFocusColor = 0xFF000000;
	private static final int HolidayColor = 0xFFF06F4F;
	private static final int SmallDotColor =  0xFF3077EE;
	private static final int FocusLineColor = 0xFF6C6C6C;
	
	
	
	
	//持有者
	CalendarView mOwner = null;
	
	public SingleActionDaySelector(CalendarView _Owner)
	{
		this.mOwner = _Owner;
	}
	
	public void setOwner(CalendarView _view)
	{
		this.mOwner = _view;
	}
	
	
	/**
	 * Returns null when the setting, its TEAM_HOLIDAY map, or the date entry is missing.
	 */
	public Holiday FindHoliday(int _y,int _m,int _d)
	{
		Holiday result = null;
		if(Holiday.mHolidaySetting != null)
		{
			if(Holiday.mHolidaySetting.TEAM_HOLIDAY != null)
			{
				// Packs the date as decimal digits YYYYMMDD, so month 3 and day 4 add 304 to year
				// times 10000; the lookup matches only if the map's keys use the same month
				// numbering as DPInfo.
				int _key = _y * 10000 + _m * 100 + _d;
				if(Holiday.mHolidaySetting.TEAM_HOLIDAY.containsKey(_key))
				{
					result = Holiday.mHolidaySetting.TEAM_HOLIDAY.get(_key); 
				}
			}
		}
		return result;
	}
	
	//判断这一天是不是有日程
	public int HasTagThisDay(DPInfo _day)
	{
		// Result codes: 0 means no schedule or no actions, 1 means at least one action, and 2
		// means at least one action with MyRelation 1; the loop stops at the first such action.
		int result = 0;
		ArrayList<Action> _aList = null;
		ActionCache.Schedule _schedule = ActionCache.Instance.findSchedule(_day.Info.Year, _day.Info.Month, _day.Info.Day);
		if(_schedule != null)
			_aList = _schedule.mActions;
		
		if(_aList != null)
		{
			if(_aList.size() == 0)
				result = 0;
			else
			{
				result = 1;
				for(int i = 0;i<_aList.size();i++)
				{
					Action _act = _aList.get(i);
					if(_act.MyRelation == 1)
					{
						result = 2;
						break;
					}
				}
			}	
		}
		return result;
	}
	
	
	@Override
	public SelectState NextState(SelectState _state)
	{
		// AM and PM match neither branch and are returned unchanged.
		if(_state==SelectState.No)
		{
			_state = SelectState.Whole;
		}
		else
		if(_state == SelectState.Whole)
		{
			_state = SelectState.No;
		}
		return _state;
	}
	@Override
	public void onDraw(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo info)
	{
		drawBG(paint,canvas,rect,circleRadius,info);
		drawGregorian(paint,canvas,rect,circleRadius,info);
	}
	
	protected void drawBG(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo info)
	{
		int _smallDotColor = SmallDotColor;
		//今天
		if(info.Info.IsToday)
		{
			if(info.Info.selectState == SelectState.No)
			{
				drawCircle(paint,canvas,rect,circleRadius,TodayColor);
			}
			else
			{
				drawCircle(paint,canvas,rect,circleRadius,TodayFocusColor);
			}
			
		}
		else
		{
			if(info.Info.selectState == SelectState.Whole)
			{
				drawCircle(paint,canvas,rect,circleRadius,TodayFocusColor);
				// A selected day other than today is filled with TodayFocusColor, so the dot
				// switches to white to stay visible.
				_smallDotColor = 0xFFFFFFFF;
			}
		}
		
		//绘制小点
		int _actionState = HasTagThisDay(info);
		if(_actionState != 0)
		{
			final int sizeTextGregorian = (int) (circleRadius / 2 - 1);
			// Worked example: circleRadius 40 gives text size 19 and a dot box 7 wide (19 / 2.5
			// truncated); with centerY 100 the box top is (int) 105.9375 + 3 = 108, and the drawn
			// radius is (7 / 2) / 2 = 1.75.
			int _w = (int) (sizeTextGregorian/2.5f);
			int _h = _w;
			int _x = rect.centerX() - _w / 2;
			int _y = (int) (rect.centerY() + sizeTextGregorian/3.2f) + 3;
			Rect _dotRect = new Rect(_x,_y,_x+_w,_y+_h);
			// Code 1 draws a hollow ring and code 2 a filled dot.
			if(_actionState == 1)
				//普通日程
				drawCircleLine(paint, canvas, _dotRect, _w/2.0f, _smallDotColor,2f);
			else
				drawCircle(paint, canvas, _dotRect, _w/2.0f, _smallDotColor); 
		}
		
	}
	
	//画空心圆
	private void drawCircleLine(Paint paint, Canvas canvas, Rect rect,float circleRadius,int _stroke,float _strokeWidth)
	{
		paint.setStrokeWidth(_strokeWidth);
		paint.setColor(_stroke);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2, paint);
		// Restores FILL because the paint is shared with later fills and text; the stroke width
		// set above is left as it is.
		paint.setStyle(Paint.Style.FILL);
	}
	
	//实心圆
	private void drawCircle(Paint paint,Canvas canvas,Rect rect,float circleRadius,int _color)
	{
		paint.setColor(_color);
		// Draws with radius circleRadius / 2, so callers pass twice the radius they want.
		canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2, paint);
	}
	
	
	protected void drawGregorian(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo _info)
	{
		final int sizeTextGregorian = (int) (circleRadius / 2 - 1);
		final String dayName = _info.Info.DayName;
		final MonthPosition _CurrentMonth = _info.IsThisMonth;
		paint.setTextSize(sizeTextGregorian);
		//시스템 폰트 설정
		ShadingApp.setDefaultFont(paint);
		int _TextColor = 0xFF000000;
		//查找是不是假日
		if(FindHoliday(_info.Info.Year,_info.Info.Month,_info.Info.Day)!=null)
		{
			_TextColor = HolidayColor;
		}
		else
		{
			// Selected days get white text over the dark fill; the today and non-today branches
			// give the same result.
			if(_info.Info.IsToday && _info.Info.selectState == SelectState.Whole)
			{
				_TextColor = 0xFFFFFFFF;
			}
			else
			{
				if( _info.Info.selectState == SelectState.Whole)
					_TextColor = 0xFFFFFFFF;
				else
					_TextColor = 0xFF000000;
			}
		}

		//画外边其它颜色
		if(MonthPosition.CurrentMonth != _CurrentMonth)
		{
			// Days outside the current month are faded by the theme's GrayAlpha after the color
			// choice, so holiday and selected colors fade too.
			_TextColor = DPTheme.changeAlpha(_TextColor,mOwner.mCustomTheme.GrayAlpha());
		}
		
		paint.setColor(_TextColor);
		canvas.drawText(dayName, rect.centerX(), rect.centerY() + sizeTextGregorian/4, paint);
	}
}
