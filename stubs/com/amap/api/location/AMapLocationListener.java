/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener (AMap Location SDK 1.x, not
 * served). As in that SDK it extends android.location.LocationListener.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
