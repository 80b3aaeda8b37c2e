/*
 * Runs the screen that creates a new action or edits one held in ActionCache. It collects dates
 * from a DateSelectView month picker, members from ActionMemeberSelectActivity, and title and
 * content text, then posts the result through HttpPostUtil. onCreate reads the launching Intent to
 * choose the mode, seeds the picker and calls InitByType, which sets labels, colours and picker
 * mode for the action type. OnDateSelectChange and OnMememberSelectChange rebuild the summary
 * texts whenever the selection changes. OnCommit validates the input, copies the UI state into
 * mEditAction through BuildAction and sends an ActionPost. Respone_CreateAction then stores the
 * accepted action in ActionCache and finishes with result code 1; deletion runs through a confirm
 * dialog and removes the action from the cache on success.
 */
package com.sydavia.teamoa.action;

import Calendar.datepicker.cons.DPMode;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.entities.DateItemInfo.SelectState;
import Calendar.datepicker.views.MonthView;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ObjectSelect;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NewActionctivity extends Activity implements View.OnClickListener {

	/**
	 * Taken from mDateInput in onCreate. InitByType writes its colour, label texts and half-day
	 * flag, so it must be assigned before InitByType runs.
	 */
	ActionDaySelector mAdaptor = null;
	
	DateSelectView mDateInput = null; // 保存绑定的输入控件
	
	/**
	 * Current member selection. It is filled from TeamInfo in edit mode and replaced wholesale by
	 * onActivityResult. BuildAction converts it into Action.ActionMemeber entries.
	 */
	ArrayList<UserInfo> Memebers = new ArrayList<UserInfo>();
	
	/**
	 * ARGB colours that InitByType hands to mAdaptor, one per action type.
	 */
	public int 请假颜色 = 0xFFD3DAE2;
	public int 出差颜色 = 0xFFBBD7FF;
	public int 加班颜色 = 0xFFD3DAE2;
	public int 活动颜色 = 0xFFFABEDA;
	public int 会议颜色 = 0xFFD0EFBF;
	
	TextView HeaderTitle = null;
	
	View TitleGroup = null;
	View MemeberGroup = null;
	View DateGroup = null;
	
	TextView TextTitleTips = null;
	TextView TextTitleConent = null;
	TextView TextContent = null;
	TextView TextType = null;
	TextView TextDate = null;
	TextView TextTotalDay = null;
	TextView TextMemeberList = null;
	TextView TextMemeberCount = null;
	
	/**
	 * Only the year-and-month callback does anything: it keeps the picker title in the same
	 * "year.month" form as onCreate, where %02d pads month 3 to "03".
	 */
	MonthView.OnDateChangeListener mDateChangeCallback = new MonthView.OnDateChangeListener() {
		
		public void onYearChange(int year) {
		}
		
		public void onMonthChange(int month) {
		}
		
		public void onYearAndMonthChange(int year, int month) {
			String _Title = String.format("%1$d.%2$02d", year,month);
			mDateInput.setTitle(_Title);
		}
	};
	
	/**
	 * True when the Intent carries no "ActionID" extra, false when an existing action is being
	 * edited.
	 */
	boolean EditAsNewAction = true;
	/**
	 * Working copy that BuildAction overwrites from the UI. In edit mode it is a separate object
	 * from the cached action, and it is set to null once a submit succeeds.
	 */
	private Action mEditAction = new Action();
	
	private boolean IsDirty = false;
	
	/**
	 * Request body serialized with Gson for create and update posts. Members are reduced to their
	 * ID strings, while Dates is assigned, so it refers to the same list object as the action.
	 */
	static public class ActionPost
	{
		public ActionPost(Action _action)
		{
			EchoToken = UserInfo.LoginEchoToken();
			for (int i = 0; i < _action.Members.size(); i++) {
				Members.add(_action.Members.get(i).MemberID);
			}
			Dates = _action.Dates;
			Title = _action.Title;
			Content = _action.Content;
			ActionID = _action._id;
		}
		
		public String EchoToken = "";
		public String Title = "";
		public String Content = "";
		public ArrayList<Action.ActionDate> Dates = null;
		public ArrayList<String> Members = new ArrayList<String>();
		
		public String ActionID = "";
	}



	/**
	 * Sums the selected days: a Whole day counts 1 and an AM or PM half counts 0.5, while any
	 * other state adds nothing. For example, two whole days plus one AM give 2.5, which callers
	 * show inside "共…天".
	 */
	public float GetTotalDays(List<DateItemInfo> days)
	{
		float _total = 0;
		for(int i = 0; i < days.size(); i++)
		{
			DateItemInfo _item = days.get(i);
			
			if (_item.selectState == SelectState.Whole)
				_total += 1.f;
			else if (_item.selectState == SelectState.AM
					|| _item.selectState == SelectState.PM)
				_total += 0.5f;
		}
		
		return _total;
	}
	
	/**
	 * Describes only the span's endpoints. For an empty list it returns "", for one day its month
	 * and day, and otherwise the first and last day after sorting. Selecting only the 3rd and the
	 * 10th therefore shows a range from the 3rd to the 10th.
	 */
	public String GetDurationDesc(List<DateItemInfo> days)
	{
		String s = "";
		if (days.size() == 0)
		{
			s = "";
		}else if (days.size() == 1){
			DateItemInfo _day = days.get(0);
			s = _day.Month + "月" + _day.Day + "日";
		}
		else
		{
			// Sorts the caller's list in place, which relies on DateItemInfo being Comparable.
			Collections.sort(days);
			int _nDay = days.size();
			DateItemInfo _first = days.get(0);
			DateItemInfo _last = days.get(_nDay - 1 );
			s = _first.Month + "月" + _first.Day
					+ "日" + "至" + _last.Month
					+ "月" + _last.Day + "日";
		}	

		return s;
	}

	/**
	 * Joins member names with single spaces and no trailing space, and returns "" when there are
	 * no members.
	 */
	public String GetMemeberDesc()
	{
		String _ret = "";
		for (int i = 0; i < Memebers.size(); i++) {
			UserInfo _memeber = Memebers.get(i);
			_ret += _memeber.Name;
			if (i != (Memebers.size() - 1))
			{
				_ret += " ";
			}
		}
		return _ret;
	}
	
	@Override
	protected void onResume()
	{
        // Registers this activity as the app's current one each time it comes to the foreground.
        ShadingApp.Instance.mMainAvitity = this;   
		super.onResume();
	}

	/**
	 * Half-day code: -1 marks the morning (AM), 1 the afternoon (PM), and any other value
	 * (BuildAction writes 2) a whole day. This is the inverse of the Duration encoding in
	 * BuildAction.
	 */
	protected void AddSelectedDate(int y, int m, int d, int _halfDay)
	{
		SelectState _state = SelectState.Whole;
		if (_halfDay == -1)
		{
			_state = SelectState.AM;
		}else if (_halfDay == 1) {
			_state = SelectState.PM;
		}
		mDateInput.mMothView.GetMonthView().addSelectDate(y, m, d,_state);
	}
	
	/**
	 * Splits the stored Start date into year, month and day, and passes Duration through as the
	 * half-day code.
	 */
	protected void AddSelectedDate(Action.ActionDate actDate)
	{
		DateHelper.DateDesc _desc = DateHelper.ToDateDesc(actDate.Start);
		AddSelectedDate(_desc.Year, _desc.Month, _desc.Day, actDate.Duration);
	}
	
	protected void AddSelectedDate(Action _action)
	{
		for( int i = 0; i < _action.Dates.size(); i++)
		{
			AddSelectedDate(_action.Dates.get(i));
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_action);
		
		TitleGroup = findViewById(R.id.TitleGroup);
		MemeberGroup = findViewById(R.id.MemeberGroup);
		DateGroup = findViewById(R.id.DateGroup);
		
		TextTitleTips = (TextView) findViewById(R.id.TextTitleTips);
		TextTitleConent = (TextView)findViewById(R.id.TextTitleContent);
		TextContent = (TextView) findViewById(R.id.TextContent);
		TextType = (TextView) findViewById(R.id.TextType);
		TextDate = (TextView) findViewById(R.id.TextDate);
		TextTotalDay = (TextView) findViewById(R.id.TextTotalDay);
		TextMemeberList = (TextView) findViewById(R.id.TextMemeberList);
		TextMemeberCount = (TextView) findViewById(R.id.TextMemeberCount);
		
		AppHeaderView Header = (AppHeaderView)findViewById(R.id.Header);
		Header.setOnButtonClickEvent(this);
		
        Date _now = new Date();
        DateHelper.DateDesc _today = DateHelper.ToDateDesc(_now);
        
        RefreshData();
        
        Intent _intent = getIntent();

        // mDateInput must be looked up before the listeners are attached, before mAdaptor is read,
        // and before InitByType, which reads both.
        mDateInput = (DateSelectView)findViewById(R.id.DateSelectInput);
        
        
        mDateInput.setOnDateSelectListener(new DateSelectView.OnDateSelectListener() {
			
			@Override
			public void OnDateSelectFinish(List<DateItemInfo> _dates) {
				OnDateSelectChange();
			}
		});
    	
        mDateInput.mMothView.setOnDateChangeListener(mDateChangeCallback);
        
        mAdaptor = mDateInput.mAdaptor;

        this.findViewById(R.id.BtnSelectDate).setOnClickListener(this);
        this.findViewById(R.id.BtnSelectMemeber).setOnClickListener(this);

        String _Title = String.format("%1$d.%2$02d", _today.Year,_today.Month);
        mDateInput.setTitle(_Title);

        
        // Without an "ActionID" extra the screen creates a new action; with one it edits a copy
        // of the cached action with that ID, which replaces it only once the server accepts it.
        if(!_intent.hasExtra("ActionID"))
        {
        	// New mode seeds one whole-day date (Duration 2): today, or the "Date" extra parsed by
        	// DateHelper.strToDate.
        	mEditAction = new Action();
	        mEditAction.Dates = new ArrayList<Action.ActionDate>();
        
	        if (!_intent.hasExtra("Date")) {
	        	Action.ActionDate _date = new Action.ActionDate();
	        	_date.Start = new Date();
	        	_date.Duration = 2;
	        	mEditAction.Dates.add(_date);
	        	mEditAction.BuildHashValue();
			}
	        else
	        {
	        	Action.ActionDate _date = new Action.ActionDate();
	        	String _strDate = _intent.getStringExtra("Date");
	        	Date _dateTime = DateHelper.strToDate(_strDate);
	        	_date.Duration = 2;
	        	_date.Start = _dateTime;
	        	mEditAction.Dates.add(_date);
	        	mEditAction.BuildHashValue();
	        }
	        
	        // Marks the seeded date in the picker so that the selection read back just below
	        // reflects it.
	        AddSelectedDate(mEditAction);
	        
	        int _type = _intent.getIntExtra("Type", Action.Leave);
	    	List<DateItemInfo> diList = mDateInput.mMothView.GetMonthView().getDateSelected();
	    	// Falls back to selecting today as a whole day if the picker still reports no
	    	// selection.
	    	if (diList == null || diList.size() == 0) {
	    		DateHelper.DateDesc _dt = DateHelper.ToDateDesc(new Date());
	    		mDateInput.mMothView.GetMonthView().setSelectDate(_dt.Year, _dt.Month, _dt.Day, SelectState.Whole);
	    	}
	    	// Type comes from the "Type" extra and defaults to Action.Leave; InitByType also
	    	// stores it in mEditAction.ActType.
	    	InitByType(_type);
	    	EditAsNewAction = true;
	    	OnDateSelectChange();
	    	
	    	// The delete button is hidden because a new action has nothing to delete yet.
	    	findViewById(R.id.BtnDeleteAction).setVisibility(View.GONE);
        }
        else
        {
        	EditAsNewAction = false;

        	String ActionID = _intent.getStringExtra("ActionID");

	        // Gson serialization followed by deserialization builds a new object graph, so edits
	        // here leave the cached action untouched until Respone_CreateAction adds the edited
	        // copy.
	        mEditAction = DataHelper.GetDeserializeGson().fromJson(DataHelper.GetDeserializeGson().toJson(ActionCache.Instance.FindAction(ActionID)), Action.class);
	        mEditAction.BuildHashValue();
	        
	        InitByType(mEditAction.ActType);
	        
	        // Resolves each stored member ID through TeamInfo and adds whatever FindMemeber
	        // returns to Memebers.
	        for (int i = 0; i < mEditAction.Members.size(); i++) {
	        	UserInfo _info = TeamInfo.Instance.FindMemeber(mEditAction.Members.get(i).MemberID);
	        	Memebers.add(_info);
			}

        	// The button text uses the same per-type wording that OnDeleteAction uses for its
        	// dialog.
        	Button _btnDeleteAction = (Button)findViewById(R.id.BtnDeleteAction);
        	_btnDeleteAction.setVisibility(View.VISIBLE);
        	_btnDeleteAction.setOnClickListener(this);

        	if (mEditAction.ActType == Action.Leave) {
        		_btnDeleteAction.setText("删除此次请假");
			} else if (mEditAction.ActType == Action.Party) {
				_btnDeleteAction.setText("删除此次活动");
			} else if (mEditAction.ActType == Action.Meeting) {
				_btnDeleteAction.setText("删除此次会议");	
			} else if (mEditAction.ActType == Action.Traval) {
				_btnDeleteAction.setText("删除此次出差");	
			} else if (mEditAction.ActType == Action.Overtime) {
				_btnDeleteAction.setText("删除此次加班");		
        	}
	        // Edit mode fills the summary texts from the Action's own description methods rather
	        // than from the picker selection.
	        AddSelectedDate(mEditAction);

	        String _dayDesc = mEditAction.GetDurationDesc();
	        String _totalDayDesc = "共" + mEditAction.GetTotalDays() + "天";
	        String _memeberList = mEditAction.GetMemeberDesc();
	        String _totalMemeber = "共" + mEditAction.Members.size() + "人";
	        
	        TextDate.setText(_dayDesc);
	        TextTotalDay.setText(_totalDayDesc);
	        TextMemeberList.setText(_memeberList);
	        TextMemeberCount.setText(_totalMemeber);
	        TextContent.setText(mEditAction.Content);
	        TextTitleConent.setText(mEditAction.Title);
        }
        ShadingApp.setDefaultFont(this);
    }
		
	/**
	 * Rebuilds members, content, title and dates from the current UI state. Every member gets
	 * Accepted reset to 0, even when an existing action is edited. Dates are written with Duration
	 * 2 for a whole day, -1 for AM and 1 for PM, matching AddSelectedDate.
	 */
	private void BuildAction()
	{
		mEditAction.Members = new ArrayList<Action.ActionMemeber>();
		for (int i = 0; i < Memebers.size(); i++) {
        	
			UserInfo _memeber = Memebers.get(i);
        	
        	Action.ActionMemeber _acMemeber = new Action.ActionMemeber();
        	_acMemeber.MemberID = _memeber._id;
        	_acMemeber.Accepted = 0;
        	mEditAction.Members.add(_acMemeber);
		}
		
		mEditAction.Content = TextContent.getText().toString();
		mEditAction.Title = TextTitleConent.getText().toString();
		
		mEditAction.Dates = new ArrayList<Action.ActionDate>();
	    
	    List<DateItemInfo> _dates = mDateInput.mMothView.GetMonthView().getDateSelected();
	    for( int i = 0; i < _dates.size(); i++)
	    {
	    	DateItemInfo _dateInfo= _dates.get(i);
	    	Date _date = DateHelper.ToDate(_dateInfo.Year, _dateInfo.Month, _dateInfo.Day);
	    	
	    	Action.ActionDate _ad = new Action.ActionDate();
	    	_ad.Start = _date;
	    	_ad.Duration = 2;
	    	if (_dateInfo.selectState == SelectState.AM) {
	    		_ad.Duration = -1;
			}else if (_dateInfo.selectState == SelectState.PM) {
				_ad.Duration = 1;
			}
	    	mEditAction.Dates.add(_ad);
	    }	
	}
	
	/**
	 * Stores the type and configures the screen for it. Overtime, Leave and Traval hide the title
	 * and member groups; only Leave enables half-day selection; Meeting switches the picker to
	 * SINGLE mode and hides the day total. A type outside these five only sets ActType.
	 */
	private void InitByType(int _type)
	{
		mEditAction.ActType = _type;
        // 初始化操作类型
        if (_type == Action.Overtime
        		|| _type == Action.Leave
        		|| _type == Action.Traval) {
			TitleGroup.setVisibility(View.GONE);
			MemeberGroup.setVisibility(View.GONE);
		}
        
	    if (_type == Action.Overtime) {
	    	TextContent.setHint("请输入加班事由");
	    	TextType.setText("加班日期");
	    	OnDateSelectChange();
	    	mAdaptor.圈圈颜色 = 加班颜色;
			mAdaptor.提示文本 = "加班";
			((AppHeaderView)findViewById(R.id.Header)).setTitle("加班");
			mDateInput.mMothView.GetMonthView().setDPMode(DPMode.MULTIPLE);
			mAdaptor.SurpportHalftDay = false;
		} else if (_type == Action.Leave) {
			TextContent.setHint("请输入请假事由");
			TextType.setText("请假日期");
			OnDateSelectChange();
			mAdaptor.圈圈颜色 = 请假颜色;
			mAdaptor.提示文本 = "请假";
			mAdaptor.上午提示文本 = "上午";
			mAdaptor.下午提示文本 = "下午";
			((AppHeaderView)findViewById(R.id.Header)).setTitle("请假");
			mDateInput.mMothView.GetMonthView().setDPMode(DPMode.MULTIPLE);
			mAdaptor.SurpportHalftDay = true;
		}else if (_type == Action.Traval)
		{
			TextContent.setHint("请输入出差事由");
			TextType.setText("出差日期");
			OnDateSelectChange();
			mAdaptor.圈圈颜色 = 出差颜色;
			mAdaptor.提示文本 = "出差";
			((AppHeaderView)findViewById(R.id.Header)).setTitle("出差");
			mDateInput.mMothView.GetMonthView().setDPMode(DPMode.MULTIPLE);
			mAdaptor.SurpportHalftDay = false;
		}else if (_type == Action.Party)
		{
			mAdaptor.圈圈颜色 = 活动颜色;
			mAdaptor.提示文本 = "活动";
			TextTitleTips.setText("活动主题");
			TextTitleConent.setHint("活动主题");
			TextMemeberList.setHint("请选择参与人员");
			TextContent.setHint("活动具体时间、场地、简介");
			TextType.setText("活动日期");
			((AppHeaderView)findViewById(R.id.Header)).setTitle("活动");
			mDateInput.mMothView.GetMonthView().setDPMode(DPMode.MULTIPLE);
			mAdaptor.SurpportHalftDay = false;
			OnDateSelectChange();
			// Party and Meeting show members, so their member summary is refreshed here as well.
			OnMememberSelectChange();
		}else if (_type == Action.Meeting)
		{
			mAdaptor.圈圈颜色 = 会议颜色;
			mAdaptor.提示文本 = "会议";
			TextTitleTips.setText("会议主题");
			TextTitleConent.setHint("会议主题");
			TextMemeberList.setHint("请选择参与人员");
			TextContent.setHint("会议具体时间、场地、简介");
			TextType.setText("会议日期");
			mDateInput.mMothView.GetMonthView().setDPMode(DPMode.SINGLE);
			TextTotalDay.setVisibility(View.GONE);
			mAdaptor.SurpportHalftDay = false;
			((AppHeaderView)findViewById(R.id.Header)).setTitle("会议");
			OnDateSelectChange();
			OnMememberSelectChange();
		}
		
	}
	
	private void OnMememberSelectChange()
	{
		String _memeberList = GetMemeberDesc();
        String _totalMemeber = "共" + Memebers.size() + "人";
        TextMemeberList.setText(_memeberList);
        TextMemeberCount.setText(_totalMemeber);
	}
	
    /**
     * Reads the picker's current selection and refreshes the date range and day total. onCreate
     * wires it to the picker's finish event, and InitByType also calls it.
     */
    private void OnDateSelectChange()
    {
    	List<DateItemInfo> _diList = mDateInput.mMothView.GetMonthView().getDateSelected();
    	
    	String _dayDesc = GetDurationDesc(_diList);
        String _totalDayDesc = "共" + GetTotalDays(_diList) + "天";
        
        TextDate.setText(_dayDesc);
        TextTotalDay.setText(_totalDayDesc);
    }
    
	private void RefreshData() {
		
		}
	
	/**
	 * Sends the current selection as Gson JSON in the "Memebers" extra and starts the picker with
	 * request code 1. The new selection comes back through onActivityResult.
	 */
	public void OnSelectMemember()
	{
        Intent intent = new Intent();
        
        ObjectSelect.SelectedMemeber _selected = ObjectSelect.SelectedMemeber.fromUserList(Memebers);

        String _Param = DataHelper.GetDeserializeGson().toJson(_selected);

        intent.putExtra("Memebers", _Param);
        
        intent.setClass(this, ActionMemeberSelectActivity.class);
        
        startActivityForResult(intent, 1);
        
        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left  );
	}
	
	/**
	 * Only result code 1 is handled, and requestCode is not checked. The returned "Memebers" JSON
	 * replaces the whole member list, after which the summary is redrawn.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent)
	{
		super.onActivityResult(requestCode, resultCode, _argIntent);
		
		switch (resultCode)
		{
		case 1:
		{
			String _memebersJson = _argIntent.getStringExtra("Memebers");

			ObjectSelect.SelectedMemeber _SelectedMemembers = DataHelper.GetDeserializeGson().fromJson(_memebersJson, ObjectSelect.SelectedMemeber.class);
			Memebers = _SelectedMemembers.toUserList();
			
			OnMememberSelectChange();
		}
			break;
		}
	}
	
	/**
	 * Returns at once for an action without an _id. Otherwise it asks for confirmation, posts
	 * "deleteAction" with the login token and action ID, and shows a waiting dialog until the
	 * reply arrives.
	 */
	private void OnDeleteAction()
	{
		if (this.mEditAction._id.length() == 0) {
			// 正在进行新建，此时不应该可以进行删除操作
			return;
		}
		
		String _text = "";
		if (mEditAction.ActType == Action.Leave) {
			_text = "删除此次请假";
		} else if (mEditAction.ActType == Action.Party) {
			_text = "删除此次活动";
		} else if (mEditAction.ActType == Action.Meeting) {
			_text = "删除此次会议";	
		} else if (mEditAction.ActType == Action.Traval) {
			_text = "删除此次出差";	
		} else if (mEditAction.ActType == Action.Overtime) {
			_text = "删除此次加班";		
		}
		
		UiHelper.CreateConfirmDialog(NewActionctivity.this,
				_text,
				"确定"+_text+"吗？",
				getResources().getString(R.string.text_cancel),
				getResources().getString(R.string.text_delete),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							String _postAction = "deleteAction";
							JSONObject postObject = new JSONObject();
							postObject.put("EchoToken",
									UserInfo.LoginEchoToken());
							postObject.put("ActionID",
									mEditAction._id);
					
							String _postData = postObject.toString();
							
							ShadingApp.Instance.showWaitingDlg("正在操作");
							HttpPostUtil.Instance.Invoke(_postAction, _postData,
									new IDispatcher(ShadingApp.Dispatcher) {
										public void OnAction(Object _arg) {
											
									        // The message is recomputed from ActType inside the
									        // callback, since the outer _text belongs to the
									        // enclosing method.
									        String _text = "";
											if (mEditAction.ActType == Action.Leave) {
												_text = "删除此次请假";
											} else if (mEditAction.ActType == Action.Party) {
												_text = "删除此次活动";
											} else if (mEditAction.ActType == Action.Meeting) {
												_text = "删除此次会议";	
											} else if (mEditAction.ActType == Action.Traval) {
												_text = "删除此次出差";	
											} else if (mEditAction.ActType == Action.Overtime) {
												_text = "删除此次加班";		
											}
											
											ShadingApp.Instance
													.hideWaitingDlg();
											
											// A result of 0 from CheckHttpResult means success:
											// the action is then dropped from the cache and the
											// screen closes through OnCancel, so the caller
											// receives RESULT false.
											DataHelper.HttpPostError _error = DataHelper.CheckHttpResult((String)_arg);
											if (_error.result == 0) {
												Toast.makeText(
														getApplicationContext(),
														_text + "成功",
														Toast.LENGTH_SHORT)
														.show();
												
												ActionCache.Instance.removeAction(mEditAction._id);
												OnCancel();
											} else {
												Toast.makeText(
														getApplicationContext(),
														_text + "失败",
														Toast.LENGTH_SHORT)
														.show();
											}

										}
									});

						} catch (Exception e1) {
						}
					  
					}
					
				},
				null);

	}
	
    /**
     * Checks run in a fixed order: a date must be selected first. Personal events then need
     * Content; other types need Content and then Title. BuildAction runs before these text checks,
     * so mEditAction is updated even when a check fails.
     */
    private void OnCommit()
    {
    	
    	List<DateItemInfo> _item = mDateInput.mMothView.GetMonthView().getDateSelected();
    	if (_item == null || _item.size() == 0)
    	{
			Toast.makeText(getApplicationContext(), "请选择日期",
					Toast.LENGTH_SHORT).show();
    		return;
    	}
    		
    	BuildAction();
    	
    	if (mEditAction.isPersonalEvent())
    	{
	    	if (mEditAction.Content.length() == 0)
	    	{
	    		String _text = "";
	    		if (mEditAction.ActType == Action.Overtime)
	    		{
	    			_text = "请输入加班事由";
	    		}else if (mEditAction.ActType == Action.Leave)
	    		{
	    			_text = "请输入请假事由";
	    		}else if (mEditAction.ActType == Action.Traval)
	    		{
	    			_text = "请输入出差事由";
	    		}
	    		Toast.makeText(getApplicationContext(), _text,
						Toast.LENGTH_SHORT).show();
	    		return;
	    	}
    	}else{
	    	if (mEditAction.Content.length() == 0)
	    	{
	    		String _text = "";
	    		if (mEditAction.ActType == Action.Party)
	    		{
	    			_text = "请输入活动具体时间、场地、简介";
	    		}else if (mEditAction.ActType == Action.Meeting)
	    		{
	    			_text = "请输入会议具体时间、场地、简介";
	    		}
	    		Toast.makeText(getApplicationContext(), _text,
						Toast.LENGTH_SHORT).show();
	    		return;
	    	}
	    	
	    	if (mEditAction.Title.length() == 0)
	    	{
	    		String _text = "";
	    		if (mEditAction.ActType == Action.Party)
	    		{
	    			_text = "请输入活动主题";
	    		}else if (mEditAction.ActType == Action.Meeting)
	    		{
	    			_text = "请输入会议主题";
	    		}
	    		Toast.makeText(getApplicationContext(), _text,
						Toast.LENGTH_SHORT).show();
	    		return;
	    	}
    	}

		try {
			String _postAction = "";
			// An existing _id always posts "updateAction" whatever the type; otherwise the
			// endpoint is chosen from ActType.
			if (mEditAction._id.length() != 0) {
				_postAction = "updateAction";
			}else if (mEditAction.ActType == Action.Overtime)
			{
				_postAction = "overtime";
			}
			else if (mEditAction.ActType == Action.Leave)
			{
				_postAction = "leave";
			}
			else if (mEditAction.ActType == Action.Party)
			{
				_postAction = "party";
			}
			else if (mEditAction.ActType == Action.Meeting)
			{
				_postAction = "meeting";
			}
			else if (mEditAction.ActType == Action.Traval)
			{
				_postAction = "traval";
			}

	        ActionPost _post = new ActionPost(mEditAction);
	        String _postData = DataHelper.GetDeserializeGson().toJson(_post);

			ShadingApp.Instance.showWaitingDlg("正在操作");
			HttpPostUtil.Instance.Invoke(_postAction, _postData,
					new IDispatcher(ShadingApp.Dispatcher) {
						public void OnAction(Object _arg) {
							Respone_CreateAction((String)_arg);
							
						}
					});

		} catch (Exception e1) {
		}
    }
    
	/**
	 * Hides the waiting dialog and shows a toast for failure. On success, a new action takes its
	 * ID from the "ActionID" field of the JSON reply; if parsing throws, the trace is printed and
	 * _id stays empty.
	 */
	void Respone_CreateAction(String _arg)
	{
		ShadingApp.Instance
				.hideWaitingDlg();
		
		
		DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_arg);

		if (_error.result != 0) {
			Toast.makeText(
					getApplicationContext(),
					"提交失败",
					Toast.LENGTH_SHORT)
					.show();
		} else {
			boolean IsNewAction = mEditAction._id.length() == 0?true:false;
			
			if (IsNewAction)
			{
				mEditAction.SubmitTime = new Date();
				try {
					JSONObject _object = new JSONObject(_arg.toString());
					mEditAction._id = _object.getString("ActionID");
				} catch (Exception _e) {
					_e.printStackTrace();
				}	
			}
			
			Toast.makeText(
					getApplicationContext(),
					"提交成功",
					Toast.LENGTH_SHORT)
					.show();
			mEditAction.Owner = UserInfo.LoginUserId();
			// Start and End come from the first and last entries of Dates, which OnCommit has
			// ensured is not empty.
			mEditAction.Start = mEditAction.Dates.get(0).Start;
			mEditAction.End = mEditAction.Dates.get(mEditAction.Dates.size() - 1 ).Start;
			mEditAction.MyRelation = 1;
			mEditAction.BuildHashValue();
			// The finished action is added to ActionCache before mEditAction is cleared, and the
			// caller then receives result code 1 with RESULT true.
			ActionCache.Instance.addAction(mEditAction);
			mEditAction = null;
			
			Intent intent = new Intent();
			intent.putExtra("RESULT", true);
			setResult(1,intent);
			
			this.finish();
			
			overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right  );
		}
	}
	
	/**
	 * Uses the same result code 1 as a successful submit, so the caller tells the two apart only
	 * by the RESULT extra.
	 */
	private void OnCancel()
	{
		Intent intent = new Intent();
		intent.putExtra("RESULT", false);
		setResult(1,intent);
		this.finish();
		overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right  );
	}

	/**
	 * Dispatches by view ID. This listener also serves the header, which received it in onCreate,
	 * so BtnCancel and BtnCommit are handled here as well.
	 */
	public void onClick(View v) {
		switch( v.getId())
		{
			
		case R.id.BtnSelectDate:
			mDateInput.showInput();
			break;
			
		case R.id.BtnSelectMemeber:
			this.OnSelectMemember();
			break;
		
		case R.id.BtnDeleteAction:
			this.OnDeleteAction();
			break;
			
		case R.id.BtnCancel:
			this.OnCancel();
			break;
			
		case R.id.BtnCommit:
			this.OnCommit();;
			break;
		default:
			break;
		}
	}
	
	/**
	 * The back key is always consumed (the method returns true). It routes to OnCommit when
	 * IsDirty is set and to OnCancel otherwise; other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (!IsDirty)
			{
				this.OnCancel();
			}else{
				this.OnCommit();
			}
			return true; 
		} 
		return super.onKeyDown(keyCode, event); 
		} 
}
