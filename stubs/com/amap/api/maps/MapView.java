/*
 * Stand-in for AMap's com.amap.api.maps.MapView (AMap SDK, not served): a plain View in place of
 * the map renderer. It draws a plain grid around the camera target, the markers (their icon, or a
 * red dot) and the my-location dot, with the target's coordinates; dragging it pans the camera
 * unless the gestures are switched off. getMap() gives its AMap controller.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.HashMap;
import java.util.Map;

public class MapView extends View {
	private final AMap mMap = new AMap(this);
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<Integer, Bitmap> mIcons = new HashMap<Integer, Bitmap>();
	private float mLastX;
	private float mLastY;
	private boolean mDragging = false;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey("amap_lat")) {
			mMap.setCamera(new CameraPosition(new LatLng(savedInstanceState.getDouble("amap_lat"),
					savedInstanceState.getDouble("amap_lng")), savedInstanceState.getFloat("amap_zoom", 10)));
		}
	}

	/** The screen's lifecycle, as the real map takes it: a plain View has no renderer to pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Ends the map: its location source is deactivated and pending camera reports dropped. */
	public void onDestroy() {
		mMap.onDestroy();
	}

	public AMap getMap() {
		return mMap;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mMap.onAttach();
	}

	@Override
	protected void onDetachedFromWindow() {
		mMap.onDestroy();
		super.onDetachedFromWindow();
	}

	/** Pixels per degree at the camera's zoom (256 px show the whole world at zoom 0). */
	private float scale() {
		return (float) (256 * Math.pow(2, mMap.getCameraPosition().zoom) / 360.0) * getResources().getDisplayMetrics().density;
	}

	private float toX(double lng) {
		return (float) (getWidth() / 2f + (lng - mMap.getCameraPosition().target.longitude) * scale());
	}

	/**
	 * Latitude maps linearly onto y here, where AMap's map uses the Web Mercator projection, so
	 * north-south distances that grow towards the poles there stay even in this stub.
	 */
	private float toY(double lat) {
		return (float) (getHeight() / 2f - (lat - mMap.getCameraPosition().target.latitude) * scale());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _def = (int) (200 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(_def, widthMeasureSpec), resolveSize(_def, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float _density = getResources().getDisplayMetrics().density;
		canvas.drawColor(Color.rgb(0xEE, 0xEB, 0xE3));
		// A grid line every 48 dp, fixed to the map so that it moves with the camera.
		float _step = 48 * _density;
		double _cellDeg = _step / scale();
		LatLng _target = mMap.getCameraPosition().target;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(_density);
		mPaint.setColor(Color.rgb(0xD5, 0xD0, 0xC4));
		double _lng0 = Math.floor(_target.longitude / _cellDeg) * _cellDeg;
		for (float x = toX(_lng0); x < getWidth(); x += _step) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		for (float x = toX(_lng0) - _step; x > 0; x -= _step) {
			canvas.drawLine(x, 0, x, getHeight(), mPaint);
		}
		double _lat0 = Math.floor(_target.latitude / _cellDeg) * _cellDeg;
		for (float y = toY(_lat0); y < getHeight(); y += _step) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		for (float y = toY(_lat0) - _step; y > 0; y -= _step) {
			canvas.drawLine(0, y, getWidth(), y, mPaint);
		}
		// my location
		Location _me = mMap.getMyLocation();
		if (mMap.isMyLocationEnabled() && _me != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.rgb(0x2E, 0x7D, 0xF6));
			canvas.drawCircle(toX(_me.getLongitude()), toY(_me.getLatitude()), 6 * _density, mPaint);
		}
		// markers, their foot on the position
		for (Marker _marker : mMap.getMarkers()) {
			if (_marker.getPosition() == null) {
				continue;
			}
			float _x = toX(_marker.getPosition().longitude);
			float _y = toY(_marker.getPosition().latitude);
			Bitmap _icon = _marker.getIcon() == null ? null : icon(_marker.getIcon().getResId());
			if (_icon != null) {
				canvas.drawBitmap(_icon, _x - _icon.getWidth() / 2f, _y - _icon.getHeight(), null);
			} else {
				mPaint.setStyle(Paint.Style.FILL);
				mPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(_x, _y - 8 * _density, 8 * _density, mPaint);
			}
		}
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextSize(11 * _density);
		canvas.drawText(String.format("%.5f, %.5f", _target.latitude, _target.longitude), 6 * _density,
				getHeight() - 6 * _density, mPaint);
	}

	private Bitmap icon(int resId) {
		if (!mIcons.containsKey(resId)) {
			Bitmap _bmp = null;
			try {
				_bmp = BitmapFactory.decodeResource(getResources(), resId);
			} catch (Exception e) {
				_bmp = null;
			}
			mIcons.put(resId, _bmp);
		}
		return mIcons.get(resId);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mMap.getUiSettings().isScrollGesturesEnabled() || !isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mDragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE: {
			float _dx = event.getX() - mLastX;
			float _dy = event.getY() - mLastY;
			mLastX = event.getX();
			mLastY = event.getY();
			CameraPosition _cam = mMap.getCameraPosition();
			LatLng _target = new LatLng(_cam.target.latitude + _dy / scale(), _cam.target.longitude - _dx / scale());
			mMap.setCamera(new CameraPosition(_target, _cam.zoom));
			mMap.notifyCamera(false);
			mDragging = true;
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mMap.notifyCamera(true);
			}
			mDragging = false;
			return true;
		}
		return true;
	}
}
