/*
 * Drives the team-edit screens end to end against the test backend. Each test registers a fresh
 * team through Fixture, logs in with AppHost and opens TeamEditActivity. It then acts as a person
 * would on rows, pickers, the calendar and the camera, and checks both the screen and what the
 * server stored. The helpers are shared steps that start and end on TeamEditActivity or one of its
 * panels, so tests chain them in that order. Every test builds its own host and closes it
 * afterwards, and uses a new phone number so the teams stay apart.
 */
package com.sydavia.teamoa.ui;

import static org.junit.Assert.*;

import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.control.CalendarView;
import com.sydavia.teamoa.input.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 5, jobs 4-6: editing the team's info, its managers and its holidays. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamAdminJobsTest {
	/**
	 * One host per test instance; tearDown closes it after each test.
	 */
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Reads the shown value of a team-info row: it finds the row by its title, then that row's
	 * Content text view. Tests poll this until a save shows on screen.
	 */
	String content(String _title) {
		return ((TextView) TeamJobsKit.row(mHost, _title).findViewById(R.id.Content)).getText().toString();
	}

	JsonObject teamDetail(JsonObject _reg) {
		// Fetches the team with the registration's EchoToken, so the assertions read the server's
		// copy for the account that made the team.
		return Fixture.post("teamDetail", Fixture.body("EchoToken", _reg.get("EchoToken").getAsString()));
	}

	/**
	 * Leaves the host on TeamEditActivity, the starting point the helpers below expect.
	 */
	void openTeamEdit() {
		mHost.click(R.id.BtnTeamSetting);
		mHost.waitForActivity(TeamEditActivity.class);
	}

	/** Text rows: the row opens its text panel, the person types and saves. */
	void editText(String _title, int _panelId, String _text) {
		// The panel is looked up by id after the tap, so the tap must have shown it. A save is
		// confirmed only by the panel hiding; the server is checked separately.
		mHost.tap(TeamJobsKit.row(mHost, _title));
		View _panel = mHost.view(_panelId);
		((TextView) _panel.findViewById(R.id.TextContent)).setText(_text);
		mHost.tap(_panel.findViewById(R.id.BtnCommit));
		mHost.waitFor(_title + " saved", () -> !_panel.isShown());
	}

	/** The input class the row's text panel hands the keyboard, the panel then cancelled. */
	int keyboard(String _title) {
		mHost.tap(TeamJobsKit.row(mHost, _title));
		View _panel = mHost.view(R.id.InputTextEdit);
		// Asking the field for an input connection fills the EditorInfo with the inputType a
		// keyboard would get. Masking with TYPE_MASK_CLASS keeps only the class, number or text,
		// and drops variation flags. The panel is cancelled so the next row starts with nothing
		// open.
		android.view.inputmethod.EditorInfo _ei = new android.view.inputmethod.EditorInfo();
		_panel.findViewById(R.id.TextContent).onCreateInputConnection(_ei);
		mHost.tap(_panel.findViewById(R.id.BtnCancel));
		return _ei.inputType & android.text.InputType.TYPE_MASK_CLASS;
	}

	@Test
	public void everyRowOfTheTeamInfoIsEditedSavedAndShownAfterComingBack() {
		// A new phone number per test, so each registration makes a separate team.
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		mHost.login(_tel, "secret1");
		openTeamEdit();
		// the income asks for a number keyboard, the e-mail for a text one
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, keyboard("团队营收"));
		assertEquals(android.text.InputType.TYPE_CLASS_TEXT, keyboard("邮箱"));
		editText("团队简称", R.id.InputTextEdit, "沙丁");
		editText("隶属公司", R.id.InputTextEdit, "沙丁科技有限公司");
		editText("团队营收", R.id.InputTextEdit, "120.5");
		editText("团队口号", R.id.InputTextEdit, "一起游得更远");
		editText("团队简介", R.id.InputLongTextEdit, "我们做办公软件");
		editText("电话", R.id.InputTextEdit, "02112345678");
		editText("邮箱", R.id.InputTextEdit, "team@shading.example");
		editText("官网", R.id.InputTextEdit, "www.shading.example");
		editText("微博", R.id.InputTextEdit, "沙丁微博");
		editText("微信号", R.id.InputTextEdit, "shading_wx");

		// Tapping 移动互联网 unticks the entry the picker starts with, as the rules test below shows,
		// so 教育 and 金融 fill the two places and the row reads 教育、金融. The 300 ms idle after each tap
		// lets the picker settle before the next one.
		mHost.tap(TeamJobsKit.row(mHost, "所属行业"));
		View _trade = mHost.view(R.id.TradePicker);
		for (String _t : new String[] {"移动互联网", "教育", "金融"}) {
			mHost.tap(AppHost.findText(_trade, _t));
			TeamJobsKit.idle(mHost, 300);
		}
		mHost.tap(_trade.findViewById(R.id.view_picker_ok));
		mHost.waitFor("the trade saved", () -> content("所属行业").equals("教育、金融"));

		mHost.tap(TeamJobsKit.row(mHost, "融资阶段"));
		View _stage = mHost.view(R.id.RZStagePicker);
		TeamJobsKit.wheelTo(mHost, (WheelView) _stage.findViewById(R.id.sex), "B轮");
		mHost.tap(_stage.findViewById(R.id.view_picker_ok));
		mHost.waitFor("the stage saved", () -> content("融资阶段").equals("B轮"));

		mHost.tap(TeamJobsKit.row(mHost, "成立时间"));
		View _date = mHost.view(R.id.InputTimePicker);
		TeamJobsKit.wheelTo(mHost, (WheelView) _date.findViewById(R.id.year), "2015");
		TeamJobsKit.wheelTo(mHost, (WheelView) _date.findViewById(R.id.month), "3");
		TeamJobsKit.wheelTo(mHost, (WheelView) _date.findViewById(R.id.day), "8");
		mHost.tap(_date.findViewById(R.id.view_picker_ok));
		// The wheels give unpadded numbers, so the row shows 2015-3-8. The server keeps 2015-03-08
		// 00:00:00, and the reopened editor shows 2015-03-08.
		mHost.waitFor("the date saved", () -> content("成立时间").equals("2015-3-8"));

		// the address: the map picker centres on the device's position, the person takes that place and types the street
		LocationManager _lm = (LocationManager) mHost.top().getSystemService(android.content.Context.LOCATION_SERVICE);
		Location _fix = new Location(LocationManager.GPS_PROVIDER);
		_fix.setLatitude(31.2317);
		_fix.setLongitude(121.4846);
		_fix.setTime(System.currentTimeMillis());
		// The fix is simulated before the row is tapped, so the map picker has a position as soon
		// as it opens.
		Shadows.shadowOf(_lm).simulateLocation(_fix);
		mHost.tap(TeamJobsKit.row(mHost, "地址"));
		View _map = mHost.view(R.id.GpsLocationPicker);
		TextView _place = (TextView) _map.findViewById(R.id.TagAddress);
		mHost.waitFor("the place under the map centre", () -> _place.getText().toString().startsWith("上海市黄浦区"));
		mHost.tap(_place);
		// Taking the place fills the district field with two parts joined by a space. The street
		// is typed by hand, and pump lets the view handle the text before saving.
		assertEquals("上海市 黄浦区", ((TextView) _map.findViewById(R.id.TextDist)).getText().toString());
		((TextView) _map.findViewById(R.id.TextStreet)).setText("漕溪北路88号");
		mHost.pump();
		mHost.tap(_map.findViewById(R.id.BtnCommit));
		mHost.waitFor("the address saved", () -> !_map.isShown() && content("地址").equals("上海市黄浦区漕溪北路88号"));

		// Reads the stored team back from the server, so each assertion checks the saved value,
		// not just the screen.
		JsonObject _t = teamDetail(_reg);
		assertEquals("沙丁", _t.get("ShortName").getAsString());
		assertEquals("沙丁科技有限公司", _t.get("Company").getAsString());
		assertEquals("教育、金融", _t.get("BussinessType").getAsString());
		assertEquals("B轮", _t.get("Stage").getAsString());
		assertEquals(120.5, _t.get("Income").getAsDouble(), 1e-6);
		assertEquals("2015-03-08 00:00:00", _t.get("CreateTime").getAsString());
		assertEquals("一起游得更远", _t.get("Slogan").getAsString());
		assertEquals("我们做办公软件", _t.get("Descript").getAsString());
		assertEquals("02112345678", _t.get("Phone").getAsString());
		assertEquals("team@shading.example", _t.get("EMail").getAsString());
		assertEquals("www.shading.example", _t.get("WebSite").getAsString());
		assertEquals("沙丁微博", _t.get("Weibo").getAsString());
		assertEquals("shading_wx", _t.get("WeiXin").getAsString());
		JsonObject _addr = _t.getAsJsonObject("Address");
		// The three address parts joined with no separator must give exactly the text the row
		// showed.
		assertEquals("上海市黄浦区漕溪北路88号", _addr.get("Province").getAsString() + _addr.get("Dist").getAsString() + _addr.get("Street").getAsString());
		// A tolerance of 0.05 degrees accepts any stored position near the simulated fix of
		// 31.2317, 121.4846.
		assertEquals(31.23, _addr.get("Lan").getAsDouble(), 0.05);
		assertEquals(121.48, _addr.get("Lon").getAsDouble(), 0.05);

		// Leaving and reopening the editor makes its rows load again. On the home page the first
		// two texts must be the short name, then the slogan.
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		assertEquals(Arrays.asList("沙丁", "一起游得更远"), mHost.texts().subList(0, 2));
		openTeamEdit();
		List<String> _rows = mHost.texts();
		for (String _v : new String[] {"沙丁", "沙丁科技有限公司", "教育、金融", "B轮", "120.5", "2015-03-08", "一起游得更远", "02112345678",
				"team@shading.example", "上海市黄浦区漕溪北路88号", "www.shading.example", "沙丁微博", "shading_wx"}) {
			assertTrue(_v + " in " + _rows, _rows.contains(_v));
		}
		// The long description is not among the row texts checked above, so it is checked in its
		// own panel instead.
		mHost.tap(TeamJobsKit.row(mHost, "团队简介"));
		assertEquals("我们做办公软件", ((TextView) mHost.view(R.id.InputLongTextEdit).findViewById(R.id.TextContent)).getText().toString());
	}

	@Test
	public void logoFromTheAlbumAndCoverFromTheCameraAreCroppedUploadedAndShownOnTheHome() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		String _team = _reg.get("TeamID").getAsString();
		// the device's storage card, where the album's pictures are and the camera writes its shot
		TeamJobsKit.storageCard();
		// The album picture is written into DCIM before login so the image selector lists it by
		// file name.
		TeamJobsKit.writeFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "logo_pick.png"),
				TeamJobsKit.png(0x00AA00, 300, 200));
		mHost.login(_tel, "secret1");
		openTeamEdit();
		// a person looks at the screen a moment: its own load of the (missing) logo ends and can't cover the new one
		long _look = System.currentTimeMillis() + 1500;
		// Uses wall-clock time, so the wait really passes. Without it the editor's own late load
		// could land over the new logo and break the pixel check below.
		mHost.waitFor("a moment", () -> System.currentTimeMillis() > _look);

		mHost.click(R.id.Avatar);
		assertTrue(mHost.texts().containsAll(Arrays.asList("团队Logo", "从相册选择", "拍照")));
		mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), "从相册选择"));
		mHost.waitForActivity(me.nereo.multi_image_selector.MultiImageSelectorActivity.class);
		mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), "logo_pick.png"));
		// Picking the file returns to the editor; pump lets that result run before the crop
		// request is answered.
		mHost.waitForActivity(TeamEditActivity.class);
		mHost.pump();
		TeamJobsKit.answerCrop(mHost);
		mHost.waitForToast("设置LOGO成功");
		assertEquals(0x00AA00, TeamJobsKit.centrePixel((ImageView) mHost.view(R.id.Avatar)));
		android.graphics.Bitmap _logo = android.graphics.BitmapFactory.decodeByteArray(
				AppHost.backend().state().file("logo/" + _team + ".jpg"), 0, AppHost.backend().state().file("logo/" + _team + ".jpg").length);
		// The source was 300 by 200, yet the stored logo decodes 256 pixels wide, so the upload is
		// resized, not copied as is.
		assertEquals(256, _logo.getWidth());

		// the cover around the logo; a camera the person cancels leads to no crop
		TeamJobsKit.tapAt(mHost, mHost.view(R.id.Background), 0.1f, 0.2f);
		assertTrue(mHost.texts().contains("团队封面"));
		mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), "拍照"));
		// The camera request is the last intent the host recorded leaving the app. It is removed
		// and answered with RESULT_CANCELED, and an empty list afterwards shows no crop request
		// went out.
		android.content.Intent _shot = mHost.mOutside.remove(mHost.mOutside.size() - 1);
		Shadows.shadowOf(mHost.top()).receiveResult(_shot, android.app.Activity.RESULT_CANCELED, null);
		mHost.pump();
		assertTrue(mHost.mOutside.isEmpty());
		TeamJobsKit.tapAt(mHost, mHost.view(R.id.Background), 0.1f, 0.2f);
		mHost.tap(AppHost.findText(mHost.top().getWindow().getDecorView(), "拍照"));
		// The second try answers the camera with a 400 by 300 picture and then the crop. Only
		// after that does the cover file exist on the backend.
		TeamJobsKit.answerCamera(mHost, TeamJobsKit.png(0x3366CC, 400, 300));
		TeamJobsKit.answerCrop(mHost);
		mHost.waitForToast("设置背景成功");
		assertNotNull(AppHost.backend().state().file("background/" + _team + ".jpg"));

		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(HomeActivity.class);
		// The home page is polled, and its pixels are compared with near() rather than the exact
		// match used on the editor's avatar.
		mHost.waitFor("the new logo on the home", () -> TeamJobsKit.near(TeamJobsKit.centrePixel((ImageView) mHost.view(R.id.ImgTeamLogo)), 0x00AA00));
		mHost.waitFor("the new cover on the home", () -> TeamJobsKit.near(TeamJobsKit.centrePixel((ImageView) mHost.view(R.id.ImgTeamBackgroud)), 0x3366CC));
	}

	/** The team's managers as the server has them, by name. */
	static List<String> managers(JsonObject _reg) {
		// Lists members with the given registration's token and keeps the names whose Permission
		// is 1, in the server's order. Callers compare that order directly.
		List<String> _names = new ArrayList<>();
		for (JsonElement _m : Fixture.post("listMemeber", Fixture.body("EchoToken", _reg.get("EchoToken").getAsString())).getAsJsonArray("Members")) {
			if (_m.getAsJsonObject().get("Permission").getAsInt() == 1) _names.add(_m.getAsJsonObject().get("Name").getAsString());
		}
		return _names;
	}

	/** A team of 张三 (owner), 李四 and 王五, with 张三 and 王五 its managers. */
	static JsonObject[] teamOfThree(String _tel) {
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		// Both members join through the owner's invite code. The owner's token then sets the
		// manager list to the IDs of the owner and 王五.
		String _code = _reg.get("InvitCode").getAsString();
		JsonObject _li = Fixture.register(Fixture.newTel(), "secret2", "李四", null, _code);
		JsonObject _wang = Fixture.register(Fixture.newTel(), "secret3", "王五", null, _code);
		JsonObject _m = Fixture.body("EchoToken", _reg.get("EchoToken").getAsString());
		JsonArray _ids = new JsonArray();
		_ids.add(_reg.get("ID").getAsString());
		_ids.add(_wang.get("ID").getAsString());
		_m.add("Members", _ids);
		Fixture.ok("setTeamMananger", _m);
		return new JsonObject[] {_reg, _li, _wang};
	}

	void pickManagers(String... _toggle) {
		mHost.tap(TeamJobsKit.row(mHost, "管理员"));
		mHost.waitForActivity(TeamManagerEditActivity.class);
		GridView _grid = (GridView) mHost.view(R.id.MemeberListView);
		// The grid's last cell opens the member picker.
		mHost.tap(_grid.getChildAt(_grid.getAdapter().getCount() - 1));
		TeamJobsKit.idle(mHost, 300);
		mHost.waitForActivity(MemeberSelectActivity.class);
		GridView _all = (GridView) mHost.view(R.id.MemeberListView);
		// Each name flips that member's tick, so one call both adds and removes: a current manager
		// is removed and any other member is added. On returning, the server already holds the new
		// list, as managers() shows before the editor's own commit.
		for (String _n : _toggle) {
			mHost.tap(AppHost.findText(_all, _n));
			TeamJobsKit.idle(mHost, 300);
		}
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(TeamManagerEditActivity.class);
	}

	@Test
	public void managersAreAddedAndRemovedThroughTheMemberPicker() {
		String _tel = Fixture.newTel();
		JsonObject[] _team = teamOfThree(_tel);
		mHost.login(_tel, "secret1");
		openTeamEdit();
		assertEquals("张三 王五", content("管理员"));
		// Starting from the owner and 王五, ticking 李四 and unticking 王五 leaves the owner and 李四.
		pickManagers("李四", "王五");
		mHost.waitFor("the new managers", () -> mHost.texts().containsAll(Arrays.asList("张三", "李四")) && !mHost.texts().contains("王五"));
		assertEquals(Arrays.asList("张三", "李四"), managers(_team[0]));
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(TeamEditActivity.class);
		assertEquals("张三 李四", content("管理员"));
		// the rights follow: 李四 may now change the team, 王五 no longer
		Fixture.ok("updateTeamDetail", Fixture.body("EchoToken", _team[1].get("EchoToken").getAsString(), "Slogan", "李四来了"));
		// The new manager's update must succeed and the former manager's must get a non-zero
		// result, so the rights follow the list and not just the names shown.
		assertNotEquals(0, Fixture.post("updateTeamDetail", Fixture.body("EchoToken", _team[2].get("EchoToken").getAsString(), "Slogan", "王五")).get("result").getAsInt());
	}

	String selectedDays(CalendarView _cal, int _y, int _m) {
		StringBuilder _b = new StringBuilder();
		// Walks days 1 to 28 only, which every month has, and lists the days whose cell is not
		// SelectState.No, for example "10 20". A day with no cell comes back null and is skipped.
		for (int d = 1; d <= 28; d++) {
			Calendar.datepicker.entities.DPInfo _i = TeamJobsKit.cell(_cal, _y, _m, d);
			if (_i != null && _i.Info.selectState != Calendar.datepicker.entities.DateItemInfo.SelectState.No) _b.append(d).append(' ');
		}
		return _b.toString().trim();
	}

	CalendarView openHolidays() {
		mHost.tap(TeamJobsKit.row(mHost, "放假设置"));
		mHost.waitForActivity(TeamHolidayEditActivity.class);
		return (CalendarView) mHost.view(R.id.CalendarView);
	}

	void saveHolidays() {
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(TeamEditActivity.class);
	}

	List<String> teamHolidays(JsonObject _reg, int _type) {
		List<String> _days = new ArrayList<>();
		JsonObject _q = Fixture.body("EchoToken", _reg.get("EchoToken").getAsString());
		_q.addProperty("QueryType", _type);
		// Keeps the first ten characters of each Time, the yyyy-MM-dd part, so the results compare
		// with strings built from _ym.
		for (JsonElement _h : Fixture.post("getHolidays", _q).getAsJsonArray("Holidays")) _days.add(_h.getAsJsonObject().get("Time").getAsString().substring(0, 10));
		return _days;
	}

	@Test
	public void holidaysAreToggledSavedAndShownWhenOpenedAgainAndTheGlobalOnesCanBeTaken() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		java.util.Calendar _now = java.util.Calendar.getInstance();
		int _y = _now.get(java.util.Calendar.YEAR), _m = _now.get(java.util.Calendar.MONTH) + 1;
		// Prefix of the current year and month, for example Y-03- in month 3, to which the day
		// numbers are appended.
		String _ym = String.format("%04d-%02d-", _y, _m);
		mHost.login(_tel, "secret1");
		openTeamEdit();

		CalendarView _cal = openHolidays();
		assertEquals("", selectedDays(_cal, _y, _m));
		// Days 10 and 20 exist in every month and lie inside the 1 to 28 range that selectedDays
		// reads.
		TeamJobsKit.tapDay(mHost, _cal, _y, _m, 10);
		TeamJobsKit.tapDay(mHost, _cal, _y, _m, 20);
		assertEquals("10 20", selectedDays(_cal, _y, _m));
		saveHolidays();
		assertEquals(Arrays.asList(_ym + "10", _ym + "20"), teamHolidays(_reg, 0));

		_cal = openHolidays();
		assertEquals("10 20", selectedDays(_cal, _y, _m));
		// Tapping a selected day again unselects it, so after saving only 20 is left on the
		// server.
		TeamJobsKit.tapDay(mHost, _cal, _y, _m, 10);
		saveHolidays();
		assertEquals(Arrays.asList(_ym + "20"), teamHolidays(_reg, 0));
		// the event calendar's map (SingleActionDaySelector.FindHoliday) no longer holds the unmarked 10
		assertEquals(java.util.Collections.singleton(_y * 10000 + _m * 100 + 20), com.sydavia.teamoa.data.Holiday.mHolidaySetting.TEAM_HOLIDAY.keySet());
		_cal = openHolidays();
		assertEquals("20", selectedDays(_cal, _y, _m));

		// "use global": the global holidays become the team's; the next one is shown taken when paged to
		mHost.click(R.id.BtnAsGlobal);
		saveHolidays();
		List<String> _global = teamHolidays(_reg, 1);
		assertEquals(_global, teamHolidays(_reg, 0));
		String _next = null;
		// yyyy-MM-dd strings sort as dates do, so this finds the first global holiday on or after
		// the first of this month. The list must hold one, or the parsing below throws.
		for (String _d : _global) if (_next == null && _d.compareTo(_ym + "01") >= 0) _next = _d;
		int _ny = Integer.parseInt(_next.substring(0, 4)), _nm = Integer.parseInt(_next.substring(5, 7)), _nd = Integer.parseInt(_next.substring(8, 10));
		_cal = openHolidays();
		// Counts months as year*12 + month. From month 11 of year Y to month 1 of Y+1 that is
		// (12Y+13) - (12Y+11) = 2 swipes, each dragging half the view's width leftwards.
		for (int i = 0; i < (_ny * 12 + _nm) - (_y * 12 + _m); i++) {
			TeamJobsKit.swipe(mHost, _cal.GetMonthView(), -_cal.GetMonthView().getWidth() / 2f);
		}
		// The first text is the header in year.month form, which shows the calendar reached the
		// target month.
		assertEquals(String.format("%d.%02d", _ny, _nm), mHost.texts().get(0));
		assertEquals(Calendar.datepicker.entities.DateItemInfo.SelectState.Whole, TeamJobsKit.cell(_cal, _ny, _nm, _nd).Info.selectState);
		assertTrue(selectedDays(_cal, _ny, _nm).length() > 0);
	}

	@Test
	public void rulesOfTheTeamEditorsATradePickerTakesTwoAtMostAndATeamKeepsAManager() {
		String _tel = Fixture.newTel();
		JsonObject[] _team = teamOfThree(_tel);
		mHost.login(_tel, "secret1");
		openTeamEdit();

		// The picker starts with 移动互联网 ticked, so 教育 fills the second place and 金融 is refused with
		// a toast. The row then reads 移动互联网、教育.
		mHost.tap(TeamJobsKit.row(mHost, "所属行业"));
		View _trade = mHost.view(R.id.TradePicker);
		for (String _t : new String[] {"教育", "金融"}) {
			mHost.tap(AppHost.findText(_trade, _t));
			TeamJobsKit.idle(mHost, 300);
		}
		mHost.waitForToast("最多选择两项");
		mHost.tap(_trade.findViewById(R.id.view_picker_ok));
		mHost.waitFor("the trade saved", () -> content("所属行业").equals("移动互联网、教育"));

		// unticking every manager: the server refuses and says why; the managers stay
		pickManagers("张三", "王五");
		mHost.waitForToast("至少需要一名管理员");
		assertEquals(Arrays.asList("张三", "王五"), managers(_team[0]));
		assertTrue(mHost.texts().containsAll(Arrays.asList("张三", "王五")));
	}
}
