/*
 * Tests MainMapActivity against the stub server: the pickup comes from the last GPS fix, or from
 * the office when there is none. The address and nearest taxi are looked up for the camera centre.
 * Panning, search and the place list move that centre, and the call, favorites and menu buttons
 * start other screens. Tests set the fix and the login in preferences before open builds the
 * activity. open waits until the address is shown and the call button is enabled. MapTestSupport
 * drags the map's view and idles the main looper for 500 ms so the camera change and the 300 ms
 * address debounce finish.
 */
package kr.co.obsavan.mobilecall.map;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.login.activity.LoginActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.GoogleSearchActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.HelpActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.MainMapActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.MapMenuActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.SettingsActivity;
import kr.co.obsavan.mobilecall.util.Global;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The main map: pickup by fix, pan or search, nearby taxis, and the call, favorites and menu buttons. */
@RunWith(RobolectricTestRunner.class)
public class MainMapActivityTest {

	/**
	 * The pickup address shown when the map opens with no fix.
	 */
	private static final String OFFICE_ADDRESS = "20 W 34th St, New York, NY 10001, USA";

	@BeforeClass
	public static void startServer() {
		// Started once for the class; the reset below then runs before each test.
		StubServer.start();
	}

	@Before
	public void reset() {
		// Resets the stub server before each test.
		StubServer.reset();
	}

	private static void logIn() {
		// Only the ID and password are stored, and that is enough for the map's buttons to open
		// their screens instead of login.
		LoginPreferences prefs = new LoginPreferences(RuntimeEnvironment.getApplication());
		prefs.setId("demo@example.com");
		prefs.setPassword("demo1234");
	}

	private static void lastFix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set as the GPS last known location, so it must come before open builds the map.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the map and waits for the pickup address to be looked up. */
	private static MainMapActivity open(String address) {
		MainMapActivity activity = Robolectric.buildActivity(MainMapActivity.class).setup().get();
		// Both conditions are needed, because the call button is enabled only once the address
		// lookup has finished.
		waitFor(() -> text(activity, R.id.et_search).equals(address) && activity.findViewById(R.id.tv_taxi_call).isEnabled());
		return activity;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Takes the started intent right after the click without waiting. It is null if nothing
		// started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void opensAtTheLastFixFindsTheAddressAndTheNearestTaxiAndPanningLooksUpTheNewCentre() {
		lastFix(37.579617, 126.977041);
		MainMapActivity activity = open("161 Sajik-ro, Jongno-gu, Seoul, South Korea");
		LatLng target = MapTestSupport.map(activity, R.id.mapexam).getCameraPosition().target;
		// With a fix, the camera opens centred on it.
		assertEquals(37.579617, target.latitude, 1e-9);
		assertEquals(126.977041, target.longitude, 1e-9);
		// Two taxis are within 10 km; the nearer one is 2.65 km away at 25 km/h.
		waitFor(() -> "6".equals(text(activity, R.id.tv_get_time)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_get_time_view).getVisibility());
		// a refresh in between clears the markers until its own reply
		waitFor(() -> MapTestSupport.map(activity, R.id.mapexam).getMarkers().size() >= 2);

		// Drags by the difference in degrees from the fix to the new centre, so the camera ends on
		// that point.
		MapTestSupport.pan(activity, R.id.mapexam, 37.551169 - 37.579617, 126.988227 - 126.977041);
		// The new centre's address is looked up, and the call button is enabled again.
		waitFor(() -> text(activity, R.id.et_search).startsWith("105 Namsangongwon-gil")
				&& activity.findViewById(R.id.tv_taxi_call).isEnabled());
	}

