/*
 * Creates each event type through the event form, checks what reaches the server through
 * queryAction, then reads it back on the calendar. openCalendar must run first: it builds the
 * team, logs in as the manager and fills mY, mM, mToday and mDays, which day, md and the tests
 * use. newFromMenu reaches the form from the calendar's fan menu, submit posts it and waits for
 * the success toast, and newest with durations turns the latest server event into a
 * day-to-Duration map to compare. The second test walks the form's refusals in the order the form
 * checks them.
 */
package com.sydavia.teamoa.action;

import static com.sydavia.teamoa.action.ActionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.me.ActionCatListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionCreateTest {
	AppHost mHost = new AppHost();
	Team mTeam;
	/**
	 * Today's year, one-based month and day of month, set by openCalendar.
	 */
	int mY, mM, mToday;
	/**
	 * Three days of this month other than today, from otherDays.
	 */
	int[] mDays;

	@After
	public void tearDown() {
		mHost.close();
	}

	/** Logged in as the manager on the team home; three days of this month other than today. */
	void openCalendar() {
		mTeam = team("王经理", "李员工");
		Calendar _today = Calendar.getInstance();
		mY = _today.get(Calendar.YEAR);
		mM = _today.get(Calendar.MONTH) + 1;
		mToday = _today.get(Calendar.DAY_OF_MONTH);
		mDays = otherDays(3);
		mHost.login(mTeam.managerTel, PWD);
	}

	/**
	 * The y, m, d triple that tapDay and the date panel take; it overloads the static
	 * day(Calendar), which yields a date string instead.
	 */
	int[] day(int _d) {
		return new int[] { mY, mM, _d };
	}

	/**
	 * The date as the form shows it, unpadded: day 5 of March gives "3月5日".
	 */
	String md(int _d) {
		return mM + "月" + _d + "日";
	}

	/**
	 * From a freshly opened calendar's fan menu (back to the home and in again: under Robolectric a
	 * view's animation never finishes drawing, so the hidden close button of a menu opened before
	 * would still take the tap on "+").
	 */
	void newFromMenu(int _button) {
		// When the calendar is already open it is left first, so the fan menu is opened afresh.
		if (mHost.top() instanceof ActionHomeActivity) {
			mHost.click(R.id.BtnCancel);
			mHost.waitForActivity(com.sydavia.teamoa.ui.HomeActivity.class);
		}
		mHost.click(R.id.BtnEvent);
		mHost.waitForActivity(ActionHomeActivity.class);
		mHost.click(R.id.BtnNewEvent);
		mHost.click(_button);
		mHost.waitForActivity(NewActionctivity.class);
	}

	void submit() {
		// Earlier toasts are cleared so a "提交成功" left from the previous submit cannot satisfy the
		// wait.
		ShadowToast.reset();
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("提交成功");
	}

	/** The newest event on the stand-in: its dates as day of month → Duration. */
	JsonObject newest() {
		// Takes the last listed event as the newest, so it relies on queryAction listing events in
		// posting order; an empty list throws.
		JsonArray _all = serverEvents(mTeam.managerToken);
		return _all.get(_all.size() - 1).getAsJsonObject();
	}

	/**
	 * Maps each Dates entry's day of month to its Duration; the day is read from characters 8 and
	 * 9 of Start, so Start must begin with a zero-padded yyyy-MM-dd. A repeated day keeps the last
	 * Duration.
	 */
	static Map<Integer, Integer> durations(JsonObject _ev) {
		Map<Integer, Integer> _out = new HashMap<>();
		for (com.google.gson.JsonElement _e : _ev.getAsJsonArray("Dates")) {
			String _start = _e.getAsJsonObject().get("Start").getAsString();
			int _d = Integer.parseInt(_start.substring(8, 10));
			_out.put(_d, _e.getAsJsonObject().get("Duration").getAsInt());
		}
		return _out;
	}

	@Test
	public void eachTypeIsCreatedFromTheCalendarMenuOrTheMePage() {
		openCalendar();
		int _a = mDays[0], _b = mDays[1], _c = mDays[2];

		// overtime: today plus two days picked on the date panel (a day picked and then cancelled is not posted)
		newFromMenu(R.id.BtnNew加班);
		// Day _c is tapped but the panel is left by BtnCancel, so only today, which the form
		// starts with, stays: 1.0 day. Each whole day counts 1.0 and is posted with Duration 2, so
		// today, _a and _b make 3.0.
		onDatePanel(mHost, R.id.BtnCancel, day(_c));
		assertTrue(mHost.texts().contains("共1.0天"));
		pickDates(mHost, day(_a), day(_b));
		assertTrue(mHost.texts().contains("共3.0天"));
		mHost.type(R.id.TextContent, "赶项目");
		submit();
		mHost.waitForActivity(ActionHomeActivity.class);
		JsonObject _ev = newest();
		// ActType is 0 for overtime, and the later asserts expect 1 for leave, 2 for activity, 3
		// for meeting and 4 for trip.
		assertEquals(0, _ev.get("ActType").getAsInt());
		assertEquals("赶项目", _ev.get("Content").getAsString());
		assertEquals(Map.of(mToday, 2, _a, 2, _b, 2), durations(_ev));
		tapDay(mHost, R.id.CalendarView, mY, mM, _b);
		assertTrue(mHost.texts().containsAll(Arrays.asList("王经理", "赶项目", "等待确认")));

		// leave: a tap gives the morning, two taps the afternoon
		newFromMenu(R.id.BtnNew请假);
		// _b is tapped twice: _a becomes a morning (Duration -1) and _b an afternoon (Duration 1),
		// half a day each, so with today's whole day the form reads 2.0.
		pickDates(mHost, day(_a), day(_b), day(_b));
		mHost.screenshot("create_leave");
		assertTrue(mHost.texts().contains("共2.0天"));
		mHost.type(R.id.TextContent, "看病");
		submit();
		mHost.waitForActivity(ActionHomeActivity.class);
		_ev = newest();
		assertEquals(1, _ev.get("ActType").getAsInt());
		assertEquals(Map.of(mToday, 2, _a, -1, _b, 1), durations(_ev));
		// Day _a now holds both the overtime and the leave.
		tapDay(mHost, R.id.CalendarView, mY, mM, _a);
		assertTrue(mHost.texts().containsAll(Arrays.asList("赶项目", "看病")));

		// activity: title, content and an invited member
		newFromMenu(R.id.BtnNew活动);
		pickDates(mHost, day(_c));
		mHost.type(R.id.TextTitleContent, "聚餐");
		mHost.type(R.id.TextContent, "晚上七点");
		// The member picker returns to the form through its own BtnCommit; the form then shows the
		// invitee and "共1人".
		mHost.click(R.id.BtnSelectMemeber);
		mHost.waitForActivity(ActionMemeberSelectActivity.class);
		tapText(mHost, "李员工");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(NewActionctivity.class);
		assertTrue(mHost.texts().toString(), mHost.texts().containsAll(Arrays.asList("李员工", "共1人", "共2.0天")));
		submit();
		mHost.waitForActivity(ActionHomeActivity.class);
		_ev = newest();
		assertEquals(2, _ev.get("ActType").getAsInt());
		assertEquals("聚餐", _ev.get("Title").getAsString());
		assertEquals(Map.of(mToday, 2, _c, 2), durations(_ev));
		// The invitee is posted in Members by id.
		assertEquals(mTeam.memberId, _ev.getAsJsonArray("Members").get(0).getAsJsonObject().get("MemberID").getAsString());
		tapDay(mHost, R.id.CalendarView, mY, mM, _c);
		assertTrue(mHost.texts().containsAll(Arrays.asList("聚餐", "晚上七点")));

		// meeting: one day only, a tap on another day moves it there
		newFromMenu(R.id.BtnNew会议);
		// A meeting keeps a single day: tapping _c moves it off today, so the form shows md(_c)
		// and only _c is posted.
		pickDates(mHost, day(_c));
		assertTrue(mHost.texts().contains(md(_c)));
		mHost.type(R.id.TextTitleContent, "周会");
		mHost.type(R.id.TextContent, "三楼");
		mHost.click(R.id.BtnSelectMemeber);
		mHost.waitForActivity(ActionMemeberSelectActivity.class);
		tapText(mHost, "李员工");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(NewActionctivity.class);
		submit();
		mHost.waitForActivity(ActionHomeActivity.class);
		_ev = newest();
		assertEquals(3, _ev.get("ActType").getAsInt());
		assertEquals(Map.of(_c, 2), durations(_ev));
		tapDay(mHost, R.id.CalendarView, mY, mM, _c);
		assertTrue(mHost.texts().containsAll(Arrays.asList("聚餐", "周会")));

		// trip: from the Me page's event list
		mHost.click(R.id.BtnCancel);
		// BtnCancel leaves the calendar for HomeActivity, whose Me page holds the trip list; its
		// BtnNew opens the form with today already picked.
		mHost.waitForActivity(com.sydavia.teamoa.ui.HomeActivity.class);
		mHost.click(R.id.BtnMe);
		mHost.waitFor("the Me page", () -> mHost.top().findViewById(R.id.BtnTraval) != null);
		mHost.click(R.id.BtnTraval);
		mHost.waitForActivity(ActionCatListActivity.class);
		mHost.click(R.id.BtnNew);
		mHost.waitForActivity(NewActionctivity.class);
		assertTrue(mHost.texts().contains(md(mToday)));
		mHost.type(R.id.TextContent, "去上海");
		submit();
		// After a submit from the trip list, the form returns to that list, not to the calendar.
		mHost.waitForActivity(ActionCatListActivity.class);
		_ev = newest();
		assertEquals(4, _ev.get("ActType").getAsInt());
		assertEquals(Map.of(mToday, 2), durations(_ev));
		mHost.screenshot("create_trip_list");
		assertTrue(mHost.texts().toString(), mHost.texts().contains("去上海"));
		// Five events, one per type, were created in this test.
		assertEquals(5, serverEvents(mTeam.managerToken).size());
	}

	@Test
	public void aFormWithoutContentTitleOrDateIsRefusedWithTheCodesToast() {
		openCalendar();
		newFromMenu(R.id.BtnNew活动);
		// The activity form checks content first, then title, then dates; each refusal shows its
		// toast and leaves the form open.
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请输入活动具体时间、场地、简介");
		mHost.type(R.id.TextContent, "晚上七点");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请输入活动主题");
		mHost.type(R.id.TextTitleContent, "聚餐");
		// the only day, today, tapped off on the date panel
		pickDates(mHost, day(mToday));
		// Today was the form's only day, so tapping it removes it and the total drops to 0.0.
		assertTrue(mHost.texts().contains("共0.0天"));
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请选择日期");
		assertTrue(mHost.top() instanceof NewActionctivity);
		// None of the three refused submits reached the server.
		assertEquals(0, serverEvents(mTeam.managerToken).size());
	}
}
