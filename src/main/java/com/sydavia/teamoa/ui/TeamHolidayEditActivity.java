/*
 * Lets the user mark team holidays on a calendar and save them to the server. The calendar's
 * adaptor shows either the cached team holidays, which are fetched first when the cache is empty,
 * or the global ones chosen with BtnAsGlobal. Committing posts the adaptor's current holidays plus
 * every selected date through updateHoidays. A successful reply refreshes the cached team holidays
 * and only then closes the page with RESULT true, while cancel closes it with RESULT false; both
 * use result code 1.
 */
package com.sydavia.teamoa.ui;

import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.views.MonthView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.Holiday;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;
import java.util.List;

public class TeamHolidayEditActivity extends Activity implements View.OnClickListener {

	CalendarView mMothView = null;
	HolidaySelectAdaptor mAdaptor = null;
	@Override
	protected void onResume() {
		// Registers this page as the app's current activity each time it comes to the front.
		ShadingApp.Instance.mMainAvitity = this;
		super.onResume();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_holiday_edit);
		this.findViewById(R.id.BtnAsGlobal).setOnClickListener(this);
		mMothView = (CalendarView)findViewById(R.id.CalendarView);
		AppHeaderView _AppHeaderView  = (AppHeaderView)this.findViewById(R.id.Header);
		_AppHeaderView.setOnButtonClickEvent(this);
		RefreshData();
		// The adaptor must exist before RefreshHoliday runs, since that method calls into it;
		// RefreshData above is empty.
		mAdaptor = new HolidaySelectAdaptor(mMothView,mMothView.GetMonthView());
		
		mMothView.setAdapter(mAdaptor);
		mMothView.setOnDateChangeListener(new MonthView.OnDateChangeListener() {

			@Override
			public void onYearChange(int year) {

			}

			@Override
			public void onMonthChange(int month) {

			}

			@Override
			public void onYearAndMonthChange(int year, int month) {
				// Formats the header title as year.month with a two-digit month, so 2015 and 3
				// give 2015.03.
				String _Title = String.format("%1$d.%2$02d", year,month);
				((AppHeaderView)findViewById(R.id.Header)).setTitle(_Title);
				
			}
		});
		
		// Team holidays are fetched only when the shared cache is empty; either way the calendar
		// ends up showing the team set.
		if (Holiday.mHolidaySetting.mTeamHoliday ==null)
		{
			Holiday.mHolidaySetting.getTeamHolidays(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
				@Override
				public void OnAction(Object _arg) {
					RefreshHoliday(true);
				}
			});
		}
		else
		{
			RefreshHoliday(true);
		}
		ShadingApp.setDefaultFont(this);
	}
	
	private void RefreshData()
	{
		
	}

	private void RefreshHoliday(boolean useTeam) {
		if (useTeam)
			this.mAdaptor.UseTeamHoliday();
		else
			this.mAdaptor.UseGlobalHoliday();
		// Redraws so the calendar picks up the holiday set the adaptor just switched to.
		mMothView.invalidate();
	}

	/**
	 * Set only after a save succeeds; from then on, back commits instead of cancelling.
	 */
	private boolean IsDirty = false;
	
	private void OnCommit()
	{
		updateHoidays();
	}

	private void OnCancel()
	{
		Intent intent=new Intent();
		intent.putExtra("RESULT", false);
		// Result code 1 is used for both outcomes, and the RESULT extra tells them apart.
		setResult(1,intent);
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);

	}
	
	private void updateHoidays()
	{
		String _postData = null;
		try
		{
			HolidayPost _post = new HolidayPost();
			_post.EchoToken = UserInfo.LoginEchoToken();
			// A copy of the adaptor's list, so the appends below leave the cached holidays as they are.
			_post.Holidays = new ArrayList<Holiday>(this.mAdaptor.mCurrentHoliday.Holidays);
			// Year and UpdateType are sent as 0, overriding the field defaults in HolidayPost.
			_post.Year = 0;
			_post.UpdateType = 0;
			List<DateItemInfo> SelectDateSet = this.mMothView.GetSelectDate();
			for (int i=0;i<SelectDateSet.size();i++)
			{
				DateItemInfo _item = SelectDateSet.get(i);
				// A selected date that already has a holiday keeps that entry; any other date gets
				// a new entry whose reason names the weekend day, or is empty on weekdays.
				Holiday _hday = this.mAdaptor.FindHoliday(_item.Year, _item.Month, _item.Day);
				if (_hday == null)
				{
					_hday = new Holiday();
					if (_item.WeekEnd == DateItemInfo.WEEK_END.SAT)
					{
						_hday.Reason = "周六";
					}
					else if (_item.WeekEnd == DateItemInfo.WEEK_END.SUN)
					{
						_hday.Reason = "周日";
					}
					else
					{
						_hday.Reason = "";
					}
					// Time is built from the picked year, month and day through DateHelper.
					_hday.Time = DateHelper.ToDate(_item.Year, _item.Month, _item.Day);
				}
				_post.Holidays.add(_hday);
			}
			_postData = DataHelper.GetDeserializeGson().toJson(_post);
		}
		catch(Exception _e)
		{
			// If building or serializing the post throws, nothing is sent and the page stays open
			// without a message.
			return;
		}
		HttpPostUtil.Instance.Invoke("updateHoliday", _postData, new IDispatcher(ShadingApp.Dispatcher) {
			@Override
			public void OnAction(Object _arg) {
				onUpdateHoidaysResult((String)_arg);
			}
		});
	}
	
	void onUpdateHoidaysResult(String _arg)
	{
		DataHelper.HttpPostError _error =  DataHelper.CheckHttpResult(_arg);
		// A non-zero result is an error: its message is toasted and the page stays open for
		// another try.
		if (_error.result != 0)
		{
			Toast.makeText(getApplicationContext(), _error.msg, Toast.LENGTH_SHORT).show();
		}
		else
		{
			IsDirty = true;
			// The cached team holidays are read again before leaving, so the next opening shows the saved set.
			Holiday.mHolidaySetting.getTeamHolidays(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
				@Override
				public void OnAction(Object _arg) {
					Intent intent=new Intent();
					intent.putExtra("RESULT", true);
					setResult(1,intent);
					finish();
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				}
			});
		}	
	}
	
	
	@Override
	public void onClick(View v) {
		// Header buttons arrive here too, since the header view was given this listener.
		switch (v.getId()) {
		case R.id.BtnCancel:
			OnCancel();
			break;
		case R.id.BtnAsGlobal:
			// Global holidays are fetched only when Holiday.mHolidaySetting has none cached; later
			// presses reuse the cache.
			if (Holiday.mHolidaySetting.mGlobalHoliday == null)
			{
				Holiday.mHolidaySetting.getGlobalHolidays(UserInfo.LoginEchoToken(), new IDispatcher(ShadingApp.Dispatcher) {
					@Override
					public void OnAction(Object _arg) {
						RefreshHoliday(false);
					}
				});
			}
			else RefreshHoliday(false);
			break;
		case R.id.BtnCommit:
			OnCommit();
			break;
		default:
			break;
		}		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back cancels until a save has succeeded, and after that it commits again.
			if (!IsDirty) {
				OnCancel();
			} else {
				OnCommit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	/**
	 * Body of the updateHoliday request, filled in and serialized with Gson in updateHoidays.
	 */
	class HolidayPost
	{
		String EchoToken = "";
		int Year = 2015;
		int UpdateType = 1;
		ArrayList<Holiday> Holidays = null;
	}
}
