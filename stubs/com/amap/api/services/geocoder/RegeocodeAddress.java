/*
 * Stand-in for AMap's com.amap.api.services.geocoder.RegeocodeAddress (AMap Search SDK, not
 * served): the address found for a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private StreetNumber mStreetNumber;

	RegeocodeAddress(String province, String city, String district, StreetNumber streetNumber) {
		mProvince = province;
		mCity = city;
		mDistrict = district;
		mStreetNumber = streetNumber;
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

	public StreetNumber getStreetNumber() {
		return mStreetNumber;
	}

	/** Province, city (when it differs), district, street and number in one line. */
	public String getFormatAddress() {
		return mProvince + (mCity.equals(mProvince) ? "" : mCity) + mDistrict + mStreetNumber.getStreet()
				+ mStreetNumber.getNumber();
	}
}
