/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (AMap SDK, not served): the image
 * of a marker, kept as the drawable resource it came from.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}

	public int getResId() {
		return mResId;
	}
}
