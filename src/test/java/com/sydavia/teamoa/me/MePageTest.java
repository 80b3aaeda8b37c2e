/*
 * Runs the Me page against the backend reached through Fixture and AppHost. Each test registers
 * users, seeds profile data, an avatar or events on the server, then logs in with mHost and walks
 * the screens while reading their texts and views. The first test covers the header, its resizing
 * under a drag, the info tab rows and the bottom bar. The second covers the event summary counts,
 * the per-type lists with their approval states, opening one event and the new-event screen.
 */
package com.sydavia.teamoa.me;

import static com.sydavia.teamoa.action.ActionSteps.act;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionBriefActivity;
import com.sydavia.teamoa.action.NewActionctivity;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The Me page jobs: my header, tabs and profile; my events by type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MePageTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Accept is sent as a number. The second test uses 1 and -1, which the leave list then shows
	 * as 已确认 and 已拒绝.
	 */
	static void approve(String _token, String _actionId, int _accept) {
		JsonObject _b = Fixture.body("EchoToken", _token, "ActionID", _actionId);
		_b.addProperty("Accept", _accept);
		Fixture.ok("approveAction", _b);
	}

	/** A tap at the centre of a row of the list. */
	void tapRow(ListView _list, int _index) {
		// A drag that starts and ends on the same point acts as a tap at the row's visible centre.
		// _index counts visible children, not adapter positions.
		Rect _r = new Rect();
		_list.getChildAt(_index).getGlobalVisibleRect(_r);
		mHost.drag(_r.exactCenterX(), _r.exactCenterY(), _r.exactCenterX(), _r.exactCenterY());
	}

	int titleBarHeight() {
		// The header's size is measured by the height of TeamTitleBar.
		return mHost.view(R.id.TeamTitleBar).getHeight();
	}

	@Test
	public void mePageShowsMyHeaderAndMyInfoTabAndItsHeaderResizesWhenDragged() {
		int _year = LocalDate.now().getYear();
		// Dates are set relative to this year, so the expected age, working years and team years
		// stay fixed. Period drops a year until the day comes round: with an 8-1 birthday, the age
		// is one less in July than in August.
		LocalDate _birth = LocalDate.of(_year - 31, 8, 1), _job = LocalDate.of(_year - 8, 3, 1), _team = LocalDate.of(_year - 2, 6, 1);
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "pw123456", "李四", "星河", null);
		String _token = _reg.get("EchoToken").getAsString(), _id = _reg.get("ID").getAsString();
		// Title holds a three-part | path, and the info tab later shows only its last part, 产品经理.
		JsonObject _upd = Fixture.body("EchoToken", _token, "Phone", "01088886666", "QQ", "123456", "Title", "互联网|产品|产品经理",
				"BirthDay", _birth + " 00:00:00", "JoinJobTime", _job + " 00:00:00", "JoinTeamTime", _team + " 00:00:00",
				"Graduate", "硕士", "HomeTown", "湖南 长沙", "IDCardNo", "430102199008011234");
		_upd.addProperty("ArtOrScience", 1);
		_upd.addProperty("Marriage", 0);
		// Address is a nested object. Its row joins province, district and street without
		// repeating the city, giving 北京市海淀区中关村大街1号.
		_upd.add("Address", Fixture.body("Province", "北京市", "City", "北京市", "Dist", "海淀区", "Street", "中关村大街1号"));
		Fixture.ok("updateUser", _upd);
		// my avatar, uploaded from another device: a red square
		Bitmap _red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		_red.eraseColor(Color.RED);
		ByteArrayOutputStream _png = new ByteArrayOutputStream();
		_red.compress(Bitmap.CompressFormat.PNG, 100, _png);
		Map<String, String> _fields = new HashMap<>();
		_fields.put("EchoToken", _token);
		_fields.put("Usage", "head");
		_fields.put("UserID", _id);
		// A result of 0 in the reply is taken as a successful upload. The file is named after the
		// user's ID and sent with Usage head.
		assertEquals(0, AppHost.backend().state().upload(_fields, _id + ".jpg", _png.toByteArray()).get("result").getAsInt());

		mHost.login(_tel, "pw123456");
		mHost.waitForText("设置");
		mHost.click(R.id.BtnMe);
		mHost.waitForText("李四");
		int _age = Period.between(_birth, LocalDate.now()).getYears(), _work = Period.between(_job, LocalDate.now()).getYears();
		assertTrue(mHost.texts().contains("女-" + _age + "岁 工作" + _work + "年"));
		assertTrue(mHost.texts().containsAll(List.of("日程", "消息", "资料", "编辑")));
		ImageView _avatar = (ImageView) mHost.view(R.id.ImgAvatar);
		// The avatar loads asynchronously, so the wait polls until the drawable is a bitmap whose
		// centre pixel (20, 20) of the 40 by 40 square is red.
		mHost.waitFor("my avatar from the server", () -> _avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) _avatar.getDrawable()).getBitmap().getPixel(20, 20) == Color.RED);

		// dragging the page down grows the header, letting go brings it back; dragging up folds it to the tab row
		int _orig = titleBarHeight();
		long _t = SystemClock.uptimeMillis();
		// One gesture with a single down time: a down at y 300, then moves every 10 px down to
		// 400. The up is held back so the stretched height can be measured first.
		mHost.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, 160, 300, 0));
		for (int y = 310; y <= 400; y += 10) {
			mHost.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
		}
		mHost.pump();
		int _pulled = titleBarHeight();
		// A 100 px pull must grow the header by more than 50 px.
		assertTrue("pulled " + _pulled + " from " + _orig, _pulled > _orig + 50);
		mHost.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 410, MotionEvent.ACTION_UP, 160, 400, 0));
		// The header must shrink below its pulled height and come back to within 12 px of where it
		// started.
		mHost.waitFor("the header back", () -> titleBarHeight() < _pulled && Math.abs(titleBarHeight() - _orig) <= 12);
		// the spring-back thread posts its last steps a moment after: the header settles before the next drag
		int[] _last = {-1, 0};
		mHost.waitFor("the header at rest", () -> {
			int _h = titleBarHeight();
			// _last holds the previous height and how many polls in a row it has stayed the same.
			// Ten equal readings 20 ms apart count as at rest.
			_last[1] = _h == _last[0] ? _last[1] + 1 : 0;
			_last[0] = _h;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return _last[1] >= 10;
		});
		// Dragging up 200 px must fold the header to exactly 48 dp.
		mHost.drag(160, 300, 160, 100);
		assertEquals(ShadingApp.Instance.dp2px(48), titleBarHeight());

		mHost.click(R.id.BtnInfo);
		Map<String, String> _rows = new LinkedHashMap<>();
		int _emptyColor = 0;
		// A ListView has views only for its visible rows, so the tab is read over six screens with
		// an upward drag between them. A row read twice is simply put again, and map equality at
		// the end ignores order.
		for (int i = 0; i < 6; i++) {
			ListView _list = (ListView) mHost.view(R.id.InfoItemList);
			for (int j = 0; j < _list.getChildCount(); j++) {
				View _row = _list.getChildAt(j);
				String _title = ((TextView) _row.findViewById(R.id.Title)).getText().toString();
				TextView _content = (TextView) _row.findViewById(R.id.Content);
				// The row showing TextPrivate is stored under the key notice. Rows with an empty
				// title are skipped.
				if (_row.findViewById(R.id.TextPrivate).isShown()) {
					_rows.put("notice", ((TextView) _row.findViewById(R.id.TextPrivate)).getText().toString());
				} else if (!_title.isEmpty()) {
					_rows.put(_title, _content.getText().toString());
					if (_title.equals("邮箱")) {
						// The 邮箱 row is left unfilled, so its text colour is the colour of a 未填写
						// row.
						_emptyColor = _content.getCurrentTextColor();
					}
				}
			}
			mHost.drag(160, 400, 160, 150);
		}
		Map<String, String> _want = new LinkedHashMap<>();
		_want.put("电话", "01088886666");
		_want.put("邮箱", "未填写");
		_want.put("QQ", "123456");
		// 入职时间 is the JoinTeamTime date, then 至今, then the whole years since.
		_want.put("入职时间", _team + "至今" + Period.between(_team, LocalDate.now()).getYears() + "年");
		_want.put("任职", "产品经理");
		_want.put("参加工作", _job.toString());
		_want.put("入行时间", "未填写");
		_want.put("学历", "硕士");
		_want.put("文理科", "理科");
		_want.put("生日", _birth.toString());
		// An 8-1 birthday falls under 狮子座.
		_want.put("星座", "狮子座");
		_want.put("婚否", "未婚");
		_want.put("家乡", "湖南 长沙");
		_want.put("notice", "以下为个人隐私信息，仅本人和管理员可见");
		_want.put("住址", "北京市海淀区中关村大街1号");
		_want.put("身份证号", "430102199008011234");
		_want.put("护照号", "未填写");
		_want.put("考勤统计", "请假0.0天 加班0.0天 出差0.0天");
		assertEquals(_want, _rows);
		assertEquals(mHost.top().getResources().getColor(R.color.亮灰色字体), _emptyColor);

		// the bottom bar: statistics, back to me, the team page
		mHost.click(R.id.BtnData);
		mHost.waitForText("性别比例");
		mHost.click(R.id.BtnMe);
		mHost.waitForText("李四");
		mHost.click(R.id.BtnTeam);
		mHost.waitForText("设置");
		assertTrue(mHost.texts().contains("星河"));
	}

	@Test
	public void myEventsShowTheSummaryAndEachTypeListsMineWithStateOpensOneAndCreatesNew() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "pw123456", "王五", "月亮", null);
		String _token = _reg.get("EchoToken").getAsString();
		JsonObject _reg2 = Fixture.register(Fixture.newTel(), "pw123456", "赵六", null, _reg.get("InvitCode").getAsString());
		// Each act call returns the new event's id, which approve answers. The trailing numbers
		// match the days the lists show: two for 回老家 and one for each other event.
		approve(_token, act(_token, "leave", "", "回老家", new String[0], 2, 3), 1);
		act(_token, "leave", "", "看病", new String[0], 5);
		approve(_token, act(_token, "leave", "", "旅游", new String[0], 7), -1);
		approve(_token, act(_token, "traval", "", "去上海", new String[0], 4), 1);
		act(_token, "meeting", "周会", "讨论进度", new String[] {_reg2.get("ID").getAsString()}, 1);

		HomeActivity _home = mHost.login(_tel, "pw123456");
		mHost.waitForText("设置");
		mHost.click(R.id.BtnMe);
		mHost.waitForText("王五");
		assertEquals("1个会议安排", ((TextView) mHost.view(R.id.TextMeetingCount)).getText().toString());
		assertEquals("没有活动安排", ((TextView) mHost.view(R.id.TextPartyCount)).getText().toString());
		// Only the accepted 回老家 counts here. Counting the pending 看病 and the refused 旅游 as well
		// would make it 4.0.
		assertEquals("共2.0天请假", ((TextView) mHost.view(R.id.TextLeaveCount)).getText().toString());
		// Having no overtime gives an empty text, whereas having no party gives 没有活动安排.
		assertEquals("", ((TextView) mHost.view(R.id.TextOverTimeCount)).getText().toString());
		assertEquals("共1.0天出差", ((TextView) mHost.view(R.id.TextTravalCount)).getText().toString());

		mHost.click(R.id.BtnLeave);
		mHost.waitForActivity(ActionCatListActivity.class);
		ListView _list = (ListView) mHost.view(R.id.ActionList);
		Map<String, String> _states = new LinkedHashMap<>();
		for (int i = 0; i < _list.getChildCount(); i++) {
			View _row = _list.getChildAt(i);
			_states.put(((TextView) _row.findViewById(R.id.TextContent)).getText().toString(),
					((TextView) _row.findViewById(R.id.TextTitle)).getText() + " " + ((TextView) _row.findViewById(R.id.TextStatus)).getText());
		}
		// Map.of equality ignores order, so the next line checks the order on its own. The newest
		// event comes first, the reverse of the order the events were created.
		assertEquals(Map.of("旅游", "请假1.0天 已拒绝", "看病", "请假1.0天 未确认", "回老家", "请假2.0天 已确认"), _states);
		assertEquals(List.of("旅游", "看病", "回老家"), List.copyOf(_states.keySet()));
		tapRow(_list, 0);
		mHost.waitForActivity(ActionBriefActivity.class);
		// The refused 旅游 shows 未通过 on its brief screen, while the list calls it 已拒绝.
		assertTrue(mHost.texts().containsAll(List.of("请假", "旅游", "未通过")));
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionCatListActivity.class);
		mHost.click(R.id.BtnNew);
		mHost.waitForActivity(NewActionctivity.class);
		assertTrue(mHost.texts().containsAll(List.of("请假", "请假日期", "提交")));
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(ActionCatListActivity.class);
		mHost.click(R.id.BtnCancel);
		// Going back must reveal the same HomeActivity that login returned, not a new one.
		mHost.waitFor("the Me page", () -> mHost.top() == _home);

		mHost.click(R.id.BtnMeeting);
		mHost.waitForActivity(ActionCatListActivity.class);
		// The meeting row shows confirmations over invitees: none of the one invited member has
		// confirmed yet.
		assertTrue(mHost.texts().containsAll(List.of("会议", "周会", "讨论进度", "0人已确认/1人", "赵六")));
	}
}
