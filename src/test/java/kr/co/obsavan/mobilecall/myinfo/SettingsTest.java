/*
 * Tests the settings menu and its screens against the StubServer after a fresh login per test:
 * where each menu item leads, picking a preferred base from a search, changing or deleting a
 * stored base, logout with a refused and an accepted token, and the safe-return number form.
 * Results are checked in the views, in the LoginPreferences, SaftyNumPreferences and
 * NoticePreferences stores, and on the server by posting again through Server.post, e.g. reading
 * baseCd from a new login. Confirmations show as a DialogFragment tagged "dialog", which the
 * dialog helper waits for.
 */
package kr.co.obsavan.mobilecall.myinfo;

import static kr.co.obsavan.mobilecall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.NoticePreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.PreferenceBaseActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.SafeNumberActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 1, 6 and 7: the settings menu, the preferred base, logout and the safe-return number. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static {
		// Starts the server when the class loads; each test then resets it and logs in again.
		StubServer.start();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private LoginPreferences prefs;

	@Before
	public void logIn() throws Exception {
		StubServer.reset();
		prefs = Server.login(app);
	}

	/**
	 * Waits until the fragment is attached, then returns it; the callers reach its buttons through
	 * getDialog().
	 */
	private static DialogFragment dialog(FragmentActivity activity) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	private static String text(android.view.View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * A second login reports what the server has stored, apart from the local preferences.
	 */
	private String baseCdAtNextLogin() throws Exception {
		return Server.post("/user/member/login.do", "userId", Server.ID, "userPass", Server.PASSWORD)
				.getJSONObject("loginInfo").getString("baseCd");
	}

	@Test
	public void menuOpensProfileFavoritesSafeReturnAndTheBasePicker() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.tv_settings_change_profile).performClick();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.CHANGE_PROFILE", shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.tv_settings_favorite).performClick();
		assertEquals("kr.co.obsavan.mobilecall.intent.action.VIEW_FAVORITE", shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.tv_settings_safe_return).performClick();
		assertEquals(SafeNumberActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// With no base stored, the base item opens the picker directly; with one stored it asks
		// first, as the test below shows.
		activity.findViewById(R.id.tv_settings_favorite_base).performClick();
		assertEquals(PreferenceBaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void preferredBaseIsSearchedPickedConfirmedAndStored() throws Exception {
		PreferenceBaseActivity activity = Robolectric.buildActivity(PreferenceBaseActivity.class).setup().get();
		EditText search = activity.findViewById(R.id.et_pre_base);
		search.setText("taxi");
		// The keyboard's search action starts the query; three bases match "taxi".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = activity.findViewById(R.id.lv_pre_base);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Each row reads "country : base name".
		assertEquals("United States : Downtown Taxi", text(list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)));

		list.performItemClick(null, 0, 0);
		// Tapping a base asks for confirmation, naming it in the message.
		DialogFragment confirm = dialog(activity);
		assertEquals("Set Downtown Taxi as your preferred base?", text(confirm.getDialog().findViewById(R.id.tv_alert_message)));
		confirm.getDialog().findViewById(R.id.btn_positive).performClick();
		waitFor(activity::isFinishing);
		// Confirming stores B002 both locally and on the server, then finishes the picker.
		assertEquals("B002", prefs.getBaseCode());
		assertEquals("Downtown Taxi", prefs.getBaseName());
		assertEquals("B002", baseCdAtNextLogin());
	}

	@Test
	public void aNewSearchEmptiesTheListAtOnceAndAsksForItsFirstPageAlone() {
		PreferenceBaseActivity activity = Robolectric.buildActivity(PreferenceBaseActivity.class).setup().get();
		EditText search = activity.findViewById(R.id.et_pre_base);
		ListView list = activity.findViewById(R.id.lv_pre_base);
		search.setText("taxi");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> list.getCount() == 3);

		search.setText("cab");
		// The new search must empty the list at once, before its reply.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// a relayout before the reply, as when the keyboard hides
		list.layout(list.getLeft(), list.getTop() + 1, list.getRight(), list.getBottom() + 1);
		// The progress bar for a further page stays hidden, so the empty list has not asked for a
		// second page.
		assertEquals(android.view.View.GONE, activity.findViewById(R.id.pb_more_list).getVisibility());
		waitFor(() -> list.getCount() == 1);
		// Only the new query's single match is listed, with no rows left from "taxi".
		assertEquals("United States : Midtown Yellow Cab", text(list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)));
	}

	@Test
	public void storedBaseIsChangedOrDeletedFromTheMenuDialog() throws Exception {
		// Registers B003 on the server and logs in again, so the local preferences already hold a
		// base when the screen opens.
		Server.post("/user/registerPreferenceBase.do", "accessToken", prefs.getAccessToken(), "memberNo", prefs.getMemberNo(), "baseCd", "B003");
		prefs = Server.login(app);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.tv_settings_favorite_base).performClick();
		DialogFragment ask = dialog(activity);
		assertEquals("Your preferred base is Seoul Call Taxi. Change it or delete it?", text(ask.getDialog().findViewById(R.id.tv_alert_message)));
		// The positive button changes the base by opening the picker.
		ask.getDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(PreferenceBaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.tv_settings_favorite_base).performClick();
		DialogFragment again = dialog(activity);
		assertEquals("Delete", text(again.getDialog().findViewById(R.id.btn_negative)));
		// The negative button, labelled Delete, removes the base.
		again.getDialog().findViewById(R.id.btn_negative).performClick();
		waitFor(() -> "Deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", prefs.getBaseCode());
		assertEquals("", prefs.getBaseName());
		// Deleting clears the base locally to empty strings, and the next login reports an empty
		// baseCd.
		assertEquals("", baseCdAtNextLogin());
	}

	@Test
	public void logoutRefusedKeepsTheLoginAndAcceptedClearsLoginPushSafetyAndNotices() throws Exception {
		String token = prefs.getAccessToken();
		// Sets push, safety and notice state so the test can show that logout clears each of them.
		prefs.setIsRegiPushKey(true);
		new SaftyNumPreferences(app).setSaftyNumInfo("2125550199", "us");
		new NoticePreferences(app).setNoticeInfo(1, 1735689600L, true);
		// A token the server rejects makes the first logout fail.
		prefs.setAccessToken("stale");
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		activity.findViewById(R.id.tv_settings_withdraw).performClick();
		waitFor(() -> "Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused logout keeps the screen open and the stored login.
		assertFalse(activity.isFinishing());
		assertEquals(Server.ID, prefs.getId());

		// With the real token back, the second logout goes through.
		prefs.setAccessToken(token);
		activity.findViewById(R.id.tv_settings_withdraw).performClick();
		waitFor(activity::isFinishing);
		assertEquals("You are logged out.", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getId());
		assertEquals("", prefs.getAccessToken());
		assertEquals("", prefs.getMemberNo());
		assertFalse(prefs.getIsRegiPushKey());
		assertEquals("", new SaftyNumPreferences(app).getPhoneNum());
		NoticePreferences notices = new NoticePreferences(app);
		assertEquals(0, notices.getNoticeId());
		assertFalse(notices.getNaverAgain());
		// A later request with the old token gets header code F3120.
		assertEquals("F3120", Server.post("/user/getRcvStatus.do", "accessToken", token, "memberNo", "1").getString("code"));
	}

	@Test
	public void safeReturnNumberSavesThePickedCountryAndTheNumber() {
		SafeNumberActivity activity = Robolectric.buildActivity(SafeNumberActivity.class).setup().get();
		TextView country = activity.findViewById(R.id.tv_country_num);
		country.performClick();
		ListView countries = (ListView) dialog(activity).getDialog().findViewById(R.id.list_view);
		// Finds the adapter position of "kr" by its code, since the list order is not fixed here.
		int korea = 0;
		while (!"kr".equals(((Country) countries.getAdapter().getItem(korea)).code)) {
			korea++;
		}
		countries.performItemClick(null, korea, korea);
		// Picking Korea shows its dialling prefix, +82.
		assertEquals("+82", country.getText().toString());
		((EditText) activity.findViewById(R.id.et_phone_number)).setText("01012345678");
		// Saving is done on the spot, with no wait, and the screen finishes at once.
		activity.findViewById(R.id.btn_positive).performClick();
		assertTrue(activity.isFinishing());
		SaftyNumPreferences saved = new SaftyNumPreferences(app);
		assertEquals("kr", saved.getCountryCode());
		assertEquals("01012345678", saved.getPhoneNum());

		// A new screen loads the saved country and number back into its fields.
		SafeNumberActivity again = Robolectric.buildActivity(SafeNumberActivity.class).setup().get();
		assertEquals("+82", text(again.findViewById(R.id.tv_country_num)));
		assertEquals("01012345678", text(again.findViewById(R.id.et_phone_number)));
	}
}
