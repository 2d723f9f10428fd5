/*
 * Tests GoogleSearchActivity, which lists places from the stub server for the "searchKey" extra.
 * It loads a further page when the last row is selected and returns the picked place's title,
 * address, coordinates and reference as its result. The server is started and reset once for the
 * class, so both tests start from the same "new york" results.
 */
package kr.co.obsavan.mobilecall.map;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.PlaceResult;
import kr.co.obsavan.mobilecall.ui.main.activity.GoogleSearchActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The full place list that "more" opens from the maps and the order screen. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSearchActivityTest {

	/**
	 * Runs once for the class rather than before each test. Both tests only read search results.
	 */
	@BeforeClass
	public static void startServer() {
		// Starts the server before the reset below.
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void pagesWithTheNextPageTokenAndHandsBackThePickedPlace() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleSearchActivity.class);
		intent.putExtra("searchKey", "new york");
		GoogleSearchActivity activity = Robolectric.buildActivity(GoogleSearchActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_google_search);
		// The first page of "new york" holds 20 places.
		waitFor(() -> list.getCount() == 20);
		// Scrolling to the last row asks for the next page.
		list.setSelection(19);
		// Selecting row 19 fetches the next page, which adds two rows for a total of 22.
		waitFor(() -> list.getCount() == 22);
		// Row 21 is the last place of the second page.
		list.performItemClick(null, 21, 21);
		assertTrue(activity.isFinishing());
		// Picking a place finishes the screen with RESULT_OK, and the place's fields go back as
		// extras.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals("United Nations Headquarters", result.getStringExtra("title"));
		assertEquals("405 E 42nd St, New York, NY 10017, USA", result.getStringExtra("address"));
		assertEquals(40.748876, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-73.968009, result.getDoubleExtra("lng", 0), 1e-9);
		// The reference extra is the value the server gave for row 22.
		assertEquals("ref22", result.getStringExtra("reference"));
	}

	@Test
	public void aNewSearchEmptiesTheListAtOnceAndShowsOnlyItsOwnPlaces() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleSearchActivity.class);
		intent.putExtra("searchKey", "new york");
		GoogleSearchActivity activity = Robolectric.buildActivity(GoogleSearchActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_google_search);
		// Waits for the first search to fill the list, so the new search below has rows to clear.
		waitFor(() -> list.getCount() == 20);
		((EditText) activity.findViewById(R.id.et_google_search)).setText("museum");
		// The keyboard goes down and the list grows before the server answers.
		synchronized (StubServer.class) {
			// Holding the StubServer class lock across the click delays any server code that locks
			// on it. The assertion below therefore sees the list before a reply arrives.
			activity.findViewById(R.id.btn_google_search).performClick();
			// Growing the list by 100 px forces a relayout, as the keyboard closing would, and no
			// old rows may reappear.
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 100);
			// A new search must empty the list at once, not when its reply arrives.
			assertEquals(0, list.getCount());
		}
		// "museum" yields three places, and only those remain.
		waitFor(() -> list.getCount() == 3);
		assertEquals("Metropolitan Museum of Art", ((PlaceResult.Place) list.getItemAtPosition(1)).getName());
	}
}
