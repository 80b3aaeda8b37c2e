// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting), which no registry serves: small measuring helpers.
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

public abstract class Utils {

	private static DisplayMetrics mMetrics;
	private static final Rect mBounds = new Rect();

	/** Called by every chart constructor, so dp values follow the app's screen. */
	public static void init(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public static float convertDpToPixel(float dp) {
		DisplayMetrics _m = mMetrics != null ? mMetrics : Resources.getSystem().getDisplayMetrics();
		return dp * _m.densityDpi / 160f;
	}

	public static int calcTextWidth(Paint paint, String text) {
		return (int) paint.measureText(text);
	}

	public static int calcTextHeight(Paint paint, String text) {
		paint.getTextBounds(text, 0, text.length(), mBounds);
		return mBounds.height();
	}

	/** Angle in [0, 360). */
	public static float getNormalizedAngle(float angle) {
		float _a = angle % 360f;
		return _a < 0 ? _a + 360f : _a;
	}
}
