/*
 * Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory (AMap SDK, not served).
 */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
