/*
 * A map screen for choosing a taxi pickup point and calling a taxi to it. A point can come from
 * the device location, a map tap, panning under the fixed center pin, or a Places text search.
 * Each path writes the shared fields mTitle, mAddress, mLat, mLng and mCountryCode. It then runs
 * getRideTaxi, which draws nearby taxis and asks the Distance Matrix service for the travel time
 * from the nearest one. The call button stays disabled while a point is being resolved and is
 * enabled once an address or country code arrives. startDetail hands those fields to the order
 * screen.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.GeoRes;
import kr.co.obsavan.mobilecall.dto.GeoRes.AddressComponents;
import kr.co.obsavan.mobilecall.dto.GeoRes.GeoResult;
import kr.co.obsavan.mobilecall.dto.PlaceResult;
import kr.co.obsavan.mobilecall.dto.PlaceResult.Place;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.login.activity.LoginActivity;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.StopWatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메인 지도 화면
 */
public class MainMapActivity extends CActivity implements View.OnClickListener,
		GoogleMap.OnMapClickListener, LocationListener {

	/* RequestCode */
	private static final int REQUEST_CODE_ORDER = 0;
	/**
	 * Request codes let onActivityResult tell apart the order detail result (0), the favorite pick
	 * (1) and the extended search list (2).
	 */
	private static final int REQUEST_FAVORITE_PICK = 1;
	private static final int REQUEST_SEARCH_MORE_LIST = 2;

	/**
	 * With this true, a fixed pin is shown over the map center and the address of the camera
	 * target is resolved after each pan.
	 */
	private static final boolean IS_CENTER_MARKER = true;

	/* Layout */

	private TextView tvTitle;

	private ImageButton btnTitleLeft;
	private ImageButton btnTitleRight;

	private Button btnBottom;

	private AQuery mAQuery;
	private LoginPreferences mLoginPrefs;

	private GoogleMap mMap;
	private MarkerOptions mMarker;

	/**
	 * Becomes true once a live fix has been applied. While it is true, location callbacks are
	 * ignored and the last-known-location fallback in onCreate is skipped.
	 */
	private boolean mIsSearchMyLocation = false;
	/**
	 * When false, the next camera-change callback is swallowed and the flag is set back to true.
	 * Code that moves the camera to a chosen search result clears it first, so that move does not
	 * reverse geocode and overwrite the chosen place's name and address.
	 */
	private boolean mIsCameraChange = false;
	private LocationManager locationManager;
	private NetWorkLocationListener mNetWorkLocationListener;
	private GPSLocationListener mGPSLocationListener;
	/**
	 * Latest camera target during panning. It is copied into mLat/mLng only when the debounce
	 * timer fires, and is then reset to 0.
	 */
	private double mTempLat = 0;
	private double mTempLng = 0;
	/**
	 * The current pickup selection, sent on by startDetail. mTitle is the place name for search
	 * results and an empty string for reverse-geocoded points.
	 */
	private String mTitle;
	private String mAddress;
	private double mLat;
	private double mLng;
	private String mCountryCode;

	private LinearLayout llGetTimeView, llGetTime;
	private TextView tvGetTime, tvGetTimeMsg;

	private ImageButton btnViewList;

	private ImageButton btnSearch;
	private ArrayAdapter<String> mAdapter;
	private ListView listView;
	private EditText etSearch;
	/**
	 * Kept parallel to mAdapter: adapter row i shows mPlace.get(i).name. Both are cleared in
	 * getTextSearch and filled in the same loop, so list positions index this list directly.
	 */
	private ArrayList<Place> mPlace = new ArrayList<Place>();

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// LifeCycle
	// ///////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logging.d();

		setContentView(R.layout.main_map_activity);

		initLayout();

		mMarker = new MarkerOptions();

		mAQuery = new AQuery(this);

		mLoginPrefs = new LoginPreferences(this);
		/**
		 * Device가 google map을 지원하는 device인지 check 하기 위해 Google Play Service가
		 * 설치되었는지 check을 하고 없으면 Update Dialog 표시하기 위해 getMap() 호출
		 */
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapexam)).getMap();

		// A null map means maps are unavailable on this device. The dialog then either finishes
		// the activity or opens the store page and finishes, and none of the setup in the else
		// branch runs.
		if (mMap == null) {
			Bundle dialogBundle = new Bundle();
			dialogBundle.putString("TITLE",
					getString(R.string.google_play_service_update));
			dialogBundle.putString("MESSAGE",
					getString(R.string.google_play_service_update_msg));
			dialogBundle.putBoolean("CANCEL", false);
			// negative, positive button name
			dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));
			dialogBundle.putString("NEGATIVE_BUTTON", getString(R.string.cancel));

			showAlertDialog(dialogBundle, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						finish();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						String url = "market://details?id=com.google.android.gms";
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
						finish();
						break;
					}
				}
			});
		} else {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setMyLocationEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.setOnMapClickListener(this);

			mMarker.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.btn_mposition_normal));

			mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					Logging.i("########## onMyLocationChange ############");

				}
			});

			// The center pin is only a view on top of the map; the selected point is whatever the
			// camera target is when panning stops.
			if (IS_CENTER_MARKER) {
				((ImageView) findViewById(R.id.iv_center_marker))
						.setVisibility(View.VISIBLE);

				mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

					@Override
					public void onCameraChange(CameraPosition cameraPosition) {
						LatLng location_center = cameraPosition.target;

						// Each real pan disables the call button until the new point is geocoded,
						// so an order cannot be sent with a stale address.
						if(mIsCameraChange){
							btnBottom.setEnabled(false);

							mTempLat = location_center.latitude;
							mTempLng = location_center.longitude;
							// 다음 zoom단위에 주소를 출력하기 때문에 너무 빠르게 카메라를 변경할때면 중간단위 주소를 출력하게 된다.
							// 그래서 카메라 변화후 300밀리 동안 변화가 없을시 다음 Action을 실행하도록 Timer Thread를 이용하도록 한다.
							if (mGetAddressTimer.getIsRunning()) {
								// Restarting the stopwatch pushes the deadline out. For example,
								// pans at 0, 200 and 400 ms lead to a single geocode at about 700
								// ms, since UPDATE polls every 100 ms and stops after 300 ms of
								// stillness.
								mGetAddressHandler.sendEmptyMessage(GET_ADDRESS_TIMER_RESET);
							} else {
								mGetAddressHandler.sendEmptyMessage(GET_ADDRESS_TIMER_START);
							}

						} else {
							mIsCameraChange = true;
						}

					}

				});
			}

			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			mGPSLocationListener = new GPSLocationListener();
			mNetWorkLocationListener = new NetWorkLocationListener();

			// Both providers report at most every 1000 ms, with no minimum distance. Both
			// listeners call mapDisplay with true, so the first live fix from either provider
			// unregisters both.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					1000, 0, mGPSLocationListener);

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					mNetWorkLocationListener);

			llGetTimeView = (LinearLayout) findViewById(R.id.ll_get_time_view);
			llGetTime = (LinearLayout) findViewById(R.id.ll_get_time);
			tvGetTime = (TextView) findViewById(R.id.tv_get_time);
			tvGetTimeMsg = (TextView) findViewById(R.id.tv_get_time_msg);

			// Filled by addListCallback with place names, in step with mPlace.
			mAdapter = new ArrayAdapter<String>(this,
					R.layout.list_item_single_line);
			listView = (ListView) findViewById(R.id.list_view);
			listView.setVisibility(View.GONE);
			listView.setAdapter(mAdapter);
			listView.setOnItemClickListener(onListitemClickListener);

			btnSearch = (ImageButton) findViewById(R.id.btn_search);
			btnViewList = (ImageButton) findViewById(R.id.btn_view_list);
			btnViewList.setVisibility(View.GONE);

			etSearch = (EditText) findViewById(R.id.et_search);
			// The keyboard's search action runs the same search as the search button. Only that
			// action is consumed; any other action returns false.
			etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					boolean handled = false;
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						getTextSearch();
						handled = true;
					}
					return handled;
				}
			});

			// Until a live fix arrives, the map shows the last known GPS fix, or else the network
			// fix. mapDisplay gets false here so live updates keep recentering the map later. With
			// neither fix, a default point is shown at zoom 15 and reverse geocoded.
			if (!mIsSearchMyLocation) {
				Location location = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					Logging.i("try last location for network");
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}

				if (location != null) {
					Logging.i("last location");
					mapDisplay(location, false);
				} else {
					// 마지막 위치가 없으면 기본 위치로 이동
					Logging.i("USA office");
					LatLng point = Global.getUSAOffice();
					mLat = point.latitude;
					mLng = point.longitude;

					// Clears taxi markers; getGoogleAddress redraws them through getRideTaxi once
					// the address resolves.
					mMap.clear();
					// CameraUpdate Object
					mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
					getGoogleAddress();
				}
			}

		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		// Reloads taxi markers whenever a point is already set. refresh does nothing while mLat or
		// mLng is still 0.
		refresh();
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logging.i();
		// Replaces the stored intent so that later getIntent calls return the newest one.
		setIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// Unregisters both providers and drops queued timer messages, so no geocoding or map work
		// runs after destruction. locationManager stays null when the map was unavailable.
		if (locationManager != null) {
			locationManager.removeUpdates(mGPSLocationListener);
			locationManager.removeUpdates(mNetWorkLocationListener);
		}
		mGetAddressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search result list, and only otherwise leaves the screen.
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	private void initLayout() {

		tvTitle = (TextView) findViewById(R.id.tv_title);

		btnTitleLeft = (ImageButton) findViewById(R.id.btn_left);
		btnTitleRight = (ImageButton) findViewById(R.id.btn_right);

		// This is the taxi call button. It starts disabled and is enabled only after the selected
		// point's address or country code has resolved.
		btnBottom = (Button) findViewById(R.id.tv_taxi_call);

		tvTitle.setText(R.string.app_name);

		btnTitleLeft.setImageResource(R.drawable.btn_refresh_normal); // refresh
		btnTitleLeft.setOnClickListener(this);
		btnTitleRight.setImageResource(R.drawable.btn_pop_normal); // menu
		btnTitleRight.setOnClickListener(this);

		btnTitleRight.setVisibility(View.VISIBLE);

		btnBottom.setText(R.string.taxi_call);
		btnBottom.setEnabled(false);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are acted on per request code. Global.RESULT_ALL_FINISH is passed
		// on to this activity's caller and the screen finishes.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// After a completed order, the intro screen is brought back with clear-top flags and
			// this map screen is closed.
			case REQUEST_CODE_ORDER:
				// resultCode가 RESULT_OK일 경우 다시 Intro Activity를 띄운다.
				Intent introIntent = new Intent(getApplicationContext(), IntroActivity.class);
				introIntent.putExtra("isFormPush", true);
				introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(introIntent);
				finish();
				break;
			// A picked favorite goes straight to order detail. Its result comes back under
			// REQUEST_CODE_ORDER and is handled by the case above.
			case REQUEST_FAVORITE_PICK:
				// 즐겨 찾기에서 선택한 주소로 주문 상세 화면을 띄운다.
				Intent detailIntent = new Intent(
						Global.Action.ACTION_ORDER_DETAIL);
				detailIntent.putExtra("favorite",
						(Parcelable) data.getExtras().getParcelable("favorite"));

				startActivityForResult(detailIntent, REQUEST_CODE_ORDER);
				break;

			// A place chosen in the extended list is handled like a tap in the inline list. The
			// call button waits for getCodeCallback to supply the country code.
			case REQUEST_SEARCH_MORE_LIST:
				mTitle = data.getStringExtra("title");
				etSearch.setText(mTitle);
				etSearch.setSelection(mTitle.length());
				mAddress = data.getStringExtra("address");
				mLat = data.getDoubleExtra("lat", 0);
				mLng = data.getDoubleExtra("lng", 0);
				getCountryCode(data.getStringExtra("reference"));

				LatLng position = new LatLng(mLat, mLng);

				mMap.clear();
				// Keeps the next camera callback from reverse geocoding over the chosen place.
				mIsCameraChange = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
				listView.setVisibility(View.GONE);
				getRideTaxi();

				break;
			}
		} else if (resultCode == Global.RESULT_ALL_FINISH) {
			setResult(resultCode);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void hideSoftKeyboard(View view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null)
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Requests Place Details by reference only to extract the country code. AQuery invokes
	 * getCodeCallback by name on this activity, so that method must stay public and keep that
	 * exact name.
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
	 * 목록 클릭 동작
	 * 나라 코드를 획득하기 위해 구글 api에 한번더 접근함
	 */
	public AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes mPlace directly, which holds because both lists are filled in the
			// same order.
			Place p = mPlace.get(position);
			mLat = p.getGeometry().getLocation().getLat();
			mLng = p.getGeometry().getLocation().getLng();
			mTitle = p.getName();
			mAddress = p.getFormatted_address();
			// 나라코드 획득을 위해 요청 
			getCountryCode(p.getReference());

			etSearch.setText(p.getName());
			// Selecting the whole name lets the next typed query replace it.
			etSearch.setSelection(0, p.getName().length());

			btnViewList.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);

			Logging.i("lat = " + p.getGeometry().getLocation().getLat()
					+ "lng = " + p.getGeometry().getLocation().getLng());
			LatLng latLng = new LatLng(p.getGeometry().getLocation().getLat(),
					p.getGeometry().getLocation().getLng());

			mMap.clear();
			// Suppresses reverse geocoding for this programmatic move, so the place name and
			// address set above survive.
			mIsCameraChange = false;
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
			listView.setVisibility(View.GONE);
			getRideTaxi();

		}
	};

	/**
	 * Runs after getCountryCode. It enables the call button only when the status is "OK" and a
	 * result parsed. Any parse failure is logged, and the button stays disabled.
	 */
	public void getCodeCallback(String url, JSONObject json, AjaxStatus status) {
		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				Gson gson = new Gson();
				String st = json.getString("status");
				GeoResult response = gson.fromJson(json.getString("result"),
						GeoResult.class);
				if ("OK".equals(st) && response != null) {
					ArrayList<AddressComponents> list = response
							.getAddress_components();
					Iterator<AddressComponents> ite = list.iterator();
					while (ite.hasNext()) {
						AddressComponents add = ite.next();
						ArrayList<String> types = add.getTypes();
						Iterator<String> type = types.iterator();
						while (type.hasNext()) {
							// break leaves only the inner loop over types; the outer loop keeps
							// scanning, so the last component typed "country" sets mCountryCode.
							// If none is found, the previous code is kept.
							if ("country".equals(type.next())) {
								mCountryCode = add.getShort_name();
								break;
							}
						}
					}
					Logging.i("mAddress : " + mAddress + "\nmLat : " + mLat
							+ "\nmLng : " + mLng + "\nmCountryCode : "
							+ mCountryCode);
					btnBottom.setEnabled(true);
				}
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}

	/**
	 * Starts a Places text search. The button is disabled and both result lists are emptied first,
	 * so stale rows cannot be picked while the request runs.
	 */
	private void getTextSearch() {
		btnBottom.setEnabled(false);

		mAdapter.clear();
		mPlace.clear();
		btnSearch.setVisibility(View.VISIBLE);
		btnViewList.setVisibility(View.GONE);

		hideSoftKeyboard(etSearch);
		StringBuffer url = new StringBuffer();
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/textsearch/json?query=");
		String query = etSearch.getText().toString();
		try {
			// URL-encodes the query as UTF-8; for example "city hall" becomes "city+hall". If
			// encoding throws, the raw text is appended.
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Logging.e(e.toString());
		}
		url.append(query);

		String locale = Locale.getDefault().getLanguage();

		// The language parameter is the device's language code, so result names come back in that
		// language.
		url.append("&sensor=true&language=" + locale + "&key="
				+ Global.getGoogleMapKey());

		String requestUrl = url.toString();

		mAQuery.ajax(requestUrl, JSONObject.class, this, "addListCallback");
	}

	/**
	 * Handles the text search response. Results are appended in order to both mAdapter and mPlace.
	 * On any status other than "OK", the lists stay empty and the list's visibility is unchanged.
	 */
	public void addListCallback(String url, JSONObject json, AjaxStatus status) {
		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());
				Gson gson = new Gson();
				PlaceResult response = gson.fromJson(json.toString(),
						PlaceResult.class);

				if (response != null) {
					if (response.getStatus().equals("OK")) {
						int total = response.getResults().size();
						for (int i = 0; i < total; i++) {
							Place p = response.getResults().get(i);
							mAdapter.add(p.name);
							mPlace.add(p);
						}

						listView.setVisibility(View.VISIBLE);
						listView.setSelection(0);
						mAdapter.notifyDataSetChanged();

						// A next page token means more results exist. The search button is swapped
						// for the view-list button, which opens the full list screen.
						if (!TextUtils.isEmpty(response.getNext_page_token())) {
							btnSearch.setVisibility(View.GONE);
							btnViewList.setVisibility(View.VISIBLE);
						}
					}
				}

			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_left:
			refresh();
			break;

		case R.id.btn_right:
			showMenu();
			break;

		// Hands the current query to the full list screen. The chosen place returns under
		// REQUEST_SEARCH_MORE_LIST.
		case R.id.btn_view_list:
			listView.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			btnViewList.setVisibility(View.GONE);

			Intent moreListIntent = new Intent(getApplicationContext(),
					GoogleSearchActivity.class);
			moreListIntent.putExtra("searchKey", etSearch.getText().toString());
			startActivityForResult(moreListIntent, REQUEST_SEARCH_MORE_LIST);

			break;

		case R.id.btn_search:
			getTextSearch();
			break;

		case R.id.btn_favorite:
			String id = mLoginPrefs.getId();
			String pw = mLoginPrefs.getPassword();
			// A stored, non-empty id and password count as logged in. The same test guards the
			// call button and the menu.
			if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) { // 로그인 상태
				Intent intent = new Intent(
						Global.Action.ACTION_FAVORITE_PICK);
				startActivityForResult(intent, REQUEST_FAVORITE_PICK);
			} else {
				startLogin();
			}
			break;

		case R.id.btn_my_location:
			// Re-registers both providers only if a previous fix had stopped them. Clearing the
			// flag lets the next fix recenter the map and reverse geocode.
			if (mIsSearchMyLocation) {
				mIsSearchMyLocation = false;
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 1000, 0,
						mGPSLocationListener);
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0,
						mNetWorkLocationListener);
			}

			break;

		case R.id.tv_taxi_call:
			String idd = mLoginPrefs.getId();
			String pww = mLoginPrefs.getPassword();
			if (!TextUtils.isEmpty(idd) && !TextUtils.isEmpty(pww)) { // 로그인
																		// 상태
				startDetail();
			} else {
				startLogin();
			}
			break;

		}

	}

	/******************************************************
	 * 지도를 새로고침한다. 택시 위치를 새로불러오고 마커를 다시 설정한다.
	 *******************************************************/
	private void refresh() {
		// Coordinates of 0 mean no point has been chosen yet, so a point with exactly 0 latitude
		// or longitude is treated as unset.
		if (mLat != 0 && mLng != 0) {
			mMap.clear();
			getRideTaxi();
		}
	}

	/******************************************************
	 * 로그인을 한다.
	 *******************************************************/
	private void startLogin() {
		Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivity(intent);
	}

	/******************************************************
	 * 주문 상세 화면으로 이동한다.
	 *******************************************************/
	private void startDetail() {
		// Sends the current selection to the order detail screen through an implicit action. Its
		// RESULT_OK result restarts the intro screen.
		Intent intent = new Intent();
		intent.setAction(Global.Action.ACTION_ORDER_DETAIL);
		intent.putExtra("title", mTitle);
		intent.putExtra("address", mAddress);
		intent.putExtra("lat", mLat);
		intent.putExtra("lng", mLng);
		intent.putExtra("countryCode", mCountryCode);
		startActivityForResult(intent, REQUEST_CODE_ORDER);
	}

	/******************************************************
	 * 로그인 여부에 따라 경로를 다르게 한다.
	 *******************************************************/
	private void showMenu() {

		String id = mLoginPrefs.getId();
		String pw = mLoginPrefs.getPassword();
		if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(pw)) { // 로그인 상태
			Intent intent = new Intent(this, MapMenuActivity.class);
			// Clear-top and single-top flags reuse an existing menu instance instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		} else {
			startLogin();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logging.i(keyCode);
		boolean result = false;

		// The hardware menu key opens the same menu as the title button and returns false for that
		// key.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
		} else {
			result = super.onKeyDown(keyCode, event);

		}

		return result;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Disables ordering until the tapped point resolves. The point is geocoded directly,
		// without waiting for the camera animation.
		btnBottom.setEnabled(false);

		mLat = latLng.latitude;
		mLng = latLng.longitude;
		mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));

		getGoogleAddress();
	}

	/**
	 * Asks the app server for taxis within roundRange of the current point. distanceType is sent
	 * as given. apiGetRideTaxiCallback is found by name.
	 */
	private void getRideTaxi() {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("roundRange", 10);
		params.put("rcvLat", mLat);
		params.put("rcvLng", mLng);
		params.put("distanceType", "100070");

		Logging.i(ApiUrl.API_GET_RIDE_TAXI);
		mAQuery.ajax(ApiUrl.API_GET_RIDE_TAXI, params, JSONObject.class, this,
				"apiGetRideTaxiCallback");

	}

	/**
	 * Parses responseObject.header.code. On success, each taxi gets a marker and the nearest one
	 * is passed to setMinTime. Any other code shows the server's message as a toast. Callers clear
	 * the map first, so markers from an older list do not remain.
	 */
	public void apiGetRideTaxiCallback(String url, JSONObject json,
			AjaxStatus status) {

		try {
			if (json != null && 200 == status.getCode()) {
				Logging.i(">>>status url:" + url);
				Logging.i(json.toString());

				JSONObject responseObject = json.getJSONObject("responseObject");
				JSONObject header = responseObject.getJSONObject("header");
				String code = header.getString("code");

				if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
					JSONObject body = responseObject.getJSONObject("body");

					JSONArray list = body.getJSONArray("rideTaxiList");
					int count = list.length();
					double lat = 0, lng = 0;
					double nearLat = 0, nearLng = 0;
					double distance = 0, minDistance = 0;

					Location me = new Location("me");
					me.setLatitude(mLat);
					me.setLongitude(mLng);

					Location taxi;
					JSONObject rideTaxi;
					for (int i = 0; i < count; i++) {
						rideTaxi = list.getJSONObject(i);
						lat = rideTaxi.getDouble("taxiLastLat");
						lng = rideTaxi.getDouble("taxiLastLng");
						taxi = new Location(String.valueOf(i));
						taxi.setLatitude(lat);
						taxi.setLongitude(lng);

						// distanceTo returns meters along the earth's surface between the chosen
						// point and the taxi.
						distance = me.distanceTo(taxi);

						Logging.i("distance : " + distance);
						// minDistance starts at 0, so i == 0 seeds it. For example, distances 850,
						// 320 and 400 leave the second taxi as the nearest.
						if (i == 0 || distance < minDistance) {
							minDistance = distance;
							nearLat = lat;
							nearLng = lng;
						}
						MarkerOptions marker = new MarkerOptions();
						marker.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.ico_taxi));
						marker.position(new LatLng(rideTaxi
								.getDouble("taxiLastLat"), rideTaxi
								.getDouble("taxiLastLng")));

						mMap.addMarker(marker);
					}

					// With no taxis, the time box shows the "no drivers nearby" message instead of
					// a minute count.
					if (count > 0) {
						setMinTime(nearLat, nearLng);

					} else {
						llGetTimeView.setVisibility(View.VISIBLE);
						llGetTime.setVisibility(View.GONE);
						tvGetTimeMsg.setVisibility(View.VISIBLE);
						tvGetTimeMsg.setText(R.string.no_drivers_nearby);
					}

				} else {
					ImToast.showToastForNetwork(getApplicationContext(),
							header.getString("message"));
				}

			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}

	}

	/**
	 * Asks the Distance Matrix service for the trip from the chosen point (origin) to the nearest
	 * taxi (destination). The first element of the first row holds that single pair.
	 */
	private void setMinTime(double lat, double lng) {

		String locale = Locale.getDefault().getLanguage();

		String origins = "origins=" + mLat + "," + mLng;
		String destinations = "&destinations=" + lat + "," + lng;
		String sensorParams = "&sensor=true" + "&language=" + locale;

		String url = Global.getGoogleApiUrl() + "/maps/api/distancematrix/json?";

		mAQuery.ajax(url + origins + destinations + sensorParams, JSONObject.class,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						try {
							if (200 == status.getCode()) {
								Logging.i(url);
								Logging.i(status.getCode() + ": "
										+ status.getMessage());
								Logging.i(json.toString());

								String st = json.getString("status");
								if ("OK".equals(st)) {
									JSONObject data = json.getJSONArray("rows")
											.getJSONObject(0)
											.getJSONArray("elements")
											.getJSONObject(0);

									String elementStatus = data.getString("status");

									if ("OK".equals(elementStatus)) {
										double value = data.getJSONObject(
												"duration").getDouble("value");
										// The cast applies to value before dividing, so minutes
										// are truncated. For example, 190.0 s gives 3 and 59 s
										// gives 0.
										int min = (int) value / 60;

										llGetTimeView.setVisibility(View.VISIBLE);
										llGetTime.setVisibility(View.VISIBLE);
										tvGetTime.setText(String.valueOf(min));
										tvGetTimeMsg.setVisibility(View.GONE);
									} else {
										// When the element or overall status is not "OK", the
										// whole time box is hidden rather than showing an old
										// value.
										llGetTimeView.setVisibility(View.GONE);

									}
								} else {
									llGetTimeView.setVisibility(View.GONE);

								}
							}
						} catch (Exception e) {
							Logging.e(e.toString());
						}

					}

				});

	}

	/******************************************************
	 * 해당 위도,경도에 대한 주소를 요청한다.
	 * android.location의 getFromLocation를 먼저 쓰고, 결과가 없거나 실패하면
	 * google geocoder를 사용한다.
	 *******************************************************/
	private void getGoogleAddress() {
		// Reverse geocodes with the platform Geocoder, on the calling thread, asking for at most
		// one result. An empty result or an IOException falls back to the web geocoder in
		// getAddress.
		Logging.i("getGoogleAddress");
		Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		Logging.i(Locale.getDefault().toString());

		btnSearch.setVisibility(View.VISIBLE);
		btnViewList.setVisibility(View.GONE);

		try {
			Logging.i("addressList1");
			List<Address> addressList = geocoder.getFromLocation(mLat, mLng, 1);
			Logging.i("addressList2");
			if (addressList.size() > 0) {
				Logging.i("addressList.size() > 0");
				Address address = addressList.get(0);
				Logging.i(address.toString());

				StringBuffer add = new StringBuffer();
				// getMaxAddressLineIndex is -1 when there are no lines, giving a total of 0. That
				// yields an empty string, so nothing is updated and the call button stays
				// disabled.
				int total = address.getMaxAddressLineIndex() + 1;
				Logging.i("address.getMaxAddressLineIndex() ;" + total);
				for (int i = 0; i < total; i++) {
					add.append(address.getAddressLine(i));
					// Lines are joined with ", "; for example, three lines a, b and c give "a, b,
					// c".
					if (i < total - 1) {
						add.append(", ");
					}
				}

				Logging.i(add.toString());

				if (!TextUtils.isEmpty(add.toString())) {
					mTitle = "";
					mAddress = add.toString();

					// The selection takes the geocoder's coordinates, which can differ slightly
					// from the tapped or centered point. The taxi search uses these coordinates.
					mLat = address.getLatitude();
					mLng = address.getLongitude();

					mCountryCode = address.getCountryCode();

					Logging.i("mAddress : " + mAddress + "\nmLat : " + mLat
							+ "\nmLng : " + mLng + "\nmCountryCode : "
							+ mCountryCode);

					etSearch.setText(mAddress);
					etSearch.setSelection(0, mAddress.length());

					mMap.clear();
					btnBottom.setEnabled(true);
					getRideTaxi();
				}
			} else {
				Logging.i("addressList == 0");
				getAddress();
			}

		} catch (IOException e) {
			e.printStackTrace();
			Logging.i("catch");
			getAddress();
		}

	}

	/******************************************************
	 * 해당 위도,경도에 대한 주소를 google geocoder로 요청한다.
	 *******************************************************/
	private void getAddress() {

		// Reverse geocodes through the web Geocoding service and parses the raw string with Gson.
		// Only an HTTP 200 response with status "OK" updates the selection; otherwise nothing
		// changes and the button stays disabled.
		btnSearch.setVisibility(View.VISIBLE);
		btnViewList.setVisibility(View.GONE);

		LatLng la = new LatLng(mLat, mLng);
		String locale = Locale.getDefault().getLanguage();
		String url = Global.getGoogleApiUrl() + "/maps/api/geocode/json?latlng="
				+ mLat + "," + mLng + "&language=" + locale;

		mAQuery.ajax(url, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				if (200 == status.getCode()) {
					Logging.i(url);
					Logging.i(status.getCode() + ": " + status.getMessage());
					Logging.i(object);

					Gson gson = new Gson();
					GeoRes bean = gson.fromJson(object, GeoRes.class);
					if (!bean.getResults().isEmpty()) {
						Logging.e(bean.getStatus()
								+ "//"
								+ bean.getResults().get(0)
										.getFormatted_address());
					}
					// Uses the first result, then takes the country code with the same component
					// scan as getCodeCallback.
					if (bean.getStatus().equals("OK")) {
						GeoResult result = bean.getResults().get(0);
						mTitle = "";
						mAddress = result.getFormatted_address();
						mLat = result.getGeometry().getLocation().getLat();
						mLng = result.getGeometry().getLocation().getLng();

						ArrayList<AddressComponents> list = result
								.getAddress_components();
						Iterator<AddressComponents> ite = list.iterator();
						while (ite.hasNext()) {
							AddressComponents add = ite.next();
							ArrayList<String> types = add.getTypes();
							Iterator<String> type = types.iterator();
							while (type.hasNext()) {
								if ("country".equals(type.next())) {
									mCountryCode = add.getShort_name();
									break;
								}
							}
						}
						Logging.i("mAddress : " + mAddress + "\nmLat : " + mLat
								+ "\nmLng : " + mLng + "\nmCountryCode : "
								+ mCountryCode);

						etSearch.setText(mAddress);
						etSearch.setSelection(0, mAddress.length());

						mMap.clear();
						btnBottom.setEnabled(true);
						getRideTaxi();
					}
				}

			}

		});

	}

	/**
	 * Applies the first fix only while mIsSearchMyLocation is false, then sets the flag, so later
	 * calls are ignored. Unlike mapDisplay, it does not unregister provider updates.
	 */
	@Override
	public void onLocationChanged(Location location) {

		if (location != null && !mIsSearchMyLocation) {
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			mIsSearchMyLocation = true;
			mMap.clear();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			getGoogleAddress();

		}

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	// Timer관련 구현
	// 다음 zoom단위에 주소를 출력하기 때문에 너무 빠르게 카메라를 변경할때면 중간단위 주소를 출력하게 된다.
	// 그래서 카메라 변화후 300밀리 동안 변화가 없을시 다음 Action을 실행하도록 Timer Thread를 이용하도록 한다.
	final int GET_ADDRESS_TIMER_START = 0;
	final int GET_ADDRESS_TIMER_STOP = 1;
	final int GET_ADDRESS_TIMER_RESET = 2;
	final int GET_ADDRESS_TIMER_UPDATE = 3;
	final int GET_ADDRESS_DEFAULT_TIMEOUT = 300;
	final int GET_ADDRESS_REFRESH_RATE = 100;
	private StopWatch mGetAddressTimer = new StopWatch();
	/**
	 * Built with no looper argument, so messages are handled on the thread that constructs the
	 * activity, which also owns the map and views touched here.
	 */
	private Handler mGetAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logging.d("Receiver msg.what : ", msg.what);
			switch (msg.what) {
			case GET_ADDRESS_TIMER_START:
				mGetAddressTimer.start();
				// Starts the first polling UPDATE; each UPDATE then re-posts itself.
				sendEmptyMessage(GET_ADDRESS_TIMER_UPDATE);
				break;
			case GET_ADDRESS_TIMER_STOP:
				// Removes the pending self-posted UPDATE so polling ends. It then commits the last
				// camera target and geocodes it.
				removeMessages(GET_ADDRESS_TIMER_UPDATE);
				mGetAddressTimer.stop();

				mLat = mTempLat;
				mLng = mTempLng;
				mTempLat = 0;
				mTempLng = 0;

				getGoogleAddress();

				break;
			case GET_ADDRESS_TIMER_RESET:
				// Removing the queued UPDATE first keeps a single polling chain running after the
				// restart.
				removeMessages(GET_ADDRESS_TIMER_UPDATE);
				mGetAddressTimer.reset();
				mGetAddressTimer.start();
				sendEmptyMessage(GET_ADDRESS_TIMER_UPDATE);
				break;

			case GET_ADDRESS_TIMER_UPDATE:
				// Re-posts before checking, which is why STOP must remove the re-posted UPDATE.
				sendEmptyMessageDelayed(GET_ADDRESS_TIMER_UPDATE,
						GET_ADDRESS_REFRESH_RATE);
				if (mGetAddressTimer.getElapsedTime() >= GET_ADDRESS_DEFAULT_TIMEOUT) {
					Logging.d("GET_ADDRESS_DEFAULT_TIMEOUT : ",
							GET_ADDRESS_DEFAULT_TIMEOUT);
					sendEmptyMessage(GET_ADDRESS_TIMER_STOP);
				}
				break;
			}
		}
	};

	/**
	 * Forwards fixes with true, which applies the fix and unregisters both providers.
	 * NetWorkLocationListener behaves the same way.
	 */
	public class GPSLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null)
				mapDisplay(location, true);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	public class NetWorkLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (location != null)
				mapDisplay(location, true);

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	}

	private void mapDisplay(Location location, boolean isGpsLocaion) {
		// Once mIsSearchMyLocation is true, the updates stop and the map no longer follows the
		// device until the my-location button asks again.
		if (location != null && !mIsSearchMyLocation) {
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			mLat = location.getLatitude();
			mLng = location.getLongitude();
			// Only true unregisters the providers. The last-known fix from onCreate passes false,
			// so a later live fix still recenters the map.
			mIsSearchMyLocation = isGpsLocaion;
			if (mIsSearchMyLocation) {
				locationManager.removeUpdates(mGPSLocationListener);
				locationManager.removeUpdates(mNetWorkLocationListener);
			}
			mMap.clear();
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
			getGoogleAddress();

		}

	}

}
