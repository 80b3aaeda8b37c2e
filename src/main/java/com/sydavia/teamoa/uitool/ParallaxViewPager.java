/*
 * ViewPager that forwards every page-scroll step to an optional background layout after handling
 * the step itself. Callers attach the layout with setBackgroundLayout; with no layout attached, it
 * behaves as a plain ViewPager.
 */
package com.sydavia.teamoa.uitool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager whose page scrolling pans a ParallaxBackgroudLayout behind it (the layout logs its
 * warnings under this class's name). Hosts that use a plain ViewPager forward onPageScrolled to
 * the background themselves, as FragmentStatistic does.
 */
public class ParallaxViewPager extends ViewPager {

	private ParallaxBackgroudLayout mBackground = null;

	public ParallaxViewPager(Context context) {
		super(context);
	}

	public ParallaxViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackgroundLayout(ParallaxBackgroudLayout background) {
		mBackground = background;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// super runs first so the pager's own scroll state and page listeners are updated before
		// the background pans.
		super.onPageScrolled(position, offset, offsetPixels);
		if (mBackground != null)
			mBackground.onPageScrolled(position, offset, offsetPixels);
	}
}
