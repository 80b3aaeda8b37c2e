/*
 * Robolectric UI tests that seed the in-process backend through Fixture and TeamJobsKit, log in
 * through AppHost, and then check what the team home, the team card and the invite screen show and
 * which intents they send out. Each test builds its own team with team(). Uploads, a joined
 * member, projects and events are added before login, so the first home screen already reflects
 * them. Outgoing intents pile up in order in mHost.mOutside, so the indexes read in the assertions
 * depend on how many sending taps came before.
 */
package com.sydavia.teamoa.ui;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.action.ActionSteps;
import com.sydavia.teamoa.data.QRCodeHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.statistic.FragmentStatistic;
import com.sydavia.teamoa.me.FragmentMe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** Issue 5, jobs 1-3: the team home, the team card and inviting members. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TeamHomeJobsTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own host.
	 */
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		// Runs after every test, also when an assertion failed.
		mHost.close();
	}

	/** A team made on the backend by its owner: its reply to reg (ID, TeamID, EchoToken, InvitCode). */
	static JsonObject team(String _tel) {
		// The fifth argument is null for the owner; members who join pass the owner's InvitCode
		// there instead. The team name and person name given here come back later as the home's
		// first text and on the Me page.
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		JsonObject _q = Fixture.body("EchoToken", _reg.get("EchoToken").getAsString(), "Slogan", "一起游得更远",
				"CreateTime", "2015-03-08 00:00:00", "Phone", "02112345678", "EMail", "team@shading.example",
				"WebSite", "www.shading.example", "Descript", "一个做办公软件的小团队");
		// The card test expects these address parts joined as one line, and Lan/Lon as the map
		// marker's latitude and longitude.
		JsonObject _addr = new JsonObject();
		_addr.addProperty("Province", "上海市");
		_addr.addProperty("City", "上海市");
		_addr.addProperty("Dist", "徐汇区");
		_addr.addProperty("Street", "漕溪北路88号");
		_addr.addProperty("Lan", 31.19);
		_addr.addProperty("Lon", 121.43);
		_q.add("Address", _addr);
		Fixture.ok("updateTeamDetail", _q);
		// The registration reply is returned, not the update's, because callers need its
		// EchoToken, TeamID and InvitCode.
		return _reg;
	}

	ImageView image(int _id) {
		return (ImageView) mHost.view(_id);
	}

	@Test
	public void teamHomeShowsTheTeamItsCountsPhotosAndNextEvents() {
		String _tel = Fixture.newTel();
		JsonObject _reg = team(_tel);
		String _token = _reg.get("EchoToken").getAsString();
		// Logo and cover are PNGs of one distinct colour each, so the centre pixel shows which
		// picture a view holds.
		TeamJobsKit.upload(_token, "logo", "logo.jpg", TeamJobsKit.png(0xFF0000, 64, 64));
		TeamJobsKit.upload(_token, "background", "bg.jpg", TeamJobsKit.png(0x0000FF, 128, 64));
		// Seven photos are uploaded, so the home counts 7 while the strip holds only six cells.
		for (int i = 0; i < 7; i++) {
			TeamJobsKit.upload(_token, "photo", "p" + i + ".png", TeamJobsKit.png(0x00FF00, 32, 32));
		}
		// A second member joins through the invitation code, which makes the member count 2.
		Fixture.register(Fixture.newTel(), "secret2", "李四", null, _reg.get("InvitCode").getAsString());
		Fixture.ok("createProject", Fixture.body("EchoToken", _token, "Name", "项目一"));
		Fixture.ok("createProject", Fixture.body("EchoToken", _token, "Name", "项目二"));
		// the latest first: the five shown are the nearest, wherever they stand in the list
		for (int i = 6; i >= 1; i--) {
			ActionSteps.act(_token, "party", "活动" + i, "", new String[0], i);
		}

		// Login comes after all seeding, so the home loads everything in one go.
		mHost.login(_tel, "secret1");
		// Images arrive asynchronously, so the test polls instead of asserting at once.
		mHost.waitFor("the logo from the server", () -> TeamJobsKit.centrePixel(image(R.id.ImgTeamLogo)) == 0xFF0000);
		mHost.waitFor("the cover from the server", () -> TeamJobsKit.centrePixel(image(R.id.ImgTeamBackgroud)) == 0x0000FF);
		List<String> _texts = mHost.texts();
		// The first eight texts are the team name, the slogan, then count and label pairs for
		// projects, members and photos.
		assertEquals(Arrays.asList("沙丁鱼", "一起游得更远", "2", "项目", "2", "成员", "7", "照片"), _texts.subList(0, 8));
		GridView _strip = (GridView) mHost.view(R.id.PhotoWallView);
		assertEquals(6, _strip.getAdapter().getCount());
		// The strip is checked with near() and not ==, because the photo may come back within a
		// JPEG's colour error.
		mHost.waitFor("the photo strip from the server", () -> TeamJobsKit.near(TeamJobsKit.centrePixel((ImageView) _strip.getChildAt(0)), 0x00FF00));
		ListView _events = (ListView) mHost.view(R.id.ActionList);
		// Six events exist, but the list shows five.
		assertEquals(5, _events.getAdapter().getCount());
		assertTrue(_texts.contains("活动1"));
		assertFalse(_texts.contains("近期没有事件"));
		assertTrue(mHost.view(R.id.BtnInvite).isShown());
		assertTrue(mHost.view(R.id.BtnTeamSetting).isShown());

		// The bottom buttons swap the fragment held in R.id.main_fragment.
		mHost.click(R.id.BtnData);
		mHost.waitFor("the statistics page", () -> mHost.texts().contains("团队人数"));
		assertTrue(((HomeActivity) mHost.top()).getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FragmentStatistic);
		mHost.click(R.id.BtnMe);
		mHost.waitFor("the Me page", () -> mHost.texts().contains("张三"));
		assertTrue(((HomeActivity) mHost.top()).getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof FragmentMe);
	}

	@Test
	public void teamCardShowsTheTeamOverTheBlurredHomeAndHandsItToShareApps() {
		String _tel = Fixture.newTel();
		JsonObject _reg = team(_tel);
		mHost.login(_tel, "secret1");
		// Tapping the logo opens the card and hides the home's MainContent.
		mHost.click(R.id.ImgTeamLogo);
		ShareCardView _card = (ShareCardView) mHost.view(R.id.ShareCardContent);
		assertFalse(mHost.top().findViewById(R.id.MainContent).isShown());
		Bitmap _blur = ((BitmapDrawable) _card.findViewById(R.id.Background).getBackground()).getBitmap();
		assertNotNull(_blur);
		// The background must be the very Bitmap object held in mScreenShot, not merely an equal
		// picture.
		assertSame(ShadingApp.Instance.mScreenShot, _blur);
		assertTrue(mHost.texts().containsAll(Arrays.asList("沙丁鱼", "沙丁鱼有限公司", "互联网|移动互联网", "2015-03-08", "02112345678",
				"team@shading.example", "www.shading.example", "上海市徐汇区漕溪北路88号", "一个做办公软件的小团队")));
		// The map is shown only once the opening animation ends, and frame() drives that
		// animation.
		mHost.waitFor("the map after the card opens", () -> {
			TeamJobsKit.frame(mHost);
			return _card.findViewById(R.id.amap_view).isShown();
		});
		assertEquals(31.19, _card.mPositionMarker.getPosition().latitude, 1e-9);
		assertEquals(121.43, _card.mPositionMarker.getPosition().longitude, 1e-9);

		String _url = "share/index.html?teamId=" + _reg.get("TeamID").getAsString();
		// These are parallel arrays: button i must send to package i. The weibo button comes
		// twice, and the first two buttons go to the same package.
		String[] _apps = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.tencent.mobileqq", "com.sina.weibo"};
		int[] _buttons = {R.id.civ_statis_pop_weixin, R.id.civ_statis_pop_pengyou, R.id.civ_statis_pop_weibo, R.id.civ_statis_pop_qq, R.id.civ_statis_pop_weibo};
		for (int i = 0; i < _buttons.length; i++) {
			// The share dialog is reopened each round, because a tap on a target closes it.
			mHost.click(R.id.tv_statistic_share);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			mHost.tap(ShadowDialog.getLatestDialog().findViewById(_buttons[i]));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			Intent _share = mHost.mOutside.get(mHost.mOutside.size() - 1);
			assertEquals(Intent.ACTION_SEND, _share.getAction());
			// Some share intents name an explicit component and others only a package, so either
			// one is read.
			String _pkg = _share.getComponent() != null ? _share.getComponent().getPackageName() : _share.getPackage();
			assertEquals(_apps[i], _pkg);
			String _text = _share.getStringExtra(Intent.EXTRA_TEXT);
			// The text is the slogan, then " : ", then a share URL carrying this team's TeamID.
			assertTrue(_text, _text.startsWith("一起游得更远 : ") && _text.contains(_url));
			// Weibo, each time, gets the app's picture
			assertTrue(!"com.sina.weibo".equals(_pkg) || _share.hasExtra(Intent.EXTRA_STREAM));
		}
		assertEquals(5, mHost.mOutside.size());
		// the phone row dials the team, the web site row opens it
		mHost.tap(_card.findViewById(R.id.ContainerTelNo));
		// Index 5 follows the five share intents.
		assertEquals(Intent.ACTION_CALL, mHost.mOutside.get(5).getAction());
		assertEquals("tel:02112345678", mHost.mOutside.get(5).getDataString());
		// The web site row may lie below the fold, so it is scrolled into view before the tap.
		TeamJobsKit.reveal(mHost, _card.findViewById(R.id.ContainerWebSite));
		mHost.tap(_card.findViewById(R.id.ContainerWebSite));
		assertEquals(Intent.ACTION_VIEW, mHost.mOutside.get(6).getAction());
		assertEquals("http://www.shading.example", mHost.mOutside.get(6).getDataString());

		mHost.click(R.id.BtnClose);
		mHost.screenshot("team-card-closing");
		mHost.waitFor("the home after the card closes", () -> {
			TeamJobsKit.frame(mHost);
			return mHost.top().findViewById(R.id.MainContent).isShown();
		});
		assertFalse(_card.isShown());
	}

	@Test
	public void teamCardShownWithNoTeamLoadedOpensSharesAndCloses() {
		String _tel = Fixture.newTel();
		team(_tel);
		mHost.login(_tel, "secret1");
		ShareCardView _card = (ShareCardView) mHost.top().findViewById(R.id.ShareCardContent);
		// show() allows a card with no team loaded
		TeamInfo.Instance = null;
		// The card is shown directly with the home content it must hide, instead of through the
		// logo tap.
		_card.show(mHost.top(), mHost.top().findViewById(R.id.MainContent));
		mHost.waitFor("the map after the card opens", () -> {
			TeamJobsKit.frame(mHost);
			return _card.findViewById(R.id.amap_view).isShown();
		});
		mHost.click(R.id.tv_statistic_share);
		mHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.civ_statis_pop_qq));
		// With no slogan, the share text starts straight at the separator. Index 0 works because
		// nothing else was sent out in this test.
		assertTrue(mHost.mOutside.get(0).getStringExtra(Intent.EXTRA_TEXT).startsWith(" : "));
		mHost.click(R.id.BtnClose);
		mHost.waitFor("the home after the card closes", () -> {
			TeamJobsKit.frame(mHost);
			return mHost.top().findViewById(R.id.MainContent).isShown();
		});
	}

	@Test
	public void inviteShowsTheTeamsCodeAndQrImageAndSharesIt() {
		String _tel = Fixture.newTel();
		JsonObject _reg = team(_tel);
		mHost.login(_tel, "secret1");
		mHost.click(R.id.BtnInvite);
		mHost.waitForActivity(InviteActivity.class);
		mHost.waitFor("the QR image", () -> image(R.id.ImgQrCode).getDrawable() != null);
		String _code = ((android.widget.TextView) mHost.view(R.id.TextInviteCode)).getText().toString();
		// The invitation code is six characters long.
		assertEquals(6, _code.length());
		// the code a colleague types (or scans) names this team
		assertEquals(_reg.get("TeamID").getAsString(), Fixture.post("teamDetail", Fixture.body("invitCode", _code)).get("_id").getAsString());
		// The QR image encodes exactly the code shown as text.
		assertEquals(_code, QRCodeHelper.decode(((BitmapDrawable) image(R.id.ImgQrCode).getDrawable()).getBitmap()));

		mHost.click(R.id.BtnShareSMS);
		// The SMS, WeChat and QQ intents are read at indexes 0, 1 and 2, in the order of the taps.
		Intent _sms = mHost.mOutside.get(0);
		assertEquals(Intent.ACTION_SENDTO, _sms.getAction());
		assertTrue(_sms.getStringExtra("sms_body").startsWith("沙丁邀请码:" + _code));
		mHost.click(R.id.BtnShareWeixin);
		assertEquals("com.tencent.mm", mHost.mOutside.get(1).getComponent().getPackageName());
		assertTrue(mHost.mOutside.get(1).getStringExtra(Intent.EXTRA_TEXT).contains(_code));
		mHost.click(R.id.BtnShareQQ);
		assertEquals("com.tencent.mobileqq", mHost.mOutside.get(2).getPackage());
		assertTrue(mHost.mOutside.get(2).getStringExtra(Intent.EXTRA_TEXT).contains(_code));
		mHost.click(R.id.BtnCopyClipboard);
		mHost.waitForToast("邀请内容已经被复制到剪切板");
		ClipboardManager _clip = (ClipboardManager) mHost.top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(_clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("沙丁邀请码:" + _code));

		mHost.click(R.id.BtnCancel);
		// Cancel closes the invite screen and returns to the home.
		mHost.waitForActivity(HomeActivity.class);
	}

	@Test
	public void aMemberWhoIsNoManagerGetsNoInviteOrTeamSettingButtons() {
		JsonObject _reg = team(Fixture.newTel());
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret2", "李四", null, _reg.get("InvitCode").getAsString());
		mHost.login(_tel, "secret2");
		// A plain member sees the same home, the team name first.
		assertEquals("沙丁鱼", mHost.texts().get(0));
		// GONE, not INVISIBLE: the buttons take no room for members.
		assertEquals(View.GONE, mHost.top().findViewById(R.id.BtnInvite).getVisibility());
		assertEquals(View.GONE, mHost.top().findViewById(R.id.BtnTeamSetting).getVisibility());
	}
}
