/*
 * Robolectric tests of the launch screen against StubServer, which starts once for the class and
 * is reset before each test. Each test builds IntroActivity, follows the screens it starts through
 * next and the dialogs it shows through shown, and answers them with click or receiveResult.
 * Stored state lives in LoginPreferences, SaftyNumPreferences and AllocationPreferences.
 */
package kr.co.obsavan.mobilecall.launch;

import static kr.co.obsavan.mobilecall.launch.LaunchSupport.click;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.next;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.post;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.shown;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.TestSupport;
import kr.co.obsavan.mobilecall.prefs.AllocationPreferences;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The launch screen's chain: GPS, version, stored login, push key, terms, notice, status. */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

	/**
	 * The action of the intent that opens the main map, compared with what the launch screen
	 * starts last.
	 */
	static final String VIEW_MAIN_MAP = "kr.co.obsavan.mobilecall.intent.action.VIEW_MAIN_MAP";

	static {
		// A static block, so the server is started once when the class loads, before any test
		// runs.
		StubServer.start();
	}

	private final Context app = RuntimeEnvironment.getApplication();
	private final LoginPreferences login = new LoginPreferences(app);

	@Before
	public void setUp() {
		// Clears server state so that no test sees members, terms or calls left by another.
		StubServer.reset();
	}

	/**
	 * Reads the alert's message text, which is how the forced and the offered update prompts are
	 * told apart.
	 */
	private static String message(DialogFragment dialog) {
		return ((TextView) dialog.getDialog().findViewById(R.id.tv_alert_message)).getText().toString();
	}

	@Test
	public void gpsOffPromptsAndCancelGoesOnToTheMainMapAfterTheTimerWithoutLogin() {
		// With GPS off, the first step of the chain is a prompt. This test stores no login, so
		// cancelling leads straight to the main map.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		DialogFragment prompt = shown(intro, "dialog");
		assertEquals(string(R.string.gps_inactivated), ((TextView) prompt.getDialog().findViewById(R.id.tv_title)).getText().toString());
		click(prompt, R.id.btn_negative);
		assertEquals(VIEW_MAIN_MAP, next(intro).getAction());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void versionBelowTheMinimumForcesTheUpdateAndBelowTheTargetOffersIt() {
		// Per the test's name, these values put the app below the minimum version. The update is
		// forced, and cancelling finishes the screen.
		StubServer.appVersion(2, 2);
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		DialogFragment forced = shown(intro, "dialog");
		assertTrue(message(forced).startsWith(string(R.string.must_version_update_msg)));
		click(forced, R.id.btn_negative);
		assertTrue(intro.isFinishing());

		// These values put the app at or above the minimum but below the target, so the update is
		// only offered.
		StubServer.appVersion(1, 2);
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		DialogFragment offered = shown(intro, "dialog");
		assertEquals(string(R.string.version_update_msg), message(offered));
		click(offered, R.id.btn_positive);
		assertEquals("market://details?id=kr.co.obsavan.mobilecall", shadowOf(intro).getNextStartedActivity().getDataString());
	}

	@Test
	public void storedLoginSendsThePushKeyAgreesNewTermsHidesATickedNoticeAndOpensTheRunningCall() throws Exception {
		// a member who agreed to older terms
		login.setId("early@example.com");
		login.setPassword("early1234");

		// First launch: the push key goes up, then the new terms go through the terms list and agreeClause.do,
		// then the newest notice shows; its box is ticked.
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// next returns the activity the launch screen started. By the time the terms list opens,
		// the push key has been sent.
		Intent terms = next(intro);
		assertTrue(login.getIsRegiPushKey());
		assertEquals("kr.co.obsavan.mobilecall.ui.login.activity.AgreeListActivity", terms.getComponent().getClassName());
		// Returning RESULT_OK from the terms list lets the chain go on to the notice.
		shadowOf(intro).receiveResult(terms, Activity.RESULT_OK, terms);
		DialogFragment notice = shown(intro, "dialog");
		assertEquals("Welcome", ((TextView) notice.getDialog().findViewById(R.id.tv_title)).getText().toString());
		((CheckBox) notice.getDialog().findViewById(R.id.cb_see_after_day)).setChecked(true);
		click(notice, R.id.btn_positive);
		assertEquals(VIEW_MAIN_MAP, next(intro).getAction());

		// Second launch, with the push key sent, newer terms pending (the server starts over) and a call running:
		// the terms list again, the notice stays hidden, and the running call opens.
		StubServer.reset();
		// Logs in and requests a taxi directly on the server, so a call is running when the launch
		// checks status.
		JSONObject info = post("/user/member/login.do", "userId", "early@example.com", "userPass", "early1234").getJSONObject("loginInfo");
		int rcvSeq = post("/user/receive/sendTaxiRequest.do", "accessToken", info.getString("accessToken"),
				"memberNo", info.getString("memberNo"), "startLat", "40.7505", "startLng", "-73.9934").getInt("rcvSeq");
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		terms = next(intro);
		assertEquals("kr.co.obsavan.mobilecall.ui.login.activity.AgreeListActivity", terms.getComponent().getClassName());
		shadowOf(intro).receiveResult(terms, Activity.RESULT_OK, terms);
		Intent mapInfo = next(intro);
		assertEquals("kr.co.obsavan.mobilecall.ui.main.activity.MapInfoActivity", mapInfo.getComponent().getClassName());
		// The running call's status and rcvSeq reach MapInfoActivity as extras, and rcvSeq is also
		// saved in AllocationPreferences.
		assertEquals(100124, mapInfo.getIntExtra("status", 0));
		assertEquals(rcvSeq, mapInfo.getIntExtra("rcvSeq", 0));
		assertEquals(rcvSeq, new AllocationPreferences(app).getRcvSeq());
	}

	@Test
	public void aStoredLoginTheServerRefusesIsWiped() {
		login.setLoginInfo("demo@example.com", "old-password", "1", "token", "Demo User", "us", "2125550100", "", "");
		login.setIsRegiPushKey(true);
		new SaftyNumPreferences(app).setSaftyNumInfo("2125550199", "us");
		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
		// Waits with idling because the refused login reply arrives after setup returns. The wipe
		// then clears the password, token, push key flag and safety number as well.
		TestSupport.waitFor(() -> "".equals(login.getId()));
		assertEquals("", login.getPassword());
		assertEquals("", login.getAccessToken());
		assertFalse(login.getIsRegiPushKey());
		assertEquals("", new SaftyNumPreferences(app).getPhoneNum());
		// Tears down the activity this test built.
		intro.destroy();
	}
}
