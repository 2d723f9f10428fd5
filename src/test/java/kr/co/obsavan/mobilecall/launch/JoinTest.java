/*
 * Walks the sign-up and profile-change screens under Robolectric against the stub server, using
 * LaunchSupport helpers that idle the main looper after each click and poll with
 * TestSupport.waitFor until toasts, dialogs or started screens appear. The first test goes from
 * the login screen into JoinActivity and feeds the join screen's result back to the login screen
 * through the same request intent. It then checks what LoginPreferences holds and that a fresh
 * IntroActivity goes straight to the main map. The second test seeds LoginPreferences from a real
 * login reply before opening JoinActivity with the CHANGE_PROFILE action.
 */
package kr.co.obsavan.mobilecall.launch;

import static kr.co.obsavan.mobilecall.launch.LaunchSupport.click;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.next;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.post;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.settle;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.shown;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.string;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.text;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.toastSays;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.TestSupport;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.login.activity.JoinActivity;
import kr.co.obsavan.mobilecall.ui.login.activity.LoginActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Signing up from the login screen, and changing the profile. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {

	static {
		// The static initializer runs when the class loads, before any test builds an activity, so
		// the screens' requests have a server to reach.
		StubServer.start();
	}

	/**
	 * Application context; the LoginPreferences built from it let the tests read back what the
	 * screens stored.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Resets the stub server before each test, so a member created by sign-up or a changed
		// profile does not reach the other test.
		StubServer.reset();
	}

	@Test
	public void signUpChecksTheIdCertifiesThePhoneAgreesAndLogsInOnTheLoginScreenAndTheNextLaunch() {
		// setup() takes the activity through create, start and resume, so its views exist before
		// they are clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_join);
		// Keeps the started intent, because the join result must later be delivered against this
		// same request.
		Intent request = next(login);
		JoinActivity join = Robolectric.buildActivity(JoinActivity.class, request).setup().get();
		type(join, R.id.et_join_id, "demo@example.com");
		click(join, R.id.btn_id_check);
		toastSays(string(R.string.cannot_use_id_msg));
		type(join, R.id.et_join_id, "new@example.com");
		click(join, R.id.btn_id_check);
		toastSays(string(R.string.can_use_id_msg));

		click(join, R.id.tv_join_country_code);
		// shown waits until the DialogFragment tagged "dialog" exists and has its Dialog before
		// the list is read from it.
		ListView countries = (ListView) shown(join, "dialog").getDialog().findViewById(R.id.list_view);
		for (int i = 0; i < countries.getCount(); i++) {
			// Matches the row by country name rather than position, so the test does not depend on
			// the list's order.
			if ("United States".equals(((Country) countries.getItemAtPosition(i)).name)) countries.performItemClick(null, i, i);
		}
		// Picking United States puts its dialing code "+1" in the country field.
		assertEquals("+1", text(join, R.id.tv_join_country_code));
		type(join, R.id.et_join_pw, "newpass12");
		type(join, R.id.et_join_name, "New Rider");
		type(join, R.id.et_join_phone_num, "2125550188");
		click(join, R.id.btn_join_certification);
		// settle waits until the "progress_dialog" fragment is gone, meaning the certification
		// reply has been handled.
		settle(join);

		click(join, R.id.tv_join_view_agree);
		Intent terms = next(join);
		assertEquals("kr.co.obsavan.mobilecall.ui.login.activity.AgreeListActivity", terms.getComponent().getClassName());
		// Returns RESULT_OK from the terms screen, and only the ticked box is checked afterwards.
		shadowOf(join).receiveResult(terms, Activity.RESULT_OK, terms);
		assertTrue(((CheckBox) join.findViewById(R.id.cb_join_agree)).isChecked());

		type(join, R.id.et_join_certification_num, "wrong");
		click(join, R.id.btn_sign_up);
		// A wrong number is answered with the auth_time_out message, which is the text the screen
		// shows here.
		toastSays(string(R.string.auth_time_out_msg));
		// signNumber yields the number the stub server expects for country "us" and this phone, so
		// sign-up succeeds.
		type(join, R.id.et_join_certification_num, StubServer.signNumber("us", "2125550188"));
		click(join, R.id.btn_sign_up);
		TestSupport.waitFor(join::isFinishing);

		// Delivers the join screen's result code and intent to the login screen as the framework
		// would, which fills the ID and password fields.
		shadowOf(login).receiveResult(request, shadowOf(join).getResultCode(), shadowOf(join).getResultIntent());
		assertEquals("new@example.com", text(login, R.id.et_login_id));
		assertEquals("newpass12", text(login, R.id.et_login_pw));
		LoginPreferences prefs = new LoginPreferences(app);
		// The access token is stored only after the follow-up login completes, so wait for it
		// before reading the other fields.
		TestSupport.waitFor(() -> prefs.getAccessToken() != null);
		assertEquals("new@example.com", prefs.getId());
		assertEquals("New Rider", prefs.getUserName());

		// agreed at sign-up: the next launch goes on to the main map without the terms
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Confirms the intro dialog; because the terms were agreed at sign-up, the next screen is
		// the main map rather than the terms.
		click(shown(intro, "dialog"), R.id.btn_positive);
		assertEquals(IntroTest.VIEW_MAIN_MAP, next(intro).getAction());
	}

	@Test
	public void changeProfileIsFilledFromTheStoredLoginAndStoresTheChange() throws Exception {
		// Logs in over HTTP first, so the stored member number and access token are ones the
		// server issued.
		JSONObject info = post("/user/member/login.do", "userId", "demo@example.com", "userPass", "demo1234").getJSONObject("loginInfo");
		LoginPreferences prefs = new LoginPreferences(app);
		// The arguments are ID, password, member number, token, name, country "us" and phone,
		// followed by two empty strings.
		prefs.setLoginInfo("demo@example.com", "demo1234", info.getString("memberNo"), info.getString("accessToken"),
				"Demo User", "us", "2125550100", "", "");
		// The CHANGE_PROFILE action opens the join screen in profile mode, with its title changed
		// and its fields filled from LoginPreferences.
		JoinActivity join = Robolectric.buildActivity(JoinActivity.class,
				new Intent("kr.co.obsavan.mobilecall.intent.action.CHANGE_PROFILE")).setup().get();
		assertEquals(string(R.string.change_profile), text(join, R.id.tv_title));
		assertEquals("demo1234", text(join, R.id.et_join_pw));
		assertEquals("Demo User", text(join, R.id.et_join_name));
		// The stored country "us" is shown as "+1".
		assertEquals("+1", text(join, R.id.tv_join_country_code));
		assertEquals("2125550100", text(join, R.id.et_join_phone_num));

		type(join, R.id.et_join_pw, "newpass12");
		type(join, R.id.et_join_name, "Demo Rider");
		type(join, R.id.et_join_phone_num, "2125550111");
		click(join, R.id.btn_join_certification);
		settle(join);
		// The new phone number needs its own certification number, so signNumber is computed for
		// 2125550111.
		type(join, R.id.et_join_certification_num, StubServer.signNumber("us", "2125550111"));
		click(join, R.id.btn_sign_up);
		TestSupport.waitFor(join::isFinishing);
		// The success toast and the stored values are checked only after the screen finishes.
		toastSays(string(R.string.profile_changed_complete));
		assertEquals("newpass12", prefs.getPassword());
		assertEquals("Demo Rider", prefs.getUserName());
		assertEquals("2125550111", prefs.getPhoneNum());
	}
}
