/*
 * Stand-in for AMap's com.amap.api.maps.LocationSource (AMap SDK, not served): the app's source
 * of the device position for the map's my-location layer. The map activates it when the layer is
 * enabled and hands it a listener for the fixes.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}

	void activate(OnLocationChangedListener listener);

	void deactivate();
}
