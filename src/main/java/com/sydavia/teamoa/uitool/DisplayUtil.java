/*
 * Converts sp to pixels using scaledDensity and rounds to nearest, so 15 sp at 1.5 gives 22.5 +
 * 0.5 = 23 px.
 */
package com.sydavia.teamoa.uitool;

import android.content.Context;

/**
 * Unit conversions between sp / dp and pixels for the current screen.
 */
public class DisplayUtil {

	public static int sp2px(Context _context, float _spValue) {
		final float _fontScale = _context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (_spValue * _fontScale + 0.5f);
	}
}
