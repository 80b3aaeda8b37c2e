/*
 * Stand-in for AMap's com.amap.api.maps.UiSettings (AMap SDK, not served): the map's control and
 * gesture switches. The stand-in map only pans by dragging, which the gesture switches turn off.
 */
package com.amap.api.maps;

public final class UiSettings {
	boolean mMyLocationButton = false;
	boolean mScaleControls = true;
	boolean mZoomControls = true;
	boolean mZoomGestures = true;
	boolean mScrollGestures = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		mScaleControls = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setZoomGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
	}

	/**
	 * Sets zoom and scroll only, where AMap's setAllGesturesEnabled also switches the rotate and
	 * tilt gestures.
	 */
	public void setAllGesturesEnabled(boolean enabled) {
		mZoomGestures = enabled;
		mScrollGestures = enabled;
	}

	public boolean isScrollGesturesEnabled() {
		return mScrollGestures;
	}
}
