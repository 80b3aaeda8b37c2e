/*
 * Robolectric tests that drive the settings screens the way a person would: changing the phone
 * number, changing the password, logging out, the about page and feedback. Each test registers a
 * fresh account through Fixture, logs in through the app, and then moves from page to page with
 * open(), which clicks and then waits until the expected activity is on top. Checks cover both the
 * screen (toasts, enabled states, the top activity, the texts shown) and the server's records,
 * read through Fixture and AppHost.backend(). Each test gets its own AppHost, which tearDown
 * closes.
 */
package com.sydavia.teamoa.setting;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;
import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.Fixture;
import com.sydavia.teamoa.R;
import com.sydavia.teamoa.ui.StartActivity;
import com.sydavia.teamoa.ui.TeamJobsKit;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Issue 5, job 8: settings (my account, about, feedback). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingJobsTest {
	/**
	 * JUnit makes a new instance for every test method, so each test drives its own host and
	 * shares no pages or toasts with the others.
	 */
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	/**
	 * Clicks the button and then blocks until the top activity is an instance of _page. The
	 * class's simple name labels the wait if it times out. Because it waits on the activity type,
	 * the next step never acts on the page being left.
	 */
	void open(int _button, Class<?> _page) {
		mHost.click(_button);
		mHost.waitFor(_page.getSimpleName(), () -> _page.isInstance(mHost.top()));
	}

	/**
	 * Needs an account that is already registered with these credentials. The login ends on the
	 * home page, which holds BtnSetting, and settings in turn holds BtnMyAccount.
	 */
	void openMyAccount(String _tel, String _pwd) {
		mHost.login(_tel, _pwd);
		open(R.id.BtnSetting, SettingActivity.class);
		open(R.id.BtnMyAccount, MyAccountActivity.class);
	}

	/** Logs out from my account and logs in again on the start page. */
	void logOutAndIn(String _tel, String _pwd) {
		// Only works while the my-account page is on top, because BtnExit lives there; every
		// caller first returns to MyAccountActivity.
		mHost.click(R.id.BtnExit);
		mHost.loginFromTheStartPage(_tel, _pwd);
	}

	@Test
	public void thePhoneNumberIsChangedWithACodeAndTheNewNumberLogsIn() {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		openMyAccount(_tel, "secret1");
		open(R.id.BtnModifyAccount, ModifyTelNoActivity.class);
		String _newTel = Fixture.newTel();
		mHost.type(R.id.TextTelNo, _newTel);
		mHost.click(R.id.register_verify_info);
		mHost.waitForToast("验证码已经发送");
		// away to read the SMS and back: the label asks again, and asking starts a new countdown
		mHost.leaveAndReturn();
		assertTrue(mHost.view(R.id.register_verify_info).isEnabled());
		// Clears the first "验证码已经发送" toast, so the next wait can only be satisfied by the toast
		// from the second request.
		ShadowToast.reset();
		mHost.click(R.id.register_verify_info);
		mHost.waitForToast("验证码已经发送");
		// A disabled button right after the send shows that the countdown has started.
		assertFalse(mHost.view(R.id.register_verify_info).isEnabled());
		// The code is read from the server's record for the new number, which is the number the
		// code was sent to.
		mHost.type(R.id.TextVerifyCode, AppHost.backend().latestVerifyCode(_newTel));
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("修改手机号成功");
		mHost.waitForActivity(MyAccountActivity.class);
		assertNotNull(AppHost.backend().state().findUserByTel(_newTel));
		assertNull(AppHost.backend().state().findUserByTel(_tel));
		// A login result of 0 means success (compare the check after the wrong old password
		// below), so a non-zero result shows that the old number no longer logs in.
		assertNotEquals(0, Fixture.loginResult(_tel, "secret1"));

		logOutAndIn(_newTel, "secret1");
		// The first text on the home page after logging in is the team name given at registration,
		// so the new number reached the same team.
		assertEquals("沙丁鱼", mHost.texts().get(0));
	}

	@Test
	public void thePasswordIsChangedOnlyWithTheRightOldOne() {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		openMyAccount(_tel, "secret1");
		open(R.id.BtnModifyPwd, ModifyPwdActivity.class);
		mHost.type(R.id.TextOldPwd, "wrong11");
		mHost.type(R.id.TextNewPwd, "secret9");
		mHost.type(R.id.TextPwdConfirm, "secret9");
		// The confirm field matches the new password, so only the old password is wrong. The
		// refusal has to come from the server's message.
		mHost.click(R.id.BtnCommit);
		// the server's word for it
		mHost.waitForToast("原密码错误");
		// A refusal keeps the user on the change page, and the unchanged password still logs in
		// with result 0.
		assertTrue(mHost.top() instanceof ModifyPwdActivity);
		assertEquals(0, Fixture.loginResult(_tel, "secret1"));

		// Only the old-password field is retyped; the new and confirm fields still hold "secret9"
		// from the first attempt.
		mHost.type(R.id.TextOldPwd, "secret1");
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("修改密码成功");
		mHost.waitForActivity(MyAccountActivity.class);
		// Once the change succeeds, the previous password fails to log in.
		assertNotEquals(0, Fixture.loginResult(_tel, "secret1"));

		logOutAndIn(_tel, "secret9");
		assertEquals("沙丁鱼", mHost.texts().get(0));
	}

	@Test
	public void logOutEndsTheSessionOnTheServerAndShowsTheStartPage() {
		String _tel = Fixture.newTel();
		JsonObject _reg = Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		openMyAccount(_tel, "secret1");
		// The session token is read while still logged in, so it can be tested against the server
		// after the logout.
		String _token = com.sydavia.teamoa.data.UserInfo.LoginEchoToken();
		// Result 0 here shows the token is live on the server before the logout.
		assertEquals(0, Fixture.post("userInfo", Fixture.body("EchoToken", _token)).get("result").getAsInt());
		mHost.click(R.id.BtnExit);
		mHost.waitForActivity(StartActivity.class);
		// A stack of exactly one activity means every page opened before the logout has finished,
		// leaving only the start page.
		mHost.waitFor("the old pages gone", () -> mHost.mStack.size() == 1);
		assertEquals("已经登出", ShadowToast.getTextOfLatestToast());
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("登录", "创建团队", "加入团队")));
		// The same token is now refused, so the logout ended the session on the server and not
		// just in the app.
		assertNotEquals(0, Fixture.post("userInfo", Fixture.body("EchoToken", _token)).get("result").getAsInt());
		assertNotNull(_reg);
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		mHost.login(_tel, "secret1");
		open(R.id.BtnSetting, SettingActivity.class);
		open(R.id.BtnAbout, AboutActivity.class);
		// The version is read from the package info of the running app, and the page must show
		// that same string.
		String _version = mHost.top().getPackageManager().getPackageInfo(mHost.top().getPackageName(), 0).versionName;
		assertEquals("1.0", _version);
		assertEquals(_version, ((android.widget.TextView) mHost.view(R.id.TextVersion)).getText().toString());
		// BtnCancel closes the about page and returns to settings.
		mHost.click(R.id.BtnCancel);
		mHost.waitForActivity(SettingActivity.class);
	}

	@Test
	public void feedbackWantsTextAndKeepsWhatWasWritten() throws Exception {
		String _tel = Fixture.newTel();
		Fixture.register(_tel, "secret1", "张三", "沙丁鱼", null);
		mHost.login(_tel, "secret1");
		open(R.id.BtnSetting, SettingActivity.class);
		open(R.id.BtnFeedback, FeedbackActivity.class);
		// Submitting with no text is refused with a toast, and the feedback page stays on top.
		mHost.click(R.id.BtnCommit);
		mHost.waitForToast("请说点啥");
		assertTrue(mHost.top() instanceof FeedbackActivity);
		mHost.type(R.id.TextContent, "希望加个夜间模式");
		mHost.click(R.id.BtnCommit);
		mHost.waitForActivity(SettingActivity.class);
		// By now SettingActivity is on top and serves as the Context. The feedback library's
		// default conversation must hold exactly the one reply that was written.
		List<Reply> _kept = new FeedbackAgent(mHost.top()).getDefaultConversation().getReplyList();
		assertEquals(1, _kept.size());
		assertEquals("希望加个夜间模式", _kept.get(0).content);
	}
}
