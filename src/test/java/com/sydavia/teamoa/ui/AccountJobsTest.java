/*
 * Robolectric tests of the account flows, from the app's start to the team home, and of their
 * input rules and server errors. Each test builds its server-side users through Fixture and then
 * drives the screens through AppHost, reading verify codes from AppHost.backend(). The helpers
 * below walk the registration pages in the app's own order (phone and code, then personal info,
 * then team info) and stand in for outside apps by answering their intents. failAction points
 * SysCfg.API_URL at a local pass-through that fails one action. The saved URL is restored and the
 * pass-through stopped in tearDown, so later tests are unaffected.
 */
package com.sydavia.teamoa.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.data.QRCodeHelper;
import com.sydavia.teamoa.data.RegisteHelper;
import com.sydavia.teamoa.data.ShadingApp;
import com.sydavia.teamoa.data.SysCfg;
import com.sydavia.teamoa.data.TeamInfo;
import com.sydavia.teamoa.data.UserInfo;
import com.sydavia.teamoa.input.QRCodeScannerActivity;
import com.sydavia.teamoa.input.WheelView;
import com.sydavia.teamoa.share.ShareHelper;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

/**
 * The account jobs from the app's start: a saved login, log in, reset a password, register and
 * create a team, join a team (QR scan), share the invite, a forced log-out; then their rules and
 * error paths.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	AppHost mHost;
	/**
	 * Null unless the test called failAction, so tearDown stops it only when one was started.
	 */
	HttpServer mProxy = null;
	/**
	 * Copied from SysCfg.API_URL before any test can change it. It is used both to restore the URL
	 * and as the pass-through's upstream.
	 */
	String mApiUrl;

	@Before
	public void setUp() {
		// Marks external storage as mounted, which the tests need to write the QR picture and the
		// avatar JPEG into the public folders.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mHost = new AppHost();
		mApiUrl = SysCfg.API_URL;
	}

	@After
	public void tearDown() {
		// Restored before the proxy stops, so the host's close never talks to a server that is
		// gone.
		SysCfg.API_URL = mApiUrl;
		if (mProxy != null)
			mProxy.stop(0);
		mHost.close();
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void aSavedLoginStartsAtTheTeamHome() {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "张三", "晨光", null);
		mHost.login(_tel, "secret1");

		// Twice: the second start reads what the first one saved.
		for (int i = 0; i < 2; i++) {
			// The first start reads the login that mHost.login saved; the second reads whatever
			// the first start saved in turn.
			coldStart();
			assertTrue(mHost.top() instanceof SplashActivity);
			mHost.waitForActivity(HomeActivity.class);
			mHost.waitForText("晨光");
		}
	}

	@Test
	public void logInWithPhoneAndPassword() {
		String _tel = Fixture.newTel();
		// the word null in a name is text like any other
		Fixture.register(_tel, "secret1", "Knull", "远航", null);
		openLoginPage();
		mHost.type(R.id.login_edittext_name, _tel);
		mHost.type(R.id.login_edittext_pass, "secret1");
		mHost.click(R.id.BtnCommit);
		// The waiting dialog is checked straight after the click, before the answer is handled.
		assertTrue("the waiting dialog shows", waitingDialog() != null && waitingDialog().isShowing());
		assertTrue(ShadingApp.Instance.mMainAvitity instanceof StartActivity);

		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("远航");
		shot("account-login-home");
		assertFalse("the waiting dialog is gone at home", waitingDialog().isShowing());
		assertEquals(_tel, UserInfo.CurrentUser().TelNo);
		// Passes only once no live thread has a stack frame in a class whose name starts with
		// FragmentStart's. This shows that the start page's intro thread ended when the user left
		// that page.
		mHost.waitFor("the start page's intro thread to end with it", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(_t -> java.util.Arrays.stream(_t.getStackTrace()).anyMatch(_f -> _f.getClassName().startsWith(FragmentStart.class.getName()))));
	}

	@Test
	public void resetAForgottenPassword() throws Exception {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "oldpass1", "张三", "青松", null);
		openLoginPage();
		mHost.click(R.id.login_forgot);
		mHost.waitFor("the reset page", () -> mHost.top().findViewById(R.id.register_pass2) != null);
		mHost.type(R.id.register_account, _tel);
		mHost.click(R.id.register_verify_info);
		mHost.waitForToast("验证码已经发送");
		// The countdown label starts at 60 seconds right after the send.
		assertEquals("60秒后重新获取", ((TextView) mHost.view(R.id.register_verify_info)).getText().toString());
		// After 3 seconds of looper time and a real pause, the loose range of 51 to 59 allows for
		// the countdown thread's timing.
		passTime(3);
		int _left = secondsLeft();
		assertTrue("the countdown runs: " + _left, _left < 60 && _left > 50);

		mHost.type(R.id.register_verify, AppHost.backend().latestVerifyCode(_tel));
		mHost.type(R.id.register_pass1, "newpass1");
		mHost.type(R.id.register_pass2, "newpass1");
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("back at login", () -> mHost.top().findViewById(R.id.login_edittext_name) != null);

		// The old password now gives login result 2 from the server.
		assertEquals(2, Fixture.loginResult(_tel, "oldpass1"));
		mHost.type(R.id.login_edittext_name, _tel);
		mHost.type(R.id.login_edittext_pass, "newpass1");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("青松");
	}

	@Test
	public void registerAndCreateATeam() throws Exception {
		String _tel = Fixture.newTel();
		String _code = createTeamThroughTheScreens(_tel, "李四", "新桥");
		shot("account-team-created");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("新桥");

		JsonObject _me = Fixture.ok("userInfo", Fixture.body("EchoToken", UserInfo.LoginEchoToken()));
		assertEquals(_tel, _me.get("TelNo").getAsString());
		assertEquals("李四", _me.get("Name").getAsString());
		// Gender 1 comes from the 女 picked in fillInfo, and the birthday is the one set on its
		// wheels.
		assertEquals(1, _me.get("Gender").getAsInt());
		assertEquals("1990-05-20 00:00:00", _me.get("BirthDay").getAsString());
		// Permission 1 marks the manager; a user who joins gets 0, as the join tests check.
		assertEquals("the creator manages the team", 1, _me.get("Permission").getAsInt());
		JsonObject _team = Fixture.ok("teamDetail", Fixture.body("invitCode", _code));
		assertEquals("新桥", _team.get("ShortName").getAsString());
		assertEquals("新桥科技有限公司", _team.get("Company").getAsString());
		assertEquals("A轮", _team.get("Stage").getAsString());
		// Either order of the two picked trades is accepted.
		assertTrue(_team.get("BussinessType").getAsString().matches("教育、金融|金融、教育"));
		assertEquals(_me.get("TeamID").getAsString(), _team.get("_id").getAsString());
		// The avatar is stored on the server under head/, named by the user's _id.
		assertNotNull("the avatar was uploaded", AppHost.backend().state().file("head/" + _me.get("_id").getAsString() + ".jpg"));
	}

	@Test
	public void joinATeamByScanningItsInviteCode() throws Exception {
		JsonObject _owner = Fixture.register(Fixture.newTel(), "secret1", "王五", "远山", null);
		String _code = _owner.get("InvitCode").getAsString();
		// The owner's invite code is written as a 320 by 320 QR PNG in the public pictures folder,
		// where the scanner's picker result can point.
		File _qr = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "invite.png");
		_qr.getParentFile().mkdirs();
		try (FileOutputStream _out = new FileOutputStream(_qr)) {
			QRCodeHelper.encode(_code, 320, 320).compress(Bitmap.CompressFormat.PNG, 100, _out);
		}

		mHost.launch();
		mHost.waitForActivity(StartActivity.class);
		mHost.click(R.id.BtnJoinTeam);
		mHost.waitFor("the join page", () -> mHost.top().findViewById(R.id.register_invite_code) != null);
		mHost.click(R.id.BtnScan2);
		mHost.waitForActivity(QRCodeScannerActivity.class);
		// The system picker the scanner asks for hands back the picture.
		Intent _pick = lastOutside(Intent.ACTION_GET_CONTENT);
		// Answers the scanner's request for a picture as the system picker would, with a file URI
		// to the QR image.
		shadowOf(mHost.top()).receiveResult(_pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(_qr)));
		mHost.waitFor("the confirm page", () -> mHost.top().findViewById(R.id.Title) != null);
		// The decoded code is held in RegisteHelper's shared instance for the later join.
		assertEquals(_code, RegisteHelper.Instance.InvitCode);
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("远山", "远山有限公司", "互联网|移动互联网", "A轮")));
		shot("account-join-confirm");

		mHost.click(R.id.BtnCommit);
		String _tel = Fixture.newTel();
		verifyPhone(_tel, "secret2");
		fillInfo("赵六");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("远山");
		assertFalse("the waiting dialog is gone at home", waitingDialog().isShowing());

		JsonObject _me = Fixture.ok("userInfo", Fixture.body("EchoToken", UserInfo.LoginEchoToken()));
		assertEquals(_owner.get("TeamID").getAsString(), _me.get("TeamID").getAsString());
		assertEquals("a member, not a manager", 0, _me.get("Permission").getAsInt());
		assertEquals("赵六", _me.get("Name").getAsString());
		assertNotNull("the avatar was uploaded", AppHost.backend().state().file("head/" + _me.get("_id").getAsString() + ".jpg"));
	}

	@Test
	public void aLoggedInUserWithNoTeamJoinsByTypingTheCode() throws Exception {
		JsonObject _owner = Fixture.register(Fixture.newTel(), "secret1", "李一", "东篱", null);
		JsonObject _other = Fixture.register(Fixture.newTel(), "secret1", "李二", "西岭", null);
		String _tel = Fixture.newTel();
		JsonObject _member = Fixture.register(_tel, "secret1", "李三", null, _owner.get("InvitCode").getAsString());
		// Removing the member leaves an account with no team, so logging in with it ends on the
		// start page with "未加入团队".
		Fixture.ok("removeTeamMemeber", Fixture.body("EchoToken", _owner.get("EchoToken").getAsString(), "UserID", _member.get("ID").getAsString()));
		openLoginPage();
		mHost.type(R.id.login_edittext_name, _tel);
		mHost.type(R.id.login_edittext_pass, "secret1");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("未加入团队");
		mHost.waitFor("the start page", () -> mHost.top().findViewById(R.id.BtnJoinTeam) != null);

		mHost.click(R.id.BtnJoinTeam);
		mHost.waitFor("the join page", () -> mHost.top().findViewById(R.id.register_invite_code) != null);
		mHost.type(R.id.register_invite_code, _other.get("InvitCode").getAsString());
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the confirm page", () -> mHost.top().findViewById(R.id.Title) != null);
		mHost.waitForText("西岭");
		// From here on, joinTeam alone gets the server-busy answer, while all other actions still
		// reach the real server through the pass-through.
		failAction("joinTeam");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("服务器繁忙，请稍后再试");
		assertFalse("a refusal ends the wait", ShadowDialog.getLatestDialog().isShowing());
		// Points the app back at the real URL, so the retry of the same confirm page succeeds. The
		// pass-through keeps running until tearDown.
		SysCfg.API_URL = mApiUrl;
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(HomeActivity.class);
		mHost.waitForText("西岭");
		assertFalse(waitingDialog().isShowing());
		JsonObject _me = Fixture.ok("userInfo", Fixture.body("EchoToken", UserInfo.LoginEchoToken()));
		assertEquals(_other.get("TeamID").getAsString(), _me.get("TeamID").getAsString());
		assertEquals(0, _me.get("Permission").getAsInt());
	}

	@Test
	public void shareTheInviteAfterCreatingATeam() throws Exception {
		String _code = createTeamThroughTheScreens(Fixture.newTel(), "钱七", "南风");
		// The expected invite text, with the code shown on the team-created page.
		String _text = "沙丁邀请码:" + _code + "\n 下载沙丁APP http://www.download.example";

		Intent _sms = tapForIntent(R.id.BtnShareSMS);
		assertEquals(Intent.ACTION_SENDTO, _sms.getAction());
		assertEquals("smsto:", _sms.getDataString());
		assertEquals(_text, _sms.getStringExtra("sms_body"));

		Intent _wx = tapForIntent(R.id.BtnShareWeixin);
		assertEquals(Intent.ACTION_SEND, _wx.getAction());
		assertEquals(ShareHelper.PKG_WEIXIN, _wx.getComponent().getPackageName());
		// Only the start of the text is checked for these two targets, so anything the app appends
		// after it does not matter.
		assertTrue(_wx.getStringExtra(Intent.EXTRA_TEXT).startsWith(_text));

		Intent _qq = tapForIntent(R.id.BtnShareQQ);
		assertEquals(Intent.ACTION_SEND, _qq.getAction());
		assertEquals(ShareHelper.PKG_QQ, _qq.getPackage());
		assertTrue(_qq.getStringExtra(Intent.EXTRA_TEXT).startsWith(_text));

		mHost.click(R.id.BtnCopyClipboard);
		mHost.waitForToast("邀请内容已经被复制到剪切板");
		ClipboardManager _clip = (ClipboardManager) ShadingApp.Instance.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(_text, _clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void aKickOutMessageLogsOutToTheStartPage() {
		JsonObject _owner = Fixture.register(Fixture.newTel(), "secret1", "孙八", "长河", null);
		String _tel = Fixture.newTel();
		JsonObject _member = Fixture.register(_tel, "secret1", "周九", null, _owner.get("InvitCode").getAsString());
		mHost.login(_tel, "secret1");
		mHost.waitForText("长河");
		// user.json is the saved login written by mHost.login; the removal must delete it.
		assertTrue(new File(ShadingApp.Instance.getFilesDir(), "user.json").exists());

		// The removal is made on the server only, with no taps in the app. The app must learn of
		// it through its own message and log out to the start page.
		Fixture.ok("removeTeamMemeber", Fixture.body("EchoToken", _owner.get("EchoToken").getAsString(), "UserID", _member.get("ID").getAsString()));
		mHost.waitForActivity(StartActivity.class);
		assertTrue(ShadowToast.showedToast("您已经被管理员移出团队"));
		assertTrue(ShadowToast.showedToast("已经登出"));
		mHost.waitForText("加入团队");
		// The team id falls back to an empty string and the team instance to null, and both saved
		// files are gone, so a cold start would not resume this login.
		assertEquals("", UserInfo.LoginTeamId());
		assertEquals(null, TeamInfo.Instance);
		assertFalse(new File(ShadingApp.Instance.getFilesDir(), "user.json").exists());
		assertFalse(new File(ShadingApp.Instance.getFilesDir(), "team.json").exists());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void loginChecksItsInputAndShowsTheServersMessage() {
		JsonObject _owner = Fixture.register(Fixture.newTel(), "secret1", "吴一", "白鹭", null);
		String _tel = Fixture.newTel();
		JsonObject _member = Fixture.register(_tel, "secret1", "郑二", null, _owner.get("InvitCode").getAsString());
		Fixture.ok("removeTeamMemeber", Fixture.body("EchoToken", _owner.get("EchoToken").getAsString(), "UserID", _member.get("ID").getAsString()));
		openLoginPage();

		// Each row is phone, password and the expected toast. The first four are refused by the
		// page's own checks; the last reaches the server and shows its message.
		String[][] _cases = { { "", "secret1", "请输入手机号" }, { _tel, "", "请输入密码" }, { "12345", "secret1", "输入手机号无效" },
				{ _tel, "12345", "无效密码" }, { _tel, "wrong12", "手机号或密码错误" } };
		for (String[] _c : _cases) {
			// Cleared for each case, so waitForToast can only match this case's message.
			ShadowToast.reset();
			mHost.type(R.id.login_edittext_name, _c[0]);
			mHost.type(R.id.login_edittext_pass, _c[1]);
			mHost.click(R.id.BtnCommit);
			mHost.waitForToast(_c[2]);
			assertTrue(mHost.top().findViewById(R.id.login_edittext_name) != null);
		}
		mHost.waitFor("the waiting dialog to go", () -> !waitingDialog().isShowing());

		// Logged in, but the user is in no team now: back to the start page.
		mHost.type(R.id.login_edittext_pass, "secret1");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("未加入团队");
		shot("account-login-no-team");
		mHost.waitFor("the start page", () -> mHost.top().findViewById(R.id.BtnJoinTeam) != null);
		assertTrue(mHost.top() instanceof StartActivity);
		assertFalse(waitingDialog().isShowing());
	}

	@Test
	public void aSavedLoginWithAnUnknownTokenStartsAtTheStartPage() {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "王二", "石桥", null);
		mHost.login(_tel, "secret1");
		// Logging out on the server makes the token saved on the device unknown there.
		Fixture.ok("logout", Fixture.body("EchoToken", UserInfo.LoginEchoToken()));

		coldStart();
		mHost.waitForActivity(StartActivity.class);
		mHost.waitForText("登录");
		assertFalse(UserInfo.IsLogin());
	}

	@Test
	public void aFailedPostLoginPullEndsTheWait() throws Exception {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "冯三", "云杉", null);
		mHost.login(_tel, "secret1");
		// Every listMemeber call now fails. The splash and the login both make this pull after
		// logging in, and both must stop waiting.
		failAction("listMemeber");

		// At the start with a saved login: the splash goes on to the start page.
		coldStart();
		mHost.waitForActivity(StartActivity.class);

		// Logging in: the login page stays, with the server's message and no waiting dialog.
		mHost.openLoginPage();
		mHost.type(R.id.login_edittext_name, _tel);
		mHost.type(R.id.login_edittext_pass, "secret1");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("服务器繁忙，请稍后再试");
		mHost.waitFor("the waiting dialog to go", () -> !waitingDialog().isShowing());
		assertTrue(mHost.top() instanceof StartActivity);
		assertTrue(mHost.top().findViewById(R.id.login_edittext_name) != null);
	}

	@Test
	public void theResetCodeCountdownEndsAndCanRunAgain() {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "陈四", "松柏", null);
		openLoginPage();
		mHost.click(R.id.login_forgot);
		mHost.waitFor("the reset page", () -> mHost.top().findViewById(R.id.register_pass2) != null);
		mHost.type(R.id.register_account, _tel);
		mHost.click(R.id.register_verify_info);
		// 61 seconds is past the 60-second countdown, so the button must return to "获取验证码".
		passTime(61);
		mHost.waitFor("the code button back", () -> "获取验证码".equals(((TextView) mHost.view(R.id.register_verify_info)).getText().toString()));
		String _first = AppHost.backend().latestVerifyCode(_tel);

		mHost.click(R.id.register_verify_info);
		// The second request must produce a code different from the first, and the countdown
		// starts over at 60.
		mHost.waitFor("a new code", () -> !_first.equals(AppHost.backend().latestVerifyCode(_tel)));
		assertEquals("60秒后重新获取", ((TextView) mHost.view(R.id.register_verify_info)).getText().toString());
		assertFalse(mHost.view(R.id.register_verify_info).isEnabled());
	}

	@Test
	public void aCodeCountdownLeftForAnotherAppGivesTheButtonBack() {
		mHost.launch();
		mHost.waitForActivity(StartActivity.class);
		mHost.click(R.id.BtnCreteTeam);
		for (int _page = 0; _page < 2; _page++) {
			if (_page == 1) {
				mHost.click(R.id.BtnCancel);
				mHost.openLoginPage();
				mHost.click(R.id.login_forgot);
			}
			mHost.waitFor("the code page", () -> mHost.top().findViewById(R.id.register_account) != null);
			mHost.type(R.id.register_account, Fixture.newTel());
			mHost.click(R.id.register_verify_info);
			assertFalse(mHost.view(R.id.register_verify_info).isEnabled());
			mHost.leaveAndReturn();
			assertTrue(mHost.view(R.id.register_verify_info).isEnabled());
			assertEquals("获取验证码", ((TextView) mHost.view(R.id.register_verify_info)).getText().toString());
		}
	}

	@Test
	public void joiningRejectsAWrongInviteCode() {
		mHost.launch();
		mHost.waitForActivity(StartActivity.class);
		mHost.click(R.id.BtnJoinTeam);
		mHost.waitFor("the join page", () -> mHost.top().findViewById(R.id.register_invite_code) != null);
		// Five characters are refused on the page, since invite codes have six (see
		// createTeamThroughTheScreens). "ZZZZZZ" has the right length, so it reaches the server
		// and gets the server's refusal.
		mHost.type(R.id.register_invite_code, "12345");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请输入正确的邀请码");
		mHost.type(R.id.register_invite_code, "ZZZZZZ");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("无效的邀请码");
		mHost.waitFor("the waiting dialog to go", () -> !waitingDialog().isShowing());
		assertTrue(mHost.top().findViewById(R.id.register_invite_code) != null);
	}

	@Test
	public void registrationChecksEachPage() throws Exception {
		String _tel = Fixture.newTel();
		mHost.launch();
		mHost.waitForActivity(StartActivity.class);
		mHost.click(R.id.BtnCreteTeam);
		mHost.waitFor("the phone page", () -> mHost.top().findViewById(R.id.register_account) != null);
		// Each row is phone, password, confirmation, code and the expected toast, ordered so that
		// each row fails at a later check than the one before.
		String[][] _cases = { { "123", "secret1", "secret1", "123456", "请输入有效的手机号码" },
				{ _tel, "", "", "123456", "请输入密码" }, { _tel, "12345", "12345", "123456", "密码至少六位" },
				{ _tel, "secret1", "", "123456", "请确认密码" }, { _tel, "secret1", "secret2", "123456", "两次输入密码不一致" },
				{ _tel, "secret1", "secret1", "123", "请输入有效的验证码" }, { _tel, "secret1", "secret1", "000000", "验证码错误" } };
		mHost.type(R.id.register_account, _tel);
		mHost.click(R.id.register_verify_info);
		mHost.waitForToast("验证码已发送，请注意查收短信");
		for (String[] _c : _cases) {
			// A case whose code happens to equal the real one is skipped, because it could get
			// past the code check and fail to give its toast.
			if (_c[3].equals(AppHost.backend().latestVerifyCode(_tel)))
				continue;
			ShadowToast.reset();
			mHost.type(R.id.register_account, _c[0]);
			mHost.type(R.id.register_pass1, _c[1]);
			mHost.type(R.id.register_pass2, _c[2]);
			mHost.type(R.id.register_verify, _c[3]);
			mHost.click(R.id.BtnCommit);
			mHost.waitForToast(_c[4]);
		}
		mHost.type(R.id.register_verify, AppHost.backend().latestVerifyCode(_tel));
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the info page", () -> mHost.top().findViewById(R.id.register_real_name) != null);

		// The info page checks its fields in order (avatar, sex, name, birthday), so each click
		// shows the next missing field's toast.
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请设置头像");
		pickAvatar();
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请选择性别");
		mHost.click(R.id.register_sex);
		// Confirming a picker without moving its wheel still sets a value.
		mHost.click(R.id.view_picker_ok);
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请输入正确的姓名");
		mHost.type(R.id.register_real_name, "孙一");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请选择生日");
		mHost.click(R.id.register_birthday);
		mHost.click(R.id.view_picker_ok);
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the team page", () -> mHost.top().findViewById(R.id.TextShortName) != null);

		// Each pass fills one more field before committing, so the toast moves on to the next
		// field still missing.
		String[] _toasts = { "请输入团队简称", "请输入公司全称", "请设置所在的行业", "请输入团队的融资阶段" };
		for (int i = 0; i < _toasts.length; i++) {
			if (i == 1)
				mHost.type(R.id.TextShortName, "北辰");
			if (i == 2)
				mHost.type(R.id.TextFullName, "北辰有限公司");
			if (i == 3) {
				mHost.click(R.id.TextBusiness);
				tapText("旅游");
				mHost.click(R.id.view_picker_ok);
			}
			mHost.click(R.id.BtnCommit);
			mHost.waitForToast(_toasts[i]);
		}
		assertTrue(mHost.top().findViewById(R.id.TextShortName) != null);
		// Nothing is created on the server until the team page is accepted, so the phone number
		// has no user yet.
		assertEquals(null, AppHost.backend().state().findUserByTel(_tel));
	}

	// ------------------------------------------------------------------ steps

	/** Start page → 创建团队 → phone, code, password → info → team info → the team-created page; returns the invite code shown. */
	String createTeamThroughTheScreens(String _tel, String _name, String _team) throws Exception {
		mHost.launch();
		mHost.waitForActivity(StartActivity.class);
		mHost.click(R.id.BtnCreteTeam);
		verifyPhone(_tel, "secret1");
		fillInfo(_name);
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the team page", () -> mHost.top().findViewById(R.id.TextShortName) != null);
		mHost.type(R.id.TextShortName, _team);
		mHost.type(R.id.TextFullName, _team + "科技有限公司");
		mHost.click(R.id.TextBusiness);
		tapText("教育");
		tapText("金融");
		mHost.click(R.id.view_picker_ok);
		// The stage picker reuses the wheel with id sex. Index 2 on it gives "A轮", as the
		// assertion after OK confirms.
		mHost.click(R.id.TextStage);
		((WheelView) mHost.view(R.id.sex)).selectItem(2);
		mHost.click(R.id.view_picker_ok);
		assertTrue(mHost.texts().contains("A轮"));
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the team-created page", () -> mHost.top().findViewById(R.id.TextInviteCode) != null);
		assertFalse(waitingDialog().isShowing());
		String _code = ((TextView) mHost.view(R.id.TextInviteCode)).getText().toString();
		// Invite codes have six characters; joiningRejectsAWrongInviteCode relies on this length.
		assertEquals(6, _code.length());
		return _code;
	}

	/** The phone page: get a code (the server's message and the countdown show), then code and password twice → the info page. */
	void verifyPhone(String _tel, String _pwd) {
		mHost.waitFor("the phone page", () -> mHost.top().findViewById(R.id.register_account) != null);
		mHost.type(R.id.register_account, _tel);
		mHost.click(R.id.register_verify_info);
		mHost.waitForToast("验证码已发送，请注意查收短信");
		// The countdown must start as soon as the send succeeds.
		assertEquals("60秒后重新获取", ((TextView) mHost.view(R.id.register_verify_info)).getText().toString());
		mHost.type(R.id.register_verify, AppHost.backend().latestVerifyCode(_tel));
		mHost.type(R.id.register_pass1, _pwd);
		mHost.type(R.id.register_pass2, _pwd);
		mHost.click(R.id.BtnCommit);
		mHost.waitFor("the info page", () -> mHost.top().findViewById(R.id.register_real_name) != null);
	}

	/** The info page: avatar, sex 女, name, birthday 1990-5-20 through the pickers. */
	void fillInfo(String _name) throws Exception {
		pickAvatar();
		// Index 1 on the sex wheel is 女, as the check below confirms.
		mHost.click(R.id.register_sex);
		((WheelView) mHost.view(R.id.sex)).selectItem(1);
		mHost.click(R.id.view_picker_ok);
		mHost.type(R.id.register_real_name, _name);
		// The year wheel starts at this year and counts back, so the index this year minus 1990 is
		// 1990. The month and day indexes are zero-based, so 4 and 19 give 5 and 20.
		mHost.click(R.id.register_birthday);
		((WheelView) mHost.view(R.id.year)).selectItem(Calendar.getInstance().get(Calendar.YEAR) - 1990);
		((WheelView) mHost.view(R.id.month)).selectItem(4);
		((WheelView) mHost.view(R.id.day)).selectItem(19);
		mHost.click(R.id.view_picker_ok);
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("女", "1990-5-20", _name)));
	}

	/** Camera button → 从相册选择 → the picture on the device → the system crop → the avatar. */
	void pickAvatar() throws Exception {
		// A 64 by 64 single-colour JPEG in DCIM, so the image selector lists it by name.
		writeJpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "me.jpg"), 0xFF3366CC);
		mHost.click(R.id.button_camera);
		tapText("从相册选择");
		mHost.waitForActivity(MultiImageSelectorActivity.class);
		tapText("me.jpg");
		mHost.waitForActivity(StartActivity.class);
		// The crop app returns the picture cut to the size asked for.
		Intent _crop = lastOutside("com.android.camera.action.CROP");
		Bitmap _cut = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(_crop.getData().getPath()),
				_crop.getIntExtra("outputX", 0), _crop.getIntExtra("outputY", 0), true);
		shadowOf(mHost.top()).receiveResult(_crop, Activity.RESULT_OK, new Intent().putExtra("data", _cut));
		mHost.pump();
		assertNotNull(((android.widget.ImageView) mHost.view(R.id.register_avatar)).getDrawable());
	}

	/** From the launcher to the login page. */
	void openLoginPage() {
		mHost.launch();
		mHost.openLoginPage();
	}

	// ------------------------------------------------------------------ host helpers

	/** The app is closed and started again from its launcher; what it saved stays. */
	void coldStart() {
		// Finishes and destroys the activities from the top of the stack down. Files on disk are
		// left as they are, and AppHost.newProcess runs before the app is launched again.
		for (int i = mHost.mStack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> _c = mHost.mStack.get(i);
			if (!_c.get().isFinishing())
				_c.get().finish();
			_c.pause().stop().destroy();
		}
		mHost.mStack.clear();
		AppHost.newProcess();
		mHost.launch();
	}

	/** Lets the clock run _seconds (the app's threads read it) and the app catch up. */
	void passTime(int _seconds) {
		// Advances the main looper's clock. The real 700 ms pause gives the app's own threads time
		// to act on the new time before the pump.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(_seconds));
		try {
			Thread.sleep(700);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mHost.pump();
	}

	int secondsLeft() {
		String _t = ((TextView) mHost.view(R.id.register_verify_info)).getText().toString();
		// Strips the suffix from the label, so "57秒后重新获取" gives 57. Any other label makes parseInt
		// throw.
		return Integer.parseInt(_t.replace("秒后重新获取", ""));
	}

	/**
	 * Returns the first shown ProgressDialog, or null if none has been shown.
	 */
	ProgressDialog waitingDialog() {
		for (Dialog _d : ShadowDialog.getShownDialogs())
			if (_d instanceof ProgressDialog)
				return (ProgressDialog) _d;
		return null;
	}

	/** target/screens/NAME.png of the top screen, the pages the fragments left drawn off (their exit animations never end here). */
	void shot(String _name) {
		clearExits(mHost.top().getWindow().getDecorView());
		mHost.screenshot(_name);
	}

	static void clearExits(View _v) {
		// Walks the whole tree, so nested fragment containers also drop the children they keep
		// drawing while leaving.
		if (_v instanceof ViewGroup) {
			((ViewGroup) _v).clearDisappearingChildren();
			for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++)
				clearExits(((ViewGroup) _v).getChildAt(i));
		}
	}

	static void writeJpeg(File _file, int _color) throws Exception {
		_file.getParentFile().mkdirs();
		Bitmap _bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		_bmp.eraseColor(_color);
		// Saved at quality 90, which is enough to decode back to the one colour.
		try (FileOutputStream _out = new FileOutputStream(_file)) {
			_bmp.compress(Bitmap.CompressFormat.JPEG, 90, _out);
		}
	}

	/** The last intent the app sent to another app with that action. */
	Intent lastOutside(String _action) {
		// Waits until at least one outside intent has the action. The newest match is then
		// removed, so a later call cannot return the same intent again.
		mHost.waitFor("an intent " + _action, () -> mHost.mOutside.stream().anyMatch(i -> _action.equals(i.getAction())));
		for (int i = mHost.mOutside.size() - 1; i >= 0; i--)
			if (_action.equals(mHost.mOutside.get(i).getAction()))
				return mHost.mOutside.remove(i);
		throw new AssertionError();
	}

	/** Taps the button and takes the intent it starts for another app (the host's pump would try to start it here). */
	Intent tapForIntent(int _id) {
		// Only the main looper is idled, and the started intent is taken from the shadow activity
		// instead of being run.
		touch(mHost.view(_id));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult _r = shadowOf(mHost.top()).getNextStartedActivityForResult();
		assertNotNull(_r);
		return _r.intent;
	}

	/** A person's tap at the view's centre; a list row's click lands a moment later. */
	void tap(View _v) {
		// Three pumps, because a list row's click is posted after the touch and lands a moment
		// later.
		touch(_v);
		for (int i = 0; i < 3; i++)
			mHost.pump();
	}

	void touch(View _v) {
		android.graphics.Rect _r = new android.graphics.Rect();
		// Fails when the view is not visible on screen; otherwise the tap goes to the centre of
		// its visible part.
		assertTrue(_v.getGlobalVisibleRect(_r));
		long _t = android.os.SystemClock.uptimeMillis();
		mHost.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t, MotionEvent.ACTION_DOWN, _r.exactCenterX(), _r.exactCenterY(), 0));
		mHost.top().dispatchTouchEvent(MotionEvent.obtain(_t, _t + 50, MotionEvent.ACTION_UP, _r.exactCenterX(), _r.exactCenterY(), 0));
	}

	void tapText(String _text) {
		// The text is searched in the top activity's whole window. When it is missing, the failure
		// lists all texts on the screen.
		View _v = AppHost.findText(mHost.top().getWindow().getDecorView(), _text);
		if (_v == null)
			throw new AssertionError("no " + _text + " on " + mHost.top() + ": " + mHost.texts());
		tap(_v);
	}

	/** Points the app at a pass-through to the backend that answers this one action with a server error. */
	void failAction(String _action) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back to build the app's URL.
		mProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mProxy.createContext("/", _ex -> {
			byte[] _body = _ex.getRequestBody().readAllBytes();
			String _query = _ex.getRequestURI().getRawQuery();
			byte[] _reply;
			// Only a raw query of exactly "action=" plus the name gets the busy answer. Every
			// other request is sent on as a POST to the saved URL, with the same query and body.
			if (_query.equals("action=" + _action)) {
				_reply = "{\"result\":99,\"msg\":\"服务器繁忙，请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
			} else {
				HttpURLConnection _c = (HttpURLConnection) new URL(mApiUrl + "?" + _query).openConnection();
				_c.setDoOutput(true);
				_c.setRequestMethod("POST");
				try (OutputStream _out = _c.getOutputStream()) {
					_out.write(_body);
				}
				try (InputStream _in = _c.getInputStream()) {
					_reply = _in.readAllBytes();
				}
			}
			// Both the failed and the forwarded answers go back with HTTP 200, so the app sees the
			// failure only through the result field of the JSON.
			_ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			_ex.sendResponseHeaders(200, _reply.length);
			try (OutputStream _out = _ex.getResponseBody()) {
				_out.write(_reply);
			}
		});
		mProxy.start();
		// The path given here does not matter: the "/" context takes every path and forwards only
		// the query.
		SysCfg.API_URL = "http://127.0.0.1:" + mProxy.getAddress().getPort() + "/v1/api.ashx";
	}
}
