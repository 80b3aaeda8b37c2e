/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeQuery (AMap Search SDK, not served):
 * a geocoding request for an address text within a city (null or "" for the whole country).
 */
package com.amap.api.services.geocoder;

public class GeocodeQuery {
	private String mLocationName;
	private String mCity;

	public GeocodeQuery(String locationName, String city) {
		mLocationName = locationName;
		mCity = city;
	}

	public String getLocationName() {
		return mLocationName;
	}

	public String getCity() {
		return mCity;
	}
}
