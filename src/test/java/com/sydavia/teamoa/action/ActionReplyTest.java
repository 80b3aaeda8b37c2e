/*
 * Covers the two kinds of reply an event can get: a manager approving or rejecting a member's
 * request, and an invited member accepting or declining. Events are seeded through Fixture, the
 * app is driven as the replying user, and each reply is checked on the detail screen, in the
 * calendar's list and in the server copy that serverEvent fetches. accepted reads one invitee's
 * answer out of an event's Members.
 */
package com.sydavia.teamoa.action;

import static com.sydavia.teamoa.action.ActionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActionReplyTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Returns that member's Accepted value (1 after accepting, -1 after declining, as the tests
	 * expect); throws AssertionError when the member is not in Members, so a missing invite fails
	 * the test instead of reading as a value.
	 */
	static int accepted(JsonObject _ev, String _memberId) {
		for (com.google.gson.JsonElement _m : _ev.getAsJsonArray("Members")) {
			if (_m.getAsJsonObject().get("MemberID").getAsString().equals(_memberId)) {
				return _m.getAsJsonObject().get("Accepted").getAsInt();
			}
		}
		throw new AssertionError("not invited: " + _memberId);
	}

	@Test
	public void aManagerApprovesOneRequestAndRejectsAnother() {
		Team _t = team("王经理", "李员工");
		int _day = otherDays(1)[0];
		// Both requests fall on the same day, so one day's list holds them both.
		String _leave = postEvent(_t.memberToken, "leave", "", "回老家", new Object[] { day(dayOfThisMonth(_day)), 2 });
		String _trip = postEvent(_t.memberToken, "traval", "", "去上海", new Object[] { day(dayOfThisMonth(_day)), 2 });

		mHost.login(_t.managerTel, PWD);
		ActionBriefActivity _brief = openEvent(mHost, _day, "回老家");
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("等待确认", "拒绝", "批准")));
		mHost.click(R.id.BtnAccept);
		mHost.waitForText("已通过");
		// After a reply GroupAccept, which holds the two buttons, is hidden and the pending status
		// is gone.
		assertEquals(View.GONE, _brief.findViewById(R.id.GroupAccept).getVisibility());
		assertFalse(mHost.texts().contains("等待确认"));
		// the owner's own list reads the stand-in's state
		assertEquals(1, serverEvent(_t.memberToken, _leave).get("Approved").getAsInt());
		assertEquals(_t.managerId, serverEvent(_t.memberToken, _leave).get("ProcessedID").getAsString());

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionHomeActivity.class);
		// The day's list now shows the approved leave as "已确认" beside the still pending trip.
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("已确认", "等待确认")));
		tapText(mHost, "去上海");
		_brief = mHost.waitForActivity(ActionBriefActivity.class);
		mHost.click(R.id.BtnReject);
		mHost.waitForText("未通过");
		assertEquals(View.GONE, _brief.findViewById(R.id.GroupAccept).getVisibility());
		assertEquals(-1, serverEvent(_t.memberToken, _trip).get("Approved").getAsInt());
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionHomeActivity.class);
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("已确认", "未通过")));
	}

	@Test
	public void anInvitedMemberAcceptsOneInvitationAndDeclinesAnother() {
		Team _t = team("王经理", "李员工");
		// _third holds the third member's token and id, in the order Team.join returns them.
		String[] _third = _t.join("赵三");
		int _day = otherDays(1)[0];
		String _meeting = postEvent(_t.managerToken, "meeting", "周会", "三楼会议室", new Object[] { day(dayOfThisMonth(_day)), 2 }, _t.memberId, _third[1]);
		String _party = postEvent(_t.managerToken, "party", "聚餐", "七点", new Object[] { day(dayOfThisMonth(_day)), 2 }, _t.memberId);
		// The third invitee accepts the meeting straight through confirmAction before anyone logs
		// in, so the member first sees one of two confirmed.
		JsonObject _yes = Fixture.body("EchoToken", _third[0], "ActionID", _meeting);
		_yes.addProperty("Accept", 1);
		Fixture.ok("confirmAction", _yes);

		mHost.login(_t.memberTel, PWD);
		ActionBriefActivity _brief = openEvent(mHost, _day, "周会");
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("共邀请2人,1人确定参加", "不参加", "参  加")));
		mHost.click(R.id.BtnAccept);
		mHost.waitForText("共邀请2人,2人确定参加");
		assertEquals(View.GONE, _brief.findViewById(R.id.GroupAccept).getVisibility());
		assertEquals(1, accepted(serverEvent(_t.managerToken, _meeting), _t.memberId));

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionHomeActivity.class);
		tapText(mHost, "聚餐");
		ActionBriefActivity _partyBrief = mHost.waitForActivity(ActionBriefActivity.class);
		assertTrue(mHost.texts().contains("共邀请1人,0人确定参加"));
		mHost.click(R.id.BtnReject);
		// Declining changes no text, since the count stays at 0, so the wait is on the buttons
		// hiding instead of on waitForText.
		mHost.waitFor("the buttons to go", () -> _partyBrief.findViewById(R.id.GroupAccept).getVisibility() == View.GONE);
		assertTrue(mHost.texts().contains("共邀请1人,0人确定参加"));
		assertEquals(-1, accepted(serverEvent(_t.managerToken, _party), _t.memberId));
	}
}
