/*
 * Stand-in for AMap's com.amap.api.maps.AMap (AMap SDK, not served): the map controller of a
 * MapView. It keeps the camera, the markers and the my-location layer; camera moves are reported
 * to the OnCameraChangeListener on the main thread (onCameraChange, then onCameraChangeFinish),
 * as the SDK does after it has drawn the new view. The my-location layer takes its fixes from the
 * app's LocationSource; in follow mode (type 2) each fix moves the camera there.
 */
package com.amap.api.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap implements Marker.Owner {
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapScreenShotListener {
		void onMapScreenShot(Bitmap bitmap);
	}

	public static final int LOCATION_TYPE_LOCATE = 1;
	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;
	public static final int LOCATION_TYPE_MAP_ROTATE = 3;

	private final MapView mView;
	private final UiSettings mUiSettings = new UiSettings();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	/** The SDK's initial view (Tian'anmen, zoom 10) until the app moves the camera. */
	private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
	private OnCameraChangeListener mCameraListener;
	private LocationSource mLocationSource;
	private boolean mMyLocationEnabled = false;
	private boolean mLocationActive = false;
	private int mMyLocationType = LOCATION_TYPE_LOCATE;
	private float mMyLocationRotateAngle = 0;
	private Location mMyLocation;

	private final LocationSource.OnLocationChangedListener mLocationListener = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location == null) {
				return;
			}
			boolean _first = mMyLocation == null;
			mMyLocation = location;
			mView.invalidate();
			// Rotate mode here only moves the camera, as follow mode does, and never turns the
			// map, whereas the SDK also rotates the map with the device heading.
			if (mMyLocationType == LOCATION_TYPE_MAP_FOLLOW || mMyLocationType == LOCATION_TYPE_MAP_ROTATE || _first) {
				moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), mCamera.zoom));
			}
		}
	};

	AMap(MapView view) {
		mView = view;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraListener = listener;
	}

	public CameraPosition getCameraPosition() {
		return mCamera;
	}

	public void moveCamera(CameraUpdate update) {
		LatLng _target = update.mTarget != null ? update.mTarget : mCamera.target;
		setCamera(new CameraPosition(_target, update.mZoom));
		notifyCamera(true);
	}

	void setCamera(CameraPosition position) {
		mCamera = position;
		mView.invalidate();
	}

	/** Reports the current camera; onCameraChangeFinish only when the move has ended. */
	void notifyCamera(final boolean finished) {
		final CameraPosition _pos = mCamera;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCameraListener != null) {
					mCameraListener.onCameraChange(_pos);
					if (finished) {
						mCameraListener.onCameraChangeFinish(_pos);
					}
				}
			}
		});
	}

	public Marker addMarker(MarkerOptions options) {
		Marker _marker = new Marker(this, options);
		mMarkers.add(_marker);
		mView.invalidate();
		return _marker;
	}

	List<Marker> getMarkers() {
		return mMarkers;
	}

	@Override
	public void onMarkerChanged(Marker marker) {
		mView.invalidate();
	}

	public void setLocationSource(LocationSource source) {
		if (source == mLocationSource) {
			return;
		}
		deactivateLocation();
		mLocationSource = source;
		activateLocation();
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		if (enabled) {
			activateLocation();
		} else {
			deactivateLocation();
		}
		mView.invalidate();
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public void setMyLocationType(int type) {
		mMyLocationType = type;
	}

	public void setMyLocationRotateAngle(float angle) {
		mMyLocationRotateAngle = angle;
	}

	/** The last fix the location source gave, or null. */
	public Location getMyLocation() {
		return mMyLocation;
	}

	private void activateLocation() {
		if (mMyLocationEnabled && !mLocationActive && mLocationSource != null) {
			mLocationActive = true;
			mLocationSource.activate(mLocationListener);
		}
	}

	private void deactivateLocation() {
		if (mLocationActive && mLocationSource != null) {
			mLocationActive = false;
			mLocationSource.deactivate();
		}
		mLocationActive = false;
	}

	/** Draws the map as it is now into a bitmap and hands it to the listener on the main thread. */
	public void getMapScreenShot(final OnMapScreenShotListener listener) {
		int _w = Math.max(1, mView.getWidth());
		int _h = Math.max(1, mView.getHeight());
		final Bitmap _bmp = Bitmap.createBitmap(_w, _h, Bitmap.Config.ARGB_8888);
		mView.draw(new Canvas(_bmp));
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onMapScreenShot(_bmp);
			}
		});
	}

	void onAttach() {
		activateLocation();
	}

	void onDestroy() {
		deactivateLocation();
		mHandler.removeCallbacksAndMessages(null);
	}
}
