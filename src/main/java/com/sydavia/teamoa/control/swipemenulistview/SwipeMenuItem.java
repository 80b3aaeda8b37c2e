package com.sydavia.teamoa.control.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a titled block of the given width and background.
 */
public class SwipeMenuItem {
	private Context mContext;
	private String mTitle;
	private int mTitleSize = 16;
	private int mTitleColor = Color.WHITE;
	private Drawable mBackground;
	private int mWidth;

	public SwipeMenuItem(Context context) {
		mContext = context;
		mWidth = (int) (90 * context.getResources().getDisplayMetrics().density);
	}

	public Context getContext() {
		return mContext;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public int getTitleSize() {
		return mTitleSize;
	}

	/** In sp. */
	public void setTitleSize(int titleSize) {
		mTitleSize = titleSize;
	}

	public int getTitleColor() {
		return mTitleColor;
	}

	public void setTitleColor(int titleColor) {
		mTitleColor = titleColor;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public int getWidth() {
		return mWidth;
	}

	/** In pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}
}
