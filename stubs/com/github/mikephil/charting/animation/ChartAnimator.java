// Stand-in for MPAndroidChart v2.1.3 (com.github.mikephil.charting): animation phases; animations apply at once.
package com.github.mikephil.charting.animation;

public class ChartAnimator {

	protected float mPhaseX = 1f;
	protected float mPhaseY = 1f;

	public float getPhaseX() { return mPhaseX; }
	public float getPhaseY() { return mPhaseY; }

	/** No animation here: the chart goes straight to its final state. */
	public void animateX(int durationMillis) { mPhaseX = 1f; }
	public void animateY(int durationMillis) { mPhaseY = 1f; }
	public void animateXY(int durationMillisX, int durationMillisY) { mPhaseX = 1f; mPhaseY = 1f; }
}
