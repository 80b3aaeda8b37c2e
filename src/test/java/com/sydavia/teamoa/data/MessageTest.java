/*
 * Checks that Message.Build sets IsKickOutMsg only when TargetID equals TeamInfo.Instance's _id
 * and the content is a removal or departure notice addressed to the reader. A notice for another
 * team, one naming another member, or a join message leaves it false.
 */
package com.sydavia.teamoa.data;

import static org.junit.Assert.assertEquals;

import com.sydavia.teamoa.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Kick-out detection (Message.Build): a message about the current team that says I was removed or set as departed. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
	/**
	 * Runs AppHost.newProcess after every test, since the test replaces the static
	 * TeamInfo.Instance.
	 */
	@After
	public void tearDown() {
		AppHost.newProcess();
	}

	static boolean kicksOut(String _targetId, String _content) {
		Message _m = new Message();
		_m.TargetID = _targetId;
		_m.Content = _content;
		_m.IsKickOutMsg = true; // Build must decide it, whatever came before
		_m.Build();
		return _m.IsKickOutMsg;
	}

	@Test
	public void onlyARemovalOrDepartureNoticeForTheCurrentTeamKicksOut() {
		TeamInfo.Instance = new TeamInfo();
		TeamInfo.Instance._id = "team1";
		assertEquals(true, kicksOut("team1", "您已经被管理员移出团队"));
		assertEquals(true, kicksOut("team1", "您已经被管理员设置为离职"));
		assertEquals(false, kicksOut("team2", "您已经被管理员移出团队"));
		assertEquals(false, kicksOut("team1", "赵六被管理员移出团队"));
		assertEquals(false, kicksOut("team1", "赵六加入了团队"));
	}
}
