/*
 * Exercises FavoriteActivity and FavoriteDetailActivity over a real FavoriteContentAdapter, whose
 * store is emptied before and after each test so no row leaks between tests. favorite builds a
 * fixed Favorite named by its pickup title, and rows flattens a two-line list into one string of
 * "title=body;" pairs; HistoryTest reuses both. Screens are told apart by the intent action, and
 * child screens are mostly answered through receiveResult rather than run. The tests cover list
 * mode with add and open, reloads that reach the list only through the main looper, edit and
 * delete from a detail, and pick mode that hands a favorite back over two result hops.
 */
package kr.co.obsavan.mobilecall.myinfo;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.FavoriteActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.FavoriteDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the favorites list, its detail, edit, delete and pick mode over the favorites store. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	/**
	 * JUnit builds a new test instance per test, so each test gets its own adapter over the same
	 * stored favorites.
	 */
	private final FavoriteContentAdapter store = new FavoriteContentAdapter(RuntimeEnvironment.getApplication());

	/**
	 * Package-private so HistoryTest can seed the store. Every field but the pickup is fixed:
	 * destination with an empty title and the address Queens, US phone 2125550100, one stop named
	 * Museum, car type 2. The detail test shows how these render: "Destination=Queens", "Phone
	 * number=+12125550100", "Car type=Large".
	 */
	static Favorite favorite(String id, String start) {
		Favorite fa = new Favorite();
		fa.setId(id);
		fa.setStartingPoint(point(start, start + " St"));
		fa.setDestination(point("", "Queens"));
		PhoneNum phone = new PhoneNum();
		phone.setCountryCode("us");
		phone.setPhoneNumber("2125550100");
		fa.setPhone(phone);
		fa.setStopPointCount(1);
		fa.setStopPoint1("Museum");
		fa.setCarType(2);
		return fa;
	}

	/**
	 * All points share one coordinate and the "us" country code, so tests tell them apart by title
	 * alone.
	 */
	private static Point point(String title, String address) {
		Point p = new Point();
		p.setTitle(title);
		p.setAddress(address);
		p.setCountryCode("us");
		p.setLatlng(new LatLng(40.7, -73.9));
		return p;
	}

	/**
	 * Running both before and after each test means this class neither sees nor leaves favorites
	 * from other tests.
	 */
	@Before
	@After
	public void emptyTheStore() {
		for (Favorite fa : store.getFavoriteList()) {
			store.deleteFavorite(fa.getId());
		}
	}

	/** The title=body rows a two-line list shows. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh, with a null convertView, so the text comes from the
			// adapter alone and not from recycled views; e.g. "Pickup=Office;Destination=Queens;".
			View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) row.findViewById(R.id.tv_two_line_title)).getText()).append('=')
					.append(((TextView) row.findViewById(R.id.tv_two_line_body)).getText()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void listAddsFromTheOrderScreenAndOpensADetailWithItsRows() {
		// Seeded before the activity starts, so its first load shows one row.
		store.insertOrUpdateNewFavorite(favorite("100", "Home"));
		// The VIEW_FAVORITE action selects list mode, where the OK button is hidden and rows open
		// a detail.
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent("kr.co.obsavan.mobilecall.intent.action.VIEW_FAVORITE")).setup().get();
		ListView list = activity.findViewById(R.id.lv_favorite);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_ok).getVisibility());

		activity.findViewById(R.id.ll_add_favorite).performClick();
		ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.ADD_FAVORITE_DETAIL", add.intent.getAction());
		// Answering the add screen with RESULT_OK and a favorite that has no id makes the list
		// save it as a new entry and show the toast.
		shadowOf(activity).receiveResult(add.intent, Activity.RESULT_OK,
				new Intent().putExtra("favorite", favorite(null, "Office")));
		// Waits for both the list and the store, since the save and the reload finish in the
		// background.
		waitFor(() -> list.getAdapter().getCount() == 2 && store.getFavoriteSize() == 2);
		assertEquals("Saved to favorites.", ShadowToast.getTextOfLatestToast());
		// The newly added Office is first, ahead of the earlier Home.
		assertEquals("Office", ((Favorite) list.getAdapter().getItem(0)).getStartingPoint().getTitle());

		list.performItemClick(null, 0, 0);
		// In list mode a tap starts FAVORITE_DETAIL_VIEW; that same intent then builds the detail
		// screen.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.FAVORITE_DETAIL_VIEW", view.getAction());
		FavoriteDetailActivity detail = Robolectric.buildActivity(FavoriteDetailActivity.class, view).setup().get();
		// Each detail row renders one field of the favorite, in this order.
		assertEquals("Pickup=Office;Destination=Queens;Stop=Museum;Phone number=+12125550100;Car type=Large;",
				rows(detail.findViewById(R.id.lv_favorite_view)));
	}

	@Test
	public void reloadAndAddChangeTheRowsOnTheUiThreadOnly() {
		store.insertOrUpdateNewFavorite(favorite("100", "Home"));
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent("kr.co.obsavan.mobilecall.intent.action.VIEW_FAVORITE")).setup().get();
		ListView list = activity.findViewById(R.id.lv_favorite);
		waitFor(() -> list.getAdapter().getCount() == 1);
		// Inserted behind the activity's back, so the list learns of Office only when it reloads.
		store.insertOrUpdateNewFavorite(favorite("200", "Office"));

		list.performItemClick(null, 0, 0);
		// Cancelling the detail is what makes the list reload from the store.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// The reload's rows must not show up until the main looper runs the worker's posted task,
		// even when a relayout comes first.
		layOutOnceTheWorkerHasPosted(list);
		waitFor(() -> list.getCount() == 2);

		activity.findViewById(R.id.ll_add_favorite).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("favorite", favorite(null, "Gym")));
		// Runs only the toast task, so the worker's own post is still ahead when the helper waits
		// for it.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the "saved" toast, posted before the worker starts
		layOutOnceTheWorkerHasPosted(list);
		waitFor(() -> list.getCount() == 3);
	}

	/** Without running the main looper, waits for the store's worker to post to it, then moves the list as a relayout would. */
	private static void layOutOnceTheWorkerHasPosted(ListView list) {
		// Polls at most 200 times, 25 ms apart, about 5 seconds, and stops as soon as the main
		// looper has something queued; if nothing arrives it goes on and the caller's waitFor
		// decides.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Shifting the bounds by one pixel forces a real layout pass while the worker's post is
		// still queued.
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
	}

	@Test
	public void detailEditsThenDeletesAfterTheConfirmDialog() {
		// The store row and the detail's favorite share id 100, so the edit must update that row
		// instead of adding one.
		store.insertOrUpdateNewFavorite(favorite("100", "Home"));
		FavoriteDetailActivity detail = Robolectric.buildActivity(FavoriteDetailActivity.class,
				new Intent("kr.co.obsavan.mobilecall.intent.action.FAVORITE_DETAIL_VIEW")
						.putExtra("favorite", favorite("100", "Home"))).setup().get();
		// Edit opens the add screen for a result, carrying the current favorite.
		detail.findViewById(R.id.btn_edit).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.ADD_FAVORITE_DETAIL", edit.intent.getAction());
		assertEquals("Home", ((Favorite) edit.intent.getParcelableExtra("favorite")).getStartingPoint().getTitle());
		// The reply has no id, but the store keeps id 100 with the new pickup Gym, so the detail
		// saves under its own id.
		shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK,
				new Intent().putExtra("favorite", favorite(null, "Gym")));
		ListView list = detail.findViewById(R.id.lv_favorite_view);
		// The detail's rows refresh in place to show the edited pickup.
		waitFor(() -> rows(list).startsWith("Pickup=Gym;"));
		assertEquals("100", store.getFavoriteList().get(0).getId());
		assertEquals("Gym", store.getFavoriteList().get(0).getStartingPoint().getTitle());

		detail.findViewById(R.id.btn_delete).performClick();
		// The confirm dialog shows as a fragment tagged "dialog", so the test waits until it is
		// attached.
		waitFor(() -> detail.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment confirm = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("dialog");
		confirm.getDialog().findViewById(R.id.btn_positive).performClick();
		// Deleting empties the store, then the detail finishes with RESULT_OK so its opener can
		// reload.
		waitFor(detail::isFinishing);
		assertEquals(0, store.getFavoriteSize());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	@Test
	public void pickModeConfirmsADetailAndHandsTheFavoriteBack() {
		store.insertOrUpdateNewFavorite(favorite("100", "Home"));
		store.insertOrUpdateNewFavorite(favorite("200", "Office"));
		// The PICK_FAVORITE action selects pick mode: OK starts disabled and the add row is
		// hidden.
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class,
				new Intent("kr.co.obsavan.mobilecall.intent.action.PICK_FAVORITE")).setup().get();
		ListView list = activity.findViewById(R.id.lv_favorite);
		waitFor(() -> list.getAdapter().getCount() == 2);
		Button ok = activity.findViewById(R.id.btn_ok);
		assertFalse(ok.isEnabled());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_add_favorite).getVisibility());

		// Position 1 is Home, because the later insert, Office, sorts first.
		list.performItemClick(null, 1, 1);
		assertTrue(ok.isEnabled());
		// In pick mode the tap opens FAVORITE_DETAIL_CONFIRM for a result and also enables OK.
		ShadowActivity.IntentForResult confirm = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.FAVORITE_DETAIL_CONFIRM", confirm.intent.getAction());
		// The copy of the intent builds a confirm-mode detail, with delete hidden and the edit
		// button labelled Confirm.
		FavoriteDetailActivity detail = Robolectric.buildActivity(FavoriteDetailActivity.class, new Intent(confirm.intent)).setup().get();
		assertEquals(View.GONE, detail.findViewById(R.id.btn_delete).getVisibility());
		Button edit = detail.findViewById(R.id.btn_edit);
		assertEquals("Confirm", edit.getText().toString());
		edit.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertTrue(detail.isFinishing());

		// The detail answers with no data, so the favorite handed back is the one remembered from
		// the tap, Home.
		shadowOf(activity).receiveResult(confirm.intent, Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("Home", ((Favorite) shadowOf(activity).getResultIntent().getParcelableExtra("favorite"))
				.getStartingPoint().getTitle());
	}
}
