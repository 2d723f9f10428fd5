package kr.co.obsavan.mobilecall.map;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.time.Duration;

/** Drags and taps on the map stand-in's view, and lets the 300 ms address debounce run out. */
class MapTestSupport {

	static SupportMapFragment mapFragment(FragmentActivity activity, int id) {
		return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id);
	}

	static GoogleMap map(FragmentActivity activity, int id) {
		return mapFragment(activity, id).getMap();
	}

	/** Drags the map so that its camera moves by the given degrees at zoom 15. */
	static void pan(FragmentActivity activity, int id, double dLat, double dLng) {
		View view = mapFragment(activity, id).getView();
		double pxPerDegree = 256 * Math.pow(2, 15) * view.getResources().getDisplayMetrics().density / 360.0;
		float dx = (float) (-dLng * pxPerDegree), dy = (float) (dLat * pxPerDegree);
		touch(view, MotionEvent.ACTION_DOWN, 200, 200);
		touch(view, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
		touch(view, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
		settle();
	}

	/** Taps the map at the given offset in pixels from its centre. */
	static void tap(FragmentActivity activity, int id, float dx, float dy) {
		View view = mapFragment(activity, id).getView();
		touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
		touch(view, MotionEvent.ACTION_UP, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
		settle();
	}

	/** Runs the camera change and the debounce (ticks every 100 ms, fires after 300 ms of rest). */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
