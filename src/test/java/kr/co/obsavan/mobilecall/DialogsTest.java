/*
 * Robolectric tests that open each dialog through a real CActivity and check what reaches the
 * caller's listener. Every listener appends its values to the shared got list, and the list is
 * compared at the end, so its order is the order of the clicks. Fragment commits and click
 * handling run as posted main-looper work. For that reason shown idles the looper before looking a
 * fragment up by tag, and click idles it again after performClick.
 */
package kr.co.obsavan.mobilecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.ui.dialog.CountryListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.DatePickerDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.NoticeDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.SafeNumberDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.SingleChoiceListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.SingleListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.TimePickerDialogFragment;
import kr.co.obsavan.mobilecall.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialogs as the screens show them, through CActivity. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	private CActivity activity;
	/**
	 * JUnit creates a new test instance for each test method, so got starts empty in every test.
	 */
	private final List<Object> got = new ArrayList<Object>();

	@Before
	public void setUp() {
		// setup drives the activity through create, start and resume, so its fragment manager can
		// commit dialog fragments.
		activity = Robolectric.buildActivity(CActivity.class).setup().get();
	}

	/**
	 * Returns null when no fragment has the tag, which several tests use to prove that a dialog
	 * was removed.
	 */
	private DialogFragment shown(String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The view is looked up in the dialog's window because dialog content does not belong to the
	 * activity's view tree.
	 */
	private View click(DialogFragment fragment, int id) {
		View v = fragment.getDialog().findViewById(id);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return v;
	}

	@Test
	public void alertShowsItsTextsAndReportsEachButton() {
		Bundle bundle = new Bundle();
		bundle.putString("TITLE", "Title");
		bundle.putString("MESSAGE", "Message");
		bundle.putString("POSITIVE_BUTTON", "Yes");
		bundle.putString("NEGATIVE_BUTTON", "No");
		// which is the DialogInterface button constant, so got records which button fired.
		DialogInterface.OnClickListener listener = (dialog, which) -> got.add(which);
		activity.showAlertDialog(bundle, listener);
		DialogFragment alert = shown("dialog");
		assertEquals("Title", ((TextView) alert.getDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("Message", ((TextView) alert.getDialog().findViewById(R.id.tv_alert_message)).getText().toString());
		click(alert, R.id.btn_positive);
		// The check accepts either a dropped dialog or a hidden one, since a dismissed fragment
		// may no longer hold its dialog.
		assertFalse(alert.getDialog() != null && alert.getDialog().isShowing());

		// The same tag can be shown again because the positive click closed the first alert.
		activity.showAlertDialog(bundle, listener);
		click(shown("dialog"), R.id.btn_negative);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), got);
	}

	@Test
	public void noticeHandsBackItsBoxAsIsCheck() {
		NoticeDialogFragment notice = NoticeDialogFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("MESSAGE", "News");
		bundle.putString("POSITIVE_BUTTON", "OK");
		notice.setArguments(bundle);
		notice.setOnClickListener((dialog, which) -> got.add(which));
		activity.showDialog(notice);
		shown("dialog");
		((CheckBox) notice.getDialog().findViewById(R.id.cb_see_after_day)).setChecked(true);
		click(notice, R.id.btn_positive);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE), got);
		assertTrue(notice.getArguments().getBoolean("isCheck"));

		NoticeDialogFragment closeOnly = NoticeDialogFragment.newInstance();
		bundle = new Bundle();
		bundle.putString("NEGATIVE_BUTTON", "Close");
		// This notice has only a close button and cannot be cancelled by back or an outside touch,
		// so the negative button is its only way out.
		bundle.putBoolean("CANCEL", false);
		closeOnly.setArguments(bundle);
		closeOnly.setOnClickListener((dialog, which) -> got.add(which));
		activity.showDialog(closeOnly);
		shown("dialog");
		click(closeOnly, R.id.btn_negative);
		assertEquals(Arrays.asList(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), got);
		// A null lookup confirms that the close button removed the fragment as well as reporting
		// BUTTON_NEGATIVE.
		assertNull(shown("dialog"));
	}

	@Test
	public void safeNumberHandsBackItsCodeAndNumberOnOk() {
		SafeNumberDialogFragment safe = SafeNumberDialogFragment.newInstance(activity, "Safe", "kr", "01012345678");
		// The OK view carries the code and number as tags keyed by the ids of the country and
		// phone fields. The listener joins them with a space.
		safe.setOnClickListener(v -> got.add(v.getTag(R.id.tv_country_num) + " " + v.getTag(R.id.et_phone_number)));
		activity.showDialog(safe);
		shown("dialog");
		click(safe, R.id.btn_positive);
		assertEquals(Arrays.asList("kr 01012345678"), got);
		assertNull(shown("dialog"));
	}

	@Test
	public void listsHandBackThePickedIndex() {
		SingleListDialogFragment list = SingleListDialogFragment.newInstance("Pick", new String[] {"a", "b", "c"});
		list.setOnItemClickListener((parent, view, position, id) -> got.add(position));
		activity.showDialog(list);
		ListView listView = (ListView) shown("dialog").getDialog().findViewById(R.id.list_view);
		// Clicking position 1 reports index 1, the second entry.
		listView.performItemClick(null, 1, 1);

		SingleChoiceListDialogFragment choice = SingleChoiceListDialogFragment.newInstance("Reason", Arrays.asList("x", "y", "z"));
		choice.setOnClickListener(v -> got.add(v.getTag()));
		activity.showDialog(choice);
		((ListView) shown("dialog").getDialog().findViewById(R.id.list_view)).setItemChecked(2, true);
		click(choice, R.id.btn_positive);
		assertEquals(Arrays.asList(1, 2), got);
	}

	@Test
	public void countryListShowsNameAndCodeAndHandsBackTheCountry() {
		// The table is keyed by lowercase ISO code. The phone codes are bare digits, such as 82
		// for kr.
		HashMap<String, Country> countries = Util.getCountryCode(activity);
		assertEquals("82", countries.get("kr").phoneCode);
		assertEquals("1", countries.get("us").phoneCode);
		List<Country> list = new ArrayList<Country>(Arrays.asList(countries.get("kr"), countries.get("ph")));
		CountryListDialogFragment dialog = CountryListDialogFragment.newInstance("Country", list);
		CountryListDialogFragment noListener = CountryListDialogFragment.newInstance("Other", Arrays.asList(countries.get("us")));
		dialog.setOnItemClickListener((parent, view, position, id) -> got.add(parent.getItemAtPosition(position)));
		activity.showDialog(dialog);
		ListView listView = (ListView) shown("dialog").getDialog().findViewById(R.id.list_view);
		// Row 1 is the second country passed in, ph. Its label is the name followed by the phone
		// code in parentheses, for example "(63)".
		View row = listView.getAdapter().getView(1, null, listView);
		assertEquals(countries.get("ph").name + "(63)", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		listView.performItemClick(row, 1, 1);
		assertEquals(Arrays.asList(countries.get("ph")), got);

		// This dialog has no listener. Picking a row still closes it, as the null lookup shows.
		activity.showDialog(noListener);
		((ListView) shown("dialog").getDialog().findViewById(R.id.list_view)).performItemClick(null, 0, 0);
		assertNull(shown("dialog"));
	}

	@Test
	public void pickersHandBackTheDateAndATimeSnappedToTenMinutes() {
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.MARCH, 5, 14, 30, 0);
		DatePickerDialogFragment date = DatePickerDialogFragment.newInstance("", start.getTimeInMillis());
		DatePickerDialogFragment.newInstance("", 0); // another picker made meanwhile keeps its own date
		// The listener receives year, month, day, hour and minute. From the date picker, hour and
		// minute come unchanged from the start time, 14 and 30.
		date.setOnDateTimeSetListener((y, m, d, h, min) -> got.addAll(Arrays.asList(y, m, d, h, min)));
		activity.showDialog(date);
		((DatePicker) shown("dialog").getDialog().findViewById(R.id.date_picker)).updateDate(2026, Calendar.APRIL, 9);
		click(date, R.id.btn_positive);

		TimePickerDialogFragment time = TimePickerDialogFragment.newInstance("", start.getTimeInMillis());
		TimePickerDialogFragment.newInstance("", 0);
		time.setOnDateTimeSetListener((y, m, d, h, min) -> got.addAll(Arrays.asList(h, min)));
		activity.showDialog(time);
		TimePicker picker = (TimePicker) shown("dialog").getDialog().findViewById(R.id.time_picker);
		// 31 reads back as 40 because minutes round up to the next multiple of ten.
		picker.setCurrentMinute(31);
		assertEquals(40, (int) picker.getCurrentMinute());
		// 51 rounds up to 60, which rolls the hour from 14 to 15 and the minute to 0. These are
		// the last two values expected below.
		picker.setCurrentMinute(51);
		click(time, R.id.btn_positive);
		// The first five values come from the date picker and the last two from the time picker.
		assertEquals(Arrays.asList(2026, Calendar.APRIL, 9, 14, 30, 15, 0), got);
	}

	@Test
	public void progressDialogIsOneAtATimeAndReportsItsDismissal() {
		activity.showProgressDialog();
		shadowOf(Looper.getMainLooper()).idle();
		// A second show while one is already open must not stack another fragment; the count check
		// below proves only one exists.
		activity.showProgressDialog("Loading", true, dialog -> got.add("dismissed"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
		// Closing removes the progress_dialog fragment and fires the dismiss listener given in the
		// second show exactly once.
		activity.closeProgressDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog"));
		assertEquals(Arrays.asList("dismissed"), got);
	}
}
