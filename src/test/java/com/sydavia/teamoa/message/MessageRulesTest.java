/*
 * Checks the rules beneath the message jobs. One test files five kinds of action from a second
 * team member before logging in, then reads the whole list back. It confirms each kind's title,
 * newest-first order, and that the notification shown is the last action's. The other test works
 * on MessageCache directly: it pushes a message, merges a response batch, saves and reloads per
 * user and team, and removes one message, checking the file after each step.
 */
package com.sydavia.teamoa.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionSteps;
import com.sydavia.teamoa.data.Message;
import com.sydavia.teamoa.data.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The rules the message jobs rest on: the types, the kick-out message, the cache's order and its file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageRulesTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	@Test
	public void eachTypeHasItsTitleTheNewestComesFirstAndTheBatchsLastIsNotified() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "pw123456", "王五", "月亮", null);
		String _other = Fixture.register(Fixture.newTel(), "pw123456", "赵六", null, _reg.get("InvitCode").getAsString()).get("EchoToken").getAsString();
		// Holds the logged-in user's id. Only the meeting and the party name invitees; the other
		// three actions pass an empty array, and "traval" is passed as it stands.
		String[] _me = {_reg.get("ID").getAsString()};
		ActionSteps.act(_other, "overtime", "", "赶工", new String[0], 1);
		ActionSteps.act(_other, "leave", "", "回家", new String[0], 2);
		ActionSteps.act(_other, "traval", "", "去上海", new String[0], 3);
		ActionSteps.act(_other, "meeting", "周会", "", _me, 4);
		ActionSteps.act(_other, "party", "聚餐", "", _me, 5);

		mHost.login(_tel, "pw123456");
		mHost.waitForText("设置");
		mHost.waitFor("the messages", () -> mHost.top().findViewById(R.id.MsgIndicator).isShown());
		mHost.click(R.id.BtnMe);
		mHost.click(R.id.BtnMsg);
		// The first drag scrolls down. Each round then records the visible rows and scrolls again.
		// Keying by content in a LinkedHashMap counts a row seen twice only once and keeps
		// first-seen order, which is top to bottom.
		mHost.drag(160, 300, 160, 100);
		Map<String, String> _rows = new LinkedHashMap<>();
		for (int i = 0; i < 3; i++) {
			ListView _list = (ListView) mHost.view(R.id.MessageList);
			for (int j = 0; j < _list.getChildCount(); j++) {
				View _row = _list.getChildAt(j);
				_rows.put(((TextView) _row.findViewById(R.id.Content)).getText().toString(), ((TextView) _row.findViewById(R.id.Title)).getText().toString());
			}
			mHost.drag(160, 400, 160, 150);
		}
		// Five action titles plus the join reminder, newest first, since the party was filed last.
		assertEquals(Arrays.asList("活动", "会议", "出差", "请假", "加班", "提醒"), new ArrayList<>(_rows.values()));
		assertTrue(new ArrayList<>(_rows.keySet()).get(0).startsWith("赵六邀请您参加活动：聚餐"));
		// All five messages arrive in the first poll, yet the newest notification is the party's.
		assertTrue(MessageJobTest.text(MessageJobTest.lastNotification()).startsWith("活动/赵六邀请您参加活动：聚餐"));
	}

	static Message message(String _id) {
		// Only _id and Content are set; isReaded keeps its default, so the message starts unread.
		Message _m = new Message();
		_m._id = _id;
		_m.Content = "内容" + _id;
		return _m;
	}

	static List<String> ids(MessageCache _cache) {
		List<String> _out = new ArrayList<>();
		for (Message _m : _cache.MsgQueue.getMessages()) {
			// The "(read)" suffix lets one list comparison check order and read state together.
			_out.add(_m._id + (_m.isReaded ? "(read)" : ""));
		}
		return _out;
	}

	@Test
	public void theCacheKeepsTheNewestFirstAndItsFileIsPerTeamAndUser() {
		MessageCache _cache = new MessageCache();
		_cache.MsgQueue.pushMessage(message("old"));
		// Marked read before the merge, to show that onGetMsg keeps the flags of messages already
		// held.
		_cache.MsgQueue.getMessage(0).isReaded = true;
		MessageCache.MsgListRespone _batch = _cache.new MsgListRespone();
		_batch.MsgList = new ArrayList<>(Arrays.asList(message("a"), message("b")));
		_cache.onGetMsg(_batch);
		// The batch a, b lands ahead of the old message in reverse order, so the batch's last
		// message comes first.
		assertEquals(Arrays.asList("b", "a", "old(read)"), ids(_cache));
		// The file is keyed by user id and team id. The load below passes a UserInfo with the same
		// _id, so team t1 finds it and t2 finds nothing.
		_cache.saveTo("u1", "t1");

		UserInfo _u1 = new UserInfo("tok");
		_u1._id = "u1";
		MessageCache _again = new MessageCache();
		_again.loadFrom(_u1, "t1");
		assertEquals(Arrays.asList("b", "a", "old(read)"), ids(_again));
		MessageCache _otherTeam = new MessageCache();
		_otherTeam.loadFrom(_u1, "t2");
		assertEquals(List.of(), ids(_otherTeam));

		// removeMessage with the user and team also rewrites the file, as the fresh load below
		// shows.
		_again.removeMessage("a", "u1", "t1");
		MessageCache _third = new MessageCache();
		_third.loadFrom(_u1, "t1");
		assertEquals(Arrays.asList("b", "old(read)"), ids(_third));
	}
}
