/*
 * Wraps a date picker MonthView. Construction reads the selection mode and circle colors from XML
 * attributes and builds a DPTheme. onFinishInflate then inflates view_calender, gives the
 * MonthView that theme, shows today's date, and picks the selection mode and the day renderer.
 * SingleDaySelect uses SINGLE mode with the inner SingleDateSelector, while both mask modes use
 * MULTIPLE mode with DefaultDaySelector. Most public methods forward to mCalendar, which is null
 * until onFinishInflate has run. SingleDateSelector toggles a day between No and Whole and draws
 * each cell's background circle and day number.
 */
package com.sydavia.teamoa.control;

import Calendar.datepicker.bizs.decors.CalendarItemAdapter;
import Calendar.datepicker.bizs.themes.DPTheme;
import Calendar.datepicker.cons.DPMode;
import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.views.DatePicker;
import Calendar.datepicker.views.DefaultDaySelector;
import Calendar.datepicker.views.MonthView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.Calendar;
import java.util.List;

public class CalendarView extends LinearLayout implements View.OnClickListener
{
    private MonthView mCalendar;
    Context mContext = null;
    
    public DPTheme mCustomTheme;
    
	/**
	 * ARGB colors; the defaults are replaced by the cal3_circle_fill and cal4_circle_stroke
	 * attributes when those are set.
	 */
	public int mCircleFill = 0xffffffff;
	public int mCircleStroke = 0xff555555;
	
    
    enum DaySelectMode
    {
    	SingleDaySelect, 	//按天选择，单选
    	WholeDayMask, 		//按天选择，多选
    	HalfDayMask 		//按天选择，多选
    }
    
    /**
     * Set in the constructor from cal0_select_mode: 0 gives single, 1 whole-day mask, 2 half-day
     * mask; any other value keeps single.
     */
    DaySelectMode SelectMode = DaySelectMode.SingleDaySelect;
	
    public SingleDateSelector mSingleDaySelect = null;
	public DefaultDaySelector mDefaultDaySelect = null;

	
	public CalendarView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = null;
		mDefaultDaySelect = null;
		mSingleDaySelect = null;
		mCustomTheme = null;
		
		 //读取配置信息
		final TypedArray attribute = context.obtainStyledAttributes(attrs,R.styleable.CalendarView);
		
		// Colors are read as plain integers, so each attribute must hold a full ARGB value.
		mCircleFill = attribute.getInt(R.styleable.CalendarView_cal3_circle_fill,mCircleFill);
		mCircleStroke = attribute.getInt(R.styleable.CalendarView_cal4_circle_stroke, mCircleStroke);		
		
		int _selectMode = attribute.getInt(R.styleable.CalendarView_cal0_select_mode, 0);
		
		if(_selectMode == 0)
		{
			SelectMode = DaySelectMode.SingleDaySelect;
		}
		else if(_selectMode == 1)
		{
			SelectMode = DaySelectMode.WholeDayMask;
		}
		else if(_selectMode == 2)
		{
			SelectMode = DaySelectMode.HalfDayMask;
		}
		
