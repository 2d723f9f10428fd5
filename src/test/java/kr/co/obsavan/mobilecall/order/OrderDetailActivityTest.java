/*
 * Drives OrderDetailActivity under Robolectric against a stub server started once per class, in
 * both its order mode and its add-favorite mode, chosen by the intent action. setUp logs in and
 * empties the favorites database before each test. Screens the activity opens for a result are
 * never run: answer checks which screen was asked for and feeds back a RESULT_OK intent with a
 * place. Steps that only check the form use click and assertToast, which idle the main looper;
 * steps that reach the server go through request, which waits for the screen to finish or a new
 * toast. Dialogs are read under the "dialog" tag once the looper is idle, and pick taps a list
 * dialog row by its label.
 */
package kr.co.obsavan.mobilecall.order;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.GoogleSearchActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.MainMapActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.MapInfoActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.OrderDetailActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.SubMapActivity;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Ordering, reserving and keeping favorites on OrderDetailActivity, as the main map opens it. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

	static {
		StubServer.start();
	}

	/**
	 * Intent actions that select the screen's mode: ORDER for a call or reservation, ADD_FAVORITE
	 * for building a favorite to hand back, with a different title and no star or reservation row.
	 */
	private static final String ORDER = "kr.co.obsavan.mobilecall.intent.action.ORDER_DETAIL";
	private static final String ADD_FAVORITE = "kr.co.obsavan.mobilecall.intent.action.ADD_FAVORITE_DETAIL";

	private final Application app = RuntimeEnvironment.getApplication();
	private OrderDetailActivity activity;

	@Before
	public void setUp() throws Exception {
		OrderServer.login(app);
		FavoriteContentAdapter store = new FavoriteContentAdapter(app);
		// Favorites are deleted one by one by id, so every test starts with an empty store and the
		// 10-favorite limit counts only what that test adds.
		for (Favorite old : store.getFavoriteList()) {
			store.deleteFavorite(old.getId()); // the database outlives a test
		}
	}

	/** The intent MainMapActivity opens the screen with, from the place its map shows. */
	private static Intent from(String action, String title, double lat, double lng) {
		// The address is the title plus ", New York", and the country is "US" for every place
		// built here.
		return new Intent(action).putExtra("title", title).putExtra("address", title + ", New York")
				.putExtra("lat", lat).putExtra("lng", lng).putExtra("countryCode", "US");
	}

	private void open(Intent intent) {
		// setup() takes the activity through create, start and resume, so any prefilled fields are
		// in place when this returns.
		activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Idling after each click runs posted work, such as toasts and dialog transactions, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private boolean checked(int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	/**
	 * The expected text is formatted with the same arguments the screen uses, and compared with
	 * the latest toast only.
	 */
	private void assertToast(int id, Object... args) {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(id, args), ShadowToast.getTextOfLatestToast());
	}

	/** Answers the screen a button opens for a result with a place, as SubMapActivity or GoogleSearchActivity do. */
	private Intent answer(int button, Class<?> screen, String title, double lat, double lng) {
		// The click must start exactly the expected screen; getNextStartedActivity also removes
		// that intent, so a later answer reads the next request.
		click(button);
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), request.getComponent().getClassName());
		// The returned place's address is the title plus " St", unlike from, which appends ", New
		// York".
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("title", title)
				.putExtra("address", title + " St").putExtra("lat", lat).putExtra("lng", lng).putExtra("countryCode", "US"));
		// The request is returned so callers can check what the screen sent, such as the typed
		// search text or the current start point.
		return request;
	}

	private DialogFragment dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Taps the row of the list dialog showing this label. */
	private void pick(String label) {
		ListView list = (ListView) dialog().getDialog().findViewById(R.id.list_view);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Country rows are matched by their name field; any other row is compared with the
			// label by equals, so String rows such as car types match directly.
			if (label.equals(item instanceof Country ? ((Country) item).name : item)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails with the label as the message when no row matches, instead of silently tapping
		// nothing.
		fail(label);
	}

	/** Sets the date, or the time, in the picker dialog its label opens, then confirms it. */
	private void pickDate(Calendar day) {
		click(R.id.tv_order_reservation_date);
		DialogFragment picker = dialog();
		((DatePicker) picker.getDialog().findViewById(R.id.date_picker))
				.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getDialog().findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pickTime(int hour, int minute) {
		click(R.id.tv_order_reservation_time);
		DialogFragment picker = dialog();
		TimePicker time = (TimePicker) picker.getDialog().findViewById(R.id.time_picker);
		time.setHour(hour);
		time.setMinute(minute);
		picker.getDialog().findViewById(R.id.btn_positive).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void checkVoucher() {
		click(R.id.cb_order_voucher);
		// Checking the voucher box asks the server, behind a "progress_dialog" fragment; the check
		// is done once that fragment is gone.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("progress_dialog") == null);
	}

	/** Presses the request button and waits for the server's answer. */
	private void request() {
		// Counting toasts beforehand catches a new toast even when its text repeats the previous
		// one.
		int toasts = ShadowToast.shownToastCount();
		click(R.id.btn_order_request);
		// The screen finishing means an accepted call; a new toast means a refusal or a
		// confirmation that keeps it open.
		waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
	}

	private static Point point(String title, double lat, double lng) {
		Point point = new Point();
		point.setTitle(title);
		point.setAddress(title + " St");
		point.setCountryCode("US");
		point.setLatlng(new LatLng(lat, lng));
		return point;
	}

	@Test
	public void ordersNowWithTheFormsValuesAndReturnsOkToTheMainMap() throws Exception {
		// A stored safe-return number with region "us", which the safe-return field later fills in
		// by itself.
		new SaftyNumPreferences(app).setSaftyNumInfo("2125550199", "us");
		// The main map opens at the office, with no fix, and its call button opens the order.
		MainMapActivity map = Robolectric.buildActivity(MainMapActivity.class).setup().get();
		// The call button is enabled only once the main map has a place to order from.
		waitFor(() -> map.findViewById(R.id.tv_taxi_call).isEnabled());
		map.findViewById(R.id.tv_taxi_call).performClick();
		Intent order = shadowOf(map).getNextStartedActivity();
		// A copy of the main map's intent, so the original can be answered as the request below.
		open(new Intent(order));
		assertEquals("20 W 34th St, New York, NY 10001, USA", text(R.id.tv_order_starting_point));
		assertEquals("+1", text(R.id.tv_order_country_num));
		assertEquals("2125550100", text(R.id.et_order_phone_number));

		type(R.id.et_order_destination, "Times");
		// The search request carries the typed destination text, "Times", as searchKey.
		assertEquals("Times", answer(R.id.btn_order_destination_search, GoogleSearchActivity.class, "Times Square", 40.758, -73.9855)
				.getStringExtra("searchKey"));
		// The start-point change request carries the current start's latitude, the main map's
		// 40.748441, before Penn Station replaces it.
		assertEquals(40.748441, answer(R.id.btn_order_starting_point_change, SubMapActivity.class,
				"Penn Station", 40.750568, -73.993519).getDoubleExtra("lat", 0), 1e-9);
		assertEquals("Penn Station", text(R.id.tv_order_starting_point));
		assertEquals("Times Square", text(R.id.et_order_destination));

		// Three stops, then the first deleted: the others move up.
		type(R.id.et_order_stop_point_1, "Bryant Park");
		click(R.id.btn_order_add_stop_point);
		type(R.id.et_order_stop_point_2, "Grand Central");
		click(R.id.btn_order_add_stop_point);
		type(R.id.et_order_stop_point_3, "Rockefeller Center");
		// After a third stop the add-stop row is hidden, so three stops is the most the form
		// offers.
		assertFalse(shown(R.id.ll_order_add_stop_point));
		click(R.id.btn_order_delete_stop_point_1);
		// Deleting stop 1 moves stops 2 and 3 up a slot and hides the third row.
		assertEquals("Grand Central", text(R.id.et_order_stop_point_1));
		assertEquals("Rockefeller Center", text(R.id.et_order_stop_point_2));
		assertFalse(shown(R.id.ll_order_stop_point_3));

		click(R.id.tv_order_country_num);
		// Choosing Canada is what the server later stores as region "ca" for the same phone
		// number.
		pick("Canada");
		type(R.id.et_order_notes, "Lobby door");
		click(R.id.ll_order_add_items);
		click(R.id.tv_order_car_type);
		// The big car type is stored by the server as carSize 100023, and in a favorite as carType
		// 2, as the other tests check.
		pick(activity.getString(R.string.car_type_big));
		checkVoucher();
		assertTrue(checked(R.id.cb_order_voucher));
		click(R.id.cb_order_safe_return);
		// Ticking safe return fills the first number from the stored preferences.
		assertEquals("2125550199", text(R.id.et_order_safe_return_phone_number_1));
		request();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent back = shadowOf(activity).getResultIntent();
		assertEquals("Penn Station", back.getStringExtra("startName"));
		assertEquals("Times Square", back.getStringExtra("endName"));

		// The main map relaunches IntroActivity, which opens MapInfoActivity on the new call.
		shadowOf(map).receiveResult(order, Activity.RESULT_OK, back);
		Intent relaunch = shadowOf(map).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), relaunch.getComponent().getClassName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, relaunch).setup().get();
		// IntroActivity looks up the new call on the server before opening the tracking screen, so
		// this waits for the started intent.
		waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		Intent tracking = shadowOf(intro).getNextStartedActivity();
		assertEquals(MapInfoActivity.class.getName(), tracking.getComponent().getClassName());
		// A new call opens tracking at status 100124, the same status the tracking tests open at
		// for a call still awaiting a driver.
		assertEquals(100124, tracking.getIntExtra("status", 0));
		int seq = tracking.getIntExtra("rcvSeq", 0);
		JSONObject detail = OrderServer.detail("/user/currentReceive/detail.do", "rcvSeq", seq);
		JSONObject info = detail.getJSONObject("currentReceiveInfo");
		assertEquals("Penn Station", info.getString("rcvTitle"));
		assertEquals("Times Square", info.getString("destTitle"));
		assertEquals("Lobby door", info.getString("rcvLocationInfo"));
		assertEquals("2125550100", info.getString("pcgRcvPhone"));
		assertEquals("ca", info.getString("pcgRcvPhoneRegion"));
		assertEquals(100023, info.getInt("carSize"));
		assertEquals(1, info.getInt("revVoucher"));
		// Only the two remaining stops reach the server: the deleted Bryant Park is gone and the
		// others keep their new order.
		assertEquals("Grand Central", detail.getJSONArray("viaList").getJSONObject(0).getString("viaName"));
		assertEquals("Rockefeller Center", detail.getJSONArray("viaList").getJSONObject(1).getString("viaName"));
		assertEquals("2125550199", detail.getJSONArray("rcvSafetyHistoryList").getJSONObject(0).getString("safetyPhoneNo"));
	}

	@Test
	public void missingFieldsAndRefusedOrdersShowTheirMessages() throws Exception {
		open(new Intent(ORDER));
		// The checks run in a fixed order: start point, destination, phone number, then
		// safe-return number, each toast naming the first field that fails.
		click(R.id.btn_order_request);
		assertToast(R.string.check_starting_point);
		answer(R.id.btn_order_starting_point_change, SubMapActivity.class, "Eiffel Tower", 48.85837, 2.294481);
		click(R.id.btn_order_request);
		assertToast(R.string.check_destination);
		answer(R.id.btn_order_destivaion_change, SubMapActivity.class, "Louvre", 48.8606, 2.3376);
		// Six digits are refused; the ten-digit number typed next is accepted.
		type(R.id.et_order_phone_number, "212555");
		click(R.id.btn_order_request);
		assertToast(R.string.check_phone_num);
		type(R.id.et_order_phone_number, "2125550100");
		// No safe-return number is kept and the SIM names no country: the number lacks one.
		click(R.id.ll_order_add_items);
		click(R.id.cb_order_safe_return);
		type(R.id.et_order_safe_return_phone_number_1, "2125550199");
		click(R.id.btn_order_request);
		assertToast(R.string.check_safty_phone_num);
		// Unticking safe return removes the number check, so the next request reaches the server.
		click(R.id.cb_order_safe_return);

		request();
		// A start in Paris is refused by the server as outside the service area, and the screen
		// stays open.
		assertToast(R.string.no_service_area);
		answer(R.id.btn_order_starting_point_change, SubMapActivity.class, "Seoul Station", 37.554648, 126.972559);
		checkVoucher();
		request();
		// With the voucher ticked, Seoul is refused as a place where vouchers can't be used.
		assertToast(R.string.can_not_use_voucher_area);
		answer(R.id.btn_order_starting_point_change, SubMapActivity.class, "Empire State Building", 40.748441, -73.985664);
		OrderServer.order(0);
		request();
		// An earlier call placed directly through OrderServer makes this request a duplicate, and
		// the screen stays open for it.
		assertToast(R.string.order_duplicate);
		assertFalse(activity.isFinishing());

		// A member who owns no voucher: the box refuses it, and a favorite that holds one is refused.
		OrderServer.join("rider@example.com", "us", "2125550777");
		OrderServer.login(app, "rider@example.com", "pass1234");
		Favorite favorite = new Favorite();
		favorite.setStartingPoint(point("Empire State Building", 40.748441, -73.985664));
		favorite.setDestination(point("Times Square", 40.758, -73.9855));
		favorite.setNote("");
		PhoneNum phone = new PhoneNum();
		phone.setCountryCode("us");
		phone.setPhoneNumber("2125550777");
		favorite.setPhone(phone);
		favorite.setIsVoucher(1);
		open(from(ORDER, "Empire State Building", 40.748441, -73.985664));
		checkVoucher();
		assertFalse(checked(R.id.cb_order_voucher));
		assertToast(R.string.can_not_use_voucher);
		open(new Intent(ORDER).putExtra("favorite", favorite));
		// A favorite that holds a voucher ticks the box without the server check, so the refusal
		// only comes at request time.
		assertTrue(checked(R.id.cb_order_voucher));
		request();
		assertToast(R.string.can_not_use_voucher);
	}

	@Test
	public void reservesWithinTheAllowedWindow() throws Exception {
		open(from(ORDER, "Empire State Building", 40.748441, -73.985664));
		answer(R.id.btn_order_destination_search, GoogleSearchActivity.class, "Times Square", 40.758, -73.9855);
		click(R.id.cb_order_reservation);
		assertTrue(shown(R.id.ll_order_reservation_time));

		// Yesterday is held to the earliest time, the next 10-minute step over 60 minutes from now;
		// 40 days ahead to the last, 30 days ahead on the 10-minute step before.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(day);
		Calendar earliest = Calendar.getInstance();
		// Adds up to the next 10-minute mark more than 60 minutes ahead: at 14:23 it adds 67 to
		// reach 15:30; at 14:20 it adds 70, also 15:30.
		earliest.add(Calendar.MINUTE, 70 - earliest.get(Calendar.MINUTE) % 10);
		earliest.set(Calendar.SECOND, 0);
		// A time earlier than that is raised to it, with a toast naming it, and the time label
		// shows it.
		assertToast(R.string.reservation_time_start_time_error_msg, Util.formatDateAndTime(app, earliest.getTimeInMillis(), false));
		assertEquals(Util.formatTime(app, earliest.getTimeInMillis()), text(R.id.tv_order_reservation_time));
		// From yesterday, adding 41 days gives 40 days ahead, past the 30-day limit.
		day.add(Calendar.DAY_OF_MONTH, 41);
		pickDate(day);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.DAY_OF_MONTH, 30);
		// The last allowed time is 30 days ahead, floored to its 10-minute mark: 14:23 becomes
		// 14:20.
		last.add(Calendar.MINUTE, -(last.get(Calendar.MINUTE) % 10));
		assertToast(R.string.reservation_time_error_msg, Util.formatDateAndTime(app, last.getTimeInMillis(), false));
		assertEquals(Util.formatDate(app, last.getTimeInMillis(), false), text(R.id.tv_order_reservation_date));

		int toasts = ShadowToast.shownToastCount();
		day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(day);
		pickTime(9, 30);
		// Two days ahead at 9:30 lies inside the window, so no toast is shown.
		assertEquals(toasts, ShadowToast.shownToastCount());
		day.set(Calendar.HOUR_OF_DAY, 9);
		day.set(Calendar.MINUTE, 30);
		day.set(Calendar.SECOND, 0);
		// Seconds and milliseconds are cleared so the milliseconds divided by 1000 equal the
		// stored preDate exactly.
		day.set(Calendar.MILLISECOND, 0);
		assertEquals(Util.formatDate(app, day.getTimeInMillis(), false), text(R.id.tv_order_reservation_date));
		assertEquals(Util.formatTime(app, day.getTimeInMillis()), text(R.id.tv_order_reservation_time));

		request();
		assertToast(R.string.reservation_completed);
		// A reservation confirms with a toast and leaves the result at RESULT_CANCELED, unlike the
		// RESULT_OK of an immediate call.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		// The member's first listed reservation is taken as the one just made, which holds because
		// this test makes only one.
		int revSeq = OrderServer.post("/user/reservationReceive/list.do", "accessToken", OrderServer.accessToken,
				"memberNo", OrderServer.memberNo, "reqPage", "1", "reqCnt", "10")
				.getJSONObject("body").getJSONArray("reservationReceiveList").getJSONObject(0).getInt("revSeq");
		assertEquals(day.getTimeInMillis() / 1000, OrderServer.detail("/user/reservationReceive/detail.do", "revSeq", revSeq)
				.getJSONObject("reservationReceiveInfo").getLong("preDate"));
	}

	@Test
	public void theStarKeepsTheOrderAsAFavoriteOnceTheServerTakesIt() throws Exception {
		open(from(ORDER, "Empire State Building", 40.748441, -73.985664));
		// The star marks the order to be kept as a favorite and confirms with a toast.
		click(R.id.btn_right);
		assertToast(R.string.add_to_bookmark);
		answer(R.id.btn_order_destination_search, GoogleSearchActivity.class, "Times Square", 40.758, -73.9855);
		request();

		FavoriteContentAdapter store = new FavoriteContentAdapter(app);
		// The favorite is written only after the server accepts the order, so this waits for the
		// store to hold it.
		waitFor(() -> store.getFavoriteSize() == 1);
		Favorite saved = store.getFavoriteList().get(0);
		assertEquals("Empire State Building", saved.getStartingPoint().getTitle());
		assertEquals("Times Square", saved.getDestination().getTitle());
	}

	@Test
	public void favoriteModeHandsBackAFavoriteThatRefillsTheOrder() throws Exception {
		new SaftyNumPreferences(app).setSaftyNumInfo("2125550199", "us");
		open(from(ADD_FAVORITE, "Empire State Building", 40.748441, -73.985664));
		assertEquals(activity.getString(R.string.add_favorite), text(R.id.tv_title));
		assertFalse(shown(R.id.btn_right) || shown(R.id.ll_order_reservation));
		assertTrue(shown(R.id.tv_order_car_type));
		answer(R.id.btn_order_destination_search, GoogleSearchActivity.class, "Times Square", 40.758, -73.9855);
		type(R.id.et_order_stop_point_1, "Bryant Park");
		type(R.id.et_order_notes, "Lobby door");
		click(R.id.tv_order_car_type);
		pick(activity.getString(R.string.car_type_big));
		click(R.id.cb_order_safe_return);
		// In favorite mode the request button sends nothing to the server and sets the result at
		// once, so no waiting is needed.
		click(R.id.btn_order_request);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Favorite favorite = shadowOf(activity).getResultIntent().getParcelableExtra("favorite");
		assertEquals("Empire State Building", favorite.getStartingPoint().getTitle());
		// One stop point is counted, matching the one stop typed.
		assertEquals(1, favorite.getStopPointCount());
		assertEquals("Bryant Park", favorite.getStopPoint1());
		assertEquals("Lobby door", favorite.getNote());
		assertEquals(2, favorite.getCarType());
		assertEquals("2125550199", favorite.getSaftyNum().getPhoneNumber());

		// Kept by the favorites screen, at most 10, and picked from it, it refills the order.
		FavoriteContentAdapter store = new FavoriteContentAdapter(app);
		// Ten copies with ids "0" to "9" fill the store, which setUp emptied, to the limit the
		// star enforces.
		for (int i = 0; i < 10; i++) {
			favorite.setId(String.valueOf(i));
			store.insertOrUpdateNewFavorite(favorite);
		}
		open(new Intent(ORDER).putExtra("favorite", favorite));
		assertEquals("Empire State Building", text(R.id.tv_order_starting_point));
		assertEquals("Times Square", text(R.id.et_order_destination));
		assertEquals("Bryant Park", text(R.id.et_order_stop_point_1));
		assertEquals("Lobby door", text(R.id.et_order_notes));
		assertEquals(activity.getString(R.string.car_type_big), text(R.id.tv_order_car_type));
		assertTrue(shown(R.id.tv_order_car_type) && checked(R.id.cb_order_safe_return));
		assertEquals("2125550199", text(R.id.et_order_safe_return_phone_number_1));
		// With 10 favorites stored, the star refuses to add another.
		click(R.id.btn_right);
		assertToast(R.string.can_be_saved_up_to_10);
	}
}
