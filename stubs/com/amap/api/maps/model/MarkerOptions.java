/*
 * Stand-in for AMap's com.amap.api.maps.model.MarkerOptions (AMap SDK, not served): the settings
 * a marker is added with.
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
	LatLng mPosition;
	String mTitle;
	String mSnippet;
	boolean mDraggable;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		mSnippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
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