		mContext = context;
		mCustomTheme = new DPTheme();
		mCustomTheme.init(context, attrs);		
	}
	
	/**
	 * Chains to the two-argument constructor with null attrs, then replaces the theme it built
	 * with a fresh DPTheme on which init is not called.
	 */
	public CalendarView(Context context) 
	{
		this(context, null);
		mContext = context;
		mCustomTheme = new DPTheme();		
	} 
	
	public MonthView GetMonthView()
	{
		return mCalendar;
	}
	
	public void OnCommit()
	{
		
	}
	
	public DateItemInfo.DateItemCache GetDateItemCache()
	{
		// Reaches into the MonthView's manager, so calling before onFinishInflate dereferences a
		// null mCalendar.
		return mCalendar.getDPCManager().mDateItemCache;
	}
	
	/**
	 * Renderer and state toggler for single-day mode, reading each day's flags from DPInfo.Info.
	 */
	class SingleDateSelector implements CalendarItemAdapter
    {
    	private static final int TodayColor = 0xffcccccc;
    	private static final int TodayColorHighLight = 0xffffffff;
    	private static final int TodayFocusColor = 0xff000000;
    	private static final int HolidayColor = 0xfff06f4f;
    	private static final int FocusLineColor = 0xff6c6c6c;
    	
    	CalendarView mOwner = null;
    	
    	public SingleDateSelector(CalendarView _Owner)
    	{
    		mOwner = _Owner;
    	}
    	
    	public boolean IsHoliday(DPInfo _day)
    	{
    		return _day.Info.IsHoliday;
    	}
		
		@Override
		public DateItemInfo.SelectState NextState(DateItemInfo.SelectState _state) 
		{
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
			drawBG(paint, canvas, rect, circleRadius, info);	
			drawGregorian(paint, canvas, rect, circleRadius, info);
		}
		
		/**
		 * Today gets a filled circle, light gray when unselected and black when selected; any
		 * other selected day gets a stroked ring; unselected non-today days get no background.
		 */
		protected void drawBG(Paint paint, Canvas canvas, Rect rect, float circleRadius, DPInfo info)
		{	
			if(info.Info.IsToday)
			{
				if(info.Info.selectState == DateItemInfo.SelectState.No)
				{
					drawCircle(paint, canvas, rect, circleRadius, TodayColor);
				}
				else
				{
					drawCircle(paint, canvas, rect, circleRadius, TodayFocusColor);
				}
			}
			else if(info.Info.selectState == DateItemInfo.SelectState.Whole)
			{
				drawCircleLine(paint, canvas, rect, circleRadius, FocusLineColor);
			}
		}
		
		private void drawCircleLine(Paint paint, Canvas canvas, Rect rect, float circleRadius, int _stroke) 
		{
			paint.setColor(_stroke);
			// The shared paint is put back to FILL afterwards, because drawCircle and later text
			// drawing rely on the fill style.
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2, paint);
			paint.setStyle(Paint.Style.FILL);
		}
		
		private void drawCircle(Paint paint, Canvas canvas, Rect rect, float circleRadius, int _color) 
		{
			paint.setColor(_color);
			canvas.drawCircle(rect.centerX(), rect.centerY(), circleRadius / 2, paint);
		}
		
		protected void drawGregorian(Paint paint, Canvas canvas, Rect rect, float circleRadius, DPInfo _info) 
		{
			// Text size is half the radius minus one, truncated: a radius of 40 gives 19.
			int sizeTextGregorian =  (int) (circleRadius / 2 - 1);
			String str = _info.Info.DayName;
			
			DPInfo.MonthPosition _CurrentMonth =  _info.IsThisMonth;
			
			paint.setTextSize(sizeTextGregorian);
			ShadingApp.setDefaultFont(paint);
			
			int _TextColor = 0xff000000;
			
			// Holiday color takes priority over the selected-today white, and days outside the
			// current month are then dimmed with the theme's gray alpha.
			if(IsHoliday(_info))
			{
				_TextColor = HolidayColor;
			}
			else
				if(_info.Info.IsToday && _info.Info.selectState == DateItemInfo.SelectState.Whole)
			{
				_TextColor = TodayColorHighLight;
			}
			
			if(_CurrentMonth !=  DPInfo.MonthPosition.CurrentMonth)
			{
				_TextColor = DPTheme.changeAlpha(_TextColor, mOwner.mCustomTheme.GrayAlpha());
			}				
			
			paint.setColor(_TextColor);
			// The baseline drops by a quarter of the text size, using integer division: size 19
			// gives a shift of 4 pixels.
			canvas.drawText(str, rect.centerX(), rect.centerY() + sizeTextGregorian / 4, paint);
		}

		
    }
    
    public List<DateItemInfo> GetSelectDate()
    {
    	return mCalendar.getDateSelected();
    }
    
    public void setOnDateChangeListener(MonthView.OnDateChangeListener l)
    {
    	mCalendar.setOnDateChangeListener(l);
    }
    
    public void setOnDatePickedListener(DatePicker.OnDatePickedListener l)
    {
    	mCalendar.setOnDatePickedListener(l);
    }
    
	@Override
    protected void onFinishInflate() 
	{
        super.onFinishInflate();

        // Inflating here, rather than in the constructor, means mCalendar exists only after this
        // point.
        LayoutInflater.from(getContext()).inflate(R.layout.view_calender, this);
        
        mCalendar = (MonthView) findViewById(R.id.MonthView);
        mCalendar.setTheme(mCustomTheme);
        
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1 to 12 range passed to setDate.
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DAY_OF_MONTH);
                   
        // Set default to today.
        mCalendar.setDate(year, month, day);
        // %02d pads the month, so month 3 shows as 03.
        setTitleText(String.format("%1$d.%2$02d", year, month));      
        
        // Both selectors are created whatever the mode, so either stays reachable through the
        // public fields.
        mSingleDaySelect = new SingleDateSelector(this);
    	mDefaultDaySelect = new DefaultDaySelector(mCalendar);
        
        
        if(SelectMode == DaySelectMode.SingleDaySelect)
        {
        	mCalendar.setDPMode(DPMode.SINGLE);
        	mCalendar.setDPSelector(mSingleDaySelect);
        }
        else if(SelectMode == DaySelectMode.WholeDayMask)
        {
        	mCalendar.setDPMode(DPMode.MULTIPLE);
        	mCalendar.setDPSelector(mDefaultDaySelect);
        }
        else if(SelectMode == DaySelectMode.HalfDayMask)
        {
        	// Half-day mask is configured the same way as whole-day mask.
        	mCalendar.setDPMode(DPMode.MULTIPLE);
        	mCalendar.setDPSelector(mDefaultDaySelect);
        }    
        
        
    }
	
	/**
	 * Replaces whichever selector onFinishInflate installed.
	 */
	public void setAdapter(CalendarItemAdapter _adapter)
	{
    	mCalendar.setDPSelector(_adapter);
	}
	
	public CalendarItemAdapter getAdapter()
	{
    	return mCalendar.getDPSelector();
	}
	
	@Override
	public void onClick(View v)
	{
		// Only BtnCommit is handled; clicks from any other id are ignored.
		switch (v.getId()) {
		case R.id.BtnCommit:
			OnCommit();
			break;
		}
	}
	
	void setTitleText(String _text)
	{
    }
}
