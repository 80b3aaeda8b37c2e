// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): base of all renderers.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Renderer {

	protected ViewPortHandler mViewPortHandler;
	/** First and last x index to draw; set before each frame. */
	protected int mMinX = 0;
	protected int mMaxX = 0;

	public Renderer(ViewPortHandler viewPortHandler) {
		mViewPortHandler = viewPortHandler;
	}

	/** This stand-in doesn't zoom, so every x index is visible. */
	public void calcXBounds(int xValCount) {
		mMinX = 0;
		mMaxX = xValCount - 1;
	}
}
