/*
 * Runs IntroActivity and GetOffPushActivity against the stub server that the static block starts.
 * setUp resets the server and logs the demo member in over HTTP, then stores the memberNo and
 * token in LoginPreferences so the screens' requests pass the server's token check. Calls are
 * created with order() and, where needed, moved to landed with StubServer.advance. The screens
 * load their data asynchronously, so helpers wait with TestSupport.waitFor before asserting.
 * open() waits for the total amount, and routed() waits for the next started activity.
 */
package kr.co.obsavan.mobilecall.push;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.TestSupport;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.MapInfoActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryViewActivity;
import kr.co.obsavan.mobilecall.ui.push.activity.GetOffPushActivity;
import kr.co.obsavan.mobilecall.util.Global;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Job 2: IntroActivity routes a push to its screen. Job 3: the get-off screen of a landed call: fare rows, pay type,
 * the driver's rating, then the intro screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {

	static {
		// The server is started once per class, before any setUp; post() calls start() again only
		// to get its base URL.
		StubServer.start();
	}

	private LoginPreferences login;

	@Before
	public void setUp() throws Exception {
		// The reset comes before the login, so the stored token is one issued against the freshly
		// seeded state.
		StubServer.reset();
		// post() has already unwrapped responseObject.body, so loginInfo is read directly.
		JSONObject info = post("/user/member/login.do", "userId=demo@example.com&userPass=demo1234").getJSONObject("loginInfo");
		login = new LoginPreferences(RuntimeEnvironment.getApplication());
		// Only memberNo and accessToken come from the reply; the name and phone are fixed values.
		login.setLoginInfo("demo@example.com", "demo1234", info.getString("memberNo"), info.getString("accessToken"),
				"Demo User", "us", "2125550100", "", "");
	}

	/**
	 * Unlike OrderServer.post, this takes a ready-made form and returns the body. It does not
	 * check the header code: a refused request has an empty body, so reading a field such as
	 * rcvSeq then throws JSONException.
	 */
	private static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.getBytes(UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8))
				.getJSONObject("responseObject").getJSONObject("body");
	}

	private String me() {
		// This prefix gives every request the member's credentials, matching what the backend
		// checks for /user/ paths.
		return "accessToken=" + login.getAccessToken() + "&memberNo=" + login.getMemberNo();
	}

	/** A call from the taxi of driver D004 downtown to midtown. */
	private int order(String country, int voucher) throws Exception {
		// Only the coordinates, country and voucher flag are sent, so the call has no titles.
		// Country US with voucher 0 means cash, and no voucher check is made.
		return post("/user/receive/sendTaxiRequest.do", me() + "&rcvLocNationalCode=" + country + "&startLat=40.7130&startLng=-74.0070"
				+ "&endLat=40.7527&endLng=-73.9772&reservationFlagCode=0&voucherFlagCode=" + voucher).getInt("rcvSeq");
	}

	/** The call taken to landed as dispatch and driver would. */
	private int landedCall(String country, int voucher) throws Exception {
		int seq = order(country, voucher);
		// Backend.advance moves a call one step each time: waiting to allocated, allocated to
		// riding, riding to landed. Three steps therefore end at LANDED, which is when the
		// finished fees are filled in.
		for (int i = 0; i < 3; i++) {
			StubServer.advance(seq);
		}
		return seq;
	}

	private JSONObject finished(int seq) throws Exception {
		// The finished detail body holds finishedReceiveInfo, driverInfo and finishedFeeInfoList,
		// all of which the tests read.
		return post("/v2/user/finishedReceive/detail.do", me() + "&rcvSeq=" + seq);
	}

	private static String text(GetOffPushActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static GetOffPushActivity open(int seq) {
		// setup() runs create, start and resume; rcvSeq is passed as a string extra.
		GetOffPushActivity activity = Robolectric.buildActivity(GetOffPushActivity.class,
				new Intent().putExtra("rcvSeq", String.valueOf(seq))).setup().get();
		// The fare arrives after setup returns, and a non-empty total marks that the rows are
		// filled.
		TestSupport.waitFor(() -> text(activity, R.id.tv_get_off_total_amount).length() > 0);
		return activity;
	}

	private static Intent push(String pushId, String rcvSeq) {
		// isFormPush=true matches the extra that PushReceiveTest shows a push sets when the app is
		// in front.
		return new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class).putExtra("isFormPush", true)
				.putExtra("pushId", pushId).putExtra("rcvSeq", rcvSeq);
	}

	/** The screen IntroActivity starts for this push, once it does. */
	private static Intent routed(Activity intro) {
		// Routing happens after setup returns, so the test waits. getNextStartedActivity then
		// removes the start, so a later routed() on the same intro sees only the next one.
		TestSupport.waitFor(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertTrue(intro.isFinishing());
		return shadowOf(intro).getNextStartedActivity();
	}

	private static Intent route(String pushId, String rcvSeq) {
		return routed(Robolectric.buildActivity(IntroActivity.class, push(pushId, rcvSeq)).setup().get());
	}

	@Test
	public void introRoutesAPushToItsScreen() throws Exception {
		// rcvSeq 7 is never ordered, so these first routes depend on the pushId alone.
		Intent getOff = route("PUSH004", "7");
		assertEquals(GetOffPushActivity.class.getName(), getOff.getComponent().getClassName());
		assertEquals("7", getOff.getStringExtra("rcvSeq"));
		for (String pushId : new String[] {"PUSH005", "PUSH008"}) {
			Intent history = route(pushId, "7");
			assertEquals(HistoryViewActivity.class.getName(), history.getComponent().getClassName());
			assertTrue(history.getBooleanExtra("isDone", false));
			assertEquals("7", history.getStringExtra("rcvSeq"));
		}
		Intent reservation = route("PUSH007", "7");
		assertEquals(MapInfoActivity.class.getName(), reservation.getComponent().getClassName());
		// The reservation route passes rcvSeq as an int extra, while the others pass a string.
		assertEquals(Global.OrderStatus.STATUS_RESERVATION, reservation.getIntExtra("status", 0));
		assertEquals(7, reservation.getIntExtra("rcvSeq", 0));
		// any other push asks for the status, here of a call still waiting
		int seq = order("US", 0);
		Intent status = route("PUSH002", String.valueOf(seq));
		assertEquals(MapInfoActivity.class.getName(), status.getComponent().getClassName());
		assertEquals(100124, status.getIntExtra("status", 0));
		assertEquals(seq, status.getIntExtra("rcvSeq", 0));
		assertEquals("PUSH002", status.getStringExtra("pushId"));
	}

	@Test
	public void aPushHandedToARunningIntroIsRoutedOnTheNewOne() {
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, push("PUSH004", "7")).setup();
		assertEquals(GetOffPushActivity.class.getName(), routed(intro.get()).getComponent().getClassName());
		// newIntent gives the running intro a second push. The first start was already taken by
		// routed(), so the history screen is the next one.
		intro.newIntent(push("PUSH005", "8"));
		Intent history = routed(intro.get());
		assertEquals(HistoryViewActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("8", history.getStringExtra("rcvSeq"));
	}

	@Test
	public void showsTheFareAndSendsTheRatingThenOpensIntro() throws Exception {
		int seq = landedCall("US", 0);
		// In the US the server returns one fare row; the screen shows its calculatedPrice with two
		// decimals, for example "12.5" as "$ 12.50".
		String total = String.format("$ %.2f", Double.parseDouble(finished(seq).getJSONObject("finishedReceiveInfo").getString("calculatedPrice")));
		GetOffPushActivity activity = open(seq);
		assertEquals("Fare", text(activity, R.id.tv_get_off_price_1));
		assertEquals(total, text(activity, R.id.tv_get_off_price));
		assertEquals("Tip", text(activity, R.id.tv_get_off_price_2));
		assertEquals("$ 0.00", text(activity, R.id.tv_get_off_tip));
		assertEquals("Other", text(activity, R.id.tv_get_off_price_3));
		assertEquals("$ 0.00", text(activity, R.id.tv_get_off_etc));
		assertEquals(total, text(activity, R.id.tv_get_off_total_amount));
		// The fourth row is hidden outside PH.
		assertEquals(View.GONE, activity.findViewById(R.id.tr_get_off_price_4).getVisibility());
		// Voucher flag 0 makes the server report CASH.
		assertEquals("Paid by Cash", text(activity, R.id.tv_get_off_pay_type));

		// Pressing star 2 selects it and leaves star 3 normal, so the rating sent is 2.
		activity.findViewById(R.id.btn_get_off_star_2).performClick();
		assertEquals(R.drawable.btn_fa_selected, shadowOf(((ImageButton) activity.findViewById(R.id.btn_get_off_star_2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.btn_fa_normal, shadowOf(((ImageButton) activity.findViewById(R.id.btn_get_off_star_3)).getDrawable()).getCreatedFromResId());
		activity.findViewById(R.id.btn_get_off).performClick();
		// The rating is sent before the screen closes, so the test waits for finishing and then
		// checks the toast.
		TestSupport.waitFor(activity::isFinishing);
		assertEquals("Thank you for your rating.", ShadowToast.getTextOfLatestToast());
		Intent intro = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
		// The default of true makes this fail if the extra is set to true, not only if it is
		// missing.
		assertFalse(intro.getBooleanExtra("isFormPush", true));
		// driver D004 had 4.9 from 8 ratings: a 2 makes (39.2 + 2) / 9
		assertEquals("4.6", finished(seq).getJSONObject("driverInfo").getString("evaluationAvg"));
	}

	@Test
	public void inPhTheMeterHasItsOwnRowAndBackClosesTheTrackingScreenToo() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// An empty notification under the LAND ID lets the assert below show that opening the
		// get-off screen cancels it.
		notifications.notify(Global.NOTIFICATION_ID_LAND, new Notification());
		// Voucher 1 only succeeds if the demo phone owns a voucher that a PH base accepts;
		// otherwise the request is refused and getInt throws.
		int seq = landedCall("PH", 1);
		JSONObject fees = finished(seq);
		// In PH Backend.fees lists the call fee first and the meter second, so index 1 is the
		// meter.
		double meter = fees.getJSONArray("finishedFeeInfoList").getJSONObject(1).getDouble("feePrice");
		GetOffPushActivity activity = open(seq);
		assertEquals(0, shadowOf(notifications).size());
		assertEquals("Booking fee", text(activity, R.id.tv_get_off_price_1));
		assertEquals("₱ 2.50", text(activity, R.id.tv_get_off_price));
		assertEquals("Meter", text(activity, R.id.tv_get_off_price_3));
		assertEquals(String.format("₱ %.2f", meter), text(activity, R.id.tv_get_off_etc));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tr_get_off_price_4).getVisibility());
		assertEquals("Other", text(activity, R.id.tv_get_off_price_4));
		assertEquals("₱ 0.00", text(activity, R.id.tv_get_off_other));
		// The total is the call fee plus the meter: a meter of 120.0 would show as "₱ 122.50".
		assertEquals(String.format("₱ %.2f", 2.5 + meter), text(activity, R.id.tv_get_off_total_amount));
		assertEquals("Paid by Voucher", text(activity, R.id.tv_get_off_pay_type));

		// Back finishes the screen and sends ACTION_ALL_FINISH as the first recorded broadcast,
		// which is what closes the tracking screen.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(Global.Action.ACTION_ALL_FINISH, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}
}
