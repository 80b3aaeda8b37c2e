/*
 * Shows a team calendar whose month grid and one-week strip share one day selector; picking a day
 * fills the list below with that day's actions from ActionCache, padded to six rows with
 * placeholders. Every touch passes through ReboundInfo, which moves the list's top edge between
 * the calendar and its resting position while scrolling the month canvas along with it. On release
 * a worker loop eases the list to one end, and an upward release switches to the week strip. A
 * floating button opens five new-action buttons over a blurred screenshot. Returning from a child
 * screen closes that menu, redraws both calendars and reloads the selected day.
 */
package com.sydavia.teamoa.action;

import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.entities.DateItemInfo;
import Calendar.datepicker.views.DatePicker;
import Calendar.datepicker.views.MonthView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.AppHeaderView;
import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.data.Action;
import com.sydavia.teamoa.data.ActionCache;
import com.sydavia.teamoa.data.DataHelper;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.uitool.UiHelper;
import com.sydavia.teamoa.util.IDispatcher;

import java.util.ArrayList;
import java.util.Date;

/**
 * Handles clicks from the header and from the five new-action buttons in onClick; every other
 * listener is an anonymous object wired up in onCreate.
 */
public class ActionHomeActivity extends Activity implements View.OnClickListener
{
    /**
     * showWeekView and showMonthView hide one of these two calendars and show the other, and
     * several methods branch on mMothView's visibility to decide which one holds the current
     * selection.
     */
    CalendarView mMothView              = null;                                             //月视图
	CalendarView mSingleWeekMothView    = null;                                             //周视图
	/**
	 * One selector instance serves both calendars; setOwner points it at whichever calendar is
	 * being shown.
	 */
	SingleActionDaySelector mAdaptor    = null;                                             //单日选择
    ListView mActionView                = null;                                             //行为列表
	
	ActionInfoItemAdapter mListViewAdaptor = null;
	
	/**
	 * Both calendars report a tapped day here, and the day's DPInfo is forwarded so the list shows
	 * that day's actions.
	 */
	DatePicker.OnDatePickedListener mDatePickCallback = new DatePicker.OnDatePickedListener ()
	{
		@Override
		public void onDatePicked (String date, DPInfo _info)
		{
			OnDateSelectChange (_info);
		}
	};
	
	MonthView.OnDateChangeListener mDateChangeCallback = new MonthView.OnDateChangeListener ()
	{
		@Override
		public void onMonthChange (int month)
		{
		}
		
		@Override
		public void onYearChange (int year)
		{
		}
		
		// Fires when the displayed page moves to another month. The header title becomes year, a
		// dot, then the month padded to two digits, so year 1 and month 3 format to "1.03".
		@Override
		public void onYearAndMonthChange (int year, int month)
		{
			String _Title = String.format ("%1$d.%2$02d",year,month);
			((AppHeaderView)findViewById (R.id.Header)).setTitle (_Title);
			//更新日期
			if (mMothView.getVisibility () == View.VISIBLE)
			{
				// The visible calendar moves its selection to the first day of its page, and
				// mSelInfo follows so later reloads and getMonthViewMinY use that day; the list
				// itself is not reloaded here.
				mSelInfo = mMothView.GetMonthView ().GetFirstDay ();
				mMothView.GetMonthView ().setSelectDate (mSelInfo.Info.Year,
						                             mSelInfo.Info.Month,
						                             mSelInfo.Info.Day,
					                                 DateItemInfo.SelectState.Whole);
			} else
			{
				mSelInfo = mSingleWeekMothView.GetMonthView ().GetFirstDay ();
				mSingleWeekMothView.GetMonthView ().setSelectDate (mSelInfo.Info.Year,
								    mSelInfo.Info.Month,
								    mSelInfo.Info.Day,
								    DateItemInfo.SelectState.Whole);
			}
		}
	};
	
	/**
	 * Two shared placeholder rows reused for every day; an ActType of -10 makes getView draw them
	 * as the Disable text alone, showing their Content.
	 */
	Action nullAction0 = new Action ();
	Action nullAction1 = new Action ();
	//当前选中的日期
	DPInfo mSelInfo = null;
	/**
	 * Rebuilds the list for one day: it remembers the day in mSelInfo, looks up its Schedule in
	 * ActionCache, copies the actions and pads them. An empty day shows a blank row, then "无事件",
	 * then four more blanks, so the notice always sits on the second of six rows.
	 */
	public void OnDateSelectChange (DPInfo _info)
	{
		//显示选择的日期相关的行为
		mSelInfo = _info;
		// Type and text are reassigned on every call because the same two objects are shared
		// across all days and lists.
		nullAction0.ActType = -10;
		nullAction1.ActType = -10;
		
		nullAction0.Content = "";
		nullAction1.Content = "无事件";
		
		// findSchedule can return null for a day with no schedule; a null result and an empty
		// action list both take the placeholder path below.
		ActionCache.Schedule _schedule = ActionCache.Instance.findSchedule (_info.Info.Year,_info.Info.Month,_info.Info.Day);
		
		// The copy matters: placeholders are appended to this list, never to the cache's own
		// mActions.
		ArrayList<Action> actionList = _schedule == null ?  null : new ArrayList<Action> (_schedule.mActions);
		if (actionList == null || actionList.size () == 0)
		{
			if (actionList == null)
			{
				actionList = new ArrayList<Action> ();
			}
			
			//添加一个占位事件
			actionList.add (nullAction0);
            // Six rows in total, matching the height that padding gives days that do have actions.
            actionList.add (nullAction1);// 第二项为无事件
            actionList.add (nullAction0);// 其他均为空
            actionList.add (nullAction0);// 其他均为空
            actionList.add (nullAction0);// 其他均为空
            actionList.add (nullAction0);// 其他均为空
			
			mListViewAdaptor.setData (actionList);
			
		} else
		{
			// Pads every day to six rows so the list keeps a fixed height. For example, 2 actions
			// get 4 blank rows. The rows go into a copy of the cache's list, so the cache keeps only
			// real actions.
			int nNull = 6 - actionList.size ();
			// Days with six or more actions get no padding and the list scrolls. Padding is
			// counted before setData drops personal events whose owner is not a team member, so 3
			// actions including one such event get 3 blanks and show 5 rows.
			if (nNull > 0)
			{
				for (int i=0;i<nNull;i++)
				{
					actionList.add (nullAction0);
				}
			}
			//原始数据
			mListViewAdaptor.setData (actionList);
		}
	}
	
