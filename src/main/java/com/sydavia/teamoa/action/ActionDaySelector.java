/*
 * Day-cell adapter for a month calendar view: each cell's click moves its SelectState forward
 * through NextState, and onDraw paints a background marker for that state, then the day number and
 * a tip label. With SurpportHalftDay set, clicks cycle No, AM, PM, Whole and back to No, and the
 * tip text tells the halves apart. Without it, clicks toggle between No and Whole. Colors and tip
 * strings are public fields that callers may change before drawing, and mOwner supplies the
 * festival text size and the theme.
 */
package com.sydavia.teamoa.action;

import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DPInfo.MonthPosition;
import Calendar.datepicker.entities.DateItemInfo.SelectState;
import Calendar.datepicker.views.MonthView;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.sydavia.teamoa.data.ShadingApp;

//日历适配器
public class ActionDaySelector implements CalendarItemAdapter
{
	/**
	 * Read by both NextState and getTipsText, so changing it while in use changes both the click
	 * cycle and the labels of days already selected.
	 */
	public boolean SurpportHalftDay=false;
	
	protected MonthView mOwner = null;
	
	public	ActionDaySelector(MonthView _Owner)
	{
		this.mOwner = _Owner;
	}
		
	//点击状态切换顺序
	@Override
	public SelectState NextState(SelectState _state)
	{
		// In whole-day mode AM and PM match neither branch and are returned unchanged, so a day
		// already in a half state stays there.
		if(SurpportHalftDay)
		{
			if(_state==SelectState.No)
			{
				_state = SelectState.AM;
			}
			else
			if(_state==SelectState.AM)
			{
				_state = SelectState.PM;
			}
			else
			if(_state==SelectState.PM)
			{
				_state = SelectState.Whole;
			}
			else
			if(_state==SelectState.Whole)
			{
				_state = SelectState.No;
			}
		}
		else
		{
			if(_state==SelectState.No)
			{
				_state = SelectState.Whole;
			}
			else
				if(_state==SelectState.Whole)
				{
					_state = SelectState.No;
				}
		}
		
		return _state;
	}

	
	@Override
	public void onDraw(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo info)
	{
		// Background first, so the text drawn next sits on top of the marker.
		drawBG(paint,canvas,rect,circleRadius,info);
		drawGregorian(paint,canvas,rect,circleRadius,info);
	}
	
	protected void drawBG(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo info)
	{
		// State No draws nothing here, and today gets no background in this adapter.
		if(info.Info.selectState==SelectState.AM)
			drawHalfCircleTop(paint,canvas,rect,circleRadius,圈圈颜色);
		else
			if(info.Info.selectState==SelectState.PM)
				drawHalfCircleBottom(paint,canvas,rect,circleRadius,圈圈颜色);
			else
				if(info.Info.selectState==SelectState.Whole)
					drawCircle(paint,canvas,rect,circleRadius,圈圈颜色,圈圈颜色);
	}
	
	
	protected void drawHalfCircleTop(Paint paint, Canvas canvas, Rect rect, float circleRadius,int _color)
	{
		RectF _circleRect = new RectF();
		// The bounding square has side circleRadius and is centered in the cell; for example
		// circleRadius 40 and center (50,50) give 30 to 70 on both axes.
		float _left = rect.centerX() - circleRadius / 2;
		float _right = rect.centerX() + circleRadius / 2;
		float _top = rect.centerY() - circleRadius / 2;
		float _bottom = rect.centerY() + circleRadius / 2;
		_circleRect.set(_left, _top, _right, _bottom);
		paint.setColor(_color);
		// A sweep from 180 to 360 degrees with useCenter true fills the upper half as a wedge;
		// Android angles grow clockwise from three o'clock.
		canvas.drawArc(_circleRect, 180, 180, true, paint);
	}
	
