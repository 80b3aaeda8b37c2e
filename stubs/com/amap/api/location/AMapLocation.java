/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (AMap Location SDK 1.x, not served): a
 * device fix, an android.location.Location with the SDK's outcome code. Its extras hold "desc",
 * the address of the fix as the geocoding stand-in computes it.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.core.AMapLocException;
import com.amap.api.services.geocoder.GeocodeSearch;

public class AMapLocation extends Location {
	private AMapLocException mException = new AMapLocException(AMapLocException.ERROR_CODE_OK, "success");

	public AMapLocation(Location location) {
		super(location);
		Bundle _extras = location.getExtras() == null ? new Bundle() : new Bundle(location.getExtras());
		_extras.putString("desc", GeocodeSearch.describe(location.getLatitude(), location.getLongitude()));
		setExtras(_extras);
	}

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

}