    /**
     * Blurred capture of the screen, taken on the first ShowNewEvent and reused on later openings;
     * mOldBackground holds the root background so closing the menu can put it back.
     */
    Bitmap mScreenShot = null;
    Drawable mOldBackground = null;
    /**
     * Filled in onCreate in the order overtime, leave, party, meeting, travel; the animation loops
     * assume exactly five entries.
     */
    Button[] mBtnNewEvent = new Button[5];
    /**
     * Opens the new-action menu over a blurred copy of the current screen, hiding the normal
     * content behind it.
     */
    public void ShowNewEvent()
    {
        if (mScreenShot == null)
        {
            // The floating button is hidden while the screen is captured so it does not end up in
            // the blurred image, then shown again.
            findViewById (R.id.BtnNewEvent).setVisibility (View.GONE);
            mScreenShot = UiHelper.blurScreenShot (this, 16,4);
            findViewById (R.id.BtnNewEvent).setVisibility (View.VISIBLE);
        }

        // Saved on every opening; CloseNewEvent and CloseNewEventDirect both restore this
        // background.
        mOldBackground = _RootView.getBackground ();
        _RootView.setBackground (new BitmapDrawable(getResources (), mScreenShot));
        findViewById (R.id.ContentHolder).setVisibility (View.GONE);

        findViewById (R.id.NewEventMenu).setVisibility (View.VISIBLE);
        findViewById (R.id.BtnCloseNewDlg).setVisibility (View.VISIBLE);

        for (int i = 0; i < 5; i++)
        {
            // Each button grows from nothing to 115% of its size about its centre; durations rise
            // by 70 ms per button, from 70 to 350 ms, so later buttons take longer to reach full
            // size.
            ScaleAnimation _scaleAni = new ScaleAnimation (0.0f, 1.15f, 0.0f, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            _scaleAni.setDuration ((i + 1) * 70);
            mBtnNewEvent[i].clearAnimation ();
            mBtnNewEvent[i].setAnimation (_scaleAni);
            mBtnNewEvent[i].setVisibility (View.VISIBLE);
            _scaleAni.setStartTime (i * 70);
            _scaleAni.start ();
        }

        // As the menu opens, the close button turns from -45 degrees back to upright over 120 ms;
        // CloseNewEvent plays the same turn in reverse.
        RotateAnimation _roateAni = new RotateAnimation (-45, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        findViewById (R.id.BtnCloseNewDlg).clearAnimation ();
        findViewById (R.id.BtnCloseNewDlg).setAnimation (_roateAni);
        _roateAni.setDuration (120);
        _roateAni.startNow ();
    }


    /**
     * Closes the menu at once with no animation; onActivityResult uses it because a button in the
     * menu started the child screen and the menu would still be open on return.
     */
    public void CloseNewEventDirect()
    {
        for (int i = 0; i < 5; i++)
        {

            mBtnNewEvent[i].setVisibility (View.GONE);
        }

        findViewById (R.id.NewEventMenu).setVisibility (View.GONE);
        findViewById (R.id.ContentHolder).setVisibility (View.VISIBLE);
        findViewById (R.id.BtnCloseNewDlg).setVisibility (View.GONE);

        _RootView.setBackground (mOldBackground);
    }

    /**
     * Animated close: the buttons shrink to nothing over 100 ms and the close button turns to -45
     * degrees. The background, menu and content are only restored once that rotation ends.
     */
    public void CloseNewEvent()
    {
        for (int i = 0; i < 5; i++)
        {
            ScaleAnimation _scaleAni = new ScaleAnimation (1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            _scaleAni.setDuration (100);
            mBtnNewEvent[i].clearAnimation ();
            mBtnNewEvent[i].setAnimation (_scaleAni);
            mBtnNewEvent[i].setVisibility (View.GONE);
            _scaleAni.startNow ();
        }

        RotateAnimation _roateAni = new RotateAnimation (0, -45, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        findViewById (R.id.BtnCloseNewDlg).clearAnimation ();
        findViewById (R.id.BtnCloseNewDlg).setAnimation (_roateAni);
        _roateAni.setDuration (120);
        _roateAni.startNow ();

        _roateAni.setAnimationListener (new Animation.AnimationListener ()
        {
            @Override
            public void onAnimationStart (Animation animation)
            {

            }

            @Override
            public void onAnimationEnd (Animation animation)
            {
                // The restore step is handed to ShadingApp.Dispatcher rather than run directly
                // inside the animation callback.
                ShadingApp.Dispatcher.Invoke (new IDispatcher ()
                {
                    @Override
                    public void OnAction ()
                    {
                        _RootView.setBackground (mOldBackground);
                        findViewById (R.id.NewEventMenu).setVisibility (View.GONE);
                        findViewById (R.id.ContentHolder).setVisibility (View.VISIBLE);
                        findViewById (R.id.BtnCloseNewDlg).setVisibility (View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationRepeat (Animation animation)
            {

            }
        });
    }
	
    /**
     * Root of the menu layout (MenuHolder); its background is what the blurred capture swaps in
     * and out.
     */
    View _RootView = null;

    /**
     * Read by onKeyDown: false makes back leave the screen through OnCancel, true makes it jump to
     * today through OnCommit.
     */
    private boolean IsDirty = false;

	/**
	 * Setup runs in a fixed order: views are looked up, today is marked in both calendars, the
	 * shared selector is attached, onLayoutReady is posted, listeners are set, and only then is
	 * today's list loaded, because OnDateSelectChange needs mListViewAdaptor to exist first.
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate (savedInstanceState);
		setContentView (R.layout.activity_action_main);
        findViewById (R.id.NewEventMenu).setVisibility (View.GONE);
        findViewById (R.id.ContentHolder).setVisibility (View.VISIBLE);

        _RootView = findViewById (R.id.MenuHolder);
        // Captured before any blur is applied, so the first close restores the layout's own
        // background.
        mOldBackground = _RootView.getBackground ();
		
		mMothView = (CalendarView) findViewById (R.id.CalendarView);
		mSingleWeekMothView = (CalendarView)findViewById (R.id.SingleWeekCalendarView);
        mActionView = (ListView) findViewById (R.id.ActionList);

		((AppHeaderView)findViewById (R.id.Header)).setOnButtonClickEvent (this);
		((AppHeaderView)findViewById (R.id.Header)).setCommit ("今天");
		// Today's date sets both the header title and the initial selection of both calendars.
		DateHelper.DateDesc _todayDesc = DateHelper.ToDateDesc (new Date ());
		
		String _Title = String.format ("%1$d.%2$02d",_todayDesc.Year,_todayDesc.Month);
		((AppHeaderView)findViewById (R.id.Header)).setTitle (_Title);
		
		mMothView.GetMonthView ().addSelectDate (_todayDesc.Year, _todayDesc.Month, _todayDesc.Day, DateItemInfo.SelectState.Whole);
		mSingleWeekMothView.GetMonthView ().addSelectDate (_todayDesc.Year, _todayDesc.Month, _todayDesc.Day, DateItemInfo.SelectState.Whole);
		
		RefreshData ();
		// The selector starts out built around the month view; showWeekView and showMonthView move
		// it between the two calendars with setOwner.
		mAdaptor = new SingleActionDaySelector (mMothView);
		mMothView.setAdapter (mAdaptor);
		mSingleWeekMothView.setAdapter (mAdaptor);
		
		{
			// onLayoutReady reads real view bounds, which exist only after the first layout pass,
			// so it is posted to the root view's queue instead of being called here.
			View view = DataHelper.getRootView (this);
			IsLayoutReady = false;
			view.post (new Runnable ()
			{
				@Override
				public void run ()
				{
					onLayoutReady ();
				}
			});
		}
		
		mMothView.setOnDateChangeListener (mDateChangeCallback);
		mMothView.setOnDatePickedListener (mDatePickCallback);

		mSingleWeekMothView.setOnDateChangeListener (mDateChangeCallback);
		mSingleWeekMothView.setOnDatePickedListener (mDatePickCallback);

        // Created empty, since setData skips a null list.
        mListViewAdaptor = new ActionInfoItemAdapter (this,null);
        mActionView.setAdapter (mListViewAdaptor);// 当前事件列表数据会在当期所选天选定后更新

        mActionView.setOnItemClickListener (new AdapterView.OnItemClickListener ()
        {
            @Override
            public void onItemClick (AdapterView<?> parent, View view, int position, long id)
            {
                // Only real actions with a type from 0 to 5 open the detail screen, which receives
                // the action's id as "ActionID"; placeholder rows carry a negative type.
                Action _action = mListViewAdaptor.GetUserItem (position);
                if (_action == null || _action._id.length() == 0 || _action.ActType < 0 || _action.ActType > 5){
                    return;
                }
                //启动查看活动
                Intent intent = new Intent ();
                //传递参数
                intent.putExtra ("ActionID", _action._id);
                intent.setClass (ActionHomeActivity.this,ActionBriefActivity.class);
                // Request code 1 is also used for new actions; onActivityResult ignores the code
                // and reloads the selected day either way.
                startActivityForResult (intent, 1);
                
                overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
            }
        });

		//更新当天事件
		DPInfo _today = mMothView.GetMonthView ().GetToDayInPage ();
        // GetToDayInPage may return null; in that case the list stays empty until a day is picked.
        if (_today != null)
        {
            OnDateSelectChange (_today);
        }

        findViewById (R.id.BtnCloseNewDlg).setVisibility (View.GONE);
        findViewById (R.id.BtnCloseNewDlg).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                CloseNewEvent ();
            }
        });

        findViewById (R.id.BtnNewEvent).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                ShowNewEvent ();
            }
        });

        findViewById (R.id.NewEventMenu).setVisibility (View.GONE);
        // This order decides which button gets which animation duration in ShowNewEvent.
        mBtnNewEvent[0] = (Button) findViewById (R.id.BtnNew加班);
        mBtnNewEvent[1] = (Button) findViewById (R.id.BtnNew请假);
        mBtnNewEvent[2] = (Button) findViewById (R.id.BtnNew活动);
        mBtnNewEvent[3] = (Button) findViewById (R.id.BtnNew会议);
        mBtnNewEvent[4] = (Button) findViewById (R.id.BtnNew出差);

        // All five buttons start hidden and share the activity's onClick, which maps each id to an
        // Action type.
        for (int i = 0; i < 5; i++)
        {
            mBtnNewEvent[i].setVisibility (View.GONE);
            mBtnNewEvent[i].setOnClickListener (this);
        }

        if (mScreenShot != null)
        {
            mScreenShot.recycle ();
            mScreenShot = null;
        }

        ShadingApp.setDefaultFont (this);
	}
	
	//主界面准备完毕 -- 可以进行相关数调整了
	private static boolean IsLayoutReady = false;
	/**
	 * Pins the action list just under the month grid: its top becomes the grid's bottom plus 10
	 * px, capped at the screen width, while left, right and bottom stay as laid out. For example,
	 * a grid bottom of 600 on a screen 1080 wide gives a top of 610. Any exception is swallowed,
	 * and IsLayoutReady then stays false.
	 */
	public void onLayoutReady()
	{
		try
		{
            int l = mActionView.getLeft ();
            int r = mActionView.getRight ();
			
            mActionView.getTop ();
            int b = mActionView.getBottom ();
			
			
			mMothView.getLeft ();
			mMothView.getRight ();
			
			mMothView.getTop ();
			int b_m = mMothView.getBottom ();
			
			//以主视图为序
			int mothViewBottom = Math.min (ShadingApp.mScreenWidth, b_m + 10);
			int t = mothViewBottom;
			
            setMargin (mActionView, l, t, r, b);
			
			IsLayoutReady = true;
		}catch (Exception e) {}
		
		
	}

    /**
     * Runs on return from both the detail screen and the new-action screen. The menu is shut
     * without animation, both grids are redrawn, and the stored day is reloaded so an added or
     * edited action shows in the list; resultCode and the intent are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _argIntent)
    {
        super.onActivityResult (requestCode, resultCode, _argIntent);
        CloseNewEventDirect ();
        mSingleWeekMothView.GetMonthView ().invalidate ();
        mMothView.GetMonthView ().invalidate ();
        if (mSelInfo != null) OnDateSelectChange (mSelInfo);
    }

    private void RefreshData()
	{
					
	}
	
    /**
     * Registers this instance as ShadingApp's current main activity each time it comes to the
     * front.
     */
    @Override
    protected void onResume ()
    {
        ShadingApp.Instance.mMainAvitity = this;
        super.onResume ();
    }
	
	/**
	 * Moves both calendars' pages to today so they stay in step, then marks today as selected only
	 * in the calendar that is visible.
	 */
	private void OnCommit()
	{ 
		//跳转并选中今天
		DateHelper.DateDesc _today = DateHelper.ToDateDesc (new Date ());
        mMothView.GetMonthView().setDate (_today.Year, _today.Month, _today.Day);
        mSingleWeekMothView.GetMonthView().setDate (_today.Year, _today.Month, _today.Day);

        mMothView.GetMonthView().GetToDayInPage ();
        if (mMothView.getVisibility () == View.VISIBLE)
        {
            mMothView.GetMonthView ().setSelectDate (_today.Year, _today.Month,_today.Day, DateItemInfo.SelectState.Whole);
        }else
        {
            mSingleWeekMothView.GetMonthView ().setSelectDate (_today.Year, _today.Month,_today.Day, DateItemInfo.SelectState.Whole);
        }
	}
	
	/**
	 * Frees the blurred capture, returns result code 1 with RESULT set to false, and finishes with
	 * a slide to the right.
	 */
	private void OnCancel()
	{
        if (mScreenShot != null)
        {
            mScreenShot.recycle ();
            mScreenShot = null;
        }

		Intent intent = new Intent ();
		intent.putExtra ("RESULT", false);
		setResult (1, intent);
		finish ();

		overridePendingTransition (R.anim.in_from_left, R.anim.out_to_right);
	}
	
	/**
	 * Starts the new-action screen with the chosen type and, as text from ToDateString, the date
	 * last selected in the visible calendar.
	 */
	private void OnNewAction( int _type )
	{
        Intent intent = new Intent ();
        // 传递一些必要参数到新增界面
        intent.putExtra ("Type", _type);
        // The month view's selection is read first and is replaced when the week strip is the
        // calendar being shown.
        DateItemInfo _lastSelected = mMothView.GetMonthView ().getLastSelected ();
        if (mMothView.getVisibility () != View.VISIBLE){
            _lastSelected = mSingleWeekMothView.GetMonthView ().getLastSelected ();
        }
        intent.putExtra ("Date", _lastSelected.ToDateString ());

        //新增事件
        intent.setClass (ActionHomeActivity.this, NewActionctivity.class);
        startActivityForResult (intent, 1);

        overridePendingTransition (R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	public void onClick (View v)
	{
		// BtnCancel and BtnCommit come from the header, which received this activity as its button
		// listener in onCreate; the five new-action ids map one-to-one to Action types.
		switch (v.getId ()){
			case R.id.BtnNew加班:
				OnNewAction (Action.Overtime);
				break;
			case R.id.BtnNew请假:
				OnNewAction (Action.Leave);
				break;
			case R.id.BtnNew活动:
				OnNewAction (Action.Party);
				break;
			case R.id.BtnNew会议:
				OnNewAction (Action.Meeting);
				break;
			case R.id.BtnNew出差:
                OnNewAction (Action.Traval);
				break;
			case R.id.BtnCancel:
				OnCancel ();
				break;
			case R.id.BtnCommit:
				OnCommit ();
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event)
	{
		// Back is consumed in both branches, so the default back handling never runs for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!IsDirty)
			{
				OnCancel ();
			}
            else
			{
				OnCommit ();
			}
			
			return true;
		}
		return super.onKeyDown (keyCode,event);
	}

	/**
	 * Switches to the week strip and carries the month grid's selection across: the strip is paged
	 * to that day and selects it, or to the month page's first day when nothing is selected.
	 * mSelInfo is then taken from the strip's page, so later reloads use the strip's cell.
	 */
	private void showWeekView()
	{
		DateItemInfo _lastSelected = mMothView.GetMonthView ().getLastSelected ();
		mMothView.setVisibility (View.GONE);
		// The shared selector has to follow whichever calendar is visible.
		mAdaptor.setOwner (mSingleWeekMothView);
		mSingleWeekMothView.setVisibility (View.VISIBLE);
		
		DPInfo firstDay = mMothView.GetMonthView ().GetFirstDay ();
		if (_lastSelected != null)
		{
			mSingleWeekMothView.GetMonthView ().setDate (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day);
			mSingleWeekMothView.GetMonthView ().setSelectDate (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day, DateItemInfo.SelectState.Whole);
		} else
		{
			//如果没有选择默认为第一天
			mSingleWeekMothView.GetMonthView ().setDate (firstDay.Info.Year, firstDay.Info.Month, firstDay.Info.Day);
			mSingleWeekMothView.GetMonthView ().setSelectDate (firstDay.Info.Year, firstDay.Info.Month, firstDay.Info.Day, DateItemInfo.SelectState.Whole);
		}

		// Read again after setSelectDate so the lookup below has the strip's selection even when
		// the first-day branch ran.
		_lastSelected = mSingleWeekMothView.GetMonthView ().getLastSelected ();
		mSingleWeekMothView.invalidate ();
		mSelInfo = mSingleWeekMothView.GetMonthView ().GetDayInPage (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day);
	}
	
	/**
	 * Mirror of showWeekView: the month grid takes the strip's selection, or the strip's first
	 * day, is redrawn, and is only made visible after its selection has been set.
	 */
	private void showMonthView()
	{
		DateItemInfo _lastSelected = mSingleWeekMothView.GetMonthView ().getLastSelected ();
		mSingleWeekMothView.setVisibility (View.GONE);
		mAdaptor.setOwner (mMothView);
		
		DPInfo firstDay = mSingleWeekMothView.GetMonthView ().GetFirstDay ();
		
		if (_lastSelected != null)
		{
			mMothView.GetMonthView ().setDate (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day);
			mMothView.GetMonthView ().setSelectDate (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day, DateItemInfo.SelectState.Whole);
			mMothView.GetMonthView ().invalidate ();
		} else
		{
			//如果没有选择默认为第一天
			mMothView.GetMonthView ().setDate (firstDay.Info.Year, firstDay.Info.Month, firstDay.Info.Day);
			mMothView.GetMonthView ().setSelectDate (firstDay.Info.Year, firstDay.Info.Month, firstDay.Info.Day, DateItemInfo.SelectState.Whole);
			mMothView.GetMonthView ().invalidate ();
		}
		
		_lastSelected = mMothView.GetMonthView ().getLastSelected ();
		mMothView.setVisibility (View.VISIBLE);
		mSelInfo = mMothView.GetMonthView ().GetDayInPage (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day);
	}
	
	
	/**
	 * Moves the view at once with layout() and also stores the same left and top as RelativeLayout
	 * margins, so the position survives the next layout pass. Right and bottom margins become
	 * zero, and width and height are copied from the view's current layout params.
	 */
	public static void setMargin(View view, int x,int y, int r, int b){
		view.layout (x, y, r, b);
		ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams (view.getLayoutParams ());
		margin.setMargins (x, y, 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams (margin);
		view.setLayoutParams (layoutParams);
	}

	private int getMonthViewMinY()
	{
		if (mMothView.getVisibility () == View.VISIBLE)
		{
			//获得选中日期所在行
			if (mSelInfo != null)
			{
				return -mSelInfo.Line * mMothView.GetMonthView ().GetCellHeight ();
			}
		}else
		{
			DateItemInfo _lastSelected = mSingleWeekMothView.GetMonthView ().getLastSelected ();
			//获得所选日期在月视图中的信息
			DPInfo _info = mMothView.GetMonthView ().GetDayInPage (_lastSelected.Year, _lastSelected.Month, _lastSelected.Day);
			if (_info != null)
			{
				return -mSingleWeekMothView.GetMonthView ().GetCircleHeight ();
			}
		}

		return 0;
	}
	
	/**
	 * Applies a vertical drag of _offset pixels and is called both from touch moves and from
	 * resetToHeight's loop. A downward offset first brings back the month grid if the strip is
	 * showing. The list's top then moves by _offset within ReboundInfo's range, and the month
	 * canvas shifts up by the same amount the list rose.
	 */
	public void OnTitleHeightChange (int _offset)
	{
		//用于对当前活动列表进行上下移动，下拉时自动切换到月视图
		if (_offset > 0)
		{
			if (mMothView.getVisibility () != View.VISIBLE)
			{
				//自动切换到月视图
				showMonthView ();
			}
		}

		int x = mActionView.getLeft();
		int r = mActionView.getRight ();
		
		int y = mActionView.getTop() + _offset;
		int b = mActionView.getBottom ();

		// Clamped to ReboundInfo's range: with MinHeight 300, MaxHeight 900 and a top of 400, an
		// offset of -150 would give 250 and becomes 300.
		if (y < mReboudInfo.MinHeight) y = (int)mReboudInfo.MinHeight;
		if (y > mReboudInfo.MaxHeight) y = (int)mReboudInfo.MaxHeight;
		
		setMargin (mActionView,x,y,r,b);

		//活动列表向上移动的高度
		int _offsetY = (int)mReboudInfo.OrientHeight - y;
		// _offsetY is how far the list now sits above its resting top. With OrientHeight 900 and y
		// 600 it is 300, so the canvas offset is -300 unless getMonthViewMinY is higher, for
		// example -240, in which case -240 is used.
		float _MonthViewMinY = getMonthViewMinY ();
		//日历本身最大可移动高度
		if (-_offsetY > _MonthViewMinY)
		{
			mMothView.GetMonthView ().SetCanvasOffsetY (-_offsetY);
		}else
		{
			mMothView.GetMonthView ().SetCanvasOffsetY ((int)_MonthViewMinY);
		}
	}

	
	/**
	 * Created on the first touch, after layout has placed the list and the month grid, because its
	 * constructor reads their positions.
	 */
	private ReboundInfo mReboudInfo = null;
	/**
	 * Every touch goes to ReboundInfo first. Once it reports a vertical drag through isMoved,
	 * events are swallowed until the next press, so the list and its rows do not also treat the
	 * gesture as a tap or a scroll.
	 */
	@Override
	public boolean dispatchTouchEvent (MotionEvent ev)
	{
	
		if (mReboudInfo == null)
		{
			mReboudInfo = new ReboundInfo (mActionView,this);
		}
		
		mReboudInfo.dispatchTouchEvent (ev);
		if (!mReboudInfo.isMoved)
		{
			return super.dispatchTouchEvent (ev);
		}
		return true;
		
	}
	
	
	/**
	 * Adapter for the day list: each row is one Action, and placeholders with a negative ActType
	 * are drawn as a single line of text.
	 */
	public class ActionInfoItemAdapter extends BaseAdapter
	{
		
		private ArrayList<Action> mItems = new ArrayList<Action> ();
		private LayoutInflater inflater;
		private Activity mHostActivity = null;
		
		public ActionInfoItemAdapter(Activity context, ArrayList<Action> _items)
		{
			mHostActivity = context;
			inflater = LayoutInflater.from(mHostActivity);
			
			setData (_items);
		}
		
		/**
		 * Replaces the rows with a filtered copy: public events always stay, and personal events
		 * stay only if TeamInfo knows their Owner; getView later reads that member's Name without
		 * a null check. A null argument clears the rows without notifying the list.
		 */
		public void setData (ArrayList<Action> _items)
		{
			mItems.clear ();
			
			if (_items != null)
			{
				//非本人活动，需要有对应的本人信息列表才显示
				for (int i=0;i<_items.size ();i++)
				{
					Action _action = _items.get (i);
					if (!_action.isPersonalEvent ())
					{
						mItems.add (_action);//公共事件性列表
					}else
					{
						if (TeamInfo.Instance.FindMemeber (_action.Owner) != null)
						{
							mItems.add (_action);
						}
					}
				}
				
				notifyDataSetChanged ();
			}
			
			
		}
		
		/**
		 * The position maps straight to mItems, so an index past the end makes ArrayList.get
		 * throw.
		 */
		public Action GetUserItem (int idx)
		{
			return mItems.get (idx);
		}
		
		public int getCount ()
		{
			return mItems == null ? 0 : mItems.size ();
		}
		
		public Object getItem (int position)
		{
			return null;
		}
		
		public long getItemId (int position)
		{
			return position;
		}
		
		/**
		 * Builds a row, or reuses one through the ViewHolder kept in the view's tag. Every
		 * visibility is set again on each call, because a recycled row still carries the previous
		 * row's state.
		 */
		@Override
		public View getView (int position, View _oldView, ViewGroup parent)
		{
			int _idx = position;
			Action _item = mItems.get (_idx);
			ViewHolder holder = null;
			View view = _oldView;
			if (view == null)
			{
				view = inflater.inflate (R.layout.item_action_info, parent, false);
				holder = new ViewHolder ();
								
				holder.Content = (TextView)view.findViewById (R.id.Item_Content);
				holder.Title = (TextView)view.findViewById (R.id.Item_Title);
				holder.Status = (TextView)view.findViewById (R.id.Item_Status);
				
				holder.ImgType0 = (ImageView)view.findViewById (R.id.ImgType0);
				holder.ImgType1 = (ImageView)view.findViewById (R.id.ImgType1);
				holder.ImgType2 = (ImageView)view.findViewById (R.id.ImgType2);
				holder.ImgType3 = (ImageView)view.findViewById (R.id.ImgType3);
				holder.ImgType4 = (ImageView)view.findViewById (R.id.ImgType4);
				holder.ImgType5 = (ImageView)view.findViewById (R.id.ImgType5);
				
				holder.Disable = (TextView)view.findViewById (R.id.Disable);
				
				view.setTag (holder);

                ShadingApp.setDefaultFont (view);
			} else
			{
				holder = (ViewHolder) view.getTag ();
			}
			
			// Negative types are placeholders: only Disable is shown, holding the placeholder's
			// Content, which is either blank or "无事件".
			if (_item.ActType <= -1)
			{
				holder.Content.setVisibility (View.GONE);
				holder.Title.setVisibility (View.GONE);
				holder.Status.setVisibility (View.GONE);
				
				holder.ImgType0.setVisibility (View.GONE);
				holder.ImgType1.setVisibility (View.GONE);
				holder.ImgType2.setVisibility (View.GONE);
				holder.ImgType3.setVisibility (View.GONE);
				holder.ImgType4.setVisibility (View.GONE);
				holder.ImgType5.setVisibility (View.GONE);
				
				holder.Disable.setVisibility (View.VISIBLE);
				holder.Disable.setText (_item.Content);
				
			}else
			{
				holder.Content.setVisibility (View.VISIBLE);
				holder.Title.setVisibility (View.VISIBLE);
				
				// All six icons are hidden first so that at most one, picked by ActType below,
				// ends up visible; a type outside the six shows none.
				holder.ImgType0.setVisibility (View.GONE);
				holder.ImgType1.setVisibility (View.GONE);
				holder.ImgType2.setVisibility (View.GONE);
				holder.ImgType3.setVisibility (View.GONE);
				holder.ImgType4.setVisibility (View.GONE);
				holder.ImgType5.setVisibility (View.GONE);
				holder.Disable.setVisibility (View.GONE);
				
				if (_item.ActType == Action.Overtime)
				{
					holder.ImgType0.setVisibility (View.VISIBLE);
				} else if (_item.ActType == Action.Leave)
				{
					holder.ImgType1.setVisibility (View.VISIBLE);
				} else if (_item.ActType == Action.Party)
				{
					holder.ImgType2.setVisibility (View.VISIBLE);
				} else if (_item.ActType == Action.Meeting)
				{
					holder.ImgType3.setVisibility (View.VISIBLE);
				} else if (_item.ActType == Action.Traval)
				{
					holder.ImgType4.setVisibility (View.VISIBLE);
				} else if (_item.ActType == Action.BirtyDay)
				{
					holder.ImgType5.setVisibility (View.VISIBLE);
				}
				
				// Personal events show the owner's name as the title plus an approval status. 0
				// shows "等待确认" in translucent red, 1 shows "已确认", and -1 shows "未通过". Any other
				// value keeps the recycled row's earlier text, drawn in the translucent white
				// default.
				if (_item.isPersonalEvent ())
				{
					UserInfo _user = TeamInfo.Instance.FindMemeber (_item.Owner);
					
					holder.Title.setText (_user.Name);
					holder.Content.setText (_item.Content);
					holder.Status.setVisibility (View.VISIBLE);
					
					int _s = _item.Approved;
					holder.Status.setTextColor (0xBFFFFFFF);
					if (_s == 0)
					{
						holder.Status.setText ("等待确认");
						holder.Status.setTextColor (0xBFFF2F2F);
					} else if (_s == 1)
					{
						holder.Status.setText ("已确认");
					} else if (_s == -1)
					{
						holder.Status.setText ("未通过");
					}
					
				}else
				{
					//公共活动列表
					if (_item.ActType == Action.BirtyDay )
					{
						holder.Title.setText (_item.Title);
						holder.Content.setText (_item.Content);
						holder.Status.setVisibility (View.GONE);
					}else
					{
						//公共活动列表
						holder.Title.setText (_item.Title);
						holder.Content.setText (_item.Content);
						holder.Status.setVisibility (View.GONE);
					}
				}
			}
		
			return view;
		}
		
		/**
		 * Child views of item_action_info, looked up once for each inflated row and reused
		 * whenever that row is recycled.
		 */
		public class ViewHolder
		{
			public ImageView ImgType0 = null;					//加班
			public ImageView ImgType1 = null;					//请假
			public ImageView ImgType2 = null;					//活动
			public ImageView ImgType3 = null;					//会议
			public ImageView ImgType4 = null;					//出差
			public ImageView ImgType5 = null;					//类型5
			public TextView Content = null;						//活动内容
			public TextView Title = null;						//用户名
			public TextView Status = null;						//状态(等待审核/已经确认)
			public TextView Disable = null;						//当前不可用
		}
		
	}
	
	/**
	 * Follows one vertical drag at a time for the activity. ACTION_DOWN records where it starts,
	 * MOVE passes deltas to OnTitleHeightChange, and UP chooses an end (the resting top for a
	 * downward drag, MinHeight for an upward one) and animates there on a worker thread.
	 */
	private class ReboundInfo
	{
        //拖动位移系数
        private static final float MOVE_FACTOR = 1f;

        //动画持续时间
        private static final int ANIM_TIME = 300;

        private float startY;

        private float startX;

        private float YWhenPress = 0;

        private boolean canPullDown = false;

        private boolean canPullUp = false;

        public boolean isMoved = false;

        //比较起始距离
        public float OrientHeight = 4;
        private float StartHeight = 400;//当前可视的上半部分高度
        public float TargetHeight = 400;

        /**
         * MinHeight and MaxHeight bound the list's top edge; the constructor replaces these
         * defaults.
         */
        public float MinHeight = 100;
        public float MaxHeight = 720;

        /**
         * Release targets: the minimum for an upward drag, the resting top for a downward one.
         */
        private float TargetHeightMin = 400;
        private float TargetHeightMax = 400;

        private View mTargetView = null;

        /**
         * 0 means undecided, 1 a vertical drag, 2 a horizontal swipe that is ignored, and -1 a
         * press outside the list, which blocks dragging until the next press.
         */
        private int SwipDirection = 0;

        /**
         * MinHeight is the month grid's top plus GetCircleHeight plus 20 px, so at least that band
         * of the calendar stays visible. MaxHeight and OrientHeight are both the list's current
         * top, so the list can never drop below where it started.
         */
        public ReboundInfo (View _view,Context _context)
        {
            mTargetView = _view;

            int _MonthViewPosYLocal = ActionHomeActivity.this.mMothView.GetMonthView ().getTop ();

            MinHeight = ActionHomeActivity.this.mMothView.GetMonthView ().GetCircleHeight () + 20 + _MonthViewPosYLocal;//最小高度
            MaxHeight = mTargetView.getTop ();

            //默认的操作高度
            OrientHeight = mTargetView.getTop ();

            TargetHeightMin = MinHeight;
            TargetHeightMax = OrientHeight;
        }

        /**
         * Eases the list toward TargetHeight by a third of the remaining gap on each pass, so a
         * 300 px gap first gives a 100 px step. The gap is read again from getTop, so it only
         * shrinks as the dispatched moves are applied. The loop stops when a step would be 3 px or
         * less, which means a gap of 11 px or less.
         */
        public void resetToHeight ()
        {
            Thread thread = new Thread (new Runnable ()
            {
                // ！！当前View相对于父的位置,不是相对于屏幕
                @Override
                public void run ()
                {
                    while (true)
                    {
                        int _deltaY = (int)TargetHeight - mTargetView.getTop ();
                        _deltaY /= 3;

                        if (Math.abs (_deltaY) <= 3) break;

                        final int _offsetY = _deltaY;

                        ShadingApp.Dispatcher.Invoke (new IDispatcher ()
                        {
                            @Override
                            public void OnAction ()
                            {
                                OnTitleHeightChange (_offsetY);
                            }
                        });

                        try
                        {
                            Thread.sleep (1);
                        } catch (Exception e)
                        {}
                    }

                    // When MinHeight is below MaxHeight, only the upward target can fall under
                    // their midpoint, so only an upward release switches to the week strip.
                    if (TargetHeight <(mReboudInfo.MinHeight + mReboudInfo.MaxHeight)/2.0f)//小于半区则切换至周视图
                    {
                        ShadingApp.Dispatcher.Invoke (new IDispatcher ()
                        {
                            @Override
                            public void OnAction ()
                            {
                                showWeekView ();
                            }
                        });
                    }
                }
            });
            thread.start ();
        }

        //判断是否在View的范围内，用于判断滑动是否有效
        private boolean inRangeOfView (View view, MotionEvent ev)
        {
            // Checks the event's coordinates against the view's rectangle on screen, with the
            // edges counted as inside.
            int[] location = new int[2];
            view.getLocationOnScreen (location);
            int x = location[0];
            int y = location[1];
            if (ev.getX () < x || ev.getX () > (x + view.getWidth ())
                || ev.getY () < y || ev.getY () > (y + view.getHeight ()))
            {
                return false;
            }
            return true;
        }

        /**
         * Always returns true; the activity reads isMoved, not this result, to decide whether to
         * pass the event on.
         */
        public boolean dispatchTouchEvent (MotionEvent ev)
        {
            switch (ev.getAction ())
            {
                case MotionEvent.ACTION_DOWN:
                    // Which directions are open is decided from the list's top at press time and
                    // checked again in MOVE while neither direction is open.
                    canPullDown = isCanPullDown ();
                    canPullUp = isCanPullUp ();
                    startY = ev.getY ();
                    YWhenPress = ev.getY ();
                    startX = ev.getX ();

                    StartHeight = mTargetView.getTop ();
                    SwipDirection = 0;

                    isMoved = false;

                    // A press outside the list marks the gesture as invalid, so dragging over the
                    // calendar never moves the list.
                    if (!inRangeOfView (mTargetView,ev))
                    {
                        SwipDirection = -1;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (isMoved && SwipDirection != -1)
                    {
                        float y = mTargetView.getTop ();
                        // The direction comes from the total travel since the press, not from the
                        // last step: any net downward move snaps back to the resting top, and
                        // anything else goes to MinHeight.
                        if (y - StartHeight > 0)//下滑的
                        {
                            TargetHeight = TargetHeightMax;
                        } else//上滑动的
                        {
                            TargetHeight = TargetHeightMin;
                        }

                        // SwipDirection is reset before control falls through into the MOVE case,
                        // so the release point counts as one more drag step only if it lies more
                        // than 5 px from the last point vertically.
                        SwipDirection = 0;
                        resetToHeight ();
                        //继续执行拖动处理
                    }else
                    {
                        // A tap, or a gesture that began outside the list, ends here with no
                        // animation.
                        SwipDirection = 0;
                        return true;
                    }

                case MotionEvent.ACTION_MOVE:
                    if ((canPullDown || canPullUp))
                    {
                        if (SwipDirection != -1)//有效拖动检测
                        {
                            float nowY = ev.getY ();
                            int deltaY = (int)(nowY - startY);

                            //判断上下是否能移动
                            boolean doPull = false;
                            // At rest the list sits at MaxHeight, so only pulling up is allowed
                            // there; between the bounds both directions are open.
                            if (canPullDown && deltaY > 0// 可以下拉
                                || canPullUp && deltaY < 0// 可以上拉
                                || canPullUp && canPullDown)// 既可以上拉也可以下拉（这种情况出现在刚开始滑动时）
                            {
                                doPull = true;
                            }

                            // The axis locks once either delta passes 5 px, with vertical checked
                            // first. For example, deltaY 4 with deltaX 9 locks the gesture as
                            // horizontal, and the list ignores the rest of it.
                            if (SwipDirection == 0)
                            {
                                int deltaX = (int)(ev.getX () - startX);
                                if (Math.abs (deltaY) > 5)
                                {
                                    SwipDirection = 1;
                                }else if (Math.abs (deltaX) > 5)
                                {
                                    SwipDirection = 2;//左右滑动，不做操作
                                }
                            }

                            if (doPull && SwipDirection == 1)
                            {
                                // startY only moves forward once a step has been applied, so the
                                // first step carries all movement since the press and each later
                                // step carries only the new movement.
                                int _offset = (int)(deltaY * MOVE_FACTOR);
                                OnTitleHeightChange (_offset);
                                isMoved = true;
                                startY = nowY;
                            }
                        }
                    }else
                    {
                        //重新记录拖动起点
                        startY = ev.getY ();
                        canPullDown = isCanPullDown ();
                        canPullUp = isCanPullUp ();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * 判断是否可以下拉
         *
         * @return true可以下拉
         */
        private boolean isCanPullDown ()
        {
            // The comparison is strict, so a list sitting exactly at MaxHeight cannot be pulled
            // down.
            float b = mTargetView.getTop ();

            return b < MaxHeight;
        }

        /**
         * 判断是否可以上拉
         *
         */
        private boolean isCanPullUp ()
        {
            // The comparison is strict, so a list sitting exactly at MinHeight cannot be pulled
            // up.
            float b = mTargetView.getTop ();

            return b > MinHeight;
        }

    }
}
