package com.google.android.gms.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Maps SDK's GoogleMap (Play services is not served here; a renderer is not
 * rebuilt). It keeps a camera (target and zoom) and the markers added; each camera move calls the
 * camera-change listener once, on the main looper, with the new target. On its placeholder view a
 * drag pans the camera (a flat scale: 360 degrees over 256 dp at zoom 0) and a tap
 * calls the map-click listener with the point under the finger. getMarkers and getCameraPosition
 * let tests read what the app drew.
 */
public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private View view;
	private OnCameraChangeListener cameraChangeListener;
	private OnMapClickListener mapClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;

	void attach(View view) {
		this.view = view;
		final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
		view.setOnTouchListener(new View.OnTouchListener() {
			private float downX, downY, lastX, lastY;
			private boolean dragging;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = lastX = event.getX();
					downY = lastY = event.getY();
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) {
						dragging = true;
					}
					if (dragging) {
						double scale = degreesPerPixel();
						setCamera(new LatLng(target.latitude + (event.getY() - lastY) * scale,
								target.longitude - (event.getX() - lastX) * scale), zoom);
						lastX = event.getX();
						lastY = event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!dragging && mapClickListener != null) {
						mapClickListener.onMapClick(pointAt(event.getX(), event.getY()));
					}
					break;
				}
				return true;
			}
		});
	}

	public void setMapType(int type) {
		// The type is only kept here and the placeholder looks the same, unlike the SDK, which
		// swaps the map tiles.
		mapType = type;
	}

	public void setMyLocationEnabled(boolean enabled) {
		// The flag is only kept here: no location dot is drawn and the my-location listener is
		// never called, unlike the SDK, which reports fixes once this is enabled.
		myLocationEnabled = enabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		float newZoom = Float.isNaN(update.zoom) ? zoom : update.zoom;
		if (update.bounds != null) {
			// Before the view is laid out, fitZoom keeps the current zoom, unlike the SDK, which
			// throws IllegalStateException for a bounds update on a map of size zero.
			newZoom = fitZoom(update);
		}
		setCamera(update.target, newZoom);
	}

	/** The placeholder draws no frames between, so an animated move lands at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return new CameraPosition(target, zoom);
	}

	public void clear() {
		markers.clear();
	}

	/**
	 * This stub returns nothing, unlike the SDK, which returns the Marker it drew.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	private void setCamera(LatLng newTarget, float newZoom) {
		target = newTarget;
		zoom = newZoom;
		final CameraPosition position = new CameraPosition(newTarget, newZoom);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
				}
			}
		});
	}

	private double degreesPerPixel() {
		float density = view == null ? 1 : view.getResources().getDisplayMetrics().density;
		return 360.0 / (256 * Math.pow(2, zoom) * density);
	}

	private LatLng pointAt(float x, float y) {
		double scale = degreesPerPixel();
		return new LatLng(target.latitude - (y - view.getHeight() / 2f) * scale,
				target.longitude + (x - view.getWidth() / 2f) * scale);
	}

	private float fitZoom(CameraUpdate update) {
		int width = view == null ? 0 : view.getWidth() - 2 * update.padding;
		int height = view == null ? 0 : view.getHeight() - 2 * update.padding;
		double latSpan = update.bounds.northeast.latitude - update.bounds.southwest.latitude;
		double lngSpan = update.bounds.northeast.longitude - update.bounds.southwest.longitude;
		if (width <= 0 || height <= 0 || (latSpan == 0 && lngSpan == 0)) {
			return zoom;
		}
		float density = view.getResources().getDisplayMetrics().density;
		double span = Math.max(latSpan / height, lngSpan / width);
		return (float) Math.min(21, Math.log(360.0 / (256 * density * span)) / Math.log(2));
	}
}
