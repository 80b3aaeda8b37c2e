/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult (AMap Search SDK, not served).
 */
package com.amap.api.services.geocoder;

import java.util.List;

public class GeocodeResult {
	private GeocodeQuery mQuery;
	private List<GeocodeAddress> mList;

	GeocodeResult(GeocodeQuery query, List<GeocodeAddress> list) {
		mQuery = query;
		mList = list;
	}

	public List<GeocodeAddress> getGeocodeAddressList() {
		return mList;
	}
}
