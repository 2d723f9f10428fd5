package com.google.android.gms.maps;

/**
 * Stand-in for the Maps SDK's UiSettings (Play services is not served here): the placeholder map
 * draws no controls, so the setting is only kept.
 */
public final class UiSettings {
	boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
