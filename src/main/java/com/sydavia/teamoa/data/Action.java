/*
 * Holds one team action as deserialized from JSON, plus derived fields that BuildHashValue fills
 * in afterwards. BuildHashValue must run before any date query: it replaces null Members and Dates
 * with empty lists, stores each date's hash and description, and sets MyRelation from the
 * logged-in user. IsThisDate, FirstDateHash, compareTo and GetDurationDesc all read those derived
 * values. The acceptance helpers treat personal events differently from group events. Personal
 * events report a single Approved value to users with Permission 1. Group events report each
 * member's own Accepted flag.
 */
package com.sydavia.teamoa.data;

import java.util.ArrayList;
import java.util.Date;

public class Action implements Comparable<Action> {


	/**
	 * Stays null until BuildHashValue replaces it with an empty list; GetMemeberDesc and
	 * IsAccepted index it directly.
	 */
	public ArrayList<ActionMemeber> Members = null;

	public static final int Overtime = 0;
	public static final int Leave = 1;
	public static final int Party = 2;
	public static final int Meeting = 3;
	public static final int Traval = 4;
	public static final int BirtyDay = 5;

	// json field
	public String _id = "";
	public boolean Active = false;
	public String TeamID = "";
	public String Content = "";
	/**
	 * Holds one of the type constants above; isPersonalEvent and the cache's type filters compare
	 * against them.
	 */
	public int ActType = 0;

	public ArrayList<ActionDate> Dates = null;

	public int Approved = 0;
	public String ProcessedID = "";

	public String Owner = "";

	public String Title = "";
	public Date SubmitTime = null;
	public Date Start = null;
	public Date End = null;
	/**
	 * BuildHashValue only ever raises this value, and it checks the owner last, so an owner who is
	 * also listed as a member ends up as 1.
	 */
	public int MyRelation = 0;
	// MyRelation: 0: strange, 1: owner, 2: member
 	
	// non json field
	public static class ActionDate
	{
		public int DateHash = 0;
		public Date Start = null;
		/**
		 * GetTotalDays sums the absolute values and halves them, so each unit counts as half a
		 * day.
		 */
		public int Duration = -1;
		public DateHelper.DateDesc StartDesc = null;
	}
	
	/**
	 * Wrapper that Gson fills from a list response; Build must run before the contained actions
	 * are used for date lookups.
	 */
	public static class ActionList
	{
		public int Count = 0;
		public ArrayList<Action> Actions = null;
		
		public void Build()
		{
			for (int j = 0; j < Actions.size(); j++)
			{
				Action _action = Actions.get(j);
				_action.BuildHashValue();
			}	
		}
	}

	public static class ActionMemeber
	{
		public String MemberID = "";
		public int Accepted = 0;	//1: accepted, 0: unknown, -1 rejected
	}


	/**
	 * Filled by BuildHashValue from Start, End and SubmitTime respectively.
	 */
	public DateHelper.DateDesc StartDesc = null;
	public DateHelper.DateDesc EndDesc = null;
	public DateHelper.DateDesc SubmitTimeDesc = null;

	public void BuildHashValue()
	{
		if (Members == null)
		{
			Members = new ArrayList<ActionMemeber>();
		}
		if (Dates == null)
		{
			Dates = new ArrayList<ActionDate>();
		}


		// Every member entry is scanned with no early exit; a later owner match overrides the
		// member result.
		for (int j = 0; j < Members.size(); j++)
		{
			if (Members.get(j).MemberID.equals(UserInfo.LoginUserId()))
			{
				MyRelation = 2;
			}
		}
		if (Owner.equals(UserInfo.LoginUserId()))
		{
			MyRelation = 1;
		}

		for (int j = 0; j < Dates.size(); j++)
		{
			ActionDate _date = Dates.get(j);
			// These per-date hashes are what IsThisDate and FirstDateHash compare, so they are
			// stale until this runs again after Dates changes.
			_date.DateHash = DateHelper.toHash(_date.Start);
			_date.StartDesc = DateHelper.ToDateDesc(_date.Start);
		}

		SubmitTimeDesc = DateHelper.ToDateDesc(SubmitTime);
		StartDesc = DateHelper.ToDateDesc(Start);
		EndDesc = DateHelper.ToDateDesc(End);
	}

