/*
 * Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeQuery (AMap Search SDK, not served):
 * a reverse-geocoding request for a point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private LatLonPoint mPoint;
	private float mRadius;
	private String mLatLonType;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		mPoint = point;
		mRadius = radius;
		mLatLonType = latLonType;
	}

	public LatLonPoint getPoint() {
		return mPoint;
	}

	public float getRadius() {
		return mRadius;
	}

}
