/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeAddress (AMap Search SDK, not served):
 * one point found for an address text.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private LatLonPoint mPoint;
	private String mFormatAddress;

	GeocodeAddress(LatLonPoint point, String formatAddress) {
		mPoint = point;
		mFormatAddress = formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}
}
