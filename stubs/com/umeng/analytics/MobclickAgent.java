/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served). There is no
 * analytics server here: each call is only written to the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static boolean sDebug = false;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
		Log.i(TAG, "setDebugMode " + debug);
	}

	public static void openActivityDurationTrack(boolean track) {
		Log.i(TAG, "openActivityDurationTrack " + track);
	}

	public static void onEvent(Context context, String eventId) {
		Log.i(TAG, "onEvent " + eventId);
	}

	public static void onPageStart(String pageName) {
		Log.i(TAG, "onPageStart " + pageName);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume " + (context == null ? "" : context.getClass().getSimpleName()) + (sDebug ? " (debug)" : ""));
	}
}
