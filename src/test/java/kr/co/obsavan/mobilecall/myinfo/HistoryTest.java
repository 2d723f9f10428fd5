/*
 * Runs HistoryActivity, HistoryViewActivity and CarInfoActivity against the StubServer, with a
 * fresh login and an empty favorites store before each test. Calls are made by posting to the
 * server directly: Server.order reserves one at an epoch second, and Server.landed orders one and
 * advances it until it has finished. The returned sequence number reaches the detail screen as the
 * "rcvSeq" string extra, and "isDone" picks the finished or the in-progress view. The tests cover
 * tab paging, saving a call as a favorite, cancelling with a reason read back from the server, the
 * ten-favorite cap, and the car-info screen's call button.
 */
package kr.co.obsavan.mobilecall.myinfo;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.CarInfoActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 3 to 5: the history tabs and pages, a call's detail, saving it as a favorite, cancelling, car info. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

	static {
		// Starts the server when the class loads, before the instance fields below are built.
		StubServer.start();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final FavoriteContentAdapter store = new FavoriteContentAdapter(app);
	/**
	 * Epoch seconds one day ahead, so orders made with it are future reservations; e.g. now
	 * 1,700,000,000 gives 1,700,086,400.
	 */
	private final long tomorrow = System.currentTimeMillis() / 1000 + 86400;
	private LoginPreferences prefs;

	@Before
	public void logIn() throws Exception {
		// Reset before logging in, so the login and any orders land on a fresh server.
		StubServer.reset();
		prefs = Server.login(app);
		emptyTheStore();
	}

	@After
	public void emptyTheStore() {
		for (Favorite fa : store.getFavoriteList()) {
			store.deleteFavorite(fa.getId());
		}
	}

	/**
	 * The sequence number is passed as a String extra, and isDone picks the finished or the
	 * in-progress view.
	 */
	private HistoryViewActivity detail(boolean done, int seq) {
		return Robolectric.buildActivity(HistoryViewActivity.class, new Intent(app, HistoryViewActivity.class)
				.putExtra("isDone", done).putExtra("rcvSeq", String.valueOf(seq))).setup().get();
	}

	@Test
	public void tabsListTheirCallsPageOnScrollingAndOpenTheDetail() throws Exception {
		// 31 reservations ten minutes (600 s) apart, one more than the first page of 30 that the
		// list loads.
		for (int i = 0; i < 31; i++) {
			Server.order(prefs, tomorrow + i * 600);
		}
		int done = Server.landed(prefs);
		HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.lv_history);
		// The in-progress tab is selected at start and shows only the first 30 rows.
		waitFor(() -> list.getAdapter().getCount() == 30);
		assertTrue(activity.findViewById(R.id.ll_doing).isSelected());
		// Scrolling to row 29, the last loaded row, makes the list ask for the next page, which
		// holds the 31st reservation.
		list.setSelection(29);
		waitFor(() -> list.getAdapter().getCount() == 31);

		activity.findViewById(R.id.ll_done).performClick();
		// The finished tab holds only the landed call.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Done", ((TextView) row.findViewById(R.id.tv_history_item_status)).getText().toString());
		assertEquals("Times Square", ((TextView) row.findViewById(R.id.tv_history_item_destination)).getText().toString());
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("isDone", false));
		// The tap passes the call's own sequence number and the finished flag to the detail
		// screen.
		assertEquals(String.valueOf(done), next.getStringExtra("rcvSeq"));
	}

	@Test
	public void reservationDetailSavesAFavoriteAndCancelsWithAReason() throws Exception {
		// A reservation for tomorrow, so the detail opens with the in-progress flag.
		int seq = Server.order(prefs, tomorrow);
		HistoryViewActivity activity = detail(false, seq);
		ListView list = activity.findViewById(R.id.lv_history_view);
		waitFor(() -> list.getAdapter().getCount() > 0);
		String rows = FavoritesTest.rows(list);
		assertTrue(rows, rows.startsWith("Status=Reservation;Call time="));
		// Every field comes from the order Server.order posted; car size 100145 shows as "Any" and
		// the safe number as +12125550199.
		assertTrue(rows, rows.contains(";Phone number=+12125550100;Pickup=Grand Central;Pickup details=Main entrance;"
				+ "Destination=Times Square;Stop=Bryant Park;Car type=Any;Safe return=+12125550199;"));
		// Car info stays hidden while the call is only reserved.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_history_car_info).getVisibility());

		// The right header button saves the shown call as a favorite in the background.
		activity.findViewById(R.id.btn_right).performClick();
		waitFor(() -> store.getFavoriteSize() == 1);
		Favorite fa = store.getFavoriteList().get(0);
		assertEquals("Grand Central", fa.getStartingPoint().getTitle());
		// The stored destination address is lowercase, though the order sent "Manhattan, NY".
		assertEquals("manhattan, ny", fa.getDestination().getAddress());
		assertEquals("Main entrance", fa.getNote());
		assertEquals("Bryant Park", fa.getStopPoint1());
		assertEquals("2125550199", fa.getSaftyNum().getPhoneNumber());

		// Cancelling asks for a reason in a list dialog tagged "dialog"; the second reason is
		// checked before confirming.
		activity.findViewById(R.id.btn_history_call_cancel).performClick();
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		DialogFragment reasons = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		((ListView) reasons.getDialog().findViewById(R.id.list_view)).setItemChecked(1, true);
		reasons.getDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The cancel is checked on the server by reading the reservation back: both its status and
		// the chosen reason code have changed.
		JSONObject info = Server.post("/user/reservationReceive/detail.do", "accessToken", prefs.getAccessToken(),
				"memberNo", prefs.getMemberNo(), "revSeq", String.valueOf(seq)).getJSONObject("reservationReceiveInfo");
		assertEquals(100012, info.getInt("status"));
		assertEquals("100129", info.getString("cancelReason"));
	}

	@Test
	public void finishedDetailShowsFaresRefusesAnEleventhFavoriteAndOpensCarInfo() throws Exception {
		int seq = Server.landed(prefs);
		// Ten favorites fill the store to the cap checked below.
		for (int i = 0; i < 10; i++) {
			store.insertOrUpdateNewFavorite(FavoritesTest.favorite(String.valueOf(i), "Home"));
		}
		HistoryViewActivity activity = detail(true, seq);
		ListView list = activity.findViewById(R.id.lv_history_view);
		waitFor(() -> list.getAdapter().getCount() > 0);
		String rows = FavoritesTest.rows(list);
		assertTrue(rows, rows.startsWith("Status=Got off;"));
		// A finished call adds payment and both fares; here the estimate and the paid fare are
		// both $ 4.10.
		assertTrue(rows, rows.contains(";Payment=Cash;Car type=Any;Estimated fare=$ 4.10;Fare paid=$ 4.10;Safe return="));

		activity.findViewById(R.id.btn_right).performClick();
		// An eleventh favorite is refused with a toast, and the store stays at ten.
		waitFor(() -> "Up to 10 favorites can be saved.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, store.getFavoriteSize());

		activity.findViewById(R.id.btn_history_car_info).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The started intent builds the car screen, whose fields come from the driver and car
		// assigned to the call.
		CarInfoActivity car = Robolectric.buildActivity(CarInfoActivity.class, next).setup().get();
		assertEquals("Lee David", ((TextView) car.findViewById(R.id.tv_car_info_driver_name)).getText().toString());
		assertEquals("NY 2B21", ((TextView) car.findViewById(R.id.tv_car_number)).getText().toString());
		assertEquals("Toyota Prius", ((TextView) car.findViewById(R.id.tv_vehicle_type)).getText().toString());
		assertEquals("Yellow", ((TextView) car.findViewById(R.id.tv_color)).getText().toString());
		assertEquals("Downtown Taxi", ((TextView) car.findViewById(R.id.tv_center_name)).getText().toString());
		assertEquals("TLC 6201", ((TextView) car.findViewById(R.id.tv_license_number)).getText().toString());
		ImageView photo = car.findViewById(R.id.iv_car_info);
		// The photo loads in the background; the wait ends once the drawable holds a bitmap 90
		// pixels wide.
		waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 90);

		car.findViewById(R.id.btn_car_info_call_base).performClick();
		Intent call = shadowOf(car).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The base's number is dialled directly with ACTION_CALL, not shown in a dialler first.
		assertEquals("tel:+12125550120", call.getDataString());
	}
}
