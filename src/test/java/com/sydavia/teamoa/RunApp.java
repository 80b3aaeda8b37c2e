/*
 * Launches the app through AppHost and polls every 50 ms. It prints and screenshots each activity
 * once its texts have stayed unchanged for over a second, and stops after four quiet seconds.
 */
package com.sydavia.teamoa;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app from its launcher under Robolectric against the backend stand-in, and
 * prints each screen it reaches (activity and visible texts) with a PNG in target/screens/.
 * Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	@Test
	public void run() throws Exception {
		AppHost _host = new AppHost();
		System.out.println("backend stand-in at " + AppHost.Backend.getRootUrl());
		_host.launch();
		// Each screen is printed once it has settled (no change for a second); the start ends when
		// no new screen comes for four seconds.
		Activity _printed = null;
		String _texts = "";
		int _n = 0;
		long _changed = System.currentTimeMillis();
		while (System.currentTimeMillis() - _changed < 4000) {
			_host.pump();
			Thread.sleep(50);
			String _now = _host.top() + " " + _host.texts();
			// _now joins the top activity and its visible texts, so a change in either restarts
			// the one-second wait.
			if (!_now.equals(_texts)) {
				_texts = _now;
				_changed = System.currentTimeMillis();
			} else if (_host.top() != _printed && System.currentTimeMillis() - _changed > 1000) {
				_printed = _host.top();
				String _name = (++_n) + "-" + _printed.getClass().getSimpleName();
				System.out.println("screen " + _name + ": " + _host.texts() + " -> " + _host.screenshot(_name));
			}
		}
	}
}
