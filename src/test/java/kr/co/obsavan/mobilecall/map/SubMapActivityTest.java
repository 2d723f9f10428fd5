/*
 * Drives SubMapActivity under Robolectric against the StubServer and checks what the result intent
 * carries in three cases: a point given in the launch extras and then panned, a place picked from
 * the search list, and no point at all followed by a map tap. The server starts once for the class
 * and is reset before each test. Each test opens the screen through open, moves the map through
 * MapTestSupport, waits with waitFor until the lookup has filled the search field, and then calls
 * confirm, which checks the finish and returns the result intent.
 */
package kr.co.obsavan.mobilecall.map;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.ui.main.activity.SubMapActivity;
import kr.co.obsavan.mobilecall.util.Global;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The sub map, as the order screen opens it for a pickup or a destination. */
@RunWith(RobolectricTestRunner.class)
public class SubMapActivityTest {

	@BeforeClass
	public static void startServer() {
		// Runs once, before any test in the class; reset below runs before each test.
		StubServer.start();
	}

	@Before
	public void reset() {
		StubServer.reset();
	}

	private static SubMapActivity open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views and map
		// fragment exist when this returns.
		return Robolectric.buildActivity(SubMapActivity.class, intent).setup().get();
	}

	private static Intent confirm(SubMapActivity activity) {
		final Button confirm = (Button) activity.findViewById(R.id.btn_sub_map_bottom);
		// The button can stay disabled until a lookup ends, so the click waits for it to become
		// enabled.
		waitFor(() -> confirm.isEnabled());
		confirm.performClick();
		// Confirming must finish the screen at once with RESULT_OK; the result intent is what the
		// opener receives.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void givenPointIsShownAndPanningFindsTheAddressThatConfirmHandsBack() {
		// The four extras are the screen's input: the header text, a place name and the point's
		// coordinates.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubMapActivity.class);
		intent.putExtra("titleText", "Pickup");
		intent.putExtra("title", "Times Square");
		intent.putExtra("lat", 40.758);
		intent.putExtra("lng", -73.9855);
		SubMapActivity activity = open(intent);
		// With a point given, the camera centres on it exactly, within 1e-9 degrees.
		LatLng target = MapTestSupport.map(activity, R.id.fm_sub_map).getCameraPosition().target;
		assertEquals(40.758, target.latitude, 1e-9);
		assertEquals(-73.9855, target.longitude, 1e-9);
		// The given place name fills the search field, and confirm is enabled without any lookup.
		assertEquals("Times Square", ((EditText) activity.findViewById(R.id.et_sub_map_search)).getText().toString());
		assertTrue(activity.findViewById(R.id.btn_sub_map_bottom).isEnabled());

		// East to Rockefeller Center: the debounced lookup geocodes the new centre.
		MapTestSupport.pan(activity, R.id.fm_sub_map, 0, 0.0068);
		// The field gets the reverse-geocoded address of the new centre, so only its start is
		// matched.
		final EditText search = (EditText) activity.findViewById(R.id.et_sub_map_search);
		waitFor(() -> search.getText().toString().startsWith("45 Rockefeller Plaza"));
		Intent result = confirm(activity);
		// After a pan, the title comes back empty, because the looked-up address replaces the
		// given name "Times Square".
		assertEquals("", result.getStringExtra("title"));
		assertEquals("45 Rockefeller Plaza, New York, NY 10111, USA", result.getStringExtra("address"));
		// The returned point is the looked-up address's, 40.758740 and -73.978674, not the given
		// 40.758 and -73.9855.
		assertEquals(40.758740, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-73.978674, result.getDoubleExtra("lng", 0), 1e-9);
		assertEquals("US", result.getStringExtra("countryCode"));
		// The header text passes through unchanged from the launch extras.
		assertEquals("Pickup", result.getStringExtra("titleText"));
	}

	@Test
	public void searchPicksAPlaceAndItsCountryFromPlaceDetails() {
		// No extras, so nothing is prefilled and the search starts from an empty screen.
		SubMapActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SubMapActivity.class));
		EditText search = (EditText) activity.findViewById(R.id.et_sub_map_search);
		search.setText("seoul station");
		activity.findViewById(R.id.btn_sub_map_search).performClick();
		final ListView list = (ListView) activity.findViewById(R.id.lv_sub_map);
		// The search runs in the background; the test goes on once the list is visible and holds
		// its one match.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
		// While the list shows and nothing is picked, confirm stays disabled.
		assertFalse(activity.findViewById(R.id.btn_sub_map_bottom).isEnabled());
		list.performItemClick(null, 0, 0);
		LatLng target = MapTestSupport.map(activity, R.id.fm_sub_map).getCameraPosition().target;
		// Picking the row moves the camera to that place's latitude.
		assertEquals(37.554648, target.latitude, 1e-9);
		// The camera move to the picked place looks nothing up, so the place keeps its name.
		MapTestSupport.settle();
		Intent result = confirm(activity);
		// Unlike the panned case, the picked place keeps its name as the title.
		assertEquals("Seoul Station", result.getStringExtra("title"));
		assertEquals("405 Hangang-daero, Jung-gu, Seoul, South Korea", result.getStringExtra("address"));
		assertEquals(126.972559, result.getDoubleExtra("lng", 0), 1e-9);
		// The country code comes from the picked place's details.
		assertEquals("KR", result.getStringExtra("countryCode"));
	}

	@Test
	public void withoutAPointItOpensAtTheOfficeAndATapLooksUpTheTappedPlace() {
		SubMapActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), SubMapActivity.class));
		// Without a point, the camera opens at Global.getUSAOffice().
		LatLng office = Global.getUSAOffice();
		assertEquals(office.latitude, MapTestSupport.map(activity, R.id.fm_sub_map).getCameraPosition().target.latitude, 1e-9);
		// The host's Geocoder has no address, so the geocode call gives the nearest one.
		final EditText search = (EditText) activity.findViewById(R.id.et_sub_map_search);
		waitFor(() -> search.getText().toString().equals("20 W 34th St, New York, NY 10001, USA"));
		// Confirm becomes usable once the opening lookup has filled the field.
		assertTrue(activity.findViewById(R.id.btn_sub_map_bottom).isEnabled());

		// A tap at this offset from the map starts a new lookup, so the field changes from the
		// office's address to the tapped place's.
		MapTestSupport.tap(activity, R.id.fm_sub_map, -150, 0);
		waitFor(() -> search.getText().toString().equals("4 Pennsylvania Plaza, New York, NY 10001, USA"));
		// Confirming after a tap hands back the tapped place's country code.
		assertEquals("US", confirm(activity).getStringExtra("countryCode"));
	}
}
