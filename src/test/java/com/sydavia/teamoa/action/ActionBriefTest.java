/*
 * Builds a team on the backend, posts a leave and a meeting for it, and has one invitee accept. It
 * then logs in as the member through the app and checks what the event detail page shows for each
 * event. The leave covers one whole day and two half days, and the meeting's invitation line
 * reflects that one acceptance.
 */
package com.sydavia.teamoa.action;

import static com.sydavia.teamoa.action.ActionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionBriefTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets a fresh host, which tearDown
	 * closes.
	 */
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	static String row(int _d) {
		Calendar _c = dayOfThisMonth(_d);
		// Day 5 in March gives 3月5日, then a space and DateHelper's weekday name.
		return (_c.get(Calendar.MONTH) + 1) + "月" + _d + "日 " + DateHelper.getWeek(_c.getTime());
	}

	@Test
	public void theDetailShowsTypeOwnerContentCreationDatesDaysAndInvitations() {
		Team _t = team("王经理", "李员工");
		// _third[0] serves as the new member's EchoToken and _third[1] as an invitee ID below.
		String[] _third = _t.join("赵三");
		int[] _days = otherDays(2);
		Calendar _today = Calendar.getInstance();
		int _d = _today.get(Calendar.DAY_OF_MONTH);
		// The day flags are 2 for the whole of today and -1 and 1 for the two half days, shown as
		// 上午 and 下午; 1 + 0.5 + 0.5 gives the 共2.0天 checked below.
		postEvent(_t.managerToken, "leave", "", "回老家", new Object[] { day(_today), 2, day(dayOfThisMonth(_days[0])), -1, day(dayOfThisMonth(_days[1])), 1 });
		String _meeting = postEvent(_t.managerToken, "meeting", "周会", "三楼会议室", new Object[] { day(dayOfThisMonth(_days[0])), 2 }, _t.memberId, _third[1]);
		com.google.gson.JsonObject _accept = Fixture.body("EchoToken", _third[0], "ActionID", _meeting);
		// Accept is added as a number, since body stores only strings; this single acceptance is
		// the 1人确定参加 checked below.
		_accept.addProperty("Accept", 1);
		Fixture.ok("confirmAction", _accept);
		// The creation line carries today's date because both events were created during this
		// test.
		String _created = "王经理于" + (_today.get(Calendar.MONTH) + 1) + "月" + _d + "日创建";

		// a member opens the manager's leave: owner, content, each date with its weekday and half day, the total
		mHost.login(_t.memberTel, PWD);
		ActionBriefActivity _brief = openEvent(mHost, _days[0], "回老家");
		List<String> _texts = mHost.texts();
		assertTrue(_texts.toString(), _texts.containsAll(Arrays.asList("请假", "王经理", "回老家", _created, "等待确认",
				row(_d), row(_days[0]) + "(上午)", row(_days[1]) + "(下午)", "共2.0天")));
		assertEquals(View.VISIBLE, _brief.findViewById(R.id.ImgType1).getVisibility());
		// not a manager: no approve buttons, and not the owner: no "编辑"
		assertEquals(View.GONE, _brief.findViewById(R.id.GroupAccept).getVisibility());
		assertTrue(!_texts.contains("批准") && !_texts.contains("编辑"));

		// the meeting: its title, the invited members and how many said yes
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionHomeActivity.class);
		// back from the detail, the calendar page keeps its white background
		assertTrue(mHost.view(R.id.MenuHolder).getBackground() instanceof android.graphics.drawable.ColorDrawable);
		tapText(mHost, "周会");
		_brief = mHost.waitForActivity(ActionBriefActivity.class);
		_texts = mHost.texts();
		assertTrue(_texts.toString(), _texts.containsAll(Arrays.asList("会议", "周会", "三楼会议室", _created, row(_days[0]),
				"共邀请2人,1人确定参加", "李员工", "赵三")));
		assertEquals(View.VISIBLE, _brief.findViewById(R.id.ImgType3).getVisibility());
	}
}
