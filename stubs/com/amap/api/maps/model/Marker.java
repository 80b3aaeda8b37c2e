/*
 * Stand-in for AMap's com.amap.api.maps.model.Marker (AMap SDK, not served): a marker on the map;
 * moving it redraws the map it belongs to.
 */
package com.amap.api.maps.model;

public final class Marker {
	/** Told when the marker changes, so the map view redraws. */
	public interface Owner {
		void onMarkerChanged(Marker marker);
	}

	private final Owner mOwner;
	private LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final boolean mDraggable;
	private final BitmapDescriptor mIcon;
	private Object mObject;

	public Marker(Owner owner, MarkerOptions options) {
		mOwner = owner;
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mDraggable = options.isDraggable();
		mIcon = options.getIcon();
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mOwner.onMarkerChanged(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	/**
	 * Kept but never given back here, where AMap's Marker returns it from getObject.
	 */
	public void setObject(Object object) {
		mObject = object;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}
}
