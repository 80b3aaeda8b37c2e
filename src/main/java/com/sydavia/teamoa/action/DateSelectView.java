/*
 * Slide-in panel that wraps a CalendarView using ActionDaySelector, plus a header with a commit
 * button. showInput snapshots the currently selected days and their states, then slides the panel
 * in. Commit hands the selected days to the registered listener. Cancel restores the snapshot so
 * the calendar again shows the selection the panel opened with. Both paths slide the panel out.
 */
package com.sydavia.teamoa.action;

import Calendar.datepicker.entities.DateItemInfo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.data.ShadingApp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DateSelectView extends LinearLayout implements View.OnClickListener
{		
	/**
	 * Optional; when it is null, commit just hides the panel without reporting anything.
	 */
	private OnDateSelectListener mEventCallBack = null;
	private Context _context = null;
	
	public DateSelectView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		_context = context;
	}
	
	public DateSelectView(Context context)
	{
		this(context, null);
		_context = context;
	}
	
	
	public interface OnDateSelectListener
	{
		public void OnDateSelectFinish(List<DateItemInfo> _list);
	}

	public void setOnDateSelectListener(OnDateSelectListener _l)
	{
		mEventCallBack = _l;
	}
	
	private void HideSoftKb()
	{

	}
	//请假提交确认事件
	public void OnCommit()
	{
		if(mEventCallBack != null)
		{
			// Reads the selection straight from the month view at commit time, so it reflects
			// every click made since showInput.
			List<DateItemInfo> _list = mMothView.GetMonthView().getDateSelected();
			mEventCallBack.OnDateSelectFinish(_list);
		}
		
		// Runs even without a listener, so commit always closes the panel.
		hideInput();
	}	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) 
		{
			case R.id.BtnCancel:
			{
				// Cancel puts back the selection the panel opened with, so the form posts the dates
				// it shows.
				for (DateItemInfo _day : mMothView.GetMonthView().getDateSelected())
					_day.selectState = DateItemInfo.SelectState.No;
				// Clearing first and then replaying the snapshot removes days selected after
				// showInput and resets changed states; if showInput never ran, the map is empty
				// and every selection is cleared.
				for (Map.Entry<DateItemInfo, DateItemInfo.SelectState> _e : mShownSelection.entrySet())
					_e.getKey().selectState = _e.getValue();
				// Redraw so the restored states appear at once.
				mMothView.GetMonthView().invalidate();
				HideSoftKb();
				hideInput();
			}
			break;
			
			case R.id.BtnCommit:
			{
				OnCommit();
			}
			break;
			
			default:
				break;
		}
	}
	
	public void setTitle(String _text)
	{
		// Looked up on each call; this works only after onFinishInflate has inflated the header
		// into this view.
		AppHeaderView mAppHeaderViewDate = (AppHeaderView) findViewById(R.id.ViewHeader);
		mAppHeaderViewDate.setTitle(_text);
	}
	
	public CalendarView mMothView = null;
	public ActionDaySelector mAdaptor = null;
	/**
	 * Day-to-state snapshot taken by showInput and replayed by cancel, keyed by the DateItemInfo
	 * objects the month view returns.
	 */
	private HashMap<DateItemInfo, DateItemInfo.SelectState> mShownSelection = new HashMap<DateItemInfo, DateItemInfo.SelectState>();
	
	//构建自定义日历View
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The child layout is inflated into this view here, so mMothView and mAdaptor stay null
		// until inflation finishes.
		LayoutInflater.from(getContext()).inflate(R.layout.input_action_date_select,this);
		AppHeaderView mAppHeaderViewDate = (AppHeaderView)findViewById(R.id.ViewHeader);
		mAppHeaderViewDate.setCommit("提交");
		mAppHeaderViewDate.setOnButtonClickEvent(this);
		
		//构建日历View
		mMothView = (CalendarView) findViewById(R.id.CalendarView);
		//构建日历适配器
		mAdaptor = new ActionDaySelector(mMothView.GetMonthView());
		//设置日历适配器
		mMothView.setAdapter(mAdaptor);
		
		//设置默认字体
		ShadingApp.setDefaultFont(this);
	}
	
	
	//显示输入框
	public void showInput()
	{
		mShownSelection.clear();
		for (DateItemInfo _day : mMothView.GetMonthView().getDateSelected())
			mShownSelection.put(_day, _day.selectState);
		// A from-X of 2 means twice the panel's own width to the right, so the panel slides in
		// from offscreen right over 300 ms; hideInput reverses the offsets.
		TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
		mShowAction.setDuration(300);
		this.setAnimation(mShowAction);
		this.setVisibility(LinearLayout.VISIBLE);
	}
	
	public void hideInput()
	{
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0,Animation.RELATIVE_TO_SELF, 0);
		mHiddenAction.setDuration(300);
		this.setAnimation(mHiddenAction);
		// INVISIBLE keeps the panel's layout space, unlike GONE.
		this.setVisibility(LinearLayout.INVISIBLE);
	}
}
