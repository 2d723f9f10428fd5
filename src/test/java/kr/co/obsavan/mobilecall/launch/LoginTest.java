/*
 * Covers login, the help screen and password recovery on Robolectric screens backed by the stub
 * server, which is started once per class and reset before each test. The login test steps through
 * the field checks one by one before a real login. It then asserts what LoginPreferences and
 * SaftyNumPreferences received. The password test captures the new password that the server prints
 * to standard output and logs in with it. findPassword is shared by two tests: it opens
 * FindMyInfoActivity from the login screen with the SIM country set to "us".
 */
package kr.co.obsavan.mobilecall.launch;

import static kr.co.obsavan.mobilecall.launch.LaunchSupport.click;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.next;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.shown;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.string;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.text;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.toastSays;
import static kr.co.obsavan.mobilecall.launch.LaunchSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.TestSupport;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.login.activity.FindMyInfoActivity;
import kr.co.obsavan.mobilecall.ui.login.activity.LoginActivity;
import kr.co.obsavan.mobilecall.ui.main.activity.HelpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Logging in, the help screen and finding a password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	static {
		// Starts the server at class load, before any activity is built.
		StubServer.start();
	}

	/**
	 * Application context, used to read the stored login and safety number after the screens act.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Before each test, resets the server, so the password changed by the recovery test does
		// not break the login test.
		StubServer.reset();
	}

	@Test
	public void loginChecksTheFieldsStoresTheLoginSendsThePushKeyFetchesTheSafetyNumberAndShowsTheNotice() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_id, "demo");
		click(login, R.id.btn_login);
		// "demo" is not accepted as an ID, and the check_id_msg toast comes before any request is
		// made.
		toastSays(string(R.string.check_id_msg));
		type(login, R.id.et_login_id, "demo@example.com");
		click(login, R.id.btn_login);
		// With a valid ID but an empty password, the next check reports the missing password.
		toastSays(string(R.string.check_password));
		type(login, R.id.et_login_pw, "wrong-password");
		click(login, R.id.btn_login);
		// A wrong password reaches the server, and its message text is shown as the toast.
		toastSays("Wrong ID or password.");

		type(login, R.id.et_login_pw, "demo1234");
		click(login, R.id.btn_login);
		// A successful login shows the notice dialog, and the stored values are asserted while it
		// is still open.
		DialogFragment notice = shown(login, "dialog");
		LoginPreferences prefs = new LoginPreferences(app);
		assertEquals("demo@example.com", prefs.getId());
		assertEquals("demo1234", prefs.getPassword());
		assertEquals("2125550100", prefs.getPhoneNum());
		// True once the push key has been sent to the server after login.
		assertTrue(prefs.getIsRegiPushKey());
		// The safety number fetched after login is stored in its own preferences.
		assertEquals("2125550199", new SaftyNumPreferences(app).getPhoneNum());
		assertFalse(login.isFinishing());
		click(notice, R.id.btn_positive);
		// The login screen finishes only when the notice's positive button is pressed.
		assertTrue(login.isFinishing());
	}

	@Test
	public void helpOpensFromTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_login_help);
		// No wait is needed, because the help screen is started within the click.
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(string(R.string.help_title), text(help, R.id.tv_title));
		click(help, R.id.btn_left);
		// The left title button closes the help screen.
		assertTrue(help.isFinishing());
	}

	private FindMyInfoActivity findPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_login_findpw);
		// The SIM country is set before FindMyInfoActivity is built, so the screen starts with
		// "+1" as its country code.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		return Robolectric.buildActivity(FindMyInfoActivity.class, next(login)).setup().get();
	}

	@Test
	public void findPasswordChecksTheFieldsAndOnlyTheTextedNewPasswordLogsIn() {
		FindMyInfoActivity find = findPassword();
		assertEquals("+1", text(find, R.id.tv_find_country_code));
		click(find, R.id.btn_find_ok);
		// The checks run in order: ID, then name, then phone. Each empty or bad field stops at its
		// own toast.
		toastSays(string(R.string.check_id_msg));
		type(find, R.id.et_find_id, "demo@example.com");
		click(find, R.id.btn_find_ok);
		toastSays(string(R.string.check_name));
		type(find, R.id.et_find_name, "Demo User");
		type(find, R.id.et_find_phone_num, "212555010");
		click(find, R.id.btn_find_ok);
		// The nine-digit number 212555010 is rejected by the phone check.
		toastSays(string(R.string.check_phone_num));
		type(find, R.id.et_find_phone_num, "2125550100");
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stub server prints the new password to standard output, so that output is captured
		// for the length of the request.
		System.setOut(new PrintStream(sms, true));
		try {
			click(find, R.id.btn_find_ok);
			TestSupport.waitFor(find::isFinishing);
		} finally {
			// Restoring in finally puts System.out back even if the wait fails.
			System.setOut(out);
		}
		toastSays(string(R.string.send_pw_success_msg));

		// Captures the printed password as the first run of non-space characters after the phone
		// number.
		Matcher printed = Pattern.compile("SMS new password for \\+us 2125550100: (\\S+)").matcher(sms.toString());
		assertTrue(printed.find());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_login_id, "demo@example.com");
		type(login, R.id.et_login_pw, "demo1234");
		click(login, R.id.btn_login);
		// The old password no longer logs in once a new one has been sent.
		toastSays("Wrong ID or password.");
		type(login, R.id.et_login_pw, printed.group(1));
		click(login, R.id.btn_login);
		shown(login, "dialog");
		// Logging in with the texted password stores that password.
		assertEquals(printed.group(1), new LoginPreferences(app).getPassword());
	}

	@Test
	public void findPasswordOfAnUnknownMemberShowsTheServersMessage() {
		FindMyInfoActivity find = findPassword();
		type(find, R.id.et_find_id, "nobody@example.com");
		type(find, R.id.et_find_name, "Nobody");
		type(find, R.id.et_find_phone_num, "2125550100");
		click(find, R.id.btn_find_ok);
		// An unknown member gets the server's own message, and the screen stays open.
		toastSays("No member matches these details.");
		assertFalse(find.isFinishing());
	}
}
