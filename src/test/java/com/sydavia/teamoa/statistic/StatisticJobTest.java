/*
 * Robolectric tests of the statistics pager, reached from home through BtnData. makeTeam first
 * builds a team on the server with known members and records mTel, mToken and mTeamId, which every
 * later step uses. The gesture helpers (tap, drag, swipeToNextPage, pickDateOnPage) send real
 * touch events through the window, and settle() draws frames so that scrolls finish. The readers
 * then take the figures from the current page, whose BriefTextView fields are read by reflection,
 * and from the charts in the sliding panel. Expected numbers come either from the team's set-up
 * data or from the server's "statistics" answer, formatted the way the page formats them.
 */
package com.sydavia.teamoa.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.DateHelper;
import com.sydavia.teamoa.share.ShareHelper;
import com.sydavia.teamoa.uitool.BriefTextView;
import com.sydavia.teamoa.uitool.ParallaxBackgroudLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The statistics pages (home → 数据): the team's figures and charts, filling in a missing figure,
 * and sharing a page as a picture. The team: a manager (female, born 1990-05-20, no trade or team
 * start date), three members and one departed member, all set up on the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StatisticJobTest {
	/**
	 * There is one host per test instance, and tearDown closes it after each test.
	 */
	AppHost mHost = new AppHost();
	/**
	 * Set by makeTeam and read by enterDataPage and the server checks. They stay null until
	 * makeTeam runs.
	 */
	String mTel, mToken, mTeamId;

	@After
	public void tearDown() {
		mHost.close();
	}

	@Test
	public void theDataPageShowsTheTeamFiguresInChartsAndPagingMovesTheBackground() {
		makeTeam();
		enterDataPage();
		// The server's own figures. The page's numbers are checked against these, formatted with
		// the same "%.1f".
		JsonObject _stats = Fixture.ok("statistics", Fixture.body("TeamID", mTeamId));

		// page 0: members, sex, marriage, arts/science, star signs
		assertEquals("团队人数", brief("title"));
		// Four people count: the manager and three members. The departed member is left out of the
		// head count.
		assertEquals("4", brief("value"));
		assertEquals("微型团队", brief("valueStage"));
		assertEquals(Arrays.asList("移动互联网", "社交网络", "A轮"), Arrays.asList(brief("subItemName1"), brief("subItemName2"), brief("subItemName3")));
		// The page shows the server's average member count for the team's first business type, to
		// one decimal place.
		assertEquals(String.format("%.1f", _stats.getAsJsonObject("BussiTypeStatis0").get("AverageMemeberCount").getAsFloat()), brief("subItemValue1"));
		// Gender "1" is 女, so the manager and 小赵 make 2 女 and 小李 and 小张 make 2 男. The manager and
		// 小李 are married. ArtOrScience "1" is 理科 for three people, and 小李's "0" is the one 文科.
		assertTrue(mHost.texts().containsAll(Arrays.asList("2 女\n50.0 %", "2 男\n50.0 %", "2 已婚\n50.0 %", "2 未婚\n50.0 %", "3 理科\n75.0 %", "1 文科\n25.0 %")));
		assertEquals(Arrays.asList(2f, 2f), values(R.id.tpc_view_panel0_sex));
		assertEquals(Arrays.asList(3f, 1f), values(R.id.tpc_view_panel0_subject));
		List<Float> _stars = values(R.id.vbc_view_panel0_constellation);
		// The birthdays 5-20, 8-10, 1-25 and 12-1 fall in 金牛, 狮子, 水瓶 and 射手. Each sign's bar is
		// found through its label's index, so the order of the signs on the chart does not matter.
		for (String _sign : Arrays.asList("金牛", "狮子", "水瓶", "射手")) {
			assertEquals(_sign, 1f, _stars.get(labels(R.id.vbc_view_panel0_constellation).indexOf(_sign)), 0);
		}
		// A total of 4 shows that the departed member's birthday is not counted among the signs.
		assertEquals(4f, sum(_stars), 0);
		// Captured before the swipe, so it can be compared with the background after the page has
		// moved.
		Bitmap _bg0 = background();

		// page 1: age by decade and by year
		swipeToNextPage();
		assertEquals(1, pager().getCurrentItem());
		assertEquals(String.format("%.1f", _stats.get("AverageAge").getAsFloat()), brief("value"));
		// The expected average is computed with the app's own age rule, through ageNow, from the
		// four current members' birthdays.
		assertEquals(String.format("%.1f", (ageNow(1990, 5, 20) + ageNow(1985, 8, 10) + ageNow(1995, 1, 25) + ageNow(2001, 12, 1)) / 4), brief("value"));
		assertEquals(Arrays.asList("70后", "80后", "90后", "00后", "其他"), labels(R.id.vbc_view_panel1_age_0));
		// The 1985 birthday falls in 80后, 1990 and 1995 in 90后, and 2001 in 00后. That gives 0, 1,
		// 2, 1, 0 across the five labels.
		assertEquals(Arrays.asList(0f, 1f, 2f, 1f, 0f), values(R.id.vbc_view_panel1_age_0));
		List<String> _ages = new ArrayList<>();
		for (int[] _b : new int[][] { { 1990, 5, 20 }, { 1985, 8, 10 }, { 1995, 1, 25 }, { 2001, 12, 1 } }) {
			_ages.add("" + (int) ageNow(_b[0], _b[1], _b[2]));
		}
		// Sorted by number and not by string, so that an age such as 9 would not come after 10.
		Collections.sort(_ages, (a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
		assertEquals(_ages, labels(R.id.cbc_view_panel1_age_1));
		assertTrue(mHost.texts().contains("团队平均年龄 " + String.format("%.1f", _stats.get("AverageAge").getAsFloat()) + "岁"));
		assertBackgroundMovedLeft(_bg0, background());
		mHost.screenshot("statistic_page1");

		// page 2: years in the trade (the manager has none: the page asks for it) and education
		swipeToNextPage();
		// The manager has no trade start date, so the page shows its input panel.
		assertTrue(isShown(R.id.InfoEditPanel));
		// The members' trade start dates of 16, 2 and 4 years back fill three buckets, and the
		// manager, with no date, is in none.
		assertEquals(Arrays.asList(0f, 1f, 1f, 0f, 1f), values(R.id.vbc_view_panel2_pro_time));
		assertEquals(Arrays.asList("博士后", "博士", "研究生", "本科", "大专", "大专以下"), labels(R.id.cbc_view_panel2_level));
		// In the label order above: 研究生 is 小李, 本科 is the manager and 小张, and 大专 is 小赵.
		assertEquals(Arrays.asList(0f, 0f, 1f, 2f, 1f, 0f), values(R.id.cbc_view_panel2_level));

		// page 3: years in the team, and of the departed member (2.5 years)
		swipeToNextPage();
		// The team start dates of 3.5, 1.5 and 6 years back fill three different buckets. The
		// manager has none yet.
		assertEquals(Arrays.asList(0f, 1f, 0f, 1f, 0f, 1f), values(R.id.vbc_view_panel3_job_time));
		// The departed member's 2.5 years go only into the chart for those who left.
		assertEquals(Arrays.asList(0f, 0f, 1f, 0f, 0f, 0f), values(R.id.vbc_view_panel3_job_time_leave));

		// page 4 (managers only): income per head; no income yet, so the page asks for it
		swipeToNextPage();
		// A fifth page (index 4) is present because the logged-in user is the team's manager.
		assertEquals(4, pager().getCurrentItem());
		assertEquals("成员人均创收能力", ((TextView) mHost.view(R.id.tv_statistic_title_content)).getText().toString());
		assertTrue(isShown(R.id.InfoEditPanel));
		mHost.screenshot("statistic_page4");
	}

	@Test
	public void fillingInMyMissingTradeAndTeamStartDatesShowsMyFigures() {
		makeTeam();
		enterDataPage();
		swipeToNextPage();
		swipeToNextPage();
		// Targets are relative to the current year, so the buckets stay the same whenever the test
		// runs.
		int _thisYear = Calendar.getInstance().get(Calendar.YEAR);

		// page 2: years in the trade; 7 years back on the picker lands in 5-10年
		String _proDate = pickDateOnPage(_thisYear - 7);
		tapInPage(R.id.BtnCommit);
		mHost.waitFor("the date taken", () -> !isShown(R.id.InfoEditPanel));
		JsonObject _me = Fixture.ok("userInfo", Fixture.body("EchoToken", mToken));
		// The server keeps the picked date with a zero time appended.
		assertEquals(_proDate + " 00:00:00", _me.get("JoinProTime").getAsString());
		JsonObject _stats = Fixture.ok("statistics", Fixture.body("TeamID", mTeamId));
		String _AverageProTime = String.format("%.1f", _stats.get("AverageProTime").getAsFloat());
		// The page reloads its figure after the commit without blocking, so the test waits until
		// it equals the server's new average.
		mHost.waitFor("the trade page's new figure", () -> _AverageProTime.equals(brief("value")));
		// The manager's 7 years now fill the bucket at index 3, which was empty before.
		assertEquals(Arrays.asList(0f, 1f, 1f, 1f, 1f), values(R.id.vbc_view_panel2_pro_time));

		// page 3: years in the team; 8 years back lands in 5年以上
		swipeToNextPage();
		String _teamDate = pickDateOnPage(_thisYear - 8);
		tapInPage(R.id.BtnCommit);
		mHost.waitFor("the date taken", () -> !isShown(R.id.InfoEditPanel));
		_me = Fixture.ok("userInfo", Fixture.body("EchoToken", mToken));
		assertEquals(_teamDate + " 00:00:00", _me.get("JoinTeamTime").getAsString());
		_stats = Fixture.ok("statistics", Fixture.body("TeamID", mTeamId));
		String _AverageOnJobTime = String.format("%.1f", _stats.get("AverageOnJobTime").getAsFloat());
		mHost.waitFor("the team page's new figure", () -> _AverageOnJobTime.equals(brief("value")));
		// The manager's 8 years join 小赵's 6 years in the last bucket, making 2.
		assertEquals(Arrays.asList(0f, 1f, 0f, 1f, 0f, 2f), values(R.id.vbc_view_panel3_job_time));
		mHost.screenshot("statistic_filled_team_date");
	}

	@Test
	public void fillingInTheTeamIncomeShowsTheIncomePerHead() {
		makeTeam();
		enterDataPage();
		for (int i = 0; i < 4; i++) {
			swipeToNextPage();
		}
		assertTrue(mHost.texts().contains("请输入团队的年营业额并查看统计结果"));
		typeInPage(R.id.TextContentValue, "120");
		tapInPage(R.id.BtnCommit);
		mHost.waitFor("the income taken", () -> !isShown(R.id.InfoEditPanel));
		// The income is read back from the server's team record.
		assertEquals(120f, Fixture.ok("teamDetail", Fixture.body("EchoToken", mToken)).get("Income").getAsFloat(), 0);
		// 120 shared among the 4 current members is 30.0 per head.
		mHost.waitFor("the income page's figure", () -> "30.0".equals(brief("value")));
		assertEquals("万/人", brief("valueLabel"));
		mHost.screenshot("statistic_filled_income");
	}

	@Test
	public void anEmptyOrNonNumericIncomeIsRefusedWithItsOwnMessage() {
		makeTeam();
		enterDataPage();
		for (int i = 0; i < 4; i++) {
			swipeToNextPage();
		}
		tapInPage(R.id.BtnCommit);
		// An empty field is refused on the page itself: the toast is already there without any
		// wait.
		assertEquals("请输入年营业额", ShadowToast.getTextOfLatestToast());
		typeInPage(R.id.TextContentValue, "很多");
		tapInPage(R.id.BtnCommit);
		assertEquals("请输入数字", ShadowToast.getTextOfLatestToast());
		assertTrue(isShown(R.id.InfoEditPanel));
		// Neither refusal reaches the server: the team's income stays 0 and the panel stays open.
		assertEquals(0f, Fixture.ok("teamDetail", Fixture.body("EchoToken", mToken)).get("Income").getAsFloat(), 0);
	}

	@Test
	public void sharingAPageSendsItsPictureToTheAppEachButtonNames() {
		makeTeam();
		enterDataPage();
		swipeToNextPage();
		View _title = mHost.view(R.id.tv_statistic_title_content);
		// The shared picture must be as wide as the page title, which is checked against the pager
		// width. It must be as tall as the background and the chart panel stacked together.
		int _w = _title.getWidth();
		int _h = mHost.view(R.id.pbl_static_backgroud).getHeight() + ((ViewGroup) mHost.view(R.id.slidingup_panel_content)).getHeight();
		assertEquals(mHost.view(R.id.vp_statistic_page).getWidth(), _w);

		Intent _friend = share(R.id.civ_statis_pop_weixin);
		assertEquals(ShareHelper.WX_FRIEND_UI, _friend.getComponent().getClassName());
		// Only the first picture is kept for the pixel scan below. The other buttons' pictures are
		// only checked for type, size and header.
		Bitmap _picture = picture(_friend, _w, _h);
		Intent _timeline = share(R.id.civ_statis_pop_pengyou);
		assertEquals(ShareHelper.WX_TIMELINE_UI, _timeline.getComponent().getClassName());
		picture(_timeline, _w, _h);
		assertEquals(ShareHelper.PKG_WEIBO, share(R.id.civ_statis_pop_weibo).getPackage());
		// share() reopens the dialog on every call, so this second call to the same button yields
		// a fresh intent to check its picture.
		picture(share(R.id.civ_statis_pop_weibo), _w, _h);
		Intent _qq = share(R.id.civ_statis_pop_qq);
		assertEquals(ShareHelper.PKG_QQ, _qq.getPackage());
		picture(_qq, _w, _h);

		// The picture is saved under target/screens so it can be looked at after the run.
		new java.io.File("target/screens").mkdirs();
		try (java.io.FileOutputStream _out = new java.io.FileOutputStream("target/screens/statistic_shared.png")) {
			_picture.compress(Bitmap.CompressFormat.PNG, 100, _out);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		// the picture holds the page's title, the page and its charts (the age bars)
		int _barColor = 0xff34536f, _found = 0;
		// The lower half is scanned on every second row and column for either of two exact
		// colours. More than 100 hits shows that chart bars were drawn into the picture.
		for (int y = _h / 2; y < _h; y += 2) {
			for (int x = 0; x < _w; x += 2) {
				if (_picture.getPixel(x, y) == _barColor || _picture.getPixel(x, y) == 0xffff6d00) {
					_found++;
				}
			}
		}
		assertTrue("bars in the shared picture", _found > 100);
	}

	// ------------------------------------------------------------------ the team

	static String yearsAgo(double _years) {
		Calendar _c = Calendar.getInstance();
		_c.add(Calendar.DAY_OF_YEAR, -(int) Math.round(_years * 365.25));
		return new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(_c.getTime());
	}

	/**
	 * Uses the app's DateHelper, so the expected ages round exactly as the page's do.
	 */
	static float ageNow(int _y, int _m, int _d) {
		return DateHelper.getAge(DateHelper.ToDate(_y, _m, _d));
	}

	/**
	 * Registers a new number with the team's invite code, which joins it to the team. It then sets
	 * the given alternating field names and values through updateUser with the new user's token.
	 * It returns the registration answer, whose ID is needed to remove the member later.
	 */
	static JsonObject member(String _code, String _name, String... _fields) {
		JsonObject _r = Fixture.register(Fixture.newTel(), "pwd123", _name, null, _code);
		JsonObject _body = Fixture.body(_fields);
		_body.addProperty("EchoToken", _r.get("EchoToken").getAsString());
		Fixture.ok("updateUser", _body);
		return _r;
	}

	/** The manager (me): female, born 1990-05-20 (金牛), married, science, 本科, no trade or team start date. */
	void makeTeam() {
		mTel = Fixture.newTel();
		JsonObject _reg = Fixture.register(mTel, "pwd123", "老王", "统计队", null);
		mToken = _reg.get("EchoToken").getAsString();
		mTeamId = _reg.get("TeamID").getAsString();
		String _code = _reg.get("InvitCode").getAsString();
		Fixture.ok("updateUser", Fixture.body("Graduate", "本科", "Marriage", "1", "ArtOrScience", "1", "EchoToken", mToken));
		// The two trades joined by "、" become the page's first two sub-items, with the stage as
		// the third.
		Fixture.ok("updateTeamDetail", Fixture.body("BussinessType", "移动互联网、社交网络", "EchoToken", mToken));
		member(_code, "小李", "Gender", "0", "BirthDay", "1985-08-10 00:00:00", "JoinProTime", yearsAgo(16), "JoinTeamTime", yearsAgo(3.5),
				"Graduate", "研究生", "Marriage", "1", "ArtOrScience", "0");
		member(_code, "小张", "Gender", "0", "BirthDay", "1995-01-25 00:00:00", "JoinProTime", yearsAgo(2), "JoinTeamTime", yearsAgo(1.5),
				"Graduate", "本科", "Marriage", "0", "ArtOrScience", "1");
		member(_code, "小赵", "Gender", "1", "BirthDay", "2001-12-01 00:00:00", "JoinProTime", yearsAgo(4), "JoinTeamTime", yearsAgo(6),
				"Graduate", "大专", "Marriage", "0", "ArtOrScience", "1");
		// The member who leaves has only a birthday and a team start date. The manager's leaveTeam
		// call removes them from the current figures, while the team-leave chart still counts
		// them.
		JsonObject _gone = member(_code, "小钱", "Gender", "0", "BirthDay", "1992-03-01 00:00:00", "JoinTeamTime", yearsAgo(2.5));
		Fixture.ok("leaveTeam", Fixture.body("UserID", _gone.get("ID").getAsString(), "EchoToken", mToken));
	}

	/**
	 * Waits until both the pager exists and the sliding panel has children, that is, until the
	 * charts are inflated. settle() then draws frames so the first page is laid out.
	 */
	void enterDataPage() {
		mHost.login(mTel, "pwd123");
		mHost.click(R.id.BtnData);
		mHost.waitFor("the statistics pages", () -> mHost.top().findViewById(R.id.vp_statistic_page) != null
				&& ((ViewGroup) mHost.view(R.id.slidingup_panel_content)).getChildCount() > 0);
		settle();
	}

	// ------------------------------------------------------------------ what the page shows

	ViewPager pager() {
		return (ViewPager) mHost.view(R.id.vp_statistic_page);
	}

	View page() {
		// Each page view is tagged with its position, so the current item's index finds the page
		// being shown.
		return pager().findViewWithTag(pager().getCurrentItem());
	}

	/** A text the current page's BriefTextView draws (it draws its texts itself). */
	String brief(String _slot) {
		try {
			Field _f = BriefTextView.class.getDeclaredField(_slot);
			_f.setAccessible(true);
			return (String) _f.get(page().findViewById(R.id.tv_wording_age1_title));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	boolean isShown(int _id) {
		return page().findViewById(_id).isShown();
	}

	/**
	 * The charts are looked up in the sliding panel and not in the page. A chart that is not found
	 * fails with a clear message.
	 */
	Chart<?> chart(int _id) {
		Chart<?> _c = (Chart<?>) mHost.view(R.id.slidingup_panel_content).findViewById(_id);
		assertNotNull("chart in the panel", _c);
		return _c;
	}

	/**
	 * Takes the y values of the chart's first data set, in the order of its x labels.
	 */
	List<Float> values(int _chart) {
		List<Float> _out = new ArrayList<>();
		for (Entry _e : chart(_chart).getData().getDataSetByIndex(0).getYVals()) {
			_out.add(_e.getVal());
		}
		return _out;
	}

	List<String> labels(int _chart) {
		return chart(_chart).getData().getXVals();
	}

	static float sum(List<Float> _l) {
		float _s = 0;
		for (float _f : _l) {
			_s += _f;
		}
		return _s;
	}

	/** The parallax background as drawn behind the pages. */
	Bitmap background() {
		ParallaxBackgroudLayout _bg = (ParallaxBackgroudLayout) mHost.view(R.id.pbl_static_backgroud);
		Bitmap _b = Bitmap.createBitmap(_bg.getWidth(), _bg.getHeight(), Bitmap.Config.ARGB_8888);
		_bg.drawBackgroudToCanvas(new Canvas(_b));
		return _b;
	}

	/** The bars of the background's picture (light columns along its bottom) moved to the left. */
	static void assertBackgroundMovedLeft(Bitmap _before, Bitmap _after) {
		int _y = _before.getHeight() - 3, _w = _before.getWidth();
		boolean[] _a = new boolean[_w], _b = new boolean[_w];
		for (int x = 0; x < _w; x++) {
			_a[x] = Color.red(_before.getPixel(x, _y)) > Color.red(_before.getPixel(x, 2)) + 10;
			_b[x] = Color.red(_after.getPixel(x, _y)) > Color.red(_after.getPixel(x, 2)) + 10;
		}
		assertTrue("the background has bars", !Arrays.equals(_a, new boolean[_w]));
		for (int d = 1; d < _w / 2; d++) {
			int _same = 0;
			for (int x = 0; x + d < _w; x++) {
				_same += _a[x + d] == _b[x] ? 1 : 0;
			}
			if (_same >= (_w - d) * 0.95) {
				return;
			}
		}
		throw new AssertionError("the background did not move left with the page");
	}

	// ------------------------------------------------------------------ a person's gestures

	/** A touch at the view's centre, through the window that shows it (the activity or a dialog). */
	void tap(View _v) {
		int[] _loc = new int[2];
		_v.getLocationInWindow(_loc);
		// The centre is in window coordinates, and the events go to the root view, so a view in a
		// dialog gets the tap through the dialog's own window.
		float _x = _loc[0] + _v.getWidth() / 2f, _y = _loc[1] + _v.getHeight() / 2f;
		long _t = SystemClock.uptimeMillis();
		_v.getRootView().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _x, _y, 0));
		_v.getRootView().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _x, _y, 0));
	}

	/**
	 * The pump after the tap lets the click handler, and whatever it posts, run before the next
	 * step.
	 */
	void tapInPage(int _id) {
		tap(page().findViewById(_id));
		mHost.pump();
	}

	/**
	 * Sets the text directly without key events; only the field's contents matter to the page.
	 */
	void typeInPage(int _id, String _text) {
		((TextView) page().findViewById(_id)).setText(_text);
	}

	/** A drag from the view's point (x0, y0) to (x1, y1), in steps, through its window. */
	void drag(View _v, float _x0, float _y0, float _x1, float _y1) {
		int[] _loc = new int[2];
		_v.getLocationInWindow(_loc);
		View _root = _v.getRootView();
		long _t = SystemClock.uptimeMillis();
		_root.dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _loc[0] + _x0, _loc[1] + _y0, 0));
		for (int i = 1; i <= 12; i++) {
			_root.dispatchTouchEvent(MotionEvent.obtain(_t, _t + i * 40, MotionEvent.ACTION_MOVE,
					_loc[0] + _x0 + (_x1 - _x0) * i / 12, _loc[1] + _y0 + (_y1 - _y0) * i / 12, 0));
		}
		_root.dispatchTouchEvent(MotionEvent.obtain(_t, _t + 600, MotionEvent.ACTION_UP, _loc[0] + _x1, _loc[1] + _y1, 0));
	}

	/** Robolectric draws no frames by itself: draw the screen while time runs, so scrolls settle. */
	void settle() {
		View _decor = mHost.top().getWindow().getDecorView();
		Bitmap _b = Bitmap.createBitmap(Math.max(1, _decor.getWidth()), Math.max(1, _decor.getHeight()), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 20; i++) {
			mHost.pump();
			_decor.draw(new Canvas(_b));
		}
	}

	/** A person swipes the pages from right to left. */
	void swipeToNextPage() {
		int _next = pager().getCurrentItem() + 1;
		View _p = pager();
		drag(_p, _p.getWidth() * 0.9f, _p.getHeight() / 3f, _p.getWidth() * 0.1f, _p.getHeight() / 3f);
		settle();
		assertEquals("page after the swipe", _next, pager().getCurrentItem());
	}

	/** Taps the page's date field and picks 1-1 of _year... on the picker; returns the date shown. */
	String pickDateOnPage(int _year) {
		tapInPage(R.id.TextContentValue);
		if (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			// the first tap on a field only gives it the focus, as on a device
			tapInPage(R.id.TextContentValue);
		}
		Dialog _d = ShadowDialog.getLatestDialog();
		assertTrue("the date picker", _d != null && _d.isShowing());
		com.sydavia.teamoa.input.WheelView _years = (com.sydavia.teamoa.input.WheelView) _d.findViewById(R.id.year);
		// the year wheel lists this year first, then earlier ones; dragging down by a row shows the next later year
		int _rows = Integer.parseInt(_years.getSelectedText()) - _year;
		float _row = _years.getHeight() / 5f;
		for (int i = 0; i < 40 && _rows != 0; i++) {
			int _step = Math.max(-2, Math.min(2, _rows));
			drag(_years, _years.getWidth() / 2f, _years.getHeight() / 2f, _years.getWidth() / 2f, _years.getHeight() / 2f - _step * _row);
			_rows = Integer.parseInt(_years.getSelectedText()) - _year;
		}
		assertEquals("the year on the wheel", _year, Integer.parseInt(_years.getSelectedText()));
		// Built from the wheels' texts as they stand, without padding. This must equal what the
		// field shows after OK.
		String _shown = _years.getSelectedText() + "-" + ((com.sydavia.teamoa.input.WheelView) _d.findViewById(R.id.month)).getSelectedText()
				+ "-" + ((com.sydavia.teamoa.input.WheelView) _d.findViewById(R.id.day)).getSelectedText();
		tap(_d.findViewById(R.id.view_picker_ok));
		mHost.pump();
		assertTrue(!_d.isShowing());
		assertEquals(_shown, ((TextView) page().findViewById(R.id.TextContentValue)).getText().toString());
		String[] _p = _shown.split("-");
		// Pads month and day to two digits, so a month and day of 1 and 1 become 01-01, matching
		// the server's date form.
		return String.format("%s-%02d-%02d", _p[0], Integer.parseInt(_p[1]), Integer.parseInt(_p[2]));
	}

	/** Opens 分享, taps the button and returns the intent it started for the other app. */
	Intent share(int _button) {
		mHost.click(R.id.tv_statistic_share);
		Dialog _d = ShadowDialog.getLatestDialog();
		assertTrue("the share dialog", _d.isShowing());
		tap(_d.findViewById(_button));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult _r = shadowOf(mHost.top()).getNextStartedActivityForResult();
		assertNotNull("an intent for the other app", _r);
		assertTrue(!_d.isShowing());
		mHost.pump();
		return _r.intent;
	}

	/** The picture the intent streams: a PNG of the page, _w by _h. */
	static Bitmap picture(Intent _i, int _w, int _h) {
		assertEquals(Intent.ACTION_SEND, _i.getAction());
		assertEquals("image/png", _i.getType());
		android.net.Uri _uri = _i.getParcelableExtra(Intent.EXTRA_STREAM);
		Bitmap _b = BitmapFactory.decodeFile(_uri.getPath());
		assertNotNull("the shared picture", _b);
		assertEquals(_w, _b.getWidth());
		assertEquals(_h, _b.getHeight());
		assertNotEquals(Color.WHITE, _b.getPixel(_w / 2, 5));
		return _b;
	}
}