	@Test
	public void theFirstLiveFixOrLeavingTheMapStopsItsLocationUpdates() {
		ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.752726);
		fix.setLongitude(-73.977229);
		shadowOf(manager).simulateLocation(fix);
		// The first live fix removes every location listener.
		waitFor(() -> shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
		controller.get().findViewById(R.id.btn_my_location).performClick();
		// Pressing my-location registers two listeners.
		assertEquals(2, shadowOf(manager).getRequestLocationUpdateListeners().size());
		controller.pause().stop().destroy();
		// Pausing, stopping and destroying the map removes them again.
		assertTrue(shadowOf(manager).getRequestLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAFixItOpensAtTheOfficeAndFarFromTaxisSaysNoDriversNearby() {
		MainMapActivity activity = open(OFFICE_ADDRESS);
		// With no fix, the camera opens on Global.getUSAOffice().
		assertEquals(Global.getUSAOffice().longitude,
				MapTestSupport.map(activity, R.id.mapexam).getCameraPosition().target.longitude, 1e-9);

		lastFix(48.858370, 2.294481);
		MainMapActivity paris = open("Champ de Mars, 5 Av. Anatole France, 75007 Paris, France");
		// Near Paris no taxi is in range, so the message reads no_drivers_nearby.
		waitFor(() -> paris.getString(R.string.no_drivers_nearby).equals(text(paris, R.id.tv_get_time_msg)));
		// In that case the arrival-time part is hidden.
		assertEquals(View.GONE, paris.findViewById(R.id.ll_get_time).getVisibility());
	}

	@Test
	public void searchPicksAPlaceWithItsCountryAndMoreOpensThePlaceListWhosePickComesBack() {
		MainMapActivity activity = open(OFFICE_ADDRESS);
		((EditText) activity.findViewById(R.id.et_search)).setText("museum");
		activity.findViewById(R.id.btn_search).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.list_view);
		// Three results fit on one page, so the list shows them and the "more" button stays
		// hidden.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 3);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_view_list).getVisibility());
		list.performItemClick(null, 1, 1);
		assertEquals("Metropolitan Museum of Art", text(activity, R.id.et_search));
		// Picking a result moves the camera to its coordinates.
		assertEquals(40.779437, MapTestSupport.map(activity, R.id.mapexam).getCameraPosition().target.latitude, 1e-9);
		// The pickup must finish its lookup before the call is allowed.
		MapTestSupport.settle();
		waitFor(() -> activity.findViewById(R.id.tv_taxi_call).isEnabled());
		logIn();
		Intent order = click(activity, R.id.tv_taxi_call);
		assertEquals("Metropolitan Museum of Art", order.getStringExtra("title"));
		// The order carries the picked place's country code.
		assertEquals("US", order.getStringExtra("countryCode"));

		// More than a page of results: "more" opens the place list with the same text.
		((EditText) activity.findViewById(R.id.et_search)).setText("new york");
		activity.findViewById(R.id.btn_search).performClick();
		// "new york" has more than a page of results, so the "more" button appears.
		waitFor(() -> activity.findViewById(R.id.btn_view_list).getVisibility() == View.VISIBLE);
		Intent more = click(activity, R.id.btn_view_list);
		assertEquals(GoogleSearchActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("new york", more.getStringExtra("searchKey"));
		GoogleSearchActivity search = Robolectric.buildActivity(GoogleSearchActivity.class, more).setup().get();
		final ListView places = (ListView) search.findViewById(R.id.lv_google_search);
		waitFor(() -> places.getCount() == 20);
		places.performItemClick(null, 1, 1);
		// Hands the place list's result back to the map as the framework would.
		shadowOf(activity).receiveResult(more, Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertEquals("Times Square", text(activity, R.id.et_search));
		// The camera moves to the returned place's latitude.
		assertEquals(40.758, MapTestSupport.map(activity, R.id.mapexam).getCameraPosition().target.latitude, 1e-9);
		MapTestSupport.settle();
		waitFor(() -> activity.findViewById(R.id.tv_taxi_call).isEnabled());
		// The call uses the place picked from the list.
		assertEquals("Times Square", click(activity, R.id.tv_taxi_call).getStringExtra("title"));
	}

	@Test
	public void taxiCallStartsTheOrderWithThePickup() {
		logIn();
		MainMapActivity activity = open(OFFICE_ADDRESS);
		Intent order = click(activity, R.id.tv_taxi_call);
		assertEquals("kr.co.obsavan.mobilecall.intent.action.ORDER_DETAIL", order.getAction());
		// The title is empty when the pickup comes from the map centre rather than from a chosen
		// place.
		assertEquals("", order.getStringExtra("title"));
		assertEquals(OFFICE_ADDRESS, order.getStringExtra("address"));
		assertEquals(40.748441, order.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-73.985664, order.getDoubleExtra("lng", 0), 1e-9);
		// The office pickup is in the US.
		assertEquals("US", order.getStringExtra("countryCode"));
	}

	@Test
	public void favoritesPicksOneThatGoesOnToTheOrder() {
		logIn();
		MainMapActivity activity = open(OFFICE_ADDRESS);
		Intent pick = click(activity, R.id.btn_favorite);
		assertEquals("kr.co.obsavan.mobilecall.intent.action.PICK_FAVORITE", pick.getAction());
		Favorite favorite = new Favorite();
		favorite.setId("Home");
		// Returns a favorite with ID "Home" from the picker.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("favorite", favorite));
		// The map goes straight on to the order screen with that favorite.
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.ORDER_DETAIL", order.getAction());
		assertEquals("Home", ((Favorite) order.getParcelableExtra("favorite")).getId());
	}

	@Test
	public void menuOpensAndItsItemsOpenHistorySettingsAndHelp() {
		logIn();
		MainMapActivity activity = open(OFFICE_ADDRESS);
		Intent menu = click(activity, R.id.btn_right);
		assertEquals(MapMenuActivity.class.getName(), menu.getComponent().getClassName());
		int[] items = { R.id.btn_history, R.id.btn_myinfo, R.id.btn_help };
		Class<?>[] screens = { HistoryActivity.class, SettingsActivity.class, HelpActivity.class };
		for (int i = 0; i < items.length; i++) {
			// A new menu is built for each item, because clicking an item finishes the menu.
			MapMenuActivity menuActivity = Robolectric.buildActivity(MapMenuActivity.class, menu).setup().get();
			assertEquals(screens[i].getName(), click(menuActivity, items[i]).getComponent().getClassName());
			assertTrue(menuActivity.isFinishing());
		}
		MapMenuActivity menuActivity = Robolectric.buildActivity(MapMenuActivity.class, menu).setup().get();
		// The close button finishes the menu without opening another screen.
		menuActivity.findViewById(R.id.btn_close).performClick();
		assertTrue(menuActivity.isFinishing());
	}

	@Test
	public void loggedOutTheCallFavoritesAndMenuButtonsOpenLogin() {
		MainMapActivity activity = open(OFFICE_ADDRESS);
		// Without logIn, each of these buttons opens the login screen.
		for (int id : new int[] { R.id.tv_taxi_call, R.id.btn_favorite, R.id.btn_right }) {
			assertEquals(LoginActivity.class.getName(), click(activity, id).getComponent().getClassName());
		}
	}
}
