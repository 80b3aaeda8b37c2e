/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (AMap Location SDK 1.x, not served): a
 * device fix, an android.location.Location with the SDK's outcome code.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	/**
	 * Always success here; the SDK sets failure codes.
	 */
	private AMapLocException mException = new AMapLocException(AMapLocException.ERROR_CODE_OK, "success");

	public AMapLocation(Location location) {
		super(location);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

}
