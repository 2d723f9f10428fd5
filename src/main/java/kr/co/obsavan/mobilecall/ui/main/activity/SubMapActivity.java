/*
 * Lets the user pick a place on a map and returns its title, address, coordinates and country code
 * to the calling activity. A point can come from the starting extras, the device's location
 * providers, a map tap, dragging the map under the center marker, or a Places text search. Each of
 * these sets mLat/mLng and then fills in the address. For a coordinate this is a reverse lookup
 * through the platform Geocoder, falling back to the web geocode API. For a chosen place it is a
 * Place details request that supplies the country code. The confirm button stays disabled while a
 * lookup is pending and is enabled when one succeeds. Camera drags are debounced by a
 * Handler-driven stopwatch loop, so only the center where movement settles gets looked up.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.support.v4.app.FragmentActivity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.GeoRes;
import kr.co.obsavan.mobilecall.dto.PlaceResult;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.StopWatch;

import org.json.JSONObject;

public class SubMapActivity extends FragmentActivity implements View.OnClickListener,
	GoogleMap.OnMapClickListener, LocationListener {
	
	private EditText etSearch;
	private Button btnBottom;
	private ImageButton btnViewList, btnSearch;
	/**
	 * Becomes true once a location fix has been accepted, after which mapDisplay ignores further
	 * provider fixes.
	 */
	private boolean mIsSearchMyLocation = false;
	/**
	 * When false, the next camera change is swallowed and the flag is set true. This keeps a
	 * programmatic camera move from triggering a reverse lookup that would overwrite a place the
	 * user just chose.
	 */
	private boolean mIsCameraChange = false;
	private GoogleMap mMap;
	private AQuery mAQuery;
	/**
	 * Parallel to mAdapter: both are cleared together in getTextSearch and appended in the same
	 * order in addListCallback. A list position therefore indexes the matching Place.
	 */
	private ArrayList<PlaceResult.Place> mPlace= new ArrayList<PlaceResult.Place>();

	private ListView listView;
	private ArrayAdapter<String> mAdapter;
	
	private MarkerOptions mMarker = new MarkerOptions();
	
	private static final int REQUEST_SEARCH_MORE_LIST = 1; 

	private String mTitleText;
	private TextView tvTitle;
	
	private String mTitle, mAddress;
	private double mLat, mLng;
	
	/**
	 * Country code sent back as "countryCode". It is filled by the Geocoder result, the geocode
	 * JSON or the Place details response, whichever lookup last succeeded.
	 */
	private String mCode;
	
	/**
	 * Compile-time switch: true shows the fixed center marker and looks up the camera center after
	 * each drag. False hides the marker, and only taps and searches move the point.
	 */
	private static final boolean IS_CENTER_MARKER = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_map_activity);
		
		mAQuery = new AQuery(this);
		
		// Must run before initLayout and the map setup, because both read mTitleText, mTitle,
		// mAddress, mLat and mLng from the extras.
		initIntnet();
		
		initLayout();
		
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fm_sub_map)).getMap();
	
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		
		mMap.setMyLocationEnabled(false);
		
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMapClickListener(this);
        
		// Only the icon is configured here; mMarker is not added to the map in this class.
		mMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.btn_mposition_normal));
        
        
        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
        	@Override
        	public void onMyLocationChange(Location location) {
        	}
        });
		
		if(IS_CENTER_MARKER){
			
			ImageView iv = (ImageView)findViewById(R.id.iv_center_marker);
			iv.setVisibility(View.VISIBLE);
			
			mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
				
				@Override
				public void onCameraChange(CameraPosition arg0) {
					
					//arg0.target이 지도의 가운데 좌표
					LatLng location_center = arg0.target;
					
					// A real drag: confirm is disabled, the center is parked in mTempLat/mTempLng,
					// and the debounce timer is started or restarted. The address is looked up
					// only once movement has paused for GET_ADDRESS_DEFAULT_TIMEOUT.
					if(mIsCameraChange){
						btnBottom.setEnabled(false);
						
						mTempLat = location_center.latitude;
						mTempLng = location_center.longitude;
						
						if(mGetAddressTimer.getIsRunning()) {
							mGetAddressHandler.sendEmptyMessage(GET_ADDRESS_TIMER_RESET);
						} else {
							mGetAddressHandler.sendEmptyMessage(GET_ADDRESS_TIMER_START);
						}			
					}else{
						// The first change after the flag was cleared, such as the initial camera
						// move or a move to a selected place, is skipped and re-arms the listener.
						mIsCameraChange = true;
					}
				}
			});
			
		} else {
			
			ImageView iv = (ImageView)findViewById(R.id.iv_center_marker);
			iv.setVisibility(View.GONE);
		}
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 

        mGPSLocationListener = new GPSLocationListener();  
      
        mNetWorkLocationListener = new NetWorkLocationListener();  
        // Bundle.getDouble yields 0 for a missing key, so a starting point counts as given only
        // when both values are nonzero. For example, lat 37.5 and lng 127.0 centers there at zoom
        // 15 and enables confirm immediately. Setting mIsSearchMyLocation also makes later
        // provider fixes leave the map alone.
        if (mLat != 0 && mLng != 0) {
        	mIsSearchMyLocation = true;
            LatLng  la= new LatLng(mLat, mLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(la, 15));
            
        	btnBottom.setEnabled(true);
        }else{
        	btnBottom.setEnabled(false);
        }
        // Both providers are asked for updates at most every 1000 ms with no minimum distance.
        // They are registered even when a starting point exists, but mapDisplay ignores their
        // fixes while mIsSearchMyLocation is true.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSLocationListener);     
       
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mNetWorkLocationListener); 
		
		mAdapter = new ArrayAdapter<String>(this, R.layout.list_item_single_line);
		listView = (ListView)findViewById(R.id.lv_sub_map);
		listView.setVisibility(View.GONE);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(onListitemClickListener);
		
		btnSearch = (ImageButton)findViewById(R.id.btn_sub_map_search);
		btnViewList = (ImageButton)findViewById(R.id.btn_sub_map_view_list);
		btnViewList.setVisibility(View.GONE);
		
		etSearch = (EditText)findViewById(R.id.et_sub_map_search);
		
		if(!TextUtils.isEmpty(mTitle)){
			etSearch.setText(mTitle);
			etSearch.setSelection(mTitle.length());
		}else if(!TextUtils.isEmpty(mAddress)){
			etSearch.setText(mAddress);
			etSearch.setSelection(mAddress.length());
		}
		// Only the keyboard's search action runs the text search; other editor actions return
		// false so the default handling still applies.
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getTextSearch();
					handled = true;
				}
				return handled;
			}
		});
		
		// With no starting point, the map centers on the last known GPS fix, then the last known
		// network fix, and finally Global.getUSAOffice(). mapDisplay is passed false here so a
		// later live fix can still take over.
		if(!mIsSearchMyLocation){
			
		    Location location =  locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		    if(location == null){
		    	Logging.i("try last location for network");
		    	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		    }
		    if(location != null){
		    	Logging.i("last location");
		        mapDisplay(location, false);		    	
		    }else{
		    	Logging.i("USA office");
		    	LatLng point = Global.getUSAOffice();  
		    	mLat = point.latitude;
		    	mLng = point.longitude;
		    	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
		    	// The default point gets the same reverse lookup as a real fix, so the search
		    	// field and confirm button are populated.
		    	getGoogleAddress();
		    }  
		}    
	}

	@Override
	protected void onDestroy() {
		// Unregistering both listeners and dropping queued debounce messages stops any provider or
		// timer callback from touching the map or views after destruction.
		locationManager.removeUpdates(mGPSLocationListener);
		locationManager.removeUpdates(mNetWorkLocationListener);
		mGetAddressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open result list and only leaves the activity when no list is
		// shown.
		if(listView.getVisibility() == View.VISIBLE){
			listView.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only an OK result from GoogleSearchActivity is handled. The title, address and
		// coordinates are taken from its extras, with 0 when a coordinate is missing. Confirm
		// stays in whatever state it had until getCountryCode's reply enables it.
		if(resultCode == RESULT_OK){
			
			switch (requestCode) {
			
			case REQUEST_SEARCH_MORE_LIST:
				mTitle = data.getStringExtra("title");
				etSearch.setText(mTitle);
				etSearch.setSelection(mTitle.length());
				mAddress = data.getStringExtra("address");
				mLat = data.getDoubleExtra("lat", 0);
				mLng = data.getDoubleExtra("lng", 0);
				// The returned address is kept, but the country code still needs a Place details
				// request keyed by the place reference.
				getCountryCode(data.getStringExtra("reference"));
				LatLng  la= new LatLng(mLat, mLng);
				
				// Cleared so the move below does not start a reverse lookup that would replace the
				// chosen place's title and address.
				mIsCameraChange = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(la, 15));
				listView.setVisibility(View.GONE);
				break;
			}
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the starting extras. With no extras every field keeps its default: null strings and 0
	 * coordinates.
	 */
	private void initIntnet(){
		Bundle extra = getIntent().getExtras();
		if(extra != null){
			mTitleText = extra.getString("titleText");
			mTitle = extra.getString("title");
			mAddress = extra.getString("address");
			mLat = extra.getDouble("lat");
			mLng = extra.getDouble("lng");
		}
	}
	private void initLayout(){
		
		tvTitle= (TextView)findViewById(R.id.tv_title);
		
		ImageButton ibLeft = (ImageButton)findViewById(R.id.btn_left);
		ibLeft.setOnClickListener(this);
		if(!TextUtils.isEmpty(mTitleText)){
			tvTitle.setText(mTitleText);
		}
		
		btnBottom= (Button)findViewById(R.id.btn_sub_map_bottom);
		btnBottom.setText(R.string.confirm);
		
	}
	/**
	 * Asks the Places details endpoint for the given reference. AQuery calls the public method
	 * named getCodeCallback on this activity with the reply, so that method's name and signature
	 * must stay as they are.
	 */
	private void getCountryCode(String reference){
		
		StringBuffer url= new StringBuffer();
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/details/json?key="+Global.getGoogleMapKey());
		url.append("&reference="+reference);

		final String requestUrl = url.toString();
		mAQuery.ajax(requestUrl, JSONObject.class, this, "getCodeCallback");
		
	}

	/**
	 * Confirm is enabled only when the reply is HTTP 200 and the JSON status is "OK". Any parse
	 * error is logged and leaves the button disabled.
	 */
	public void getCodeCallback(String url, JSONObject json, AjaxStatus status){
		
		try {
			if (json != null) {
				if(HttpsURLConnection.HTTP_OK == status.getCode()) {
					Logging.i(">>>status url:" + url);
					Logging.i(json.toString());
					Gson gson = new Gson();
					
					String st = json.getString("status");
					GeoRes.GeoResult response = gson.fromJson(json.getString("result"), GeoRes.GeoResult.class);
				
					if("OK".equals(st) && response != null){
						ArrayList<GeoRes.AddressComponents> list = response.getAddress_components();
						// The break leaves only the types loop, so scanning continues. If several
						// components carry a "country" type, the last one wins.
						for(GeoRes.AddressComponents add : list){
							ArrayList<String> types = add.getTypes();
							for(String type : types){
								if("country".equals(type)){
									mCode = add.getShort_name();
									break;
								}
							}
						}
						
						Logging.i("mAddress : " + mAddress + "\n"
								+ "mLat : " + mLat + "\n"
								+ "mLng : " + mLng + "\n"
								+ "mCountryCode : " + mCode);
					
						btnBottom.setEnabled(true);
					}
				}
			}
		} catch (Exception e) {
			Logging.e(e.toString());
		}
	}	

	
	/**
	 * Confirm is disabled and both the adapter and mPlace are emptied before the request, so stale
	 * results cannot be picked while the new search runs.
	 */
	private void getTextSearch() {
		
		btnBottom.setEnabled(false);
		mAdapter.clear();
		mPlace.clear();
		hideSoftKeyboard(etSearch);
		
		StringBuffer url= new StringBuffer();
		url.append(Global.getGoogleApiUrl() + "/maps/api/place/textsearch/json?query=");
		// The typed text is URL-encoded, and the device language is passed so place names come
		// back localized.
		url.append(Uri.encode(etSearch.getText().toString()));
		String locale = Locale.getDefault().getLanguage();
		url.append("&sensor=true&language="+locale+"&key="+Global.getGoogleMapKey());
		
		final String requestUrl = url.toString();
		mAQuery.ajax(requestUrl, JSONObject.class, this, "addListCallback");
	}

	/**
	 * AQuery calls this by name with the text-search reply. On HTTP 200 with status "OK", each
	 * result's name goes into the list and the Place into mPlace, and the list is shown from the
	 * top.
	 */
	public void addListCallback(String url, JSONObject json, AjaxStatus status) {
		
		try {
			if (json != null) {
				if(HttpsURLConnection.HTTP_OK == status.getCode()) {
					Logging.i(">>>status url:" + url);
					Logging.i(json.toString());
					Gson gson = new Gson();
					
					PlaceResult response = gson.fromJson(json.toString(), PlaceResult.class);
				
					if(response != null && response.getStatus().equals("OK")){
						
						int total = response.getResults().size();
						for(int i = 0;i<total;i++){
							
							PlaceResult.Place p = response.getResults().get(i);
							mAdapter.add(p.name);
							mPlace.add(p);
						}
						listView.setVisibility(View.VISIBLE);
						listView.setSelection(0);
						mAdapter.notifyDataSetChanged();
						
						// A non-empty next-page token means more results exist. The search button
						// is swapped for the view-list button, which opens the full list screen.
						if(!TextUtils.isEmpty(response.getNext_page_token())){
							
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
			onBackPressed();
			break;
			
		// Clearing the flag lets the next provider fix be accepted again, and the updates removed
		// by mapDisplay are re-registered.
		case R.id.btn_my_location:
			mIsSearchMyLocation = false;
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSLocationListener);     
		       
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mNetWorkLocationListener); 
			break;
		case R.id.btn_sub_map_view_list:

			// Before the full list opens, the inline list is hidden and the search button
			// restored. The current query goes along as "searchKey".
			listView.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			btnViewList.setVisibility(View.GONE);
			
			Intent moreListIntent = new Intent(getApplicationContext(), GoogleSearchActivity.class);
			moreListIntent.putExtra("searchKey", etSearch.getText().toString());
			startActivityForResult(moreListIntent, REQUEST_SEARCH_MORE_LIST);
			break;
		case R.id.btn_sub_map_search:
			getTextSearch();
			break;
		case R.id.btn_sub_map_bottom:
			returnData();
			break;
		}
	}

	/**
	 * The launching intent is reused as the result, with the selected fields put back under the
	 * same keys the caller passed in, plus "countryCode".
	 */
	private void returnData() {
		Intent intent = getIntent();
		
		intent.putExtra("title", mTitle);
		intent.putExtra("address", mAddress);
		intent.putExtra("lat", mLat);
		intent.putExtra("lng", mLng);
		intent.putExtra("countryCode", mCode);
		
		setResult(RESULT_OK, intent);
		finish();
	}

	
	private void hideSoftKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	
	/**
	 * A tap makes the tapped point the selection. Confirm stays disabled until getGoogleAddress
	 * resolves an address for it.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		
		btnBottom.setEnabled(false);
		
		mLat= arg0.latitude;
		mLng= arg0.longitude;
		
		mMap.animateCamera(CameraUpdateFactory.newLatLng(arg0));
		getGoogleAddress();
	}
	
	public AdapterView.OnItemClickListener onListitemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position indexes mPlace directly, which only holds because mPlace and the
			// adapter are filled in the same order.
			int selectItem = arg2;
			
			PlaceResult.Place p = mPlace.get(selectItem);
			
			mLat = p.getGeometry().getLocation().getLat();
			mLng = p.getGeometry().getLocation().getLng();
			mTitle = p.getName();
			mAddress = p.getFormatted_address();
			// Confirm is enabled later by getCodeCallback once the country code arrives; title and
			// address are set here from the place itself.
			getCountryCode(p.getReference());
			etSearch.setText(p.getName());
			etSearch.setSelection(0, p.getName().length());
			btnViewList.setVisibility(View.GONE);
			btnSearch.setVisibility(View.VISIBLE);
			
			Logging.i("lat = "+ p.getGeometry().getLocation().getLat() +"lng = "+p.getGeometry().getLocation().getLng());

			LatLng  la= new LatLng(p.getGeometry().getLocation().getLat(), p.getGeometry().getLocation().getLng());
			// Cleared so moving the camera to the place does not trigger the drag lookup.
			mIsCameraChange = false;
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(la, 15));
			listView.setVisibility(View.GONE);
			
		}
	};
	
	/**
	 * Reverse-geocodes mLat/mLng with the platform Geocoder and asks for at most one result. An
	 * empty result or an IOException falls through to the web geocode in getAddress. The search
	 * button is restored because any earlier search results no longer apply.
	 */
	private void getGoogleAddress(){
		Geocoder geocoder = new Geocoder(this.getApplicationContext(), Locale.getDefault()); 
		
		btnSearch.setVisibility(View.VISIBLE);
		btnViewList.setVisibility(View.GONE);
		
		List<Address> addressList;
		try {
			addressList = geocoder.getFromLocation(mLat, mLng, 1);
			
			if(addressList.size() > 0){
				Address address = addressList.get(0);
				
				Logging.i(address.toString());
				StringBuffer add = new StringBuffer();
				// The address lines are joined with ", ". For example, a max index of 1 gives
				// total 2 and "line0, line1". A max index of -1 gives an empty string, so nothing
				// is updated and confirm stays disabled.
				int total = address.getMaxAddressLineIndex()+1;
				for(int i=0; i < total; i++) {
					add.append(address.getAddressLine(i));
					if(i < total-1){
						add.append(", ");
					}
				}
				
				Logging.i(add.toString());
				if(!TextUtils.isEmpty(add.toString())){
					
					// The title is cleared because a reverse-geocoded point has no place name. The
					// Geocoder's own coordinates replace the requested ones.
					mTitle = "";
					mAddress = add.toString();
					mLat = address.getLatitude();
					mLng = address.getLongitude();
					mCode = address.getCountryCode();
					
					Logging.i("mAddress : " + mAddress + "\n"
							+ "mLat : " + mLat + "\n"
							+ "mLng : " + mLng + "\n"
							+ "mCountryCode : " + mCode);
					
					etSearch.setText(mAddress);
					etSearch.setSelection(0, mAddress.length());
					
					btnBottom.setEnabled(true);
				}
			}else{
				Logging.i("addressList == 0");
				getAddress();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logging.i("catch");
			getAddress();
		}
	}
	
	/**
	 * Web fallback for reverse geocoding, using the device language. Its anonymous callback
	 * updates the same fields as getGoogleAddress, taking the country code from the "country"
	 * address component.
	 */
	private void getAddress() {
		
		LatLng  la= new LatLng(mLat, mLng);
		String locale = Locale.getDefault().getLanguage();

		String url = Global.getGoogleApiUrl() + "/maps/api/geocode/json?latlng="
				+ mLat + "," + mLng +"&language="+locale;
		
		mAQuery.ajax(url, String.class,
				new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object,
					AjaxStatus status) {
				if(HttpsURLConnection.HTTP_OK == status.getCode()) {
					Logging.i(url);
					Logging.i(status.getCode() + ": "
							+ status.getMessage());
					Logging.i(object);
					
					Gson gson = new Gson();
					GeoRes bean= gson.fromJson(object, GeoRes.class);
					
					Logging.e(bean.getStatus()+"//"+(bean.getResults().isEmpty() ? "" : bean.getResults().get(0).getFormatted_address()));
					
					// Only the first result of an "OK" reply is used; any other status leaves the
					// fields and the disabled confirm button unchanged.
					if(bean.getStatus().equals("OK") && !bean.getResults().isEmpty()){
						GeoRes.GeoResult result= bean.getResults().get(0);
						
						mTitle = "";
						mAddress = result.getFormatted_address();
						mLat = result.getGeometry().getLocation().getLat();
						mLng = result.getGeometry().getLocation().getLng();
						
						ArrayList<GeoRes.AddressComponents> list = result.getAddress_components();
						for(GeoRes.AddressComponents add : list){
							ArrayList<String> types = add.getTypes();
							for(String type : types){
								if("country".equals(type)){
									mCode = add.getShort_name();
									break;
								}
							}
						}
						Logging.i("mAddress : " + mAddress + "\n"
								+ "mLat : " + mLat + "\n"
								+ "mLng : " + mLng + "\n"
								+ "mCountryCode : " + mCode);
						
						etSearch.setText(mAddress);
						etSearch.setSelection(0, mAddress.length());
						
						btnBottom.setEnabled(true);
					}
				}
			} 
		});		
	}

	
	private GPSLocationListener mGPSLocationListener;  
    private NetWorkLocationListener mNetWorkLocationListener;
	private LocationManager locationManager;  
    private double mTempLat = 0, mTempLng = 0;
	

	/**
	 * Activity-level listener callback: it moves the camera and marks a fix as accepted, without
	 * looking up an address.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
		if(location != null && !mIsSearchMyLocation){  
			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());  
			mLat = location.getLatitude();  
			mLng = location.getLongitude();  
		
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));  
			mIsSearchMyLocation =true;
		}  
	}

    /**
     * Forwards every non-null GPS fix to mapDisplay as a live fix.
     */
    public class GPSLocationListener implements LocationListener {  
        @Override  
        public void onLocationChanged(Location location) {
	        if (location != null) {
	        	mapDisplay(location, true);
	        }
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

    /**
     * Same as the GPS listener for the network provider; whichever provider reports first wins,
     * because mapDisplay then sets the flag.
     */
    public class NetWorkLocationListener implements LocationListener {  
        @Override  
        public void onLocationChanged(Location location) {
	        if (location != null) {
	        	mapDisplay(location, true);
	        }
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
   
    private void mapDisplay(Location location, boolean isGpsLocaion){
    		
    		// Acts only while no fix has been accepted. Live listeners pass true, so after their
    		// first fix the updates stop until the my-location button asks again. The
    		// last-known location passes false, so a later live fix can still recenter.
    		if(location != null &&  !mIsSearchMyLocation){  
    			LatLng point = new LatLng(location.getLatitude(), location.getLongitude());  
    			mLat = location.getLatitude();  
    			mLng = location.getLongitude();  
    			
    			mIsSearchMyLocation = isGpsLocaion;
    			if(mIsSearchMyLocation){
    				locationManager.removeUpdates(mGPSLocationListener);
    				locationManager.removeUpdates(mNetWorkLocationListener);
    			}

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
	
	/**
	 * Measures how long the camera has been still since the last drag event; the Handler below
	 * starts, restarts and stops it.
	 */
	private StopWatch mGetAddressTimer = new StopWatch();
	
	/**
	 * Message codes for mGetAddressHandler. START and RESET come from the camera listener, while
	 * UPDATE and STOP are posted by the handler to itself.
	 */
	final int GET_ADDRESS_TIMER_START = 0;
	final int GET_ADDRESS_TIMER_STOP = 1;
	final int GET_ADDRESS_TIMER_RESET = 2;
	final int GET_ADDRESS_TIMER_UPDATE = 3;
	
	// 주소 갱신 입력 대기 시간.
	final int GET_ADDRESS_DEFAULT_TIMEOUT = 300; // mSec.
	// 주소 갱신 반응성.
	final int GET_ADDRESS_REFRESH_RATE = 100; //mSec.
	// 카메라 이동이 멈춘 뒤 대기 시간이 지나면 가운데 좌표의 주소를 조회한다.
	@SuppressLint("HandlerLeak")
	private Handler mGetAddressHandler = new Handler() {
		// Debounce loop: UPDATE reposts itself every 100 ms and sends STOP once the stopwatch
		// shows at least 300 ms. A new drag sends RESET, which restarts the count. So with drags
		// at 0 and 200 ms, STOP is sent on the first tick at least 300 ms after the 200 ms drag.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Logging.d("Receiver msg.what : ", msg.what);
			
			switch (msg.what) {
			case GET_ADDRESS_TIMER_START:				
				mGetAddressTimer.start();
				this.sendEmptyMessage(GET_ADDRESS_TIMER_UPDATE);
				break;
				
			case GET_ADDRESS_TIMER_STOP:				
				// Pending UPDATE ticks are removed so the loop ends. The parked center then
				// becomes the selection and is reverse-geocoded.
				this.removeMessages(GET_ADDRESS_TIMER_UPDATE);	

				mGetAddressTimer.stop();
				mLat = mTempLat;
				mLng = mTempLng;
				mTempLat = 0;
				mTempLng = 0;
				
				getGoogleAddress();

				break;
				
			case GET_ADDRESS_TIMER_RESET:
				// The already queued tick is dropped before restarting, so only one UPDATE chain
				// runs at a time.
				this.removeMessages(GET_ADDRESS_TIMER_UPDATE);
				
				mGetAddressTimer.reset();
				mGetAddressTimer.start();
				
				this.sendEmptyMessage(GET_ADDRESS_TIMER_UPDATE);				
				break;
				
			case GET_ADDRESS_TIMER_UPDATE:
				// The next tick is queued before the timeout check. This keeps the loop alive
				// until STOP removes it.
				this.sendEmptyMessageDelayed(GET_ADDRESS_TIMER_UPDATE, GET_ADDRESS_REFRESH_RATE);
				
				if(mGetAddressTimer.getElapsedTime() >= GET_ADDRESS_DEFAULT_TIMEOUT) {
					
					Logging.d("GET_ADDRESS_DEFAULT_TIMEOUT : ", GET_ADDRESS_DEFAULT_TIMEOUT);
					
					this.sendEmptyMessage(GET_ADDRESS_TIMER_STOP);
				}
				break;
				
			default:
				break;
				
			}
		}
	};
}
