/*
 * Stand-in for AMap's com.amap.api.services.geocoder.GeocodeAddress (AMap Search SDK, not served):
 * one point found for an address text.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {
	private LatLonPoint mPoint;
	private String mFormatAddress;
	private String mProvince;
	private String mCity;
	private String mDistrict;

	GeocodeAddress(LatLonPoint point, String province, String city, String district, String formatAddress) {
		mPoint = point;
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mFormatAddress = formatAddress;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	public String getProvince() {
		return mProvince;
	}

	public String getCity() {
		return mCity;
	}

	public String getDistrict() {
		return mDistrict;
	}
}
