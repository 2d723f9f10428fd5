package com.google.android.gms.maps.model;

/**
 * Stand-in for the Maps SDK's MarkerOptions (Play services is not served here): a marker's place
 * and icon. GoogleMap keeps the ones added; getPosition lets a test read them.
 */
public final class MarkerOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
