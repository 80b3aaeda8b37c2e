/*
 * Builds data on the server through Fixture and drives screens through AppHost with synthetic
 * touches. team and Team.join register users, postEvent and act post events, and serverEvent and
 * serverEvents read them back through queryAction. Calendar taps locate a day with cellCentre,
 * which combines MonthView's row for the day with a Monday-first column, and every gesture goes
 * through touch, which dispatches to the top activity and then pumps. cellPixels renders the
 * MonthView offscreen so countHue and count can classify a cell's colours.
 */
package com.sydavia.teamoa.action;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import Calendar.datepicker.entities.DPInfo;
import Calendar.datepicker.views.MonthView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Steps the event tests share: a team and events on the stand-in, and a person's taps, swipes and drags on the calendars. */
public class ActionSteps {
	/**
	 * Every user registered here gets this password, and the tests log in with it.
	 */
	static final String PWD = "pass1234";

	/** A manager (the team's creator) and a member who joined by its invite code: tel, token and id of each. */
	static class Team {
		String managerTel, managerToken, managerId;
		String memberTel, memberToken, memberId;
		String inviteCode;

		/** One more member who joins by the invite code: token and id. */
		String[] join(String _name) {
			// Registers with no team name and the stored invite code, the same way team registers
			// the member.
			JsonObject _reg = Fixture.register(Fixture.newTel(), PWD, _name, null, inviteCode);
			return new String[] { _reg.get("EchoToken").getAsString(), _reg.get("ID").getAsString() };
		}
	}

