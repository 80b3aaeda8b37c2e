/*
 * Year, month and day wheel picker inside a bottom panel with a dimming mask. The year list spans
 * the current year and the 49 before it, plus the 50 after it when allowAnyDate(true) is set.
 * Unless that flag is set, the month and day lists stop at today, so no future date can be picked.
 * The years, month and days fields hold the same strings as the wheels, and selected wheel indices
 * are parsed back through them. Ending a scroll on the year or month wheel rebuilds the later
 * lists. Confirming sends the date to the OnDateChooseListener and, as text, to the EditContext,
 * and hides the panel only if the text is accepted.
 */
package com.sydavia.teamoa.input;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimePicker extends LinearLayout   implements WheelView.OnSelectListener, View.OnClickListener, CustomTextEditor{

    private WheelView mWheelYear; //年  
    private WheelView mWheelMonth; //月  
    private WheelView mWheelDay; //日  
    private TextView mChoose; //选择按钮  
   
    private OnDateChooseListener listener;
    
    private ArrayList<String> years;  
    private ArrayList<String> month;  
    private ArrayList<String> days;  
    public EditContext mEditTarget = null;
    
    /**
     * When false, future dates are excluded and year index 0 is the current year; it is set
     * through allowAnyDate, which rebuilds the lists.
     */
    boolean isAllowAnyDate = false;
    
    public TimePicker(Context context) {
        this(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
	public EditContext getEditContext() {
		return mEditTarget;
	}
    
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_time_picker, this);
        mWheelYear = (WheelView) findViewById(R.id.year);  
        mWheelMonth = (WheelView) findViewById(R.id.month);  
        mWheelDay = (WheelView) findViewById(R.id.day); 
        mChoose = (TextView) findViewById(R.id.view_picker_ok); 
        
        // Years are filled and given a default first because getMonthData reads the year wheel's
        // selection, and months come before days because getDayData reads both wheels.
        years = getYearData();
        mWheelYear.setData(years);  
        // size/2 picks the middle entry: 50 years gives index 25, which is 25 years back; 100
        // years gives index 50, which is the current year.
        mWheelYear.setDefault(years.size()/2);
        
        month = getMonthData();  
        mWheelMonth.setData(month);
        
        
        updateDayData();
        
        // The day wheel gets no listener, so only year or month changes rebuild the lists.
        mWheelYear.setOnSelectListener(this);  
        mWheelMonth.setOnSelectListener(this);  
        
        
        mChoose.setOnClickListener(this);  
        
        
    }

  
    @Override  
    public void endSelect(int id, String text) { 
    	// Both the year and month wheels end here, so either change rebuilds the month list for
    	// the selected year, then the day list for the selected year and month.
    	month = getMonthData();
    	mWheelMonth.setData(month);
    	updateDayData();
    }  
  
    @Override  
    public void selecting(int id, String text) {   	
    }  
    
   
    public boolean FinishSelect(){
    	// Wheel indices map back to the strings in years, month and days and are parsed to
    	// numbers; days must match the day wheel, and updateDayData keeps the two in step.
    	int _Year = Integer.parseInt(years.get(mWheelYear.getSelected()));  
        int _Month = Integer.parseInt(month.get(mWheelMonth.getSelected()));  
        int _Day = Integer.parseInt(days.get(mWheelDay.getSelected()));  
            
            
        // The listener gets the date whether or not the edit target accepts it.
        if(listener != null){
        	listener.onDateChoose(_Year, _Month, _Day);
        }
        
        // With no edit target the selection counts as accepted, and onClick hides the panel.
        boolean _ret = true;
        if(mEditTarget != null)
        {
        	// No zero padding: month 3 and day 7 give a string ending in -3-7.
        	String _dataString = String.valueOf(_Year) + "-" +  String.valueOf(_Month) + "-" + String.valueOf(_Day);
        	_ret =	mEditTarget.OnTextInput(_dataString);
        }
        
        return _ret;
    }
    
    @Override  
    public void onClick(View v) {  		        	
    	if(true == FinishSelect()){
    		hideInput();
    	}
    }  

    /**
     * Rebuilds years and months and resets the year to the middle entry, while the day list is
     * left as built. It uses the wheels, so call it only after inflation.
     */
    public void allowAnyDate(boolean _is){
    	isAllowAnyDate = _is;
    	
    	years = getYearData();
        mWheelYear.setData(years);  
        mWheelYear.setDefault(years.size()/2);
        
        month = getMonthData();  
        mWheelMonth.setData(month);
       
    }
  
    private ArrayList<String> getYearData() {  
    	ArrayList<String> list = new ArrayList<String>();  
        Calendar calendar = Calendar.getInstance();  
        int nStart = calendar.get(Calendar.YEAR);  
        int iDelta = isAllowAnyDate? 50 : 0;
        
        // Counts down and stops before nStart-50. With the flag off the list runs from nStart down
        // to nStart-49, 50 entries, so index 0 is the current year; with it on there are 100
        // entries starting at nStart+50.
        for (int i = nStart + iDelta; i> (nStart - 50); i--) {  
            list.add(String.valueOf(i));  
        }  
        return list;  
    } 
    
    private ArrayList<String> getMonthData(){
    	ArrayList<String> list;  
    	// A full year, unless future dates are barred and index 0, the current year, is selected.
    	// In that case months run from 1 to today's month; if today's month is 4, the list is 1 to
    	// 4.
    	if( isAllowAnyDate
    			|| ( mWheelYear.getSelected() != 0)){
    		list = new ArrayList<String>();  
            for (int i = 1; i <= 12; i++) {  
                list.add(String.valueOf(i));  
            }      	
    	}
    	else {
    		DateHelper.DateDesc today = DateHelper.ToDateDesc(new Date());
    		list = new ArrayList<String>();  
            for (int i = 1; i <= today.Month; i++) {  
                list.add(String.valueOf(i));  
            }     
    	}	
    	return list;  
    }
    
    private void updateDayData(){
    	days = getDayData();
    	// Keeps the previous day index across rebuilds. A negative index becomes 2, the third day,
    	// and an index past the end is clamped: day 31 (index 30) in a 30-day month becomes index
    	// 29, day 30.
    	int index = mWheelDay.getSelected();
        mWheelDay.setData(getDayData()); 
        if(index < 0){
        	index = 2;
        }
        if(index > mWheelDay.getListSize()-1){
        	index = mWheelDay.getListSize()-1;
        }
        mWheelDay.setDefault(index);
        mWheelDay.updateView();
    }
    
    private ArrayList<String> getDayData(){
    	Calendar calendar = Calendar.getInstance(); 
    	
    	int _year = Integer.parseInt(years.get(mWheelYear.getSelected()));  
        int _month = Integer.parseInt(month.get(mWheelMonth.getSelected())); 
               
        // Calendar.MONTH counts from 0; day 1, so a longer month's day can't roll the month over.
        calendar.set(_year, _month - 1, 1);
        // getActualMaximum gives the real month length, for example 29 for February in a leap
        // year.
        int maxDays = calendar.getActualMaximum(Calendar.DATE); 
        
    	DateHelper.DateDesc today = DateHelper.ToDateDesc(new Date());
    	// Under these same two conditions getMonthData stopped the list at the current month, so
    	// that month's days stop at today's day.
    	if( isAllowAnyDate == false								///// no future dates
    			&& mWheelYear.getSelected() == 0					/// current year
    			&& mWheelMonth.getSelected() == mWheelMonth.getListSize() - 1)		///// last month
    	{
    		maxDays = today.Day;
    	}
    	
        ArrayList<String> list = new ArrayList<String>();  
        for (int i = 1; i <= maxDays; i++) {  
            list.add(String.valueOf(i));  
        }
        
        return list;
    }
  
    
    public OnDateChooseListener getListener() {  
        return listener;  
    }  
  
    public void setListener(OnDateChooseListener listener) {  
        this.listener = listener;  
    }  
  
    /** 
     * 选择完成，将文本框的日期设置成wheel控件中的日期
     */  
    public interface OnDateChooseListener {  
        public void onDateChoose(int year, int month, int day);
    }


	@Override
	public boolean isVisible() {
        // Judged by the menu body, since hideInput leaves this view itself visible.
        return  (findViewById(R.id.MenuBody).getVisibility() == View.VISIBLE);
	}


	@Override
	public void showInput() {
        this.setVisibility(VISIBLE);;
        findViewById(R.id.Mask).setVisibility(VISIBLE);
        // A mask tap hides the panel without calling the listener or the edit target.
        findViewById(R.id.Mask).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInput();
            }});

        View _menuBody = findViewById(R.id.MenuBody);
        // The body slides up from two of its heights below over 300 ms, and hideInput reverses the
        // slide.
        TranslateAnimation mShowAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 2.0f, Animation.RELATIVE_TO_SELF,
                0.0f);
        mShowAction.setDuration(300);
        _menuBody.setAnimation(mShowAction);
        _menuBody.setVisibility(VISIBLE);
	}


	@Override
	public void hideInput() {
        findViewById(R.id.Mask).setVisibility(INVISIBLE);
        View _menuBody = findViewById(R.id.MenuBody);
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, 
                Animation.RELATIVE_TO_SELF,0.0f, 
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 2.0f);
        mHiddenAction.setDuration(300);
        _menuBody.setAnimation(mHiddenAction);
        _menuBody.setVisibility(INVISIBLE);;
		
	}


	@Override
	public void setEditControl(EditContext _view) {
		mEditTarget = _view;
		if(mEditTarget != null)
		{
			// mInfo must be a TextInputInfo and mContentObject a Date, or the casts throw; with no
			// Date the wheels keep their current selection.
			TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo)_view.mInfo;		
			if(_info != null && _info.mContentObject != null){
				Date _date = (Date)_info.mContentObject;
				DateHelper.DateDesc _desc = DateHelper.ToDateDesc(_date);
				String _Year = "" + _desc.Year;
				String _Month = "" + _desc.Month;
				String _Day = "" + _desc.Day;
				
				// The date parts become unpadded strings, the same form getYearData and the other
				// list builders use.
				mWheelYear.setDefault(_Year);
				// The month list is rebuilt for that year first, so a month the previous year's list
				// lacked can still be found.
				month = getMonthData();
				mWheelMonth.setData(month);
				mWheelMonth.setDefault(_Month);
				// Days are rebuilt for the chosen year and month before the day is selected, so
				// the day list has the right length.
				updateDayData();
				mWheelDay.setDefault(_Day);
			}
		}
	}  
    
}
