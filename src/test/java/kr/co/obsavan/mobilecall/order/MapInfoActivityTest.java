/*
 * Drives MapInfoActivity under Robolectric against a stub server that starts once when the class
 * loads, with calls placed through OrderServer after a login before each test. Each test places a
 * call, may step it along with StubServer.advance, then opens the screen through open with the
 * status, rcvSeq and pushId extras an intent would carry. Because the screen fills itself from
 * server answers, assertions wait on its views with waitFor rather than reading them at once.
 * Dialogs are found under the "dialog" tag only after the main looper is idled, since their
 * fragment transaction is queued. tearDown disposes of whatever screen the last open left.
 */
package kr.co.obsavan.mobilecall.order;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.ui.main.activity.MapInfoActivity;
import kr.co.obsavan.mobilecall.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Tracking, cancelling and calling a taxi on MapInfoActivity, as IntroActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class MapInfoActivityTest {

	static {
		// Runs once per class, before any setUp, so the logins and orders below have a server to
		// reach.
		StubServer.start();
	}

	/**
	 * Kept across open calls so an earlier screen can be paused and destroyed before the next one
	 * is built, and by tearDown.
	 */
	private ActivityController<MapInfoActivity> controller;
	private MapInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		// A fresh login each test gives OrderServer.order a member to place calls for.
		OrderServer.login(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// Pausing stops the driver-position Timer.
		controller.pause().stop().destroy();
	}

	private void open(int status, int rcvSeq, String pushId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapInfoActivity.class);
		intent.putExtra("pushId", pushId);
		intent.putExtra("status", status);
		intent.putExtra("rcvSeq", rcvSeq);
		// Tests that open the screen several times close the previous one first, so its
		// driver-position Timer stops and no longer polls beside the new screen.
		if (controller != null) controller.pause().stop().destroy();
		// setup() takes the activity through create, start and resume, so polling and the first
		// server request have already begun when this returns.
		controller = Robolectric.buildActivity(MapInfoActivity.class, intent).setup();
		activity = controller.get();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String string(int id) {
		return activity.getString(id);
	}

	/** The dialog CActivity shows under its default tag, once its transaction ran. */
	private DialogFragment dialog() {
		// Without idling, the queued show transaction has not committed and findFragmentByTag
		// returns null.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private String dialogTitle() {
		// The dialog's title is read from its arguments under "TITLE", not from a view, so it can
		// be checked without inflating the dialog's layout.
		return dialog().getArguments().getString("TITLE");
	}

	@Test
	public void tracksAnAllocatedCallWithItsDriverMarkersAndArrivalTime() throws Exception {
		// The argument is the reservation time in seconds, as in order(at) further down; 0 places
		// a call with no reservation time.
		int seq = OrderServer.order(0);
		StubServer.advance(seq);
		open(100084, seq, "PUSH002");
		// The details arrive from the stub server off the main thread, so this waits until the
		// allocation title proves they were applied.
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.allocation)));

		assertEquals("Empire State Building", text(R.id.tv_map_info_starting_point));
		assertEquals("Times Square", text(R.id.tv_map_info_destination));
		assertEquals("James Miller", text(R.id.tv_driver_name));
		assertEquals("Midtown Yellow Cab", text(R.id.tv_driver_base));
		assertEquals("(TLC 5101)", text(R.id.tv_driver_base_license));
		assertEquals("Toyota Camry", text(R.id.tv_car_type));
		assertEquals("NY 1A11", text(R.id.tv_car_number));
		assertTrue(shown(R.id.ll_driver_info_view) && shown(R.id.btn_right));
		assertEquals(string(R.string.estimated_fare), text(R.id.tv_map_info_order_amount_title));
		// Only a digit is required, so the check holds whatever currency or grouping the amount is
		// formatted with.
		assertTrue(text(R.id.tv_map_info_order_amount).matches(".*\\d.*"));
		assertEquals(string(R.string.taxi_arrival), dialogTitle());
		ImageView photo = (ImageView) activity.findViewById(R.id.iv_driver_info_photo);
		// The driver's 3:4 photo replaces the square placeholder.
		waitFor(() -> photo.getDrawable().getIntrinsicWidth() * 4 == photo.getDrawable().getIntrinsicHeight() * 3);

		// getMap().getMarkers() is a live list: later waits see markers the screen adds after this
		// line.
		List<MarkerOptions> markers = ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.mapexam)).getMap().getMarkers();
		// Marker 0 sits at the pickup's latitude and marker 1 at the destination's, matching the
		// stub call's places.
		assertEquals(40.748441, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(40.758, markers.get(1).getPosition().latitude, 1e-9);

		// The first poll of the driver's position comes 2 s after the screen shows: the taxi
		// marker, one step nearer the pickup, then the arrival time.
		waitFor(() -> markers.size() == 3 && shown(R.id.ll_map_info_order_time_info));
		double taxiLat = markers.get(2).getPosition().latitude;
		// Strictly above the pickup latitude and below 40.7520, so the taxi is still on its way,
		// not yet at the pickup.
		assertTrue(taxiLat > 40.748441 && taxiLat < 40.7520);
		assertEquals(string(R.string.expected_time_of_arrival), text(R.id.tv_map_info_order_time_info));
		// The arrival time ends with the localized minutes word and a closing parenthesis, for
		// example "(5 mins)".
		assertTrue(text(R.id.tv_map_info_order_time).endsWith(string(R.string.mins) + ")"));
	}

	@Test
	public void aCallAllocatedWhileTheScreenIsAwayIsPolledOnlyOnceItIsBack() throws Exception {
		int seq = OrderServer.order(0);
		StubServer.advance(seq);
		// The server answers only once the screen has gone to the background.
		synchronized (StubServer.class) {
			// Holding the StubServer class lock across open and pause keeps the answer described
			// above from landing while the screen is still resumed.
			open(100084, seq, null);
			controller.pause();
		}
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.allocation)));
		List<MarkerOptions> markers = ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.mapexam)).getMap().getMarkers();
		// Three seconds is past the 2 s first poll, so a Timer that kept running while paused
		// would already have added the taxi marker.
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, markers.size());
		// Resuming restarts polling, and only then does the third marker appear.
		controller.resume();
		waitFor(() -> markers.size() == 3);
	}

	@Test
	public void myLocationMovesTheMapToTheFirstFixAndThenStopsListening() throws Exception {
		open(100124, OrderServer.order(0), null);
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.confirming)));
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The click registers a location listener with the LocationManager, which simulateLocation
		// below feeds.
		activity.findViewById(R.id.btn_my_location).performClick();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(40.7527);
		fix.setLongitude(-73.9772);
		shadowOf(manager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		// The camera target follows the simulated fix's latitude, 40.7527.
		assertEquals(40.7527, ((SupportMapFragment) activity.getSupportFragmentManager()
				.findFragmentById(R.id.mapexam)).getMap().getCameraPosition().target.latitude, 1e-9);
		// An empty listener list shows the screen unregistered after the first fix.
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void titlePanelsAndPushDialogFollowTheCallsStatus() throws Exception {
		int waiting = OrderServer.order(0);
		open(100124, waiting, "PUSH006");
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.confirming)));
		assertTrue(shown(R.id.ll_map_info_confirming_ani_view) && !shown(R.id.ll_driver_info_view));
		ImageView confirming = (ImageView) activity.findViewById(R.id.lv_map_info_confirming_ani);
		// While waiting for a driver, the confirming panel's frame animation is started, not only
		// shown.
		assertTrue(((AnimationDrawable) confirming.getDrawable()).isRunning());
		// The dialog title depends on the pushId extra: here PUSH006, and PUSH010 and PUSH009
		// below.
		assertEquals(string(R.string.allocation_delayed), dialogTitle());

		// The same call is stepped twice before the screen is reopened at a later status on it.
		StubServer.advance(waiting);
		StubServer.advance(waiting);
		open(100085, waiting, "PUSH010");
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.getting_on)));
		assertTrue(!shown(R.id.btn_right) && shown(R.id.ll_driver_info_view));
		assertEquals(string(R.string.reallocation), dialogTitle());

		// Seconds since the epoch, two hours ahead; the screen is expected to show at * 1000
		// milliseconds formatted by Util.formatDateAndTime.
		long at = System.currentTimeMillis() / 1000 + 2 * 3600;
		int reserved = OrderServer.order(at);
		open(100165, reserved, "PUSH009");
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.reservation)));
		assertEquals(string(R.string.reservation_notification), text(R.id.tv_map_info_order_time_info));
		assertEquals(Util.formatDateAndTime(activity, at * 1000, false), text(R.id.tv_map_info_order_time));
		assertTrue(shown(R.id.ll_map_info_order_amount_info) && !shown(R.id.ll_map_info_confirming_ani_view));
		assertEquals(string(R.string.change_amount), dialogTitle());
	}

	@Test
	public void cancelsWithTheChosenReasonAndGoesBackToTheMainMap() throws Exception {
		int seq = OrderServer.order(0);
		open(100124, seq, null);
		waitFor(() -> text(R.id.tv_title).equals(string(R.string.confirming)));

		activity.findViewById(R.id.btn_right).performClick();
		// The cancel button shows a reasons list dialog under the same "dialog" tag.
		DialogFragment reasons = dialog();
		((ListView) reasons.getDialog().findViewById(R.id.list_view)).setItemChecked(1, true);
		reasons.getDialog().findViewById(R.id.btn_positive).performClick();
		// The screen finishes only after the server confirms the cancel, so this waits instead of
		// asserting at once.
		waitFor(() -> activity.isFinishing());

		assertEquals(string(R.string.cancel_success), ShadowToast.getTextOfLatestToast());
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.VIEW_MAIN_MAP", main.getAction());
		// The cancelled call is looked up among finished calls, not current ones.
		assertEquals("100129", OrderServer.detail("/v2/user/finishedReceive/detail.do", "rcvSeq", seq)
				.getJSONObject("finishedReceiveInfo").getString("cancelReason"));
	}

	@Test
	public void callsTheTaxiOrItsBaseByTheirNumbers() throws Exception {
		int seq = OrderServer.order(0);
		StubServer.advance(seq);
		open(100084, seq, null);
		waitFor(() -> text(R.id.tv_driver_name).equals("James Miller"));

		String[] dialed = new String[2];
		// Each pass reopens the call dialog, since picking a row closes it; getNextStartedActivity
		// removes the intent it returns, so each pass reads its own ACTION_CALL.
		for (int row = 0; row < 2; row++) {
			activity.findViewById(R.id.btn_driver_call).performClick();
			ListView list = (ListView) dialog().getDialog().findViewById(R.id.list_view);
			list.performItemClick(null, row, row);
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			dialed[row] = call.getDataString();
		}
		// Row 0 dials the taxi's number and row 1 its base's, as the stub call data gives them.
		assertEquals("tel:+12125550201", dialed[0]);
		assertEquals("tel:+12125550110", dialed[1]);
	}
}
