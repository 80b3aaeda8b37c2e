/*
 * Shows a bottom-sheet dialog with linked year, month and day wheels and writes the chosen date
 * into an edit target. The constructor fills the wheels in dependency order: years, then months
 * for the selected year, then days for both, because each builder reads the wheels' current
 * selections. Ending a selection on the year or month wheel rebuilds the lists after it. Pressing
 * the OK text parses the three selections, notifies the listener and hands a year-month-day string
 * to the target. Unless any date is allowed, the lists stop at today.
 */
package com.sydavia.teamoa.input;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimePickerDlg implements WheelView.OnSelectListener ,View.OnClickListener,CustomTextEditor{

	private WheelView mWheelYear;
	private WheelView mWheelMonth;
	private WheelView mWheelDay;
	private ArrayList<String> years;
	private ArrayList<String> month ;
	private ArrayList<String> days;
	private TextView mChoose;
	
	private OnDateChooseListener listener;
	
	public EditContext mEditTarget =null;
	
	Dialog ParentDlg = null;
	ViewGroup mRootView = null;
	Context mRootContext = null;
	/**
	 * When false, the year list starts at the current year and the month and day lists are cut at
	 * today, so no future date can be picked.
	 */
	boolean isAllowAnyDate = false;
	
	public TimePickerDlg(Context _context) {
		mRootContext = _context;
		// Inflated once with no parent; showInput moves this same view into each new Dialog it
		// creates.
		mRootView  =(ViewGroup)LayoutInflater.from(_context).inflate(R.layout.input_dlg_time_picker, null);

		mWheelYear = (WheelView) mRootView.findViewById(R.id.year);
		mWheelMonth = (WheelView) mRootView.findViewById(R.id.month);
		mWheelDay = (WheelView) mRootView.findViewById(R.id.day);
		mChoose = (TextView) mRootView.findViewById(R.id.view_picker_ok);
		
		years = getYearData();
		mWheelYear.setData(years);
		// Selects the middle entry. With 50 years that is index 25, the current year minus 25, so
		// index 0 (the current year) is not selected and all twelve months appear.
		mWheelYear.setDefault(years.size()/2);

		month = getMonthData();
		mWheelMonth.setData(month);
		updateDayData();

		mWheelYear.setOnSelectListener(this);
		mWheelMonth.setOnSelectListener(this);
		mChoose.setOnClickListener(this);
	}
	
	@Override
	public EditContext getEditContext()
	{
		return mEditTarget;
		
	}
	
	@Override
	public void showInput() {
		// Detaches the root view from any earlier dialog first, because a view can have only one
		// parent.
		hideInput();
		ParentDlg = new Dialog(mRootContext, R.style.Theme_Dialog);
		ParentDlg.getWindow().setGravity(Gravity.BOTTOM);
		ParentDlg.setContentView(mRootView);
		ParentDlg.show();
		// A full-width sheet sized to its content.
		ParentDlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		ShadingApp.setDefaultFont(ParentDlg.getWindow().getDecorView());
		
	}
	@Override
	public void hideInput() {
		if(ParentDlg != null)
		{
			((ViewGroup) mRootView.getParent()).removeAllViews();
			ParentDlg.dismiss();
			ParentDlg = null;
		}
	}

	
	@Override
	public void endSelect(int id, String text) {
		month = getMonthData();
		mWheelMonth.setData(month);
		updateDayData();
	}
	@Override
	public void selecting(int id, String text) {
	}
	
	public boolean FinishSelect()
	{

		// Indexes map back into the current lists; the texts are plain numbers, so the month here
		// runs from 1 to 12.
		int _Year = Integer.parseInt(years.get(mWheelYear.getSelected()));
		int _Month =  Integer.parseInt(month.get(mWheelMonth.getSelected()));
		int _Day =  Integer.parseInt(days.get(mWheelDay.getSelected()));
		
		

		if (listener != null) {
			listener.onDateChoose( _Year,_Month,_Day);
		}
		
		// 获取输入信息
		boolean bExit = true;
		// With no edit target nothing can reject the value, so bExit stays true and the dialog
		// closes.
		if (mEditTarget != null) {
			// No zero padding is added: year Y, month 3, day 7 gives "Y-3-7".
			String _dataString = String.valueOf(_Year)+"-"+ String.valueOf(_Month)+"-"+String.valueOf(_Day);
			bExit = mEditTarget.OnTextInput(_dataString);
		}
		
		return bExit;
	}
	
	@Override
	public void onClick(View v) {
		// Stays open when the target rejects the text.
		if(true == FinishSelect())
		{
			hideInput();
		}
		
	}
	
	public void allowAnyDate(boolean _is)
	{
		isAllowAnyDate = _is;
		// With any date allowed, the list runs from the current year plus 50 down to minus 49,
		// which is 100 entries, and default index 50 lands on the current year. The day wheel
		// keeps its list until a year or month selection ends.
		years = getYearData();
		mWheelYear.setData(years);
		mWheelYear.setDefault(years.size()/2);

		month = getMonthData();
		mWheelMonth.setData(month);
	}

	private ArrayList<String> getYearData() {
		ArrayList<String> list = new ArrayList<String>();
		int nStart = 0;
		int iDelta = 0;
		Calendar calendar = Calendar.getInstance();
		nStart = calendar.get(Calendar.YEAR);
		if(isAllowAnyDate)
		{
			iDelta = 50;
		}
		// The lower bound is exclusive. Without the offset this yields 50 years, newest first,
		// from the current year down to the current year minus 49.
		for (int i = nStart+iDelta; i > nStart-50; i--) {
			list.add(String.valueOf(i));
		}
		
		return list;
	}

	private ArrayList<String> getMonthData() {
		ArrayList<String> list;

		// Index 0 is the current year only when no offset was added, and that case is gated by the
		// same flag.
		if (!isAllowAnyDate && mWheelYear.getSelected() == 0) {
			DateHelper.DateDesc today = DateHelper.ToDateDesc(new Date());
			list = new ArrayList<String>();
			for (int i = 1; i <= today.Month; i++) {
				list.add(String.valueOf(i));
			}
		} else {
			list = new ArrayList<String>();
			for (int i = 1; i <= 12; i++) {
				list.add(String.valueOf(i));
			}
		}

		return list;
	}

	private void updateDayData() {
		days = getDayData();
		
		// Keeps the old day index so the day survives a month change where possible. For example,
		// index 30 (day 31) is clamped to index 29 (day 30) after a switch to a 30-day month.
		int index = mWheelDay.getSelected();//保存旧的
		mWheelDay.setData(getDayData());
		
		if(index < 0)
		{
			// A negative index falls back to index 2, which is day 3.
			index =2;
		}
		if(index > mWheelDay.getListSize()-1)
		{
			index = (mWheelDay.getListSize()-1);
		}
		mWheelDay.setDefault(index);
		mWheelDay.updateView();
	}
	private  ArrayList<String> getDayData() {
		Calendar calendar = Calendar.getInstance();
		int _year = Integer.parseInt(years.get(mWheelYear.getSelected()));
		int _month =  Integer.parseInt(month.get(mWheelMonth.getSelected()));


		// Calendar months are 0-based; day 1, so a longer month's day can't roll the month over.
		calendar.set(_year, _month - 1, 1);

		// The result follows the calendar, including leap years: February gives 29 in a leap year
		// and 28 otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		DateHelper.DateDesc today = DateHelper.ToDateDesc(new Date());
		// In the current year the last month in the list is the current month, so its days end at
		// today's date.
		if (!isAllowAnyDate && (mWheelYear.getSelected() == 0 && mWheelMonth.getSelected() == mWheelMonth.getListSize()-1)
				) {
			maxDays = today.Day;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 1; i <= maxDays; i++) {
			list.add(String.valueOf(i));
		}

		return list;
	}

	/**
	 * The month is 1-based, as parsed from the wheel text.
	 */
	public interface OnDateChooseListener {
		void onDateChoose(int year, int month, int day);
	}

	public OnDateChooseListener getListener() {
		return listener;
	}

	public void setListener(OnDateChooseListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean isVisible()
	{
		View _menuBody = mRootView.findViewById(R.id.MenuBody);
		return (_menuBody.getVisibility() == View.VISIBLE);
	}

	
	@Override
	public void setEditControl(EditContext _view)
	{
		mEditTarget =_view;
		if(mEditTarget != null)
		{
			// The target's info must be a TextInputInfo and any content object must be a Date, or
			// these casts fail.
			TextInputView.TextInputInfo _info = (TextInputView.TextInputInfo)_view.mInfo;
			if(_info != null && _info.mContentObject != null)
			{
				Date _date = (Date) _info.mContentObject;
				DateHelper.DateDesc _desc =  DateHelper.ToDateDesc(_date);
				String _Year =""+_desc.Year;
				String _Month =""+_desc.Month;
				String _Day =""+_desc.Day;

				// Year and month must be set and months and days rebuilt before they are chosen.
				// Otherwise that month or day may not exist in the old list.
				mWheelYear.setDefault(_Year);
				month = getMonthData();
				mWheelMonth.setData(month);
				mWheelMonth.setDefault(_Month);
				updateDayData();
				// Runs after updateDayData, so the day is looked up in the rebuilt list.
				mWheelDay.setDefault(_Day);

				
			}
				
		}
	}


}
