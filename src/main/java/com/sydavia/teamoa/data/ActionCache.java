/*
 * Keeps a process-wide cache (the static Instance) of team actions and a per-day index of them.
 * Server responses from queryAction, actionDetail and updateAction are parsed with Gson and
 * prepared with BuildHashValue before they are stored in Actions. rebuildSchedule then files each
 * action under a Schedule for every date it covers, and adds synthetic birthday actions for team
 * members. addAction and removeAction rebuild the index themselves, so code that edits Actions
 * directly must call rebuildSchedule. Queries filter Actions by type, date-hash range and the
 * user's relation; logout empties both structures.
 */
package com.sydavia.teamoa.data;

import com.sydavia.teamoa.util.HttpPostUtil;
import com.sydavia.teamoa.util.IDispatcher;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ActionCache {
	public ArrayList<Action> Actions = new ArrayList<Action>();
	/**
	 * Keyed by each day's DateDesc.toHash. findSchedule builds its key as y*10000+m*100+d, so
	 * lookups only hit when toHash uses that same form.
	 */
	public HashMap<Integer, Schedule> mScheduleMap = new HashMap<Integer, Schedule>();

	public static ActionCache Instance = new ActionCache();

	/**
	 * Unlike clearSchedule, this removes the day entries themselves rather than just emptying
	 * them.
	 */
	public static void logout()
	{
		Instance.mScheduleMap.clear();
		if (Instance.Actions != null)
		{
			Instance.Actions.clear();
		}
	}

	/**
	 * Returns null when the id is not cached.
	 */
	public Action FindAction(String _ActionID)
	{
		for (int i = 0; i < Actions.size(); i++)
		{
			Action action = Actions.get(i);
			if (action._id.equals(_ActionID))
			{
				return action;
			}
		}
		return null;
	}

	/**
	 * A match is removed and the new action appended, so list order changes. Both paths rebuild the
	 * schedule.
	 */
	public void addAction(Action _newAction)
	{
		// An action with the same id is replaced in place of the old one, so the cache never holds
		// two copies of an id.
		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			if (_action._id.equals(_newAction._id))
			{
				Actions.remove(i);
				Actions.add(_newAction);
				rebuildSchedule();
				return;
			}
		}
		Actions.add(_newAction);

		rebuildSchedule();

	}

	/**
	 * Removes only the first matching id, and rebuilds the schedule only when something was
	 * removed.
	 */
	public void removeAction(String _id)
	{
		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			if (_action._id.equals(_id))
			{
				Actions.remove(i);
				rebuildSchedule();
				return;
			}
		}
	}

	public ArrayList<Action> FindActionByType(int _type)
	{
		ArrayList<Action> _ret = new ArrayList<Action>();

		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			if (_action.ActType == _type)
			{
				_ret.add(_action);
			}
		}
		return _ret;
	}

	public ArrayList<Action> FindActionByType(int _type, Date _after)
	{
		int _hashCode = DateHelper.toHash(_after);
		// The upper bound is simply double the start hash; for example, a start hash of 1000
		// admits date hashes 1000 through 2000.
		int _maxHashCode = _hashCode * 2;

		ArrayList<Action> _ret = new ArrayList<Action>();

		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			if (_action.ActType == _type && _action.IsThisDate(_hashCode, _maxHashCode))
			{
				_ret.add(_action);
			}
		}
		return _ret;
	}

	public ArrayList<Action> FindMyActionByType(int _type, Date _after)
	{
		int _hashCode = DateHelper.toHash(_after);
		int _maxHashCode = _hashCode * 2;

		ArrayList<Action> _ret = new ArrayList<Action>();

		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			// MyRelation > 0 means the user is the owner or a member, as set by BuildHashValue.
			if (_action.ActType == _type && _action.MyRelation > 0)
			{
				if (_action.IsThisDate(_hashCode, _maxHashCode))
				{
					_ret.add(_action);
				}
			}
		}
		return _ret;
	}
	


	/**
	 * Compares month*100+day codes. For example, today 3/20 gives the range 320 to 431, so a
	 * birthday on 4/5 (405) matches. In December the range runs to 1231, then falls back to 101
	 * through 130.
	 */
	public boolean IsBirthDayInMonth(DateHelper.DateDesc _bd, DateHelper.DateDesc _toDay)
	{
		boolean _ret = false;

		if (_toDay.Month < 12)
		{
			int _minHash = _toDay.Month * 100 + _toDay.Day;
			int _maxHash = (_toDay.Month + 1) * 100 + 31;

			int _bdHash = _bd.Month * 100 + _bd.Day;
			_ret = _bdHash >= _minHash && _bdHash <= _maxHash;
		}
		else
		{
			int _minHash = _toDay.Month * 100 + _toDay.Day;
			int _maxHash = _toDay.Month * 100 + 31;

			int _bdHash = _bd.Month * 100 + _bd.Day;
			_ret = _bdHash >= _minHash && _bdHash <= _maxHash;
			if (_ret == false)
			{
				_minHash = 101;
				_maxHash = 130;
				_ret = _bdHash >= _minHash && _bdHash <= _maxHash;
			}

		}
		return _ret;
	}

	/**
	 * Only from today to the end of this month: today 5/10 gives 510 to 531.
	 */
	public boolean IsBirthDayInThisMonth(DateHelper.DateDesc _bd, DateHelper.DateDesc _toDay)
	{
		boolean _ret = false;

		int _minHash = _toDay.Month * 100 + _toDay.Day;
		int _maxHash = _toDay.Month * 100 + 31;

		int _bdHash = _bd.Month * 100 + _bd.Day;
		_ret = _bdHash >= _minHash && _bdHash <= _maxHash;



		return _ret;
	}

	// Non-personal actions from the given day up to a month later, plus the rest of this month's birthdays, sorted and capped at maxCount
	public ArrayList<Action> FindImportantAction(int y, int m, int d, int maxCount)
	{
		ArrayList<Action> _ret = new ArrayList<Action>();
		if (Actions == null || Actions.size() == 0)
		{
			return _ret;
		}

		DateHelper.DateDesc _toDay = new DateHelper.DateDesc();
		_toDay.Year = y;
		_toDay.Month = m;
		_toDay.Day = d;

		// For m=12, d=5 the end bound becomes (y+1)*10000+105, the same day in January of the next
		// year.
		int _minHashValue = y * 10000 + m * 100 + d;
		int _maxHahsValue;
		if (m + 1> 12)
		{
			_maxHahsValue = (y+1) * 10000 + 100 + d;
		}
		else
		{
			_maxHahsValue = y * 10000 + (m + 1) * 100 + d;
		}

		for (int i = 0; i < Actions.size(); i++)
		{
			Action _action = Actions.get(i);
			// Personal events are left out of this list entirely.
			if (_action.isPersonalEvent())
			{
				continue;
			}
			if (_action.IsThisDate(_minHashValue, _maxHahsValue))
			{
				_ret.add(_action);
			}
		}

		//添加生日信息;
		if (TeamInfo.Instance != null)
		{
			if (TeamInfo.Instance.Memebers != null)
			{
				for (int i = 0; i < TeamInfo.Instance.Memebers.size(); i++)
				{
					UserInfo _user = TeamInfo.Instance.Memebers.get(i);
					DateHelper.DateDesc _desc = _user.BirthDayDesc;
					if (IsBirthDayInThisMonth(_desc, _toDay))
					{
						// createBirthDayAction also overwrites the user's BirthDayDesc.Year with
						// y.
						Action _action = createBirthDayAction(y, _user);
						_ret.add(_action);
					}
				}
			}
		}

		// Every match is kept until here: sort before trimming so the entries with the earliest
		// dates survive, wherever they stood in the cache.
		Collections.sort(_ret);

		while(_ret.size() > maxCount)
		{
			// Removes from the tail after sorting, so the latest entries are the ones dropped.
			_ret.remove(_ret.size()-1);
		}

		return _ret;
	}
	/**
	 * Runs asynchronously and replaces the whole cache through Respone_queryAction before
	 * _callback gets the raw response string. Exceptions while building the request are swallowed,
	 * and then no callback fires.
	 */
	public void queryAction(String _EchoToken, final IDispatcher _callback)
	{
		try
		{
			String _strStartDate = DateHelper.dateToString(DateHelper.getMonthAgo(-24));
			String _strEndDate = DateHelper.dateToString(DateHelper.getMonthAgo(24));

			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _EchoToken);
			_params.put("Start", _strStartDate);
			_params.put("End", _strEndDate);
			HttpPostUtil.Instance.Invoke("queryAction", _params.toString(), new IDispatcher(ShadingApp.Dispatcher)
			{
				@Override
				public void OnAction(Object _arg)
				{
					// The callback receives the raw response even when the server reported an
					// error.
					Respone_queryAction((String)_arg);
					if (_callback != null)
					{
						_callback.Invoke(_arg);
					}
				}
			});

		}
		catch (Exception _e)
		{

		}
	}

	/**
	 * Fetches one action and merges it into the cache, then reports true or false to _callback; an
	 * error while building the request means no callback.
	 */
	public void queryAction(String _EchoToken, String _actionId, final IDispatcher _callback)
	{
		try
		{
			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _EchoToken);
			_params.put("ActionID", _actionId);
			HttpPostUtil.Instance.Invoke("actionDetail", _params.toString(), new IDispatcher(ShadingApp.Dispatcher)
			{
				@Override
				public void OnAction(Object _arg)
				{
					String _respone = (String)_arg;

					DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
					if (_error.result != 0)
					{
						if (_callback != null)
						{
							_callback.Invoke(false);
						}
						return;
					}

					Gson _gson = DataHelper.GetDeserializeGson();
					Action _action = _gson.fromJson(_respone, Action.class);
					// Must run before addAction, because addAction's rebuild reads each date's
					// StartDesc and needs Dates to be non-null.
					_action.BuildHashValue();
					addAction(_action);

					rebuildSchedule();

					if (_callback != null)
					{
						_callback.Invoke(true);
					}
				}
			});
		}
		catch (Exception _e)
		{
		}
	}

	/**
	 * Returns the server's error message or null. On success it builds a fresh Actions list rather
	 * than clearing the old one, so lists already handed out keep their old contents.
	 */
	private String Respone_queryAction(String _respone)
	{
		try
		{
			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
			if (_error.result != 0)
			{
				return _error.msg;
			}

			Gson _gson = DataHelper.GetDeserializeGson();
			Action.ActionList _actionList = _gson.fromJson(_respone, Action.ActionList.class);
			_actionList.Build();

			Actions = new ArrayList<Action>();
			for (int i = 0; i < _actionList.Actions.size(); i++)
			{
				Action _action = _actionList.Actions.get(i);
				try {
					TeamInfo _team = TeamInfo.Instance;
					// Personal events whose owner isn't found among team members are skipped; if
					// the lookup throws, the stack trace is printed and the action is still kept.
					if (_team != null && _action.isPersonalEvent())
					{
						if (_team.FindMemeber(_action.Owner) == null)
						{
							continue;
						}
					}
				} catch (Exception _e) {
					_e.printStackTrace();
				}
				Actions.add(_action);
			}

			rebuildSchedule();
		}
		catch (Exception _e)
		{
			_e.printStackTrace();
		}

		return null;
	}

	/**
	 * Bucket for one calendar day, holding every action that has a date on it.
	 */
	public static class Schedule
	{
		public DateHelper.DateDesc mDate = new DateHelper.DateDesc();
		public ArrayList<Action> mActions = new ArrayList<Action>();

		public Schedule(int Y, int M, int D)
		{
			mDate.Year = Y;
			mDate.Month = M;
			mDate.Day = D;
		}

		public Schedule(DateHelper.DateDesc _date)
		{
			mDate.Year = _date.Year;
			mDate.Month = _date.Month;
			mDate.Day = _date.Day;
		}

		public void clearAction(int _actionType)
		{
			// The index advances only when nothing is removed, so the element that shifts down
			// into slot i is still checked.
			for (int i = 0; i < mActions.size();)
			{
				Action _action = mActions.get(i);
				if (_action.ActType == _actionType)
				{
					mActions.remove(i);
				}
				else
				{
					i++;
				}
			}
		}

		public int toHash()
		{
			return mDate.toHash();
		}
	}

	/**
	 * Keeps every day key and empties its list, so findSchedule can return an empty Schedule
	 * instead of null.
	 */
	public void clearSchedule()
	{
		Iterator<Map.Entry<Integer, Schedule>> iter = mScheduleMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,Schedule> entry = iter.next();
			Object key = entry.getKey();
			Schedule val = mScheduleMap.get(key);
			val.mActions.clear();
		}
	}

	/**
	 * Null means the day was never populated since the last logout.
	 */
	public Schedule findSchedule(int y, int m, int d)
	{
		int _key = y * 10000 + m * 100 + d;
		if (!mScheduleMap.containsKey(_key))
		{
			return null;
		}
		else
		{
			return mScheduleMap.get(_key);
		}
	}
	/**
	 * Returns the existing bucket for the day or creates and registers a new one.
	 */
	private Schedule createSchedule(DateHelper.DateDesc _desc)
	{
		Schedule schedule;
		int _key = _desc.toHash();
		if (!mScheduleMap.containsKey(_key))
		{
			schedule = new Schedule(_desc);
			mScheduleMap.put(_key, schedule);
		}
		else
		{
			schedule = mScheduleMap.get(_key);
		}
		return schedule;
	}
	private void clearBirthDaySchedule()
	{
		Iterator<Map.Entry<Integer, Schedule>> iter = mScheduleMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<Integer,Schedule> entry = iter.next();
			Object key = entry.getKey();
			Schedule val = mScheduleMap.get(key);
			val.clearAction(Action.BirtyDay);
		}
	}

	/**
	 * This also drops birthday entries; they are put back by rebuildBirthDaySchedule once a team
	 * is loaded and a user logged in.
	 */
	public boolean rebuildSchedule()
	{
		clearSchedule();

		if (Actions != null)
		{
			for (int i = 0; i < Actions.size(); i++)
			{
				Action _action = Actions.get(i);
				// Needs BuildHashValue to have run on every action, since it uses Dates and each
				// date's StartDesc. An action with several dates lands in several buckets, and a
				// repeated date adds the same action twice.
				for (int j = 0; j < _action.Dates.size(); j++)
				{
					Action.ActionDate _date = _action.Dates.get(j);
					DateHelper.DateDesc _desc = _date.StartDesc;
					Schedule _schedule = createSchedule(_desc);

					_schedule.mActions.add(_action);
				}
			}
		}
		// Birthday entries depend on a loaded team and a logged-in user; without them the schedule
		// holds actions only.
		if (TeamInfo.Instance != null && UserInfo.IsLogin()) rebuildBirthDaySchedule();

		return true;
	}

	/**
	 * Expects TeamInfo.Instance to be non-null; rebuildSchedule checks this before calling.
	 */
	public boolean rebuildBirthDaySchedule()
	{
		// Clearing first keeps repeated calls from stacking duplicate birthday entries.
		clearBirthDaySchedule();

		if (TeamInfo.Instance.Memebers != null)
		{
			DateHelper.DateDesc _today = DateHelper.ToDateDesc(new Date());

			for (int i = 0; i < TeamInfo.Instance.Memebers.size(); i++)
			{
				UserInfo _user = TeamInfo.Instance.Memebers.get(i);

				// k runs from -2 to 1, so each member gets four entries, from two years back to
				// one year ahead.
				for (int k = -2; k < 2; k++)
				{
					int _thisYear = _today.Year + k;
					Action _action = createBirthDayAction(_thisYear, _user);

					Schedule _schedule = createSchedule(_action.StartDesc);

					_schedule.mActions.add(_action);
				}
			}
		}

		return true;
	}


	/**
	 * Builds a one-date birthday action titled with the user's name, using a Duration of 2 and the
	 * same Start and End. It sets the year on the user's shared BirthDayDesc object, so that field
	 * keeps the last year passed in.
	 */
	private Action createBirthDayAction(int _thisYear, UserInfo _user)
	{
		DateHelper.DateDesc _desc = _user.BirthDayDesc;
		_desc.Year = _thisYear;

		Action _action = new Action();
		_action.ActType = Action.BirtyDay;
		_action.Content = "生日快乐";

		Action.ActionDate _ad = new Action.ActionDate();
		_ad.Start = DateHelper.ToDate(_desc.Year, _desc.Month, _desc.Day);
		_action.Start = _action.End = _ad.Start;
		_ad.Duration = 2;
		_action.Dates = new ArrayList<Action.ActionDate>();
		_action.Dates.add(_ad);

		_action.Title = _user.Name;
		_action.BuildHashValue();

		return _action;
	}


	/**
	 * Blocks on a synchronous request and merges the results into the cache instead of replacing
	 * it. It returns the same boolean that it passes to _callback, and any exception gives false.
	 */
	public boolean updateAction(String _EchoToken, final IDispatcher _callback, int before, int after)
	{
		try
		{
			String _strStartDate = DateHelper.dateToString(DateHelper.getMonthAgo(before));
			String _strEndDate = DateHelper.dateToString(DateHelper.getMonthAgo(after));

			JSONObject _params = new JSONObject();
			_params.put("EchoToken", _EchoToken);
			_params.put("Start", _strStartDate);
			_params.put("End", _strEndDate);
			String _respone = HttpPostUtil.Instance.SyncInvoke("queryAction", _params.toString(), null);

			DataHelper.HttpPostError _error = DataHelper.CheckHttpResult(_respone);
			if (_error.result != 0)
			{
				if (_callback != null)
				{
					_callback.Invoke(false);
				}
				return false;
			}

			Gson _gson = DataHelper.GetDeserializeGson();
			Action.ActionList _actionList = _gson.fromJson(_respone, Action.ActionList.class);
			_actionList.Build();

			for (int i = 0; i < _actionList.Actions.size(); i++)
			{
				Action _act = _actionList.Actions.get(i);
				// Each addAction rebuilds the schedule on its own; the rebuild after the loop runs
				// once more over the merged list.
				addAction(_act);
			}

			rebuildSchedule();
			if (_callback != null)
			{
				_callback.Invoke(true);
			}
		}
		catch (Exception _e)
		{
			if (_callback != null)
			{
				_callback.Invoke(false);
			}
			return false;
		}
		return true;
	}

}
