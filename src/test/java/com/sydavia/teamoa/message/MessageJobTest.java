/*
 * Drives one message scenario through the whole app. Two users are put in the same team on the
 * backend, and the first one logs in. The test then follows what the second user's actions
 * produce: the status-bar notification, the unread dot on the home tab, the Me page's list, the
 * leave detail screen, and a relaunch that reads the list back from its cache file. Small helpers
 * read the list rows, a row's screen rectangle, the tab dot and the latest notification, so each
 * step is checked as the user sees it.
 */
package com.sydavia.teamoa.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionBriefActivity;
import com.sydavia.teamoa.action.ActionSteps;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Messages: polled from the server, announced, listed on the Me page, opened, deleted for good. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageJobTest {
	/**
	 * Replaced by a fresh host when the app is relaunched, so tearDown closes whichever host is
	 * current.
	 */
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/** The rows of the message list: "title|content|status", and whether the row's unread dot shows. */
	List<String> rows() {
		// Only the list's present children are read, so scrolled-off rows are missing. A hidden
		// status cell gives an empty field, and "|•" is added only while the row's unread dot
		// shows. For example, a read reminder reads "提醒|text|" and an unread one reads
		// "提醒|text||•".
		List<String> _out = new ArrayList<>();
		ListView _list = (ListView) mHost.view(R.id.MessageList);
		for (int i = 0; i < _list.getChildCount(); i++) {
			View _row = _list.getChildAt(i);
			View _status = _row.findViewById(R.id.Status);
			_out.add(((TextView) _row.findViewById(R.id.Title)).getText() + "|" + ((TextView) _row.findViewById(R.id.Content)).getText()
					+ "|" + (_status.isShown() ? ((TextView) _status).getText() : "") + (_row.findViewById(R.id.MsgIndicator).isShown() ? "|•" : ""));
		}
		return _out;
	}

	Rect row(int _index) {
		// The index counts the list's visible children, not adapter positions; the rectangle's
		// centre is where taps and swipes land.
		Rect _r = new Rect();
		((ListView) mHost.view(R.id.MessageList)).getChildAt(_index).getGlobalVisibleRect(_r);
		return _r;
	}

	boolean tabDot() {
		return mHost.top().findViewById(R.id.MsgIndicator).isShown();
	}

	static Notification lastNotification() {
		// Robolectric's shadow keeps posted notifications in posting order, so the last element is
		// the newest. The result is null when none was posted, and text() passes that null on
		// instead of throwing.
		NotificationManager _nm = (NotificationManager) ShadingApp.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> _all = shadowOf(_nm).getAllNotifications();
		return _all.isEmpty() ? null : _all.get(_all.size() - 1);
	}

	/** "M月d日" of today plus _days. */
	static String monthDay(int _days) {
		// Calendar.add rolls past month ends, and the pattern pads neither month nor day. Both the
		// default locale and the default time zone apply.
		Calendar _c = Calendar.getInstance();
		_c.add(Calendar.DAY_OF_MONTH, _days);
		return new SimpleDateFormat("M月d日").format(_c.getTime());
	}

	static String text(Notification _n) {
		// Title and text are joined by "/"; a missing extra prints as "null" through string
		// concatenation.
		return _n == null ? null : _n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + _n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void newMessagesReachTheMeTabAndTheStatusBarAndTheListOpensMarksAndDeletesThem() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "pw123456", "王五", "月亮", null);
		// Registering with the first user's invite code puts both users in one team, which is what
		// sends the join message to the first user.
		JsonObject _reg2 = Fixture.register(Fixture.newTel(), "pw123456", "赵六", null, _reg.get("InvitCode").getAsString());

		mHost.login(_tel, "pw123456");
		mHost.waitForText("设置");
		// the first poll brings the join message queued before the login
		mHost.waitFor("the unread dot on the team page", this::tabDot);
		// Nothing else has been queued yet, so the join reminder is the newest notification.
		assertEquals("提醒/赵六加入了团队", text(lastNotification()));
		mHost.click(R.id.BtnMe);
		mHost.waitForText("王五");
		assertTrue(tabDot());
		mHost.click(R.id.BtnMsg);
		assertEquals(List.of("提醒|赵六加入了团队||•"), rows());

		// a leave asked for on another device reaches the open list and the status bar
		String _leave = ActionSteps.act(_reg2.get("EchoToken").getAsString(), "leave", "", "回老家", new String[0], 2, 3);
		String _content = "赵六提交了请假申请（" + monthDay(2) + "至" + monthDay(3) + "）";
		// No user action is needed: the polling brings the new row, and the newest row is placed
		// first.
		mHost.waitFor("the leave message", () -> rows().size() == 2);
		assertEquals(List.of("请假|" + _content + "|等待确认|•", "提醒|赵六加入了团队||•"), rows());
		assertEquals("请假/" + _content, text(lastNotification()));
		// Tapping the notification leads to HomeActivity, not straight to the detail screen.
		assertEquals(HomeActivity.class.getName(), shadowOf(lastNotification().contentIntent).getSavedIntent().getComponent().getClassName());

		// tapping it opens the leave (actionDetail); approving it there shows in the list
		Rect _r = row(0);
		// A drag that starts and ends on the same point acts as a tap on the row's centre, going
		// through the list's own touch handling.
		mHost.drag(_r.exactCenterX(), _r.exactCenterY(), _r.exactCenterX(), _r.exactCenterY());
		mHost.waitForActivity(ActionBriefActivity.class);
		assertTrue(mHost.texts().containsAll(List.of("请假", "赵六", "回老家", "等待确认")));
		mHost.click(R.id.BtnAccept);
		// Both sides must agree before going on: actionDetail for the approver's token reports
		// Approved 1, and the screen shows the confirmation. This keeps the later list check from
		// racing the server.
		mHost.waitFor("the approval", () -> AppHost.backend().state().invoke("actionDetail",
				Fixture.body("EchoToken", _reg.get("EchoToken").getAsString(), "ActionID", _leave)).get("Approved").getAsInt() == 1
				&& mHost.top().findViewById(R.id.TextConfirm).isShown());
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// The row's status turns to 已批准 and its dot goes away, but the tab dot stays because the
		// join reminder is still unread.
		mHost.waitFor("the approved leave", () -> rows().get(0).equals("请假|" + _content + "|已批准"));
		assertTrue(tabDot());
		_r = row(1);
		mHost.drag(_r.exactCenterX(), _r.exactCenterY(), _r.exactCenterX(), _r.exactCenterY());
		// Opening the last unread row marks it read, so the tab dot hides.
		mHost.waitFor("the join message read", () -> rows().equals(List.of("请假|" + _content + "|已批准", "提醒|赵六加入了团队|")));
		assertFalse(tabDot());

		// swipe the join message left and tap 删除
		_r = row(1);
		// A right-to-left swipe from 10 px inside each edge reveals the delete button. The next
		// tap, 20 px inside the right edge, lands where that button is shown.
		mHost.drag(_r.right - 10, _r.exactCenterY(), _r.left + 10, _r.exactCenterY());
		assertTrue(mHost.texts().contains("删除"));
		mHost.drag(_r.right - 20, _r.exactCenterY(), _r.right - 20, _r.exactCenterY());
		mHost.waitFor("the join message gone", () -> rows().equals(List.of("请假|" + _content + "|已批准")));

		// it stays deleted when the app is opened again (the cache file)
		mHost.close();
		// The new host launches without logging in, so the list shown after this comes from the
		// saved cache, not from the closed host's memory.
		mHost = new AppHost();
		mHost.launch();
		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("设置");
		mHost.click(R.id.BtnMe);
		mHost.waitForText("王五");
		mHost.click(R.id.BtnMsg);
		assertEquals(List.of("请假|" + _content + "|已批准"), rows());

		// tapped, then the home screen is closed before the event's answer comes: nothing opens, nothing breaks
		ListView _list = (ListView) mHost.view(R.id.MessageList);
		// The tap starts the lookup for the row's event; the screen is then finished and torn down
		// before its answer is delivered.
		_list.performItemClick(_list.getChildAt(0), 0, 0);
		mHost.top().finish();
		// closed at once, before the looper can deliver the answer
		mHost.mStack.remove(mHost.mStack.size() - 1).pause().stop().destroy();
		// Forty rounds of pumping with 25 ms sleeps give about a second for a late answer to
		// arrive. The check is that this answer opens no detail screen.
		for (int i = 0; i < 40; i++) {
			mHost.pump();
			android.os.SystemClock.sleep(25);
		}
		assertFalse(mHost.top() instanceof ActionBriefActivity);
	}
}