	/**
	 * The manager registers with a team name and no invite code, and the reply's InvitCode is then
	 * used to register the member into the same team.
	 */
	static Team team(String _managerName, String _memberName) {
		Team _t = new Team();
		_t.managerTel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_t.managerTel, PWD, _managerName, "事件队", null);
		_t.managerToken = _reg.get("EchoToken").getAsString();
		_t.managerId = _reg.get("ID").getAsString();
		_t.inviteCode = _reg.get("InvitCode").getAsString();
		_t.memberTel = Fixture.newTel();
		JsonObject _reg2 = Fixture.register(_t.memberTel, PWD, _memberName, null, _reg.get("InvitCode").getAsString());
		_t.memberToken = _reg2.get("EchoToken").getAsString();
		_t.memberId = _reg2.get("ID").getAsString();
		return _t;
	}

	static String day(Calendar _c) {
		// Unpadded: 5 March 2024 gives "2024-3-5 00:00:00".
		return _c.get(Calendar.YEAR) + "-" + (_c.get(Calendar.MONTH) + 1) + "-" + _c.get(Calendar.DAY_OF_MONTH) + " 00:00:00";
	}

	static Calendar dayOfThisMonth(int _d) {
		// Today's year, month and time of day, with only the day of month replaced.
		Calendar _c = Calendar.getInstance();
		_c.set(Calendar.DAY_OF_MONTH, _d);
		return _c;
	}

	/** Posts an event as another device would: _action is overtime/leave/party/meeting/traval; dates are "y-m-d 00:00:00" with a Duration each. */
	static String postEvent(String _token, String _action, String _title, String _content, Object[] _datesAndDurations, String... _members) {
		JsonObject _b = new JsonObject();
		_b.addProperty("EchoToken", _token);
		_b.addProperty("Title", _title);
		_b.addProperty("Content", _content);
		JsonArray _dates = new JsonArray();
		// Elements pair up as a date string then an Integer Duration; a trailing unpaired element
		// is skipped, and the casts throw on other types.
		for (int i = 0; i + 1 < _datesAndDurations.length; i += 2) {
			JsonObject _d = new JsonObject();
			_d.addProperty("Start", (String) _datesAndDurations[i]);
			_d.addProperty("Duration", (Integer) _datesAndDurations[i + 1]);
			_dates.add(_d);
		}
		_b.add("Dates", _dates);
		JsonArray _m = new JsonArray();
		for (String _id : _members) {
			_m.add(_id);
		}
		// Members holds user ids; with none passed, an empty array is still sent.
		_b.add("Members", _m);
		return Fixture.ok(_action, _b).get("ActionID").getAsString();
	}

	/** An event of one type (overtime, leave, party, meeting, traval) posted by the token's user for whole days: today plus each of _days. */
	public static String act(String _token, String _action, String _title, String _content, String[] _members, int... _days) {
		// Each entry of _days is an offset in days from now, not a day of month: {0, 2} posts
		// today and the day after tomorrow, each with Duration 2.
		Object[] _datesAndDurations = new Object[_days.length * 2];
		for (int i = 0; i < _days.length; i++) {
			Calendar _c = Calendar.getInstance();
			_c.add(Calendar.DAY_OF_MONTH, _days[i]);
			_datesAndDurations[2 * i] = day(_c);
			_datesAndDurations[2 * i + 1] = 2;
		}
		return postEvent(_token, _action, _title, _content, _datesAndDurations, _members);
	}

	/** The stand-in's copy of an event, as the given user's queryAction lists it; null when it is not listed. */
	static JsonObject serverEvent(String _token, String _id) {
		// Asks for every event between 2000 and 2100 that this user's queryAction lists and scans
		// them by "_id"; the first match is returned.
		JsonArray _all = Fixture.ok("queryAction", Fixture.body("EchoToken", _token, "Start", "2000-01-01", "End", "2100-01-01")).getAsJsonArray("Actions");
		for (int i = 0; i < _all.size(); i++) {
			if (_all.get(i).getAsJsonObject().get("_id").getAsString().equals(_id)) {
				return _all.get(i).getAsJsonObject();
			}
		}
		return null;
	}

	static JsonArray serverEvents(String _token) {
		return Fixture.ok("queryAction", Fixture.body("EchoToken", _token, "Start", "2000-01-01", "End", "2100-01-01")).getAsJsonArray("Actions");
	}

	static MonthView monthView(AppHost _host, int _calendarId) {
		return ((CalendarView) _host.view(_calendarId)).GetMonthView();
	}

	/** The centre of the day's cell, in the window's coordinates; fails when the day is not on the shown page. */
	static float[] cellCentre(MonthView _mv, int _y, int _m, int _d) {
		// GetDayInPage gives the day's row (Line) on the shown page, or null when the page does
		// not hold that day.
		DPInfo _info = _mv.GetDayInPage(_y, _m, _d);
		if (_info == null) {
			throw new AssertionError("day " + _y + "-" + _m + "-" + _d + " is not on the page");
		}
		Calendar _c = Calendar.getInstance();
		// clear() drops the time fields so only the date decides the weekday.
		_c.clear();
		_c.set(_y, _m - 1, _d);
		// Monday-first column: Monday's DAY_OF_WEEK is 2, giving (2 + 5) % 7 = 0; Sunday's is 1,
		// giving 6.
		int _col = (_c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] _loc = new int[2];
		_mv.getLocationInWindow(_loc);
		float _w = _mv.getWidth() / 7f;
		// x is the column's centre and y the row's centre, both shifted by the view's window
		// position: a 700 px wide view has 100 px columns, so column 2 is centred 250 px from its
		// left edge.
		return new float[] { _loc[0] + _col * _w + _w / 2, _loc[1] + _info.Line * _mv.GetCellHeight() + _mv.GetCellHeight() / 2f };
	}

	static void touch(AppHost _host, float[][] _path) {
		// All events share one down time and each step comes 20 ms after the last; the first point
		// is DOWN, the last UP and any between MOVE, so two equal points make a tap.
		long _t = SystemClock.uptimeMillis();
		for (int i = 0; i < _path.length; i++) {
			int _a = i == 0 ? MotionEvent.ACTION_DOWN : i == _path.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent _e = MotionEvent.obtain(_t, _t + i * 20, _a, _path[i][0], _path[i][1], 0);
			_host.top().dispatchTouchEvent(_e);
			_e.recycle();
		}
		// a list's item click comes only after its pressed state has shown
		for (int i = 0; i < 4; i++) {
			_host.pump();
		}
	}

	/** A tap on the day's cell of the calendar with that id. */
	static void tapDay(AppHost _host, int _calendarId, int _y, int _m, int _d) {
		float[] _p = cellCentre(monthView(_host, _calendarId), _y, _m, _d);
		// Two identical points give a DOWN and an UP at the cell's centre.
		touch(_host, new float[][] { _p, _p });
	}

	/** A horizontal swipe over the calendar: leftwards to the next page, rightwards to the previous one. */
	static void swipe(AppHost _host, int _calendarId, boolean _next) {
		MonthView _mv = monthView(_host, _calendarId);
		int[] _loc = new int[2];
		_mv.getLocationInWindow(_loc);
		float _y = _loc[1] + _mv.getHeight() / 2f;
		// Runs from 80% to 20% of the width for the next page and the reverse for the previous
		// one, along the view's vertical middle.
		float _from = _loc[0] + _mv.getWidth() * (_next ? 0.8f : 0.2f);
		float _to = _loc[0] + _mv.getWidth() * (_next ? 0.2f : 0.8f);
		List<float[]> _path = new ArrayList<>();
		// Seven evenly spaced points, then _to once more, so the UP lands where the last MOVE did.
		for (int i = 0; i <= 6; i++) {
			_path.add(new float[] { _from + (_to - _from) * i / 6, _y });
		}
		_path.add(new float[] { _to, _y });
		touch(_host, _path.toArray(new float[0][]));
	}

	/** A vertical drag that starts on the event list: negative _dy pulls it up. */
	static void dragList(AppHost _host, int _dy) {
		View _list = _host.view(R.id.ActionList);
		int[] _loc = new int[2];
		_list.getLocationInWindow(_loc);
		float _x = _loc[0] + _list.getWidth() / 2f;
		// Starts 20 px below the list's top edge so the touch begins on the list, then moves in
		// eight steps of _dy / 8 before the UP at the end.
		float _y = _loc[1] + 20;
		List<float[]> _path = new ArrayList<>();
		for (int i = 0; i <= 8; i++) {
			_path.add(new float[] { _x, _y + _dy * i / 8f });
		}
		_path.add(new float[] { _x, _y + _dy });
		touch(_host, _path.toArray(new float[0][]));
	}

	/** The colours drawn in the day's cell (the calendar drawn as the screen shows it). */
	static int[] cellPixels(MonthView _mv, int _y, int _m, int _d) {
		// The whole MonthView is drawn into a fresh bitmap, and only one cell around the day's
		// centre is then read out.
		Bitmap _bmp = Bitmap.createBitmap(_mv.getWidth(), _mv.getHeight(), Bitmap.Config.ARGB_8888);
		_mv.draw(new Canvas(_bmp));
		float[] _c = cellCentre(_mv, _y, _m, _d);
		int[] _loc = new int[2];
		_mv.getLocationInWindow(_loc);
		int _cx = (int) (_c[0] - _loc[0]), _cy = (int) (_c[1] - _loc[1]);
		// The half-width is a fourteenth of the view width, half a column; the half-height is half
		// the cell height. A 700 px wide view with 90 px cells gives a 100 by 90 region.
		int _hw = (int) (_mv.getWidth() / 14f), _hh = _mv.GetCellHeight() / 2;
		int[] _px = new int[(2 * _hw) * (2 * _hh)];
		// cellCentre's window coordinates were turned back into view coordinates above, since the
		// bitmap starts at the view's own top-left.
		_bmp.getPixels(_px, 0, 2 * _hw, _cx - _hw, _cy - _hh, 2 * _hw, 2 * _hh);
		return _px;
	}

	/** How many pixels of the cell lean to red (a holiday's number) or to blue (an event's ring). */
	static int countHue(int[] _px, boolean _red) {
		int _n = 0;
		for (int _p : _px) {
			// Alpha is ignored; only red, green and blue are compared.
			int _r = (_p >> 16) & 0xff, _g = (_p >> 8) & 0xff, _b = _p & 0xff;
			// Red-leaning means red exceeds blue by over 60 and green by over 40; blue-leaning
			// means blue exceeds red by over 60 and green by over 20. Pure blue 0x0000FF counts as
			// blue, while grey or black counts as neither.
			if (_red ? _r - _b > 60 && _r - _g > 40 : _b - _r > 60 && _b - _g > 20) {
				_n++;
			}
		}
		return _n;
	}

	/** How many pixels of the cell are close to the colour (each channel within 40). */
	static int count(int[] _px, int _rgb) {
		int _n = 0;
		for (int _p : _px) {
			// Every channel must lie within 40 of the target's: for 0x000000, any pixel whose red,
			// green and blue are each below 40 counts.
			if (Math.abs(((_p >> 16) & 0xff) - ((_rgb >> 16) & 0xff)) < 40 && Math.abs(((_p >> 8) & 0xff) - ((_rgb >> 8) & 0xff)) < 40
					&& Math.abs((_p & 0xff) - (_rgb & 0xff)) < 40) {
				_n++;
			}
		}
		return _n;
	}

	/** A person's tap at the centre of the view, through the activity. */
	static void tapView(AppHost _host, View _v) {
		int[] _loc = new int[2];
		_v.getLocationInWindow(_loc);
		float[] _p = { _loc[0] + _v.getWidth() / 2f, _loc[1] + _v.getHeight() / 2f };
		touch(_host, new float[][] { _p, _p });
	}

	/** A tap on the visible text (a list row, a grid cell, a button) on the top activity. */
	static void tapText(AppHost _host, String _text) {
		// AppHost.findText searches the top activity's whole decor view; on a miss the visible
		// texts go into the failure message.
		View _v = AppHost.findText(_host.top().getWindow().getDecorView(), _text);
		if (_v == null) {
			throw new AssertionError("no visible text " + _text + " in " + _host.texts());
		}
		tapView(_host, _v);
	}

	/** The date panel of the event form: picks the days (a tap each), then its own "提交". */
	static void pickDates(AppHost _host, int[]... _taps) {
		// Leaves by BtnCommit, so the picked days are kept.
		onDatePanel(_host, R.id.BtnCommit, _taps);
	}

	/** The date panel: taps the days, then leaves by its header button _button ("提交" or "取消"). */
	static void onDatePanel(AppHost _host, int _button, int[]... _taps) {
		// BtnSelectDate opens the panel, whose days are tapped on the CalendarView; the exit
		// button is looked up inside DateSelectInput, so the panel's own button is the one tapped.
		_host.click(R.id.BtnSelectDate);
		View _panel = _host.view(R.id.DateSelectInput);
		for (int[] _t : _taps) {
			tapDay(_host, R.id.CalendarView, _t[0], _t[1], _t[2]);
		}
		tapView(_host, _panel.findViewById(_button));
	}

	/** From the team home: the calendar, the day, then the event's row in the day's list. */
	static ActionBriefActivity openEvent(AppHost _host, int _day, String _rowText) {
		// Needs the team home on top, and the day must be in the current month.
		_host.click(R.id.BtnEvent);
		_host.waitForActivity(ActionHomeActivity.class);
		Calendar _c = dayOfThisMonth(_day);
		tapDay(_host, R.id.CalendarView, _c.get(Calendar.YEAR), _c.get(Calendar.MONTH) + 1, _day);
		tapText(_host, _rowText);
		return _host.waitForActivity(ActionBriefActivity.class);
	}

	/** _n days of this month other than today: 10, 13, 16 ... with today's skipped. */
	static int[] otherDays(int _n) {
		// Candidates run 10, 13, 16 and so on, skipping today: with today 13 and _n 3 the result
		// is 10, 16, 19.
		int _today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int[] _days = new int[_n];
		for (int i = 0, _next = 10; i < _n; _next += 3) {
			if (_next != _today) _days[i++] = _next;
		}
		return _days;
	}

	/** A tap on the button of the dialog now showing that bears the text. */
	static void tapDialogButton(AppHost _host, String _text) {
		// Only the latest dialog Robolectric recorded is used, and it must still be showing.
		android.app.Dialog _dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (_dlg == null || !_dlg.isShowing()) {
			throw new AssertionError("no dialog showing");
		}
		View _root = _dlg.getWindow().getDecorView();
		View _b = AppHost.findText(_root, _text);
		if (_b == null) {
			throw new AssertionError("no button " + _text + " on the dialog");
		}
		int[] _loc = new int[2], _rootLoc = new int[2];
		_b.getLocationInWindow(_loc);
		long _t = SystemClock.uptimeMillis();
		float _x = _loc[0] + _b.getWidth() / 2f, _y = _loc[1] + _b.getHeight() / 2f;
		// Unlike touch, the DOWN and UP go to the dialog itself, 50 ms apart, and are followed by
		// one pump.
		MotionEvent _down = MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _y, 0);
		MotionEvent _up = MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _x, _y, 0);
		_dlg.dispatchTouchEvent(_down);
		_dlg.dispatchTouchEvent(_up);
		_host.pump();
	}

	/** The row of the calendar's event list that shows the text. */
	static View rowOf(AppHost _host, String _text) {
		// Only rows currently laid out as the list's children are searched, and the first one
		// containing the text is returned.
		android.widget.ListView _list = (android.widget.ListView) _host.view(R.id.ActionList);
		for (int i = 0; i < _list.getChildCount(); i++) {
			if (AppHost.findText(_list.getChildAt(i), _text) != null) {
				return _list.getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + _text);
	}
}
