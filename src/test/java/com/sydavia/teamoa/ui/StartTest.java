/*
 * Checks the first launch with no saved login. The launcher opens the splash, which hands over to
 * the start page with its intro frames and three buttons, and its login button leads to the login
 * form.
 */
package com.sydavia.teamoa.ui;

import static org.junit.Assert.assertTrue;

import com.sydavia.teamoa.AppHost;
import com.sydavia.teamoa.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	AppHost mHost = new AppHost();

	@After
	public void tearDown() {
		mHost.close();
	}

	@Test
	public void withNoSavedLoginTheLauncherShowsTheStartPage() {
		assertTrue(mHost.launch() instanceof SplashActivity);
		mHost.waitForActivity(StartActivity.class);
		mHost.waitFor("the intro frames", () -> mHost.view(R.id.IntroAni).getBackground() != null);
		assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("登录", "创建团队", "加入团队")));
		mHost.click(R.id.BtnLogin);
		mHost.waitFor("the login page", () -> mHost.top().findViewById(R.id.BtnCommit) != null);
	}
}
