/*
 * Drives the app under Robolectric against a local server to check the team member screens: the
 * sorted member list with its call links, a member's full info, editing one's own or a member's
 * fields through text editors and wheel pickers, the avatar upload, marking a member departed or
 * removing one, and a refused value. Each test first calls team() to register a manager and two
 * members, then logs in through mHost, the host every helper reads and tearDown closes. update()
 * and server() talk to the server directly through Fixture, to seed fields and to read back the
 * stored form, so the screen and the server can be checked side by side. The type and pick helpers
 * return only once their editor or picker has hidden, so consecutive edits never overlap.
 */
package com.sydavia.teamoa.user;

import static com.sydavia.teamoa.Fixture.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.Hands;
import com.sydavia.teamoa.input.WheelView;
import com.sydavia.teamoa.ui.HomeActivity;
import com.sydavia.teamoa.ui.TeamJobsKit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The member jobs, from the team home's member button and the Me page, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MemberJobsTest {
	/**
	 * JUnit 4 makes a new test instance per test method, so each test gets its own host.
	 */
	AppHost mHost = new AppHost();

	/**
	 * Runs after every test, passing or failing, so no host is left open into the next one.
	 */
	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Filled by team(); mLiTel lets a test log in as 李四 rather than as the manager.
	 */
	String mTel, mLiTel;
	/**
	 * The register replies; helpers read EchoToken and InvitCode from them, and the user's id
	 * through Fixture.id.
	 */
	JsonObject mBoss, mLi, mWang;

	/** A team: the manager 张老板, the members 李四 and 王五. */
	void team() {
		mTel = Fixture.newTel();
		mBoss = Fixture.register(mTel, "pass123", "张老板", "星河", null);
		mLiTel = Fixture.newTel();
		// The manager registers with no invitation code; both members pass the manager's
		// InvitCode, which puts them in that team.
		mLi = Fixture.register(mLiTel, "pass123", "李四", null, mBoss.get("InvitCode").getAsString());
		mWang = Fixture.register(Fixture.newTel(), "pass123", "王五", null, mBoss.get("InvitCode").getAsString());
	}

	/** The member's own fields set on the server, as the member's own device would. */
	static void update(JsonObject _user, String... _pairs) {
		// Fixture.body builds the JSON from alternating keys and values; adding the member's own
		// EchoToken sends the update as that member, not as the manager.
		JsonObject _b = Fixture.body(_pairs);
		_b.addProperty("EchoToken", _user.get("EchoToken").getAsString());
		Fixture.ok("updateUser", _b);
	}

	/** The server's record of the member, as the team lists it. */
	JsonObject server(JsonObject _user) {
		// Lists the team with the manager's token, so a departed member is still found (IsLeave 1)
		// while a removed one is not.
		JsonArray _list = Fixture.ok("listMemeber", Fixture.body("EchoToken", mBoss.get("EchoToken").getAsString())).getAsJsonArray("Members");
		for (int i = 0; i < _list.size(); i++) {
			if (_list.get(i).getAsJsonObject().get("_id").getAsString().equals(id(_user))) {
				return _list.get(i).getAsJsonObject();
			}
		}
		// null means the member is no longer on the team's list, as after a removal.
		return null;
	}

	/** Whole years from that day to today. */
	static int yearsSince(int _y, int _m, int _d) {
		// Subtracts the years, then takes one off if this year's anniversary is still ahead: with
		// today in March, a 1995-08-08 birthday counts one less than the year difference; with
		// today in September it counts the full difference.
		Calendar _now = Calendar.getInstance();
		int _years = _now.get(Calendar.YEAR) - _y;
		// Calendar.MONTH counts from 0, hence the + 1 before comparing with the 1-based _m; the
		// anniversary day itself already counts as reached.
		if (_now.get(Calendar.MONTH) + 1 < _m || (_now.get(Calendar.MONTH) + 1 == _m && _now.get(Calendar.DAY_OF_MONTH) < _d)) {
			_years--;
		}
		return _years;
	}

	/**
	 * One string per row of the list view with that id; the asserts compare whole rows such as "李四
	 * 13933334444".
	 */
	List<String> rows(int _list) {
		return Hands.rows(mHost, (AbsListView) mHost.view(_list));
	}

	/** The edit screen's row with that title (its Trigger). */
	View row(String _title) {
		// Finds the title text inside the edit screen's Container and returns its parent, which
		// holds the row's Content; a missing title fails the test at once.
		TextView _t = AppHost.findText(mHost.view(R.id.Container), _title);
		assertNotNull("no row " + _title, _t);
		return (View) _t.getParent();
	}

	String value(String _title) {
		return ((TextView) row(_title).findViewById(R.id.Content)).getText().toString();
	}

	/** Types a text row's new value into its editor and saves it; returns once the server took it. */
	void type(String _title, String _value) {
		// The row opens its text editor; the new text is set directly, not typed key by key.
		Hands.tap(mHost, row(_title));
		((EditText) mHost.in(R.id.InputTextEdit, R.id.TextContent)).setText(_value);
		Hands.tap(mHost, mHost.in(R.id.InputTextEdit, R.id.BtnCommit));
		// The refused-value test shows this editor stays open when the server says no, so this
		// helper suits only values the server accepts.
		mHost.waitFor(_title + " saved", () -> !mHost.top().findViewById(R.id.InputTextEdit).isShown());
	}

	/** Opens the row's picker, turns its wheels to the texts and confirms; returns once the server took it. */
	void pick(String _title, int _picker, int[] _wheels, String... _texts) {
		Hands.tap(mHost, row(_title));
		// The i-th wheel is turned to the i-th text; extra texts are ignored, fewer texts than
		// wheels throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < _wheels.length; i++) {
			Hands.turn(mHost, (WheelView) mHost.in(_picker, _wheels[i]), _texts[i]);
		}
		Hands.tap(mHost, mHost.in(_picker, R.id.view_picker_ok));
		// The save counts as done when the picker's MenuBody hides.
		mHost.waitFor(_title + " saved", () -> !mHost.in(_picker, R.id.MenuBody).isShown());
	}

	/**
	 * Wheel id lists for pick(): ONE, the single wheel, is also used for 学历, 文理科 and 婚否; DATE is
	 * year, month, day; CASCADE is the three linked wheels of the job and city pickers.
	 */
	static final int[] ONE = {R.id.sex};
	static final int[] DATE = {R.id.year, R.id.month, R.id.day};
	static final int[] CASCADE = {R.id.wheel_view_0, R.id.wheel_view_1, R.id.wheel_view_2};

	@Test
	public void theMemberListSortsByEachKeyCallsAndOpensAMembersFullInfo() {
		team();
		// The join dates hang on the current year, so every expected text is built at run time
		// from _y and yearsSince.
		int _y = Calendar.getInstance().get(Calendar.YEAR);
		update(mBoss, "Phone", "13911112222", "BirthDay", "1980-01-15 00:00:00", "JoinTeamTime", (_y - 8) + "-06-01 00:00:00",
				"JoinJobTime", "2002-07-01 00:00:00", "JoinProTime", "2005-03-01 00:00:00");
		// 李四 gets every field the info page shows; Title keeps three job levels split by '|', and
		// the info page shows only the last, Java工程师.
		update(mLi, "Phone", "13933334444", "BirthDay", "1995-08-08 00:00:00", "JoinTeamTime", (_y - 3) + "-02-01 00:00:00",
				"JoinJobTime", "2017-07-01 00:00:00", "JoinProTime", "2018-03-01 00:00:00", "EMail", "li@example.com", "QQ", "55667788",
				"Title", "技术|后端开发|Java工程师", "Graduate", "本科", "ArtOrScience", "1", "Marriage", "0", "HomeTown", "四川省 成都市 武侯区",
				"IDCardNo", "510107199508081234", "Passport", "E7654321");
		// 王五 gets no Phone and no work or industry date.
		update(mWang, "BirthDay", "1988-12-24 00:00:00", "JoinTeamTime", (_y - 5) + "-09-10 00:00:00");
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnMemeber);
		mHost.waitForActivity(MemeberBriefListActivity.class);
		// The first row is a section header: the status, the count after the dot, and the name of
		// the value column.
		assertEquals(Arrays.asList("在职.3 电话", "张老板 13911112222", "李四 13933334444", "王五"), rows(R.id.MemeberListView));

		// Each entry is the menu item, then the header and three rows expected after it. Ages go
		// oldest first, join dates earliest first; 按名称 gives 李四, 王五, 张老板, as in pinyin order (li,
		// wang, zhang), not by char code, where 张 would lead.
		String[][] _sorts = {
				{"按年龄", "在职.3 年龄", "张老板 " + yearsSince(1980, 1, 15) + "岁", "王五 " + yearsSince(1988, 12, 24) + "岁", "李四 " + yearsSince(1995, 8, 8) + "岁"},
				{"按入职时间", "在职.3 入职时间", "张老板 " + (_y - 8) + "-06-01", "王五 " + (_y - 5) + "-09-10", "李四 " + (_y - 3) + "-02-01"},
				// a member with no such date comes first
				{"按工龄", "在职.3 工作时间", "王五", "张老板 工作" + yearsSince(2002, 7, 1) + "年", "李四 工作" + yearsSince(2017, 7, 1) + "年"},
				{"按行业工龄", "在职.3 入行时间", "王五", "张老板 入行" + yearsSince(2005, 3, 1) + "年", "李四 入行" + yearsSince(2018, 3, 1) + "年"},
				{"按名称", "在职.3 电话", "李四 13933334444", "王五", "张老板 13911112222"}};
		for (String[] _sort : _sorts) {
			// BtnCommit opens the sort menu again each round; all five keys must be offered every
			// time.
			mHost.click(R.id.BtnCommit);
			assertTrue(mHost.texts().containsAll(Arrays.asList("按名称", "按入职时间", "按年龄", "按工龄", "按行业工龄")));
			Hands.tapText(mHost, _sort[0]);
			// subList(1, 5) is the header and the three rows; the menu item doubles as the failure
			// message.
			assertEquals(_sort[0], Arrays.asList(_sort).subList(1, 5), rows(R.id.MemeberListView));
		}

		// a call from the list
		Hands.tapText(mHost, "13933334444");
		// mOutside holds the intents the app sent outside it; the newest must be a direct call to
		// the tapped number.
		Intent _call = mHost.mOutside.get(mHost.mOutside.size() - 1);
		assertEquals(Intent.ACTION_CALL, _call.getAction());
		assertEquals("tel:13933334444", _call.getDataString());

		// the member's info: every field, the age and the star sign
		Hands.tapText(mHost, "李四");
		// containsAll, not equals: the list may hold more rows and their order is not checked.
		// 08-08 falls in 狮子座, 文理科 1 shows as 理科, 婚否 0 as 未婚, and an unset address as 未填写.
		mHost.waitForActivity(MemeberInfoActivity.class);
		List<String> _info = rows(R.id.InfoItemList);
		assertTrue(_info.toString(), _info.containsAll(Arrays.asList(
				"李四 女-" + yearsSince(1995, 8, 8) + "岁-工作" + yearsSince(2017, 7, 1) + "年",
				"电话 13933334444", "邮箱 li@example.com", "QQ 55667788",
				"入职时间 " + (_y - 3) + "-02-01至今" + yearsSince(_y - 3, 2, 1) + "年", "任职 Java工程师",
				"参加工作 2017-07-01", "入行时间 2018-03-01", "学历 本科", "文理科 理科",
				"生日 1995-08-08", "星座 狮子座", "婚否 未婚", "家乡 四川省 成都市 武侯区",
				"住址 未填写", "身份证号 510107199508081234", "护照号 E7654321", "考勤统计 请假0.0天 加班0.0天 出差0.0天")));
		// The class's native graphics mode lets the views draw real pixels for this image.
		mHost.screenshot("member_info");
	}

	@Test
	public void myOwnInfoIsEditedThroughEveryPickerFromTheMePageAndShowsWhenReopened() {
		team();
		int _year = Calendar.getInstance().get(Calendar.YEAR);
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnMe);
		mHost.click(R.id.BtnEdit);
		mHost.waitForActivity(MemeberInfoEditActivity.class);

		// Each type() and pick() waits for its save, so the next row is only tapped after the last
		// one was stored.
		type("姓名", "张大老板");
		type("电话", "02088886666");
		type("邮箱", "boss@example.com");
		type("QQ", "12345678");
		type("身份证号", "11010119900520123X");
		type("护照号", "E12345678");
		pick("性别", R.id.InputSexPicker, ONE, "男");
		// The wheels take month and day without leading zeros; the row shows them padded, as
		// 1990-05-21.
		pick("生日", R.id.InputTimePicker, DATE, "1990", "5", "21");
		pick("参加工作时间", R.id.InputTimePicker, DATE, String.valueOf(_year - 10), "7", "15");
		pick("入职时间", R.id.InputTimePicker, DATE, String.valueOf(_year - 2), "1", "31");
		pick("入行时间", R.id.InputTimePicker, DATE, String.valueOf(_year - 8), "2", "28");
		// The server keeps all three job levels, "产品|设计|交互设计师", but the row shows only the last.
		pick("职位", R.id.InputJob, CASCADE, "产品", "设计", "交互设计师");
		pick("学历", R.id.InputGraduate, ONE, "研究生");
		pick("文理科", R.id.InputArtOfScene, ONE, "理科");
		pick("婚否", R.id.InputMarriage, ONE, "已婚");
		// 北京市 is picked on both the province and the city wheel; the row and the server keep it
		// once, as "北京市 朝阳区".
		pick("家乡", R.id.InputCityPicker, CASCADE, "北京市", "北京市", "朝阳区");

		// the address through the map picker: a city from its own picker and a street
		Hands.tap(mHost, row("住址"));
		// TextDist opens the address's own city picker, AddressCityPicker, separate from the
		// InputCityPicker used by 家乡.
		Hands.tap(mHost, mHost.in(R.id.GpsLocationPicker, R.id.TextDist));
		for (int i = 0; i < 3; i++) {
			Hands.turn(mHost, (WheelView) mHost.in(R.id.AddressCityPicker, CASCADE[i]), new String[] {"广东省", "深圳市", "福田区"}[i]);
		}
		Hands.tap(mHost, mHost.in(R.id.AddressCityPicker, R.id.view_picker_ok));
		((EditText) mHost.in(R.id.GpsLocationPicker, R.id.TextStreet)).setText("深南大道1号");
		mHost.pump();
		mHost.screenshot("member_address");
		Hands.tap(mHost, mHost.in(R.id.GpsLocationPicker, R.id.BtnCommit));
		// The address save counts as done when the map picker's Header hides.
		mHost.waitFor("the address saved", () -> !mHost.in(R.id.GpsLocationPicker, R.id.Header).isShown());

		// The address row joins province, city, district and street with no spaces, while 家乡 keeps
		// its space.
		String[][] _expected = {{"姓名", "张大老板"}, {"性别", "男"}, {"生日", "1990-05-21"}, {"参加工作时间", (_year - 10) + "-07-15"},
				{"职位", "交互设计师"}, {"入职时间", (_year - 2) + "-01-31"}, {"入行时间", (_year - 8) + "-02-28"}, {"学历", "研究生"},
				{"文理科", "理科"}, {"电话", "02088886666"}, {"邮箱", "boss@example.com"}, {"QQ", "12345678"}, {"婚否", "已婚"},
				{"家乡", "北京市 朝阳区"}, {"住址", "广东省深圳市福田区深南大道1号"}, {"身份证号", "11010119900520123X"}, {"护照号", "E12345678"}};
		for (String[] _row : _expected) {
			assertEquals(_row[0], _row[1], value(_row[0]));
		}
		mHost.screenshot("member_edit");

		// the server holds each value in its own form
		JsonObject _me = server(mBoss);
		// Stored forms: 男 becomes Gender 0, 理科 ArtOrScience 1, 已婚 Marriage 1, and dates gain a
		// 00:00:00 time.
		assertEquals("张大老板", _me.get("Name").getAsString());
		assertEquals(0, _me.get("Gender").getAsInt());
		assertEquals("1990-05-21 00:00:00", _me.get("BirthDay").getAsString());
		assertEquals("产品|设计|交互设计师", _me.get("Title").getAsString());
		assertEquals(1, _me.get("ArtOrScience").getAsInt());
		assertEquals(1, _me.get("Marriage").getAsInt());
		assertEquals("北京市 朝阳区", _me.get("HomeTown").getAsString());
		JsonObject _address = _me.getAsJsonObject("Address");
		assertEquals("广东省|深圳市|福田区|深南大道1号", _address.get("Province").getAsString() + "|" + _address.get("City").getAsString() + "|"
				+ _address.get("Dist").getAsString() + "|" + _address.get("Street").getAsString());
		// Lan and Lon are never entered by the test; they need only lie within 0.1 of 22.54 and
		// 114.06.
		assertTrue(Math.abs(_address.get("Lan").getAsDouble() - 22.54) < 0.1 && Math.abs(_address.get("Lon").getAsDouble() - 114.06) < 0.1);

		// back on the Me page, then reopened: the new values show
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// The Me page's summary is rebuilt from the new birthday and work date: "男-<age>岁
		// 工作<years>年".
		assertTrue(mHost.texts().containsAll(Arrays.asList("张大老板", "男-" + yearsSince(1990, 5, 21) + "岁 工作" + yearsSince(_year - 10, 7, 15) + "年")));
		mHost.click(R.id.BtnEdit);
		mHost.waitForActivity(MemeberInfoEditActivity.class);
		// Reopening the editor reads the values afresh, so the same _expected must hold again.
		for (String[] _row : _expected) {
			assertEquals(_row[0], _row[1], value(_row[0]));
		}
	}

	@Test
	public void aManagerEditsAMembersInfoAndUploadsTheAvatar() throws Exception {
		team();
		// A 64×64 blue PNG goes into DCIM on the emulated storage, where the album lists it by its
		// name, li.png.
		File _pic = new File(Environment.getExternalStorageDirectory(), "DCIM/li.png");
		_pic.getParentFile().mkdirs();
		Bitmap _bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		_bmp.eraseColor(0xff3366cc);
		try (FileOutputStream _out = new FileOutputStream(_pic)) {
			_bmp.compress(Bitmap.CompressFormat.PNG, 100, _out);
		}
		// 李四's own device set a red avatar before
		TeamJobsKit.upload(mLi.get("EchoToken").getAsString(), "head", id(mLi) + ".jpg", TeamJobsKit.png(0xcc0000, 64, 64));
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnMemeber);
		mHost.waitForActivity(MemeberBriefListActivity.class);
		Hands.tapText(mHost, "李四");
		mHost.waitForActivity(MemeberInfoActivity.class);
		// On a member's info page BtnCommit opens the manager's menu.
		mHost.click(R.id.BtnCommit);
		Hands.tapText(mHost, "编辑资料");
		mHost.waitForActivity(MemeberInfoEditActivity.class);
		// The editor must first show 李四's red avatar, so the later green one is shown to replace
		// it.
		mHost.waitFor("the red avatar", () -> TeamJobsKit.near(0xcc0000, TeamJobsKit.centrePixel((ImageView) mHost.view(R.id.Avatar))));

		// the avatar: from the album, through the crop app, uploaded
		Hands.tap(mHost, mHost.view(R.id.Avatar));
		Hands.tapText(mHost, "从相册选择");
		Hands.tapText(mHost, "li.png");
		// The crop step leaves the app as an intent; the test plays the crop app by handing back
		// its result itself.
		mHost.waitFor("the crop app", () -> !mHost.mOutside.isEmpty());
		Intent _crop = mHost.mOutside.get(mHost.mOutside.size() - 1);
		assertEquals("com.android.camera.action.CROP", _crop.getAction());
		// A 32×32 green bitmap in the "data" extra is what the app uploads as the new avatar.
		Bitmap _cut = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		_cut.eraseColor(0xff00aa00);
		Shadows.shadowOf(mHost.top()).receiveResult(_crop, Activity.RESULT_OK, new Intent().putExtra("data", _cut));
		mHost.waitForToast("设置头像成功");
		// The upload lands under head/ as the member's id plus .jpg, the same name the red avatar
		// had.
		assertNotNull(AppHost.backend().state().file("head/" + id(mLi) + ".jpg"));
		// a field edited after it redraws the screen: the new avatar stays
		type("邮箱", "li4@example.com");
		// The manager's edit is stored as 李四's own EMail.
		assertEquals("li4@example.com", server(mLi).get("EMail").getAsString());
		mHost.waitFor("the green avatar", () -> TeamJobsKit.near(0x00aa00, TeamJobsKit.centrePixel((ImageView) mHost.view(R.id.Avatar))));

		// back on the member's info, then the editor reopened: the new value shows
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(MemeberInfoActivity.class);
		// The info page shows the new address as soon as the editor closes.
		assertTrue(rows(R.id.InfoItemList).contains("邮箱 li4@example.com"));
		mHost.click(R.id.BtnCommit);
		Hands.tapText(mHost, "编辑资料");
		mHost.waitForActivity(MemeberInfoEditActivity.class);
		assertEquals("li4@example.com", value("邮箱"));
	}

	@Test
	public void aManagerMarksOneMemberDepartedAndRemovesAnother() {
		team();
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnMemeber);
		mHost.waitForActivity(MemeberBriefListActivity.class);

		Hands.tapText(mHost, "李四");
		mHost.waitForActivity(MemeberInfoActivity.class);
		mHost.click(R.id.BtnCommit);
		// For a current member the manager's menu offers all three actions.
		assertTrue(mHost.texts().containsAll(Arrays.asList("删除成员", "编辑资料", "标记已离职")));
		Hands.tapText(mHost, "标记已离职");
		assertTrue(mHost.texts().contains("确定要将该成员设置成离职么?"));
		Hands.tapText(mHost, "设置");
		mHost.waitForActivity(MemeberBriefListActivity.class);
		// 李四 moves to a separate 离职 section and the 在职 count drops to 2.
		assertEquals(Arrays.asList("在职.2 电话", "张老板", "王五", "离职.1 电话", "李四"), rows(R.id.MemeberListView));
		// Departing only sets a flag: the record stays on the team's list.
		assertEquals(1, server(mLi).get("IsLeave").getAsInt());

		// a departed member: no "mark departed" and no editing
		Hands.tapText(mHost, "李四");
		mHost.waitForActivity(MemeberInfoActivity.class);
		mHost.click(R.id.BtnCommit);
		// The menu drops the departed action but keeps 编辑资料, which for a departed member only
		// shows a toast and stays on the info page.
		assertFalse(mHost.texts().contains("标记已离职"));
		Hands.tapText(mHost, "编辑资料");
		assertEquals("已离职成员信息不能编辑", ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.top() instanceof MemeberInfoActivity);
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(MemeberBriefListActivity.class);

		Hands.tapText(mHost, "王五");
		mHost.waitForActivity(MemeberInfoActivity.class);
		mHost.click(R.id.BtnCommit);
		Hands.tapText(mHost, "删除成员");
		assertTrue(mHost.texts().contains("确定要删除该成员么?"));
		Hands.tapText(mHost, "删除");
		mHost.waitForActivity(MemeberBriefListActivity.class);
		assertEquals(Arrays.asList("在职.1 电话", "张老板", "离职.1 电话", "李四"), rows(R.id.MemeberListView));
		// Unlike departing, removal takes 王五 off the team's list altogether.
		assertEquals(null, server(mWang));

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// The home page counts only current members: 李四 departed and 王五 removed leave 1.
		assertEquals("1", ((TextView) mHost.view(R.id.TextMemeberCount)).getText().toString());
	}

	@Test
	public void aMemberWhoIsNoManagerIsNotOfferedTheManagersMenu() {
		team();
		mHost.login(mLiTel, "pass123");
		mHost.click(R.id.BtnMemeber);
		mHost.waitForActivity(MemeberBriefListActivity.class);
		Hands.tapText(mHost, "王五");
		mHost.waitForActivity(MemeberInfoActivity.class);
		// 李四 is logged in here, a member, not the manager.
		assertFalse(mHost.texts().contains("管理"));
		// the header's commit is blank; a tap where it sits opens nothing
		View _commit = mHost.top().findViewById(R.id.BtnCommit);
		// The tap is tried only when the button is laid out and showing, so the test holds whether
		// the app hides it or leaves it blank.
		if (_commit.isShown() && _commit.getWidth() > 0) {
			Hands.tap(mHost, _commit);
		}
		assertFalse(mHost.texts().contains("删除成员"));
		assertFalse(mHost.texts().contains("标记已离职"));
	}

	@Test
	public void aValueTheServerRefusesKeepsTheOldOneAndSaysWhy() {
		team();
		mHost.login(mTel, "pass123");
		mHost.click(R.id.BtnMe);
		mHost.click(R.id.BtnEdit);
		mHost.waitForActivity(MemeberInfoEditActivity.class);
		Hands.tap(mHost, row("姓名"));
		((EditText) mHost.in(R.id.InputTextEdit, R.id.TextContent)).setText("");
		Hands.tap(mHost, mHost.in(R.id.InputTextEdit, R.id.BtnCommit));
		mHost.waitForToast("姓名不能为空");
		System.out.println("REFUSED " + mHost.texts());
		// The editor stays open after the refusal, and both the row and the server keep the old
		// name.
		assertTrue(mHost.in(R.id.InputTextEdit, R.id.TextContent).isShown());
		assertEquals("张老板", value("姓名"));
		assertEquals("张老板", server(mBoss).get("Name").getAsString());
	}
}
