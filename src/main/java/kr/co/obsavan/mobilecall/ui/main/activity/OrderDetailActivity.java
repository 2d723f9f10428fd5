/*
 * Drives one screen that either sends a taxi order to the server or, when started with the
 * add-favorite action, packs the same form into a Favorite that goes back to the caller. onCreate
 * runs initIntent, initLayout, initData and updateView in that order. The mode taken from the
 * intent sets the labels, initData fills the fields from an incoming Favorite or from stored
 * preferences, and updateView then works out which rows are visible from those fields and
 * counters. Route points arrive through onActivityResult from the map and search screens. Date,
 * time, country and car-type choices come back through dialog listeners that write straight into
 * member fields. On submit, checkData must pass before either the favorite return or requestOrder,
 * whose AQuery reply lands in requestApiCallback; the voucher check and the destination country
 * lookup are further asynchronous calls answered by named callback methods.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.GeoRes;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.CountryListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.DatePickerDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.SingleListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.TimePickerDialogFragment;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every handled view click goes through the one onClick
 * switch keyed by view id.
 */
public class OrderDetailActivity extends CActivity implements View.OnClickListener {

	private static final boolean IS_SHOW_RESERVATION = true;
	/**
	 * Compile-time switch read by updateView; while true, the voucher row is visible in both
	 * modes.
	 */
	private static final boolean IS_SHOW_VOUCHER = true;
	/**
	 * Request codes for startActivityForResult. The destination code is shared by the map picker
	 * and the text search, so the same branch of onActivityResult handles both results.
	 */
	private static final int REQUEST_STARTING_ADDR = 0;
	private static final int REQUEST_DESTINATION_ADDR = 1;
	/**
	 * Upper bound in seconds, compared with the millisecond gap divided by 1000 in
	 * checkedReservationTime; 2592000 seconds is 30 days, the same span maxReservationTime adds.
	 */
	private static final int RESERVATION_MAX_TIME = 2592000;

	/**
	 * Screen modes, chosen once in initIntent from the intent action.
	 */
	private class Mode {
		private static final int MODE_ORDER = 0;
		private static final int MODE_ADD_FAVORITE = 1;
	}

	/**
	 * Voucher eligibility states held in mVoucher; NONE means the server has not yet been asked
	 * during this activity's life.
	 */
	private class Check {
		private static final int NONE = 0;
		private static final int CAN_USE = 1;
		private static final int CANNOT_USE = 2;
	}

	private TextView tvTitle, tvReservationDate, tvReservationTime,
			tvStartingPoint, tvCountryNum, tvCarType, tvSafeCountryNum1;
	private CheckBox cbReservation, cbVoucher, cbSafeReturn;
	private EditText etDestination, etNotes, etStopPoint1, etStopPoint2,
			etStopPoint3, etPhonNum, etSafePhonNum1;
	private LinearLayout llReservation, llReservationTime, llStopPoint1,
			llStopPoint2, llStopPoint3, llVoucher, llAddStopPoint,
			llAddOrderItem, llSafeReturn, llSafePhonNum1;
	private Button btnBottom;
	private ImageButton btnTitleRight;

	private int mMode = Mode.MODE_ORDER;

	/**
	 * The empty-string defaults can be replaced by null when an intent or bundle lacks the key,
	 * because getStringExtra and Bundle.getString return null for missing keys.
	 */
	private String mStartingPointCountryCode = "";
	private String mStartingPointTitle = "";
	private String mStartingPointAddress = "";
	private String mDestinationCountryCode = "";
	private String mDestinationTitle = "";
	private String mDestinationAddress = "";

	/**
	 * Index into the car-type picker: 0 none, 1 normal, 2 big. requestOrder maps it to a
	 * Global.CarType code.
	 */
	private int mCarType = 0;
	/**
	 * Number of stop-point rows shown, from 0 to 3. It starts at 1 so one empty row is visible,
	 * and updateView hides every row when it reaches 0.
	 */
	private int mStopPointCount = 1;
	private ArrayList<String> mStopPoint = new ArrayList<String>();
	/**
	 * Countries for the orderer's and the safe-return numbers. Each stays null until picked or
	 * resolved from preferences, a favorite or the SIM, and checkData refuses to submit while a
	 * needed one is null.
	 */
	private Country mPhoneCountry = null;
	private Country mSafeReturnNumCountry = null;

	private int mVoucher = Check.NONE;
	/**
	 * Set by the title star and acted on only after a successful order, when requestApiCallback
	 * stores the form as a new favorite.
	 */
	private boolean mIsAddFavorite = false;
	/**
	 * Count of stored favorites, read once in initData; the star refuses to arm once it reaches
	 * 10.
	 */
	private int mFavoriteCount = 0;

	/**
	 * Static, so all instances share it and every onCreate reloads it. Keys are the country-code
	 * strings looked up from preferences, favorites and the SIM.
	 */
	private static HashMap<String, Country> mCountries;

	/**
	 * Candidate reservation moment, seeded by initReservationTime and then edited field by field
	 * by the date and time pickers.
	 */
	private Calendar mReservationTime;
	private LatLng mStartingPointLatLng;
	private LatLng mDestinationLatLng;

	/**
	 * Sorts by country name with an English-locale Collator, so the order follows English
	 * alphabetic rules instead of raw character codes.
	 */
	private static final Comparator<Country> COUNTRY_COMPARATOR = new Comparator<Country>() {

		private final Collator collator = Collator
				.getInstance(Locale.ENGLISH);

		@Override
		public int compare(Country object1, Country object2) {
			return collator.compare(String.valueOf(object1.name),
					String.valueOf(object2.name));
		}
	};

	/**
	 * These helpers are created in initData and stay null until then, so no method that uses them
	 * may run before onCreate reaches initData.
	 */
	private FavoriteContentAdapter mFavoriteContentAdapter;

