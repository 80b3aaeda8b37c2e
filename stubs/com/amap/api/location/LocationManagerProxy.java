/*
 * Stand-in for AMap's com.amap.api.location.LocationManagerProxy (AMap Location SDK 1.x, not
 * served). The device position comes from the platform's LocationManager (the host sets it; under
 * Robolectric through ShadowLocationManager): a request answers at once with the last known fix,
 * if there is one, and then with each new fix the platform reports. Nothing is invented: with no
 * fix known no answer comes. Fixes reach the listener on the main thread as AMapLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private static final String TAG = "LocationManagerProxy";
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** "lbs" (network positioning) listens to every platform provider. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		if (mManager == null || listener == null) {
			return;
		}
		// The provider argument is ignored here: every platform provider is queried and listened
		// to, even for GPS, whereas the SDK locates through the provider it is given.
		Location _last = null;
		for (String _p : PROVIDERS) {
			try {
				Location _l = mManager.getLastKnownLocation(_p);
				if (_l != null && (_last == null || _l.getTime() > _last.getTime())) {
					_last = _l;
				}
			} catch (Exception e) {
				Log.d(TAG, "no last fix from " + _p + ": " + e);
			}
		}
		if (_last != null) {
			deliver(listener, _last);
		}
		LocationListener _platform = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				deliver(listener, location);
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String p) {
			}

			@Override
			public void onProviderDisabled(String p) {
			}
		};
		mListeners.put(listener, _platform);
		for (String _p : PROVIDERS) {
			try {
				mManager.requestLocationUpdates(_p, minTime, minDistance, _platform, Looper.getMainLooper());
			} catch (Exception e) {
				Log.d(TAG, "no updates from " + _p + ": " + e);
			}
		}
	}

	private void deliver(final AMapLocationListener listener, Location location) {
		// The platform fix is passed on unchanged, in the platform's coordinates, whereas the SDK
		// reports GCJ-02 coordinates inside China.
		final AMapLocation _loc = new AMapLocation(location);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListeners.containsKey(listener)) {
					listener.onLocationChanged(_loc);
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener _platform = mListeners.remove(listener);
		if (_platform != null && mManager != null) {
			try {
				mManager.removeUpdates(_platform);
			} catch (Exception e) {
				Log.d(TAG, "removeUpdates: " + e);
			}
		}
	}

	public void destroy() {
		for (LocationListener _platform : mListeners.values()) {
			try {
				mManager.removeUpdates(_platform);
			} catch (Exception e) {
				Log.d(TAG, "destroy: " + e);
			}
		}
		mListeners.clear();
		mHandler.removeCallbacksAndMessages(null);
	}
}