	protected void drawHalfCircleBottom(Paint paint, Canvas canvas, Rect rect, float circleRadius,int _color)
	{
		RectF _circleRect = new RectF();
		float _left = rect.centerX() - circleRadius / 2;
		float _right = rect.centerX() + circleRadius / 2;
		float _top = rect.centerY() - circleRadius / 2;
		float _bottom = rect.centerY() + circleRadius / 2;
		_circleRect.set(_left, _top, _right, _bottom);
		paint.setColor(_color);
		// A sweep from 0 to 180 degrees fills the lower half of the same square.
		canvas.drawArc(_circleRect, 0, 180, true, paint);
	}
	
	
	protected void drawCircle(Paint paint,Canvas canvas,Rect rect,float circleRadius,int _color,int stroke)
	{
		paint.setColor(_color);
		// Radius is circleRadius / 2, the same disc the half-circle methods cut in two.
		canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2, paint);
	}
	
	
	protected void drawBGToday(Paint paint,Canvas canvas,Rect rect,float circleRadius)
	{
		drawCircle(paint,canvas,rect,circleRadius,mOwner.getTheme().TodayMarkerColor(),mOwner.getTheme().TodayMarkerColor());
	}
	
	
	
	
	
	
	//周末文本颜色
	public int 周末文本颜色 = 0xFFF06F4F;
	//普通文本颜色
	public int 普通文本颜色 = 0xFF303030;
	
	
	//选中圈圈颜色
	public int 圈圈颜色 = 0xFF853333;
	
	//提示文本颜色
	public int 提示文本颜色 =0xFF303030;
	//普通提示文本
	public String 提示文本 ="加班";
	//半天公休提示文本
	public String 上午提示文本 = "上午";
	public String 下午提示文本 = "下午";
	
	
	
	
	
	
	protected void drawGregorian(Paint paint,Canvas canvas,Rect rect,float circleRadius,DPInfo _info)
	{
		// The day number's size is half the radius minus one, truncated: circleRadius 40 gives 19.
		final int sizeTextGregorian = (int) (circleRadius / 2 - 1);
		final String dayName = _info.Info.DayName;
		boolean isWeekend = _info.Info.IsWeekend;
		final MonthPosition _CurrentMonth = _info.IsThisMonth;
		paint.setTextSize(sizeTextGregorian);
		//시스템 폰트 설정
		ShadingApp.setDefaultFont(paint);
		int _TextColor = 普通文本颜色;
		// Only weekdays outside the current month are faded, to alpha 48 of 普通文本颜色; every other
		// day gets the weekend or normal color at full alpha.
		if(MonthPosition.CurrentMonth != _CurrentMonth && !isWeekend)
		{
			_TextColor = (!isWeekend? DPTheme.changeAlpha(普通文本颜色,48):DPTheme.changeAlpha(周末文本颜色,48));
		}
		else
		{
			_TextColor = (isWeekend ? 周末文本颜色:普通文本颜色);
		}
		paint.setColor(_TextColor);
		// The baseline is pushed down a quarter of the text size so the number looks vertically
		// centered; with size 19 that is 4 pixels by integer division.
		canvas.drawText(dayName, rect.centerX(), rect.centerY() + sizeTextGregorian/4, paint);
		// A selection label takes precedence over the today label, so a selected today shows only
		// the selection tip.
		if(_info.Info.selectState != SelectState.No)
		{
			String _tipText = getTipsText(_info.Info.selectState);
			paint.setTextSize(mOwner.sizeTextFestival);
			paint.setColor(提示文本颜色);
			// The tip goes one line below the number: descent minus ascent (ascent is negative) is
			// the festival font's line height.
			canvas.drawText(_tipText, rect.centerX(), rect.centerY() + sizeTextGregorian/4 + paint.getFontMetrics().descent - paint.getFontMetrics().ascent, paint);
		}
		else
		if(_info.Info.IsToday)
		{
			paint.setTextSize(mOwner.sizeTextFestival);
			paint.setColor(提示文本颜色);
			canvas.drawText("今天", rect.centerX(), rect.centerY() + sizeTextGregorian/4 + paint.getFontMetrics().descent - paint.getFontMetrics().ascent, paint);
		}
	}
	
	
	//获取提示信息
	public String getTipsText(SelectState currentState)
	{
		String tips = null;
		// With half days off, every state, including No, maps to 提示文本, but drawGregorian only asks
		// for selected days.
		if(SurpportHalftDay)
		{
			switch (currentState) {
			case No:
				tips = "";
				break;
			case AM:
				tips = 上午提示文本;
				break;
			case PM:
				tips = 下午提示文本;
				break;
			case Whole:
				tips = 提示文本;
				break;
			default:
				break;
			}
		}
		else
		{
			tips = 提示文本;
		}
		return tips;
	}
}