	private LoginPreferences mLoginPrefs;
	private SaftyNumPreferences mSaftyNumPrefs;
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_order_activity);

		// The order matters. initLayout reads the mMode set by initIntent, initData needs the
		// views found by initLayout, and updateView relies on mStopPointCount and the add-items
		// row visibility that initData may change.
		initIntent();
		initLayout();
		initData();
		updateView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled picker leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_STARTING_ADDR:
				// Title and address come back separately. The label prefers the title and keeps
				// its old text when both are empty.
				mStartingPointTitle = data.getStringExtra("title");
				mStartingPointAddress = data.getStringExtra("address");
				// Missing coordinates default to 0.0, so every OK result yields a non-null LatLng.
				mStartingPointLatLng = new LatLng(
						data.getDoubleExtra("lat", 0.0),
						data.getDoubleExtra("lng", 0.0));
				mStartingPointCountryCode = data.getStringExtra("countryCode");

				if (!TextUtils.isEmpty(mStartingPointTitle)) {
					tvStartingPoint.setText(mStartingPointTitle);
				} else if (!TextUtils.isEmpty(mStartingPointAddress)) {
					tvStartingPoint.setText(mStartingPointAddress);
				}
				break;
			case REQUEST_DESTINATION_ADDR:
				mDestinationTitle = data.getStringExtra("title");
				mDestinationAddress = data.getStringExtra("address");
				mDestinationLatLng = new LatLng(
						data.getDoubleExtra("lat", 0.0),
						data.getDoubleExtra("lng", 0.0));
				// For this result the destination country code comes only from the asynchronous
				// Place Details lookup, which fills mDestinationCountryCode later in
				// getCodeCallback; without a reference, the code keeps its previous value.
				String reference = data.getStringExtra("reference");

				if (!TextUtils.isEmpty(reference))
					getCountryCode(reference);

				// Falls back to the address so the edit box shows readable text; setSelection then
				// puts the cursor at the end of it.
				if (TextUtils.isEmpty(mDestinationTitle))
					mDestinationTitle = mDestinationAddress;

				etDestination.setText(mDestinationTitle);
				etDestination.setSelection(mDestinationTitle.length());

				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			onBackPressed();
			break;
		case R.id.btn_right:
			// The star toggles the add-to-favorites flag. Arming is refused once 10 favorites
			// exist, while disarming is always allowed.
			if (mIsAddFavorite) {
				mIsAddFavorite = false;
				btnTitleRight.setImageResource(R.drawable.btn_fa_normal);
			} else if (mFavoriteCount < 10) {
				mIsAddFavorite = true;
				btnTitleRight.setImageResource(R.drawable.btn_fa_selected);
				ImToast.showToast(getApplicationContext(),
						R.string.add_to_bookmark);
			} else {
				ImToast.showToast(getApplicationContext(), R.string.can_be_saved_up_to_10);
			}
			break;
		// The checkbox has already flipped by the time the click arrives, so updateView only has
		// to show or hide the date and time row.
		case R.id.cb_order_reservation:
			updateView();
			break;
		// Opens on the current reservation moment and writes back only year, month and day,
		// keeping hour and minute.
		case R.id.tv_order_reservation_date: {
			DatePickerDialogFragment startDatePickerDialogFragment = DatePickerDialogFragment
					.newInstance(null, mReservationTime.getTimeInMillis());
			startDatePickerDialogFragment
					.setOnDateTimeSetListener(new DatePickerDialogFragment.OnDateTimeSetListener() {
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							mReservationTime.set(Calendar.YEAR, year);
							mReservationTime.set(Calendar.MONTH, monthOfYear);
							mReservationTime.set(Calendar.DAY_OF_MONTH,
									dayOfMonth);
							
							// Passing true snaps an out-of-range moment onto the nearest allowed
							// bound. That can change the time of day too, so in that case the time
							// label is refreshed as well.
							if( !checkedReservationTime(true) ){
								tvReservationTime.setText(Util.formatTime(
										getApplicationContext(), mReservationTime
										.getTimeInMillis()));
							}

							tvReservationDate.setText(Util.formatDate(
									getApplicationContext(), mReservationTime
											.getTimeInMillis(), false));
						}
					});
			showDialog(startDatePickerDialogFragment);
		}
			break;
		// Mirrors the date case: it writes hour and minute, and refreshes the date label when
		// snapping moves the day.
		case R.id.tv_order_reservation_time: {

			TimePickerDialogFragment startTimePickerDialogFragment = TimePickerDialogFragment
					.newInstance(null, mReservationTime.getTimeInMillis());
			startTimePickerDialogFragment
					.setOnDateTimeSetListener(new TimePickerDialogFragment.OnDateTimeSetListener() {
						public void onDateTimeSet(int year, int monthOfYear,
								int dayOfMonth, int hour, int minute) {
							Logging.i("hour : " + hour + "minute : " + minute);
							mReservationTime.set(Calendar.HOUR_OF_DAY, hour);
							mReservationTime.set(Calendar.MINUTE, minute);
							
							if( !checkedReservationTime(true) ){
								tvReservationDate.setText(Util.formatDate(
										getApplicationContext(), mReservationTime
											.getTimeInMillis(), false));	
							}

							tvReservationTime.setText(Util.formatTime(
									getApplicationContext(), mReservationTime
											.getTimeInMillis()));
						}
					});
			showDialog(startTimePickerDialogFragment);
		}
			break;
		// Hands the current start point to the map screen so it opens there; coordinates are left
		// out while none are known.
		case R.id.btn_order_starting_point_change:
			Intent startAddr = new Intent(getApplicationContext(),
					SubMapActivity.class);
			startAddr.putExtra("titleText", getString(R.string.starting_point));
			startAddr.putExtra("title", mStartingPointTitle);
			startAddr.putExtra("address", mStartingPointAddress);
			if (mStartingPointLatLng != null) {
				startAddr.putExtra("lat", mStartingPointLatLng.latitude);
				startAddr.putExtra("lng", mStartingPointLatLng.longitude);
			}
			startActivityForResult(startAddr, REQUEST_STARTING_ADDR);
			break;
		case R.id.btn_order_destination_search:
			getTextSearch();
			break;
		// Same as the start-point case but for the destination, and the result comes back on the
		// shared destination request code.
		case R.id.btn_order_destivaion_change:
			Intent desAddr = new Intent(getApplicationContext(),
					SubMapActivity.class);
			desAddr.putExtra("titleText", getString(R.string.destination));
			desAddr.putExtra("title", mDestinationTitle);
			desAddr.putExtra("address", mDestinationAddress);
			if (mDestinationLatLng != null) {
				desAddr.putExtra("lat", mDestinationLatLng.latitude);
				desAddr.putExtra("lng", mDestinationLatLng.longitude);
			}
			startActivityForResult(desAddr, REQUEST_DESTINATION_ADDR);
			break;
		// Removing row 1 shifts the later rows' text up before the count drops. For example A, B,
		// C becomes B, C and an empty third field, which updateView then hides.
		case R.id.btn_order_delete_stop_point_1:

			if (etStopPoint2.getVisibility() == View.VISIBLE) {
				etStopPoint1.setText(etStopPoint2.getText().toString());
				etStopPoint2.setText("");
			}

			if (etStopPoint3.getVisibility() == View.VISIBLE) {
				etStopPoint2.setText(etStopPoint3.getText().toString());
				etStopPoint3.setText("");
			}

			mStopPointCount--;
			updateView();
			break;
		// Removing row 2 moves row 3's text into it and leaves row 1 alone.
		case R.id.btn_order_delete_stop_point_2:

			if (etStopPoint3.getVisibility() == View.VISIBLE) {
				etStopPoint2.setText(etStopPoint3.getText().toString());
				etStopPoint3.setText("");
			}
			mStopPointCount--;
			updateView();

			break;
		case R.id.btn_order_delete_stop_point_3:

			etStopPoint3.setText("");
			mStopPointCount--;
			updateView();
			break;
		// Adding is capped at 3 rows, and updateView also hides the add button at 3.
		case R.id.btn_order_add_stop_point:

			if (mStopPointCount < 3) {
				mStopPointCount++;
			}

			updateView();
			break;
		// A fresh sorted list is built each time the dialog opens, and the listener indexes that
		// same list, so the clicked position maps to the name shown.
		case R.id.tv_order_country_num: {
			final List<Country> countryList = new ArrayList<Country>();
			countryList.addAll(mCountries.values());
			Collections.sort(countryList, COUNTRY_COMPARATOR);

			CountryListDialogFragment countryListDialogFragment = CountryListDialogFragment
					.newInstance(getString(R.string.country_num), countryList);

			countryListDialogFragment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							mPhoneCountry = countryList.get(position);
							tvCountryNum.setText("+" + mPhoneCountry.phoneCode);

						}
					});
			showDialog(countryListDialogFragment);
		}
			break;
		// A click asks the server only while mVoucher is NONE. CANNOT_USE is cached and unticks
		// the box at once, and after CAN_USE the box toggles freely with no further check.
		case R.id.cb_order_voucher:

			if (mVoucher == Check.NONE) {
				checkVoucher();
			} else if (mVoucher == Check.CANNOT_USE) {
				ImToast.showToast(getApplicationContext(), R.string.can_not_use_voucher);
				cbVoucher.setChecked(false);
			}

			break;
		// The add-items row works as an expander: hiding it makes updateView show the car-type and
		// safe-return controls.
		case R.id.ll_order_add_items:
			llAddOrderItem.setVisibility(View.GONE);
			updateView();
			break;
		// The position in this array is stored as mCarType, so the order of the three strings must
		// match the 0/1/2 mapping used in requestOrder and initData.
		case R.id.tv_order_car_type: {
			final String[] types = new String[] {
					getString(R.string.car_type_none),
					getString(R.string.car_type_normal),
					getString(R.string.car_type_big) };

			SingleListDialogFragment singleListDialogFragment = SingleListDialogFragment
					.newInstance(getString(R.string.car_type), types);

			singleListDialogFragment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							mCarType = position;
							tvCarType.setText(types[position]);

						}
					});
			showDialog(singleListDialogFragment);
		}
			break;
		// Focuses the safe-return number once updateView has made its row visible.
		case R.id.cb_order_safe_return:
			updateView();
			
			if (cbSafeReturn.isChecked()) {
				etSafePhonNum1.requestFocus();
			}
			
			break;
		case R.id.btn_order_safe_help: {
			Bundle dialogBundle = new Bundle();
			dialogBundle.putString("TITLE",
					getString(R.string.safe_return_service));
			dialogBundle.putString("MESSAGE",
					getString(R.string.safe_return_service_msg));
			dialogBundle.putString("POSITIVE_BUTTON",
					getString(R.string.ok));

			showAlertDialog(dialogBundle);
		}
			break;
		case R.id.tv_order_safe_return_country_num_1: {
			final List<Country> countryList = new ArrayList<Country>();
			countryList.addAll(mCountries.values());
			Collections.sort(countryList, COUNTRY_COMPARATOR);

			CountryListDialogFragment countryListDialogFragment = CountryListDialogFragment
					.newInstance(getString(R.string.country_num), countryList);

			countryListDialogFragment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {

							mSafeReturnNumCountry = countryList.get(position);
							tvSafeCountryNum1.setText("+"
									+ mSafeReturnNumCountry.phoneCode);

						}
					});
			showDialog(countryListDialogFragment);
		}
			break;
		// Both modes require checkData. Favorite mode returns the packed form to the caller and
		// finishes, while order mode sends it to the server.
		case R.id.btn_order_request:

			if (mMode == Mode.MODE_ADD_FAVORITE) {
				if (checkData())
					returnDataForAddFavorite(true);
			} else {
				if (checkData())
					requestOrder();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Returns true only when mReservationTime is no earlier than initReservationTime and at most
	 * RESERVATION_MAX_TIME seconds after now. Otherwise it shows a toast naming the violated bound
	 * and, when isChangeTime is true, moves mReservationTime onto that bound. checkData passes
	 * false so that submitting only warns, while the pickers pass true.
	 */
	private boolean checkedReservationTime(boolean isChangeTime) {

		Calendar currentTime = Calendar.getInstance();
		Calendar initCal = initReservationTime();
		Calendar maxCal = maxReservationTime();
		boolean ck = false;

		// Example: at 14:23 the lower bound is 15:30, so picking 15:00 shows the toast and, when
		// snapping, sets 15:30.
		if (mReservationTime.getTimeInMillis() < initCal.getTimeInMillis()) {
			
			String msg = getString(R.string.reservation_time_start_time_error_msg,
					Util.formatDateAndTime(getApplicationContext(), initCal.getTimeInMillis(), false));
			ImToast.showToast(getApplicationContext(), msg);

			if( isChangeTime )
				mReservationTime.setTime(initCal.getTime());

		} else if ((mReservationTime.getTimeInMillis() - currentTime
				.getTimeInMillis()) / 1000 > RESERVATION_MAX_TIME) {
			// maxTime , time stamp , 13 -> 10

			String msg = getString(R.string.reservation_time_error_msg,
					Util.formatDateAndTime(getApplicationContext(), maxCal.getTimeInMillis(), false));
			ImToast.showToast(getApplicationContext(), msg);
			
			// The upper bound is rounded down to a 10-minute mark, so a snapped moment stays
			// inside the limit when it is checked again later.
			if( isChangeTime )
				mReservationTime.setTime(maxCal.getTime());
		} else {
			ck = true;
		}

		return ck;
	}

	/**
	 * Asks the server whether the logged-in member may use a voucher; the progress dialog stays up
	 * until checkVoucherApiCallback closes it.
	 */
	private void checkVoucher() {

		showProgressDialog();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
		params.put("customerEmpPhoneNo",
				mLoginPrefs.getPhoneNum());
		params.put("customerEmpPhoneNoRegion",
				mLoginPrefs.getCountryCode());

		// 통신
		Logging.i(ApiUrl.API_CHECK_IS_VOUCHER);
		// Logs a copy of the parameters with the access token removed; the map sent to the server
		// keeps the token.
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("accessToken");
		Logging.i(logParams.toString());

		// AQuery invokes the public method named by the last argument on this object, so the
		// callback's name and signature must stay in step with this string.
		mAQuery.ajax(ApiUrl.API_CHECK_IS_VOUCHER, params, JSONObject.class,
				this, "checkVoucherApiCallback");

	}

	/**
	 * Closes the progress dialog first. Parse failures are only logged, leaving mVoucher as it was.
	 * The box stays ticked only when the reply says the voucher is usable.
	 */
	public void checkVoucherApiCallback(String url, JSONObject json,
			AjaxStatus status) {
		closeProgressDialog();
		cbVoucher.setChecked(false);

		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				JSONObject responseObject = json
						.getJSONObject("responseObject");

				JSONObject header = responseObject
						.getJSONObject("header");
				String code = header.getString("code");

				if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {

					JSONObject body = responseObject
							.getJSONObject("body");

					int isVoucher = body
							.getInt("isUseVoucher");

					// isUseVoucher is read as an integer, and any positive value counts as usable.
					if (isVoucher > 0) {
						mVoucher = Check.CAN_USE;
						cbVoucher.setChecked(true);
					} else {
						mVoucher = Check.CANNOT_USE;
						cbVoucher.setChecked(false);

						ImToast.showToast(getApplicationContext(),
								R.string.can_not_use_voucher);
					}

				} else {
					// A server-side failure code shows the server's message and leaves mVoucher at
					// NONE, so the next tick asks again.
					ImToast.showToastForNetwork(getApplicationContext(),
							header.getString("message"));
				}

			} else {
				// An HTTP failure or an empty body also leaves mVoucher unchanged, so the user can
				// retry.
				Logging.i(status.getCode());
				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
			}

		} catch (Exception e) {
			Logging.e(e.toString());
		}

	}

	/**
	 * Packs the whole form into a Favorite. With isReturn true it becomes the activity result and
	 * the screen finishes. With false it gets an id from the current time in milliseconds and is
	 * written to the local store without finishing, which is how requestApiCallback saves a
	 * favorite after an order. Both callers run checkData first, which ensures mPhoneCountry is
	 * set, and mSafeReturnNumCountry too when safe return is ticked, before their code fields are
	 * read here.
	 */
	private void returnDataForAddFavorite(boolean isReturn) {
		Intent intent = getIntent();

		Favorite fa = new Favorite();

		Point startingPoing = new Point();
		startingPoing.setTitle(mStartingPointTitle);
		startingPoing.setAddress(mStartingPointAddress);
		startingPoing.setCountryCode(mStartingPointCountryCode);
		startingPoing.setLatlng(mStartingPointLatLng);

		fa.setStartingPoint(startingPoing);
		fa.setNote(etNotes.getText().toString());
		Point destination = new Point();
		destination.setTitle(mDestinationTitle);
		destination.setAddress(mDestinationAddress);
		destination.setCountryCode(mDestinationCountryCode);
		destination.setLatlng(mDestinationLatLng);
		fa.setDestination(destination);

		// Each non-empty stop field is kept in its own slot and counted; empty fields are skipped.
		int spCount = 0;

		String stopPoint1 = etStopPoint1.getText().toString();
		String stopPoint2 = etStopPoint2.getText().toString();
		String stopPoint3 = etStopPoint3.getText().toString();

		if (!TextUtils.isEmpty(stopPoint1)) {
			fa.setStopPoint1(stopPoint1);
			spCount++;
		}

		if (!TextUtils.isEmpty(stopPoint2)) {
			fa.setStopPoint2(stopPoint2);
			spCount++;
		}

		if (!TextUtils.isEmpty(stopPoint3)) {
			fa.setStopPoint3(stopPoint3);
			spCount++;
		}

		fa.setStopPointCount(spCount);

		PhoneNum phone = new PhoneNum();
		phone.setCountryCode(mPhoneCountry.code);
		phone.setPhoneNumber(etPhonNum.getText().toString());
		fa.setPhone(phone);

		if (cbVoucher.isChecked())
			fa.setIsVoucher(1);
		else
			fa.setIsVoucher(0);

		fa.setCarType(mCarType);

		if (cbSafeReturn.isChecked()) {
			fa.setIsSafty(1);
			PhoneNum saftyNum = new PhoneNum();
			saftyNum.setCountryCode(mSafeReturnNumCountry.code);
			saftyNum.setPhoneNumber(etSafePhonNum1.getText().toString());
			fa.setSaftyNum(saftyNum);
		} else {
			fa.setIsSafty(0);
		}

		if (isReturn) {
			intent.putExtra("favorite", fa);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			fa.setId(String.valueOf(System.currentTimeMillis()));
			addFavorite(fa);
		}

	}

	/**
	 * Runs the content-provider insert or update on a new thread so the UI thread does not wait;
	 * the caller gets no signal of success or failure.
	 */
	private void addFavorite(final Favorite fa) {
		try {
			new Thread(new Runnable() {

				@Override
				public void run() {
					mFavoriteContentAdapter.insertOrUpdateNewFavorite(fa);
				}
			}).start();
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in a fixed order and stops at the first failure with one toast: the reservation
	 * window (only when reserving, and without snapping), start coordinates, destination
	 * coordinates, phone country plus at least 10 characters of number, then the same for the
	 * safe-return number when that box is ticked. Example: a 9-character phone number fails with
	 * check_phone_num even when everything else is set.
	 */
	private boolean checkData() {

		boolean isCheck = false;

		if (cbReservation.isChecked() && !checkedReservationTime(false)) {

			return isCheck;

		}

		if (mStartingPointLatLng == null) {
			ImToast.showToast(getApplicationContext(), R.string.check_starting_point);
		} else if (mDestinationLatLng == null) {
			ImToast.showToast(getApplicationContext(), R.string.check_destination);
		} else {
			String phoneNum = etPhonNum.getText().toString();

			if (mPhoneCountry != null && phoneNum.length() >= 10) {

				if (cbSafeReturn.isChecked()) {

					String num = etSafePhonNum1.getText().toString();

					if (mSafeReturnNumCountry == null || num.length() < 10) {
						ImToast.showToast(getApplicationContext(), R.string.check_safty_phone_num);
					} else {
						isCheck = true;
					}

				} else {
					isCheck = true;
				}

			} else {
				ImToast.showToast(getApplicationContext(), R.string.check_phone_num);
			}
		}

		return isCheck;
	}

	/**
	 * Builds the order request from the form and sends it, with the reply handled by
	 * requestApiCallback. It relies on checkData having passed, since it dereferences both LatLngs
	 * and mPhoneCountry.
	 */
	private void requestOrder() {

		showProgressDialog();

		/*
		 * Request Message 작성
		 */
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("accessToken", mLoginPrefs.getAccessToken());
		params.put("memberNo", mLoginPrefs.getMemberNo());
		params.put("rcvLocNationalCode",
				mStartingPointCountryCode);

		// Empty titles are replaced by the address in the fields themselves, so returnData later
		// sees the same names that were sent.
		if (TextUtils.isEmpty(mStartingPointTitle)) {
			mStartingPointTitle = mStartingPointAddress;
		}

		params.put("startTitle", mStartingPointTitle);
		params.put("startLocation", mStartingPointAddress);
		params.put("startLat",
				mStartingPointLatLng.latitude);
		params.put("startLng",
				mStartingPointLatLng.longitude);
		params.put("startLocationInfo", etNotes.getText()
				.toString());

		if (TextUtils.isEmpty(mDestinationTitle)) {
			mDestinationTitle = mDestinationAddress;
		}

		params.put("endTitle", mDestinationTitle);
		params.put("endLocation", mDestinationAddress);
		params.put("endLat", mDestinationLatLng.latitude);
		params.put("endLng", mDestinationLatLng.longitude);

		params.put("rcvPhoneNumber", etPhonNum.getText().toString());
		params.put("rcvRegion", mPhoneCountry.code);

		if (cbVoucher.isChecked())
			params.put("voucherFlagCode", 1);
		else
			params.put("voucherFlagCode", 0);

		if (cbReservation.isChecked()) {
			params.put("reservationFlagCode", 1);
			// The server takes the reservation moment in whole seconds; an immediate order sends
			// an empty string instead.
			params.put("preDateTimeStamp", mReservationTime
					.getTimeInMillis() / 1000);
		} else {
			params.put("reservationFlagCode", 0);
			params.put("preDateTimeStamp", "");
		}

		// Maps the picker index to the server's car-size code; any value other than 1 or 2 counts
		// as none.
		if (mCarType == 1) {
			params.put("carSizeCode", Global.CarType.CAR_NOMAL);
		} else if (mCarType == 2) {
			params.put("carSizeCode", Global.CarType.CAR_BIG);
		} else {
			params.put("carSizeCode", Global.CarType.CAR_NONE);
		}

		// Non-empty stop fields get consecutive keys starting at "1", closing any gaps: stop 1
		// empty, stop 2 "A" and stop 3 "B" give {"1":"A","2":"B"}.
		JSONObject stopPoint = new JSONObject();
		int index = 1;
		try {

			if (!TextUtils.isEmpty(etStopPoint1.getText().toString())) {
				stopPoint.put(String.valueOf(index), etStopPoint1.getText()
						.toString());
				index++;
			}
			if (!TextUtils.isEmpty(etStopPoint2.getText().toString())) {
				stopPoint.put(String.valueOf(index), etStopPoint2.getText()
						.toString());
				index++;
			}
			if (!TextUtils.isEmpty(etStopPoint3.getText().toString())) {
				stopPoint.put(String.valueOf(index), etStopPoint3.getText()
						.toString());
			}

		} catch (JSONException e) {
			Logging.e(e.getMessage());
			e.printStackTrace();
		}

		Logging.i(stopPoint.toString());

		params.put("viaJsonString", stopPoint.toString());

		if (this.cbSafeReturn.isChecked()) {
			params.put("safeNumFlagCode", 1);
		} else {
			params.put("safeNumFlagCode", 0);
		}

		// Safe-return numbers go as a JSON array string: one object when the box is ticked,
		// otherwise the empty array "[]". The member name is sent empty.
		JSONArray safety = new JSONArray();
		if (this.cbSafeReturn.isChecked()) {

			SaftyNum num = new SaftyNum(etSafePhonNum1.getText().toString(),
					mSafeReturnNumCountry.code, "");
			safety.put(num.getJSONObject());

		}

		Logging.i(safety.toString());
		params.put("safeNumJsonString", safety.toString());

		// 통신
		Logging.i(ApiUrl.API_REQUEST_TAXI);
		// As in checkVoucher, only the logged copy drops the token.
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("accessToken");
		Logging.i(logParams.toString());

		mAQuery.ajax(ApiUrl.API_REQUEST_TAXI, params, JSONObject.class, this,
				"requestApiCallback");
	}

	/**
	 * Holds one safe-return contact and serializes it with the server's field names. A
	 * JSONException is only logged, and the object built so far is returned.
	 */
	public class SaftyNum {

		private String safetyPhoneNo;
		private String safetyPhoneRegion;
		private String safetyMemberName;

		public SaftyNum(String num, String resion, String name) {
			this.safetyPhoneNo = num;
			this.safetyPhoneRegion = resion;
			this.safetyMemberName = name;
		}

		public JSONObject getJSONObject() {

			JSONObject obj = new JSONObject();
			try {
				obj.put("safetyPhoneNo", this.safetyPhoneNo);
				obj.put("safetyPhoneRegion", this.safetyPhoneRegion);
				obj.put("safetyMemberName", this.safetyMemberName);
			} catch (JSONException e) {
				Logging.e("DefaultListItem.toString JSONException: " + e.getMessage());
			}

			return obj;
		}

	}

	/**
	 * 주문 응답 처리
	 * @param url
	 * @param json
	 * @param status
	 */
	public void requestApiCallback(String url, JSONObject json,
			AjaxStatus status) {

		// Closes the dialog first, so every path below, including a caught exception, leaves the
		// screen usable.
		closeProgressDialog();

		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				JSONObject responseObject = json
						.getJSONObject("responseObject");

				JSONObject header = responseObject
						.getJSONObject("header");
				String code = header.getString("code");
				if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
					// A flagged favorite is written locally before leaving;
					// returnDataForAddFavorite(false) does not finish, so the branch below still
					// runs.
					if (mIsAddFavorite)
						returnDataForAddFavorite(false);

					// A reservation finishes without setting a result, so the caller receives
					// RESULT_CANCELED; an immediate order returns the route through returnData.
					if (cbReservation.isChecked()) {
						ImToast.showToast(getApplicationContext(), R.string.reservation_completed);
						finish();
					} else {
						returnData();
					}

				} else if (Global.MttError.ERROR_NO_SERVICE_AREA.equals(code)) {
					// 택시 서비스 없는 국가
					ImToast.showToast(getApplicationContext(), R.string.no_service_area);
				} else if (Global.MttError.ERROR_ORDER_DUPLICATE.equals(code)) {
					// 중복 주문
					ImToast.showToast(getApplicationContext(), R.string.order_duplicate);
				} else if (Global.MttError.ERROR_VOUCHER.equals(code)) {
					// 해당 요청예약건 바우처 사용불가
					ImToast.showToast(getApplicationContext(),
							R.string.can_not_use_voucher);
				} else if (Global.MttError.ERROR_VOUCHER_BASE.equals(code)) {
					// 해당 지역은 바우처 사용 불가
					ImToast.showToast(getApplicationContext(),
							R.string.can_not_use_voucher_area);
				} else {
					// Any other server code shows the server's message. In every failure branch
					// the activity stays open, so the user can correct the form and resend.
					ImToast.showToastForNetwork(getApplicationContext(),
							header.getString("message"));
				}

			} else {

				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
			}

		} catch (Exception e) {
			// Parse errors are only logged, and no toast is shown.
			Logging.e(e.toString());
		}

	}

	/**
	 * Adds display names and coordinates to the launching intent and returns it, so the caller
	 * also gets back the extras it sent. Names fall back to addresses when titles are empty.
	 */
	private void returnData() {
		Intent intent = getIntent();

		if (!TextUtils.isEmpty(mStartingPointTitle))
			intent.putExtra("startName", mStartingPointTitle);
		else
			intent.putExtra("startName", mStartingPointAddress);

		intent.putExtra("startLat", mStartingPointLatLng.latitude);
		intent.putExtra("startLng", mStartingPointLatLng.longitude);

		if (!TextUtils.isEmpty(mDestinationTitle))
			intent.putExtra("endName", mDestinationTitle);
		else
			intent.putExtra("endName", mDestinationAddress);

		intent.putExtra("endLat", mDestinationLatLng.latitude);
		intent.putExtra("endLng", mDestinationLatLng.longitude);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Clears all destination state before opening the search. A canceled search then leaves no
	 * stale coordinates, and checkData blocks with check_destination until a new place is chosen.
	 */
	private void getTextSearch() {

		mDestinationAddress = "";
		mDestinationCountryCode = "";
		mDestinationTitle = "";
		mDestinationLatLng = null;

		Intent moreListIntent = new Intent(getApplicationContext(),
				GoogleSearchActivity.class);
		moreListIntent.putExtra("searchKey", etDestination.getText().toString());
		startActivityForResult(moreListIntent, REQUEST_DESTINATION_ADDR);
	}

	/**
	 * Requests Google Places Details for the given reference, using the configured base URL and
	 * key. The reply goes to getCodeCallback and nothing waits for it, so a favorite packed before
	 * it arrives carries the previous destination country code.
	 */
	private void getCountryCode(String reference) {

		StringBuffer url = new StringBuffer();
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/details/json?key="
				+ Global.getGoogleMapKey());
		url.append("&reference=" + reference);

		String requestUrl = url.toString();

		mAQuery.ajax(requestUrl, JSONObject.class, this, "getCodeCallback");

	}

	/**
	 * Reads status and result and, when status is OK, takes short_name from an address component
	 * whose types include "country". The inner break leaves only the types loop, so the scan
	 * continues and a later matching component would overwrite the code. Any failure, including a
	 * missing result key, is logged and leaves mDestinationCountryCode unchanged.
	 */
	public void getCodeCallback(String url, JSONObject json, AjaxStatus status) {

		try {

			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());
				Gson gson = new Gson();

				String st = json.getString("status");

				GeoRes.GeoResult response = gson.fromJson(json.getString("result"),
						GeoRes.GeoResult.class);

				if ("OK".equals(st) && response != null) {
					ArrayList<GeoRes.AddressComponents> list = response
							.getAddress_components();

					for (GeoRes.AddressComponents add : list) {

						ArrayList<String> types = add.getTypes();

						for (String type : types) {
							if ("country".equals(type)) {
								mDestinationCountryCode = add.getShort_name();
								break;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}

	}

	/**
	 * Sets mMode from the intent action and prefills the start point from extras. Bundle.getDouble
	 * returns 0.0 for a missing key, so any extras bundle yields a non-null start LatLng.
	 */
	private void initIntent() {
		Intent intent = getIntent();

		String action = intent.getAction();
		Bundle bundle = intent.getExtras();

		if (Global.Action.ACTION_ADD_FAVORITE_DETAIL.equals(action))
			this.mMode = Mode.MODE_ADD_FAVORITE;
		else
			this.mMode = Mode.MODE_ORDER;

		if (bundle != null) {
			mStartingPointTitle = bundle.getString("title");
			mStartingPointAddress = bundle.getString("address");
			mStartingPointLatLng = new LatLng(bundle.getDouble("lat"),
					bundle.getDouble("lng"));
			mStartingPointCountryCode = bundle.getString("countryCode");
		}

	}

	private void initLayout() {

		tvTitle = (TextView) findViewById(R.id.tv_title);
		btnTitleRight = (ImageButton) findViewById(R.id.btn_right);
		btnBottom = (Button) findViewById(R.id.btn_order_request);

		// Favorite mode hides the star and never registers its listener; order mode shows the star
		// unarmed.
		if (mMode == Mode.MODE_ADD_FAVORITE) {
			tvTitle.setText(R.string.add_favorite);
			btnBottom.setText(R.string.confirm);
			btnTitleRight.setVisibility(View.GONE);
		} else {
			tvTitle.setText(R.string.taxi_call);
			btnBottom.setText(R.string.ok);
			btnTitleRight.setVisibility(View.VISIBLE);
			btnTitleRight.setImageResource(R.drawable.btn_fa_normal);
			btnTitleRight.setOnClickListener(this);
		}

		ImageButton btnTitle = (ImageButton) findViewById(R.id.btn_left);
		btnTitle.setOnClickListener(this);

		llReservation = (LinearLayout) findViewById(R.id.ll_order_reservation);
		cbReservation = (CheckBox) findViewById(R.id.cb_order_reservation);
		llReservationTime = (LinearLayout) findViewById(R.id.ll_order_reservation_time);
		tvReservationDate = (TextView) findViewById(R.id.tv_order_reservation_date);
		tvReservationTime = (TextView) findViewById(R.id.tv_order_reservation_time);
		tvStartingPoint = (TextView) findViewById(R.id.tv_order_starting_point);
		etNotes = (EditText) findViewById(R.id.et_order_notes);

		etDestination = (EditText) findViewById(R.id.et_order_destination);
		llStopPoint1 = (LinearLayout) findViewById(R.id.ll_order_stop_point_1);
		etStopPoint1 = (EditText) findViewById(R.id.et_order_stop_point_1);
		llStopPoint2 = (LinearLayout) findViewById(R.id.ll_order_stop_point_2);
		etStopPoint2 = (EditText) findViewById(R.id.et_order_stop_point_2);
		llStopPoint3 = (LinearLayout) findViewById(R.id.ll_order_stop_point_3);
		etStopPoint3 = (EditText) findViewById(R.id.et_order_stop_point_3);
		llAddStopPoint = (LinearLayout) findViewById(R.id.ll_order_add_stop_point);
		tvCountryNum = (TextView) findViewById(R.id.tv_order_country_num);
		etPhonNum = (EditText) findViewById(R.id.et_order_phone_number);
		llVoucher = (LinearLayout) findViewById(R.id.ll_order_voucher);
		cbVoucher = (CheckBox) findViewById(R.id.cb_order_voucher);
		llAddOrderItem = (LinearLayout) findViewById(R.id.ll_order_add_items);
		tvCarType = (TextView) findViewById(R.id.tv_order_car_type);
		llSafeReturn = (LinearLayout) findViewById(R.id.ll_order_safe_return_check_box);
		cbSafeReturn = (CheckBox) findViewById(R.id.cb_order_safe_return);
		llSafePhonNum1 = (LinearLayout) findViewById(R.id.ll_order_safe_return_1);
		tvSafeCountryNum1 = (TextView) findViewById(R.id.tv_order_safe_return_country_num_1);
		etSafePhonNum1 = (EditText) findViewById(R.id.et_order_safe_return_phone_number_1);

		// The keyboard's search action starts the same text search as the search button.
		etDestination
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						boolean result = false;

						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getTextSearch();
							result = true;
						}

						return result;
					}
				});

		etStopPoint1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	/**
	 * Earliest allowed reservation: now plus one hour, pushed up to the next 10-minute mark with
	 * seconds cleared, and Calendar's lenient default carries minute overflow into the hour.
	 * Example: at 14:23, 23+60=83, 83%10=3, 10-3=7, and minute 90 gives 15:30. At 14:20 the
	 * remainder is 0, so a full 10 is added, which also gives 15:30.
	 */
	private Calendar initReservationTime(){
		
		Calendar calender = Calendar.getInstance();	
		int TIME_PICKER_INTERVAL = 10;
		int min = calender.get(Calendar.MINUTE);
		
		// + 1시간 
		min = min + 60;
		
		int temp = min % TIME_PICKER_INTERVAL ;
		temp = TIME_PICKER_INTERVAL  - temp;
		
		calender.set(Calendar.MINUTE,  min + temp);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		
		return calender;
	}
	
	/**
	 * Latest allowed reservation: 30 days from now, with the minute rounded down to a 10-minute
	 * mark and seconds cleared. Example: at 14:23 it returns 14:20 thirty days later.
	 */
	private Calendar maxReservationTime(){
		
		Calendar calender = Calendar.getInstance();	
		int TIME_PICKER_INTERVAL = 10;
		int min = calender.get(Calendar.MINUTE);
		int temp = min % TIME_PICKER_INTERVAL ;
		
		// 한달 
		calender.add(Calendar.DAY_OF_MONTH, 30);
		
		calender.set(Calendar.MINUTE,  min - temp);
		calender.set(Calendar.SECOND, 0);
		calender.set(Calendar.MILLISECOND, 0);
		
		return calender;
	}

	/**
	 * Creates the helpers the rest of the class uses, then fills the form from a Favorite extra
	 * when one is present, otherwise from the login and safe-number preferences.
	 */
	private void initData() {

		if (TextUtils.isEmpty(mStartingPointTitle)) {
			tvStartingPoint.setText(mStartingPointAddress);
		} else {
			tvStartingPoint.setText(mStartingPointTitle);
		}
		
		// The reservation pickers start at the earliest allowed moment, so at first an untouched
		// reservation passes the lower bound.
		mReservationTime = initReservationTime();
		
		tvReservationDate.setText(Util.formatDate(getApplicationContext(), mReservationTime.getTimeInMillis(), false));
		tvReservationTime.setText(Util.formatTime(getApplicationContext(), mReservationTime.getTimeInMillis()));
		
		mCountries = Util.getCountryCode(getApplicationContext());
		mAQuery = new AQuery(this);
		mLoginPrefs = new LoginPreferences(this);
		mSaftyNumPrefs = new SaftyNumPreferences(this);
		mFavoriteContentAdapter = new FavoriteContentAdapter(
				getContentResolver());
		mFavoriteCount = mFavoriteContentAdapter.getFavoriteSize();

		cbReservation.setChecked(false);

		Favorite favorite = null;

		if (getIntent().getExtras() != null)
			favorite = (Favorite) getIntent().getExtras().getParcelable(
					"favorite");

		if (favorite != null) {

			mStartingPointTitle = favorite.getStartingPoint().getTitle();
			mStartingPointAddress = favorite.getStartingPoint().getAddress();
			mStartingPointLatLng = favorite.getStartingPoint().getLatlng();
			mStartingPointCountryCode = favorite.getStartingPoint()
					.getCountryCode();

			if (!TextUtils.isEmpty(mStartingPointTitle)) {
				tvStartingPoint.setText(mStartingPointTitle);
			} else {
				tvStartingPoint.setText(mStartingPointAddress);
			}

			mDestinationTitle = favorite.getDestination().getTitle();
			mDestinationAddress = favorite.getDestination().getAddress();
			mDestinationLatLng = favorite.getDestination().getLatlng();
			mDestinationCountryCode = favorite.getDestination()
					.getCountryCode();

			if (!TextUtils.isEmpty(mDestinationTitle)) {
				etDestination.setText(mDestinationTitle);
				etDestination.setSelection(mDestinationTitle.length());
			} else {
				etDestination.setText(mDestinationAddress);
				etDestination.setSelection(mDestinationAddress.length());
			}

			etNotes.setText(favorite.getNote());
			etNotes.setSelection(favorite.getNote().length());

			mStopPointCount = favorite.getStopPointCount();

			// The cases fall through with no break: a count of 3 fills rows 3, 2 and 1, a count of
			// 2 fills rows 2 and 1, and 0 or any other value fills none.
			switch (mStopPointCount) {
			case 3:
				etStopPoint3.setText(favorite.getStopPoint3());
				etStopPoint3.setSelection(favorite.getStopPoint3().length());
			case 2:
				etStopPoint2.setText(favorite.getStopPoint2());
				etStopPoint2.setSelection(favorite.getStopPoint2().length());
			case 1:
				etStopPoint1.setText(favorite.getStopPoint1());
				etStopPoint1.setSelection(favorite.getStopPoint1().length());

			default:
				break;
			}

			PhoneNum phoneNum = favorite.getPhone();

			// The favorite stores a country code, which is turned back into a Country through the
			// shared map.
			mPhoneCountry = mCountries.get(phoneNum.getCountryCode());

			tvCountryNum.setText("+" + mPhoneCountry.phoneCode);
			etPhonNum.setText(phoneNum.getPhoneNumber());
			etPhonNum.setSelection(phoneNum.getPhoneNumber().length());

			if (favorite.getIsVoucher() > 0)
				cbVoucher.setChecked(true);
			else
				cbVoucher.setChecked(false);

			mCarType = favorite.getCarType();

			if (mCarType == 2)
				tvCarType.setText(R.string.car_type_big);
			else if (mCarType == 1)
				tvCarType.setText(R.string.car_type_normal);
			else
				tvCarType.setText(R.string.car_type_none);

			if (favorite.getIsSafty() > 0) {
				cbSafeReturn.setChecked(true);

				PhoneNum safty = favorite.getSaftyNum();

				if (safty != null) {
					mSafeReturnNumCountry = mCountries.get(safty
							.getCountryCode());
					tvSafeCountryNum1.setText("+" + mSafeReturnNumCountry.phoneCode);

					etSafePhonNum1.setText(safty.getPhoneNumber());
					etSafePhonNum1.setSelection(safty.getPhoneNumber().length());
				}
			} else {
				cbSafeReturn.setChecked(false);
			}

			// A favorite that uses a car type or safe return collapses the add-items row, so
			// updateView shows those controls straight away.
			if (mCarType > 0 || cbSafeReturn.isChecked())
				llAddOrderItem.setVisibility(View.GONE);
		} else {

			// Without a favorite, the orderer defaults to the logged-in member's country and
			// number.
			mPhoneCountry = mCountries.get(mLoginPrefs.getCountryCode());
			tvCountryNum.setText("+" + mPhoneCountry.phoneCode);
			etPhonNum.setText(mLoginPrefs.getPhoneNum());

			String code = mSaftyNumPrefs.getCountryCode();
			String num = mSaftyNumPrefs.getPhoneNum();

			// With no saved safe-return number, only the country is guessed, from the SIM's ISO
			// code. If that code has no entry the field stays null, and checkData asks for it once
			// safe return is ticked.
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(num)) {
				TelephonyManager systemService = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				mSafeReturnNumCountry = mCountries.get(systemService
						.getSimCountryIso());

				if (mSafeReturnNumCountry != null)
					tvSafeCountryNum1.setText("+" + mSafeReturnNumCountry.phoneCode);

			} else {
				mSafeReturnNumCountry = mCountries.get(code);
				tvSafeCountryNum1.setText("+" + mSafeReturnNumCountry.phoneCode);

				etSafePhonNum1.setText(num);
				etSafePhonNum1.setSelection(num.length());
			}
		}

	}

	/**
	 * Works out visibility from the mode, the checkboxes, mStopPointCount and the add-items row.
	 * It keeps no state of its own, so any change to those inputs must be followed by a call here.
	 */
	private void updateView() {

		// Favorite mode hides the reservation rows and the add-items expander, which makes the
		// car-type and safe-return controls below visible.
		if (mMode == Mode.MODE_ADD_FAVORITE) {
			llReservation.setVisibility(View.GONE);
			llReservationTime.setVisibility(View.GONE);
			llAddOrderItem.setVisibility(View.GONE);

		} else {

			llReservation.setVisibility(View.VISIBLE);

			if (cbReservation.isChecked()) {
				llReservationTime.setVisibility(View.VISIBLE);
			} else {
				llReservationTime.setVisibility(View.GONE);
			}

		}

		// Rows 1 to mStopPointCount are shown. The add button disappears at 3 rows, and a count of
		// 0 or any other value hides all rows but keeps the add button.
		switch (mStopPointCount) {
		case 1:

			llStopPoint1.setVisibility(View.VISIBLE);
			llStopPoint2.setVisibility(View.GONE);
			llStopPoint3.setVisibility(View.GONE);
			llAddStopPoint.setVisibility(View.VISIBLE);
			break;
		case 2:

			llStopPoint1.setVisibility(View.VISIBLE);
			llStopPoint2.setVisibility(View.VISIBLE);
			llStopPoint3.setVisibility(View.GONE);
			llAddStopPoint.setVisibility(View.VISIBLE);
			break;
		case 3:

			llStopPoint1.setVisibility(View.VISIBLE);
			llStopPoint2.setVisibility(View.VISIBLE);
			llStopPoint3.setVisibility(View.VISIBLE);
			llAddStopPoint.setVisibility(View.GONE);
			break;
		default:

			llStopPoint1.setVisibility(View.GONE);
			llStopPoint2.setVisibility(View.GONE);
			llStopPoint3.setVisibility(View.GONE);
			llAddStopPoint.setVisibility(View.VISIBLE);
			break;
		}

		if (IS_SHOW_VOUCHER) {
			llVoucher.setVisibility(View.VISIBLE);
		} else {
			llVoucher.setVisibility(View.GONE);
		}

		// While the expander row is visible the extra options stay hidden. Once it is gone, the
		// car type and safe-return checkbox show, and the number row follows the checkbox.
		if (llAddOrderItem.getVisibility() == View.GONE) {
			tvCarType.setVisibility(View.VISIBLE);
			llSafeReturn.setVisibility(View.VISIBLE);

			if (cbSafeReturn.isChecked()) {
				llSafePhonNum1.setVisibility(View.VISIBLE);
			} else {
				llSafePhonNum1.setVisibility(View.GONE);
			}
		} else {
			tvCarType.setVisibility(View.GONE);
			llSafeReturn.setVisibility(View.GONE);
			llSafePhonNum1.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the keyboard for the window holding the given view; the null check covers an input
	 * service that is not available.
	 */
	private void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
