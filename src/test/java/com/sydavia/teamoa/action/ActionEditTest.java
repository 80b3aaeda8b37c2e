/*
 * Walks an event's owner through editing and then deleting it. The member's overtime is posted
 * through Fixture on today and day _a; the member opens it from the calendar, edits it into today
 * plus _b with new content, and the test checks the detail screen, the calendar and the server
 * copy. Deletion goes from the detail screen through the edit form and a confirm dialog, and ends
 * with the event no longer listed by the server.
 */
package com.sydavia.teamoa.action;

import static com.sydavia.teamoa.action.ActionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionEditTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	@Test
	public void theOwnerEditsAnEventAndThenDeletesIt() {
		Team _t = team("王经理", "李员工");
		int[] _days = otherDays(2);
		int _a = _days[0], _b = _days[1];
		Calendar _today = Calendar.getInstance();
		int _y = _today.get(Calendar.YEAR), _m = _today.get(Calendar.MONTH) + 1;
		// postEvent returns the server's ActionID, used below to fetch this event's server copy.
		String _id = postEvent(_t.memberToken, "overtime", "", "赶项目", new Object[] { day(_today), 2, day(dayOfThisMonth(_a)), 2 });

		// edit: day a off, day b on, a new reason
		mHost.login(_t.memberTel, PWD);
		// openEvent picks day _a and opens its row on ActionBriefActivity; for the owner that
		// screen shows "编辑", and its BtnCommit opens the form filled with the event.
		openEvent(mHost, _a, "赶项目");
		assertTrue(mHost.texts().contains("编辑"));
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(NewActionctivity.class);
		assertTrue(mHost.texts().containsAll(Arrays.asList("赶项目", "共2.0天", "删除此次加班")));
		// Tapping _a removes it and tapping _b adds it, so the total stays at 2.0 days.
		pickDates(mHost, new int[] { _y, _m, _a }, new int[] { _y, _m, _b });
		mHost.type(R.id.TextContent, "上线");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("提交成功");
		mHost.waitForActivity(ActionBriefActivity.class);
		assertTrue(mHost.texts().toString(), mHost.texts().containsAll(Arrays.asList("上线", "共2.0天", ActionBriefTest.row(_b))));
		assertFalse(mHost.texts().contains(ActionBriefTest.row(_a)));
		// The server copy, read with the manager's token, must hold the new content and today plus
		// _b, each a whole day (Duration 2).
		JsonObject _ev = serverEvent(_t.managerToken, _id);
		assertEquals("上线", _ev.get("Content").getAsString());
		assertEquals(java.util.Map.of(_today.get(Calendar.DAY_OF_MONTH), 2, _b, 2), ActionCreateTest.durations(_ev));
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionHomeActivity.class);
		// Back on the calendar, day _a is still the picked day and now has no events.
		assertTrue(mHost.texts().contains("无事件"));
		tapDay(mHost, R.id.CalendarView, _y, _m, _b);
		assertTrue(mHost.texts().contains("上线"));

		// delete, after the confirm dialog: the detail closes and the day is empty
		tapText(mHost, "上线");
		mHost.waitForActivity(ActionBriefActivity.class);
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(NewActionctivity.class);
		// Deleting is offered on the edit form, not on the detail screen; the confirm dialog is
		// answered through tapDialogButton.
		mHost.click(R.id.BtnDeleteAction);
		assertTrue(mHost.texts().contains("确定删除此次加班吗？"));
		tapDialogButton(mHost, "删除");
		mHost.waitForToast("删除此次加班成功");
		mHost.waitForActivity(ActionHomeActivity.class);
		assertTrue(mHost.texts().contains("无事件"));
		assertFalse(mHost.texts().contains("上线"));
		// serverEvent returns null once the event is no longer listed.
		assertNull(serverEvent(_t.managerToken, _id));
	}
}
