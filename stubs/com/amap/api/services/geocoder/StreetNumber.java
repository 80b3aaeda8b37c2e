/*
 * Stand-in for AMap's com.amap.api.services.geocoder.StreetNumber (AMap Search SDK, not served).
 */
package com.amap.api.services.geocoder;

public class StreetNumber {
	private String mStreet;
	private String mNumber;

	StreetNumber(String street, String number) {
		mStreet = street;
		mNumber = number;
	}

	public String getStreet() {
		return mStreet;
	}

	public String getNumber() {
		return mNumber;
	}
}
