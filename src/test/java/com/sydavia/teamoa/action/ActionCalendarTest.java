/*
 * Drives the team calendar screen end to end under Robolectric with native graphics, so the
 * MonthView's drawn pixels can be sampled. The single test seeds a team, a member's leave, a
 * meeting the manager invites the member to and a team holiday through Fixture before logging in
 * as the manager. It then checks the month's marks by pixel colour, the per-day event list,
 * horizontal paging, the BtnCommit jump back to today, and the list drag that swaps the month view
 * for the week view. Each test gets a fresh AppHost, closed in tearDown.
 */
package com.sydavia.teamoa.action;

import static com.sydavia.teamoa.action.ActionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import Calendar.datepicker.views.MonthView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionCalendarTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Formats the month title as the calendar header shows it, year, a dot, then the two-digit
	 * month: March 2024 gives "2024.03", because MONTH is zero-based and %02d pads it.
	 */
	static String title(Calendar _c) {
		return String.format("%d.%02d", _c.get(Calendar.YEAR), _c.get(Calendar.MONTH) + 1);
	}

	@Test
	public void theTeamCalendarShowsTodayHolidaysAndEventsAndPagesBetweenMonthAndWeek() {
		Team _t = team("王经理", "李员工");
		Calendar _today = Calendar.getInstance();
		int _y = _today.get(Calendar.YEAR), _m = _today.get(Calendar.MONTH) + 1, _d = _today.get(Calendar.DAY_OF_MONTH);
		// three other days of this month: the member's leave, the manager's own meeting, a team holiday
		int[] _days = otherDays(3);
		int _leaveDay = _days[0], _meetingDay = _days[1], _holiday = _days[2];
		postEvent(_t.memberToken, "leave", "", "回家办事", new Object[] { day(dayOfThisMonth(_leaveDay)), 2 });
		postEvent(_t.managerToken, "meeting", "周会", "三楼会议室", new Object[] { day(dayOfThisMonth(_meetingDay)), 2 }, _t.memberId);
		// Holidays go in through updateHoliday with the manager's token, as one entry whose Time
		// uses the same "y-m-d 00:00:00" form as event dates.
		JsonObject _h = new JsonObject();
		_h.addProperty("EchoToken", _t.managerToken);
		JsonArray _hs = new JsonArray();
		JsonObject _one = new JsonObject();
		_one.addProperty("Time", day(dayOfThisMonth(_holiday)));
		_one.addProperty("Reason", "团建");
		_hs.add(_one);
		_h.add("Holidays", _hs);
		Fixture.ok("updateHoliday", _h);

		mHost.login(_t.managerTel, PWD);
		mHost.click(R.id.BtnEvent);
		mHost.waitForActivity(ActionHomeActivity.class);
		// pump lets the calendar lay out and draw before its texts are read and its pixels
		// sampled.
		mHost.pump();
		mHost.screenshot("calendar_month");
		assertTrue(mHost.texts().contains(title(_today)));
		assertTrue(mHost.texts().contains("今天"));
		MonthView _mv = monthView(mHost, R.id.CalendarView);
		// today starts marked with the dark disc, the holiday's number is drawn in the holiday colour,
		// the event days carry the blue ring, a plain day none of these
		int _plain = _holiday + 1 == _d ? _holiday + 2 : _holiday + 1;
		// _plain is the day after the holiday, or the day after that when the next day is today:
		// with today 17 and holiday 16, _plain is 18. Today's cell needs over 20 near-black pixels
		// (each channel under 40), the holiday over 3 red-leaning ones, each event day at least
		// one blue-leaning one, and the plain day none of either.
		assertTrue(count(cellPixels(_mv, _y, _m, _d), 0x000000) > 20);
		assertTrue(countHue(cellPixels(_mv, _y, _m, _holiday), true) > 3);
		assertTrue(countHue(cellPixels(_mv, _y, _m, _leaveDay), false) > 0);
		assertTrue(countHue(cellPixels(_mv, _y, _m, _meetingDay), false) > 0);
		assertEquals(0, countHue(cellPixels(_mv, _y, _m, _plain), false));
		assertEquals(0, countHue(cellPixels(_mv, _y, _m, _plain), true));

		// a picked day lists its events: the leave with its owner and status, the meeting by its title
		tapDay(mHost, R.id.CalendarView, _y, _m, _leaveDay);
		mHost.screenshot("calendar_leave_day");
		// The leave is still pending, so its row shows the owner's name, the content and "等待确认";
		// its row shows ImgType1, and the meeting's row ImgType3.
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("李员工", "回家办事", "等待确认")));
		assertTrue(rowOf(mHost, "李员工").findViewById(R.id.ImgType1).isShown());
		assertFalse(mHost.texts().contains("无事件"));
		tapDay(mHost, R.id.CalendarView, _y, _m, _meetingDay);
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("周会", "三楼会议室")));
		assertTrue(rowOf(mHost, "周会").findViewById(R.id.ImgType3).isShown());
		// Picking another day replaces the list, so the leave's owner is no longer shown.
		assertFalse(mHost.texts().contains("李员工"));
		tapDay(mHost, R.id.CalendarView, _y, _m, _plain);
		assertTrue(mHost.texts().contains("无事件"));

		// swiping pages the month and its title
		Calendar _next = (Calendar) _today.clone();
		// _next is the first day of the month after today's; _prev, two months back from it, is
		// the month before today's, reached by two rightward swipes.
		_next.set(Calendar.DAY_OF_MONTH, 1);
		_next.add(Calendar.MONTH, 1);
		swipe(mHost, R.id.CalendarView, true);
		// The visible texts are the failure message, so a miss shows which title was on screen.
		assertTrue(mHost.texts().toString(), mHost.texts().contains(title(_next)));
		Calendar _prev = (Calendar) _next.clone();
		_prev.add(Calendar.MONTH, -2);
		swipe(mHost, R.id.CalendarView, false);
		swipe(mHost, R.id.CalendarView, false);
		assertTrue(mHost.texts().toString(), mHost.texts().contains(title(_prev)));

		// "今天" comes back to today's month with today picked (its dark disc again) and its empty list
		mHost.click(R.id.BtnCommit);
		assertTrue(mHost.texts().contains(title(_today)));
		assertTrue(count(cellPixels(monthView(mHost, R.id.CalendarView), _y, _m, _d), 0x000000) > 20);
		assertTrue(mHost.texts().contains("无事件"));
		// The leave day is picked again so the week view below still has a row to show.
		tapDay(mHost, R.id.CalendarView, _y, _m, _leaveDay);

		// dragging the list up turns the calendar into a week, dragging it down back into the month
		dragList(mHost, -300);
		// The switch is waited for, not assumed; then the month view must be GONE, and the picked
		// day's row must survive both switches.
		mHost.waitFor("the week view", () -> mHost.top().findViewById(R.id.SingleWeekCalendarView).getVisibility() == View.VISIBLE);
		mHost.screenshot("calendar_week");
		assertEquals(View.GONE, mHost.top().findViewById(R.id.CalendarView).getVisibility());
		assertTrue(mHost.texts().contains("李员工"));
		dragList(mHost, 300);
		mHost.waitFor("the month view", () -> mHost.top().findViewById(R.id.CalendarView).getVisibility() == View.VISIBLE);
		mHost.screenshot("calendar_month_again");
		assertEquals(View.GONE, mHost.top().findViewById(R.id.SingleWeekCalendarView).getVisibility());
		assertTrue(mHost.texts().contains("李员工"));
	}
}
