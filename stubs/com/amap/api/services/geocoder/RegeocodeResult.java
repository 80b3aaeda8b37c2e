/*
 * Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeResult (AMap Search SDK, not served).
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private RegeocodeQuery mQuery;
	private RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeQuery query, RegeocodeAddress address) {
		mQuery = query;
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}