	/**
	 * Exact match against any stored date hash; false when Dates is empty.
	 */
	public boolean IsThisDate(int _DateHashCode)
	{
		for (int j = 0; j < Dates.size(); j++)
		{
			ActionDate _date = Dates.get(j);

			if (_date.DateHash == _DateHashCode)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Both bounds are inclusive; the method returns true as soon as any single date falls inside
	 * the range.
	 */
	public boolean IsThisDate(int _DateHashCodeStart, int _DateHashCodeEnd)
	{
		for (int j = 0; j < Dates.size(); j++)
		{
			ActionDate _date = Dates.get(j);

			if (_date.DateHash >= _DateHashCodeStart && _date.DateHash <= _DateHashCodeEnd)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Example: durations 2, -1 and 1 give (2+1+1)/2 = 2.0.
	 */
	public float GetTotalDays()
	{
		float _total = 0;
		for (int i = 0; i < Dates.size(); i++)
		{
			ActionDate _item =  Dates.get(i);
			_total += Math.abs(_item.Duration);
		}
		return _total / 2.0f;
	}

	/**
	 * Uses the first and last entries in list order, not the earliest and latest dates, and needs
	 * StartDesc built on both of them.
	 */
	public String GetDurationDesc()
	{
		String s = "";
		if (Dates.size() == 1)
		{
			ActionDate _day = Dates.get(0);
			DateHelper.DateDesc _desc = _day.StartDesc;
			s = _desc.Month + "月" + _desc.Day + "日";
		}
		else
		{
			int _nDay = Dates.size();
			ActionDate _day = Dates.get(0);

			DateHelper.DateDesc _first = _day.StartDesc;
			_day = Dates.get(_nDay-1);
			DateHelper.DateDesc _last = _day.StartDesc;

			s = _first.Month + "月" + _first.Day + "日" + "至" + _last.Month + "月" + _last.Day + "日";
		}
		return s;
	}

	/**
	 * Names are joined by single spaces with none trailing; each member id is resolved through the
	 * team's member lookup.
	 */
	public String GetMemeberDesc()
	{
		String _ret = "";

		for (int i = 0; i < Members.size(); i++)
		{
			UserInfo _memeber = TeamInfo.Instance.FindMemeber(Members.get(i).MemberID);
			_ret += _memeber.Name;
			if (i != Members.size() - 1)
			{
				_ret += " ";
			}
		}
		return _ret;
	}

	/**
	 * A null argument falls back to the current user; ownership is a plain id comparison.
	 */
	public boolean isOwner(UserInfo _user)
	{
		if (_user == null)
		{
			_user = UserInfo.CurrentUser();
		}

		return Owner.equals(_user._id);
	}

	/**
	 * Returns 1, 0 or -1 from the member's own entry for group events. Returns Approved for
	 * personal events when the user has Permission 1. Otherwise it returns -2, including for a
	 * group event where the user isn't listed.
	 */
	public int IsAccepted(UserInfo _user)
	{
		if (isPersonalEvent() == false)
		{
			for (int i = 0; i < Members.size(); i++)
			{
				ActionMemeber _m = Members.get(i);
				if (_m.MemberID.equals(_user._id))
				{
					return _m.Accepted;
				}
			}
		}
		else
		{
			if (_user.Permission == 1)
			{
				return Approved;
			}
			else
			{
				return -2;
			}
		}
		return -2;
	}

	public int IsAccepted(String _userID)
	{
		UserInfo _user = TeamInfo.Instance.FindMemeber(_userID);
		return IsAccepted(_user);
	}

	public boolean isPersonalEvent()
	{
		// Overtime, Leave and Traval count as personal; every other type is treated as a group
		// event.
		return ActType == Action.Overtime || ActType == Action.Leave || ActType == Action.Traval;
	}

	/**
	 * Gives -1 for no dates; otherwise the first entry's hash, which depends on list order.
	 */
	public int FirstDateHash()
	{
		if (Dates.size() == 0)
		{
			return -1;
		}
		else
		{
			ActionDate _date = Dates.get(0);
			return _date.DateHash;
		}
	}

	/**
	 * Ascending by the hash of the first date; actions with no dates come first.
	 */
	@Override
	public int compareTo(Action _other) {
		if (Dates.size() == 0)
		{
			// When only _other has no dates, the comparison falls through and _other's
			// FirstDateHash yields -1.
			return _other.Dates.size() == 0 ? 0 : -1;
		}

		int _value1 = FirstDateHash();
		int _value2 = _other.FirstDateHash();

		if(_value1 > _value2)
		{
			return 1;
		}
		else if(_value1 == _value2)
		{
			return 0;
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Counts only entries with Accepted == 1; null or empty Members gives 0.
	 */
	public int nMemeberAccepted()
	{
		if (Members == null || Members.size() == 0)
		{
			return 0;
		}
		else
		{
			int n = 0;
			for (int i = 0; i < Members.size(); i++)
			{
				if (Members.get(i).Accepted == 1)
				{
					n++;
				}
			}
			return n;
		}
	}

	/**
	 * Counts only entries with Accepted == -1; null or empty Members gives 0.
	 */
	public int nMemeberRejected()
	{
		if (Members == null || Members.size() == 0)
		{
			return 0;
		}
		else
		{
			int n = 0;
			for (int i = 0; i < Members.size(); i++)
			{
				if (Members.get(i).Accepted == -1)
				{
					n++;
				}
			}
			return n;
		}
	}
}
