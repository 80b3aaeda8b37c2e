/*
 * Stand-in for AMap's com.amap.api.maps.CameraUpdate (AMap SDK, not served): a camera move, a new
 * target and zoom.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng mTarget;
	final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}
}
