/*
 * Shows one taxi order on a map and keeps it current while the rider waits. The order comes from
 * the launching intent: a positive rcvSeq starts a server detail fetch, and drawMap(OrderDetail)
 * redraws the whole screen when it returns; otherwise pickup and destination come straight from
 * the intent extras. While a driver is assigned or the ride is reported, a Timer polls the driver
 * position, redraws the markers and, once allocated, asks the Google Distance Matrix API for an
 * arrival time. mStatus, mRcvSeq, mTimer and mIsPause tie these paths together: onPause stops
 * polling, and onResume restarts it and re-checks the rider's status with the server.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.CallInfo;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.DriverInfo;
import kr.co.obsavan.mobilecall.dto.Fee;
import kr.co.obsavan.mobilecall.dto.OrderDetail;
import kr.co.obsavan.mobilecall.dto.TaxiInfo;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.SingleChoiceListDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.SingleListDialogFragment;
import kr.co.obsavan.mobilecall.ui.view.AnimatedImageView;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

/**
 * Server calls go through AQuery with a callback named by string, such as "getDataApiCallback", so
 * those callbacks must stay public and keep their names. An ACTION_ALL_FINISH broadcast finishes
 * this screen.
 */
public class MapInfoActivity extends CActivity implements View.OnClickListener, LocationListener {
  private TextView tvTitle;
  private Button btnTitleRight;
  private LinearLayout llConfirmingView, llDriverInfo;
  private ImageView ivDriverImage;
  private TextView tvDriverName, tvBaseName, tvBaseLNum, tvCarType, tvCarNum;

  /**
   * Taken from the map fragment in initLayout, so every drawing method relies on initLayout having
   * run first.
   */
  private GoogleMap mMap;
  /**
   * Pickup and destination, set from intent extras for a new order or from the fetched CallInfo in
   * drawMap(OrderDetail); drawMarker and setExpectedTime read them.
   */
  private LatLng mStartLatLng, mEndLatLng;
  private LocationManager locationManager;
  private NetWorkLocationListener mNetWorkLocationListener;
  private GPSLocationListener mGPSLocationListener;
  private AQuery mAQuery;
  private LoginPreferences mLoginPrefs;
  /**
   * False means the next provider fix may move the camera; mapDisplay sets it true after one move
   * so later fixes are ignored.
   */
  private boolean mIsSearchMyLocation = false;
  /**
   * Static, so every instance shares one map, which each onCreate reloads; startCall uses it to
   * format dial numbers.
   */
  private static HashMap<String, Country> mCountries;

  private ImageLoader imageLoader = ImageLoader.getInstance();
  private DisplayImageOptions options;
  /**
   * Size of the bg_profcon_d placeholder bitmap, used as the fixed size of the driver photo view
   * so the loaded photo and the fallback take the same space.
   */
  private int mImageHeight, mImageWidth;


  private Timer mTimer;
  private TimerTask mTask;
  /**
   * mStatus is the order state that selects the layout, the detail endpoint and whether polling
   * runs; mRcvSeq is the order number sent with every order request and compared in
   * checkStatusApiCallback.
   */
  private int mStatus, mRcvSeq;
  private AnimatedImageView ivConfirming;

  /**
   * Push kind from the intent; showInfoDialog picks a notice dialog from it. The intent may not
   * hold it, in which case it can become null, which TextUtils.isEmpty treats as empty.
   */
  private String mPushId = "";
  /**
   * True when the order was built from intent coordinates rather than fetched by rcvSeq; only then
   * does updateView draw the map straight away.
   */
  private boolean mIsFormOrder = false;

  private String mStartTitle = "";
  private String mEndTitle = "";

  /**
   * Set in onPause and cleared in onResume; besides triggering checkMyStatus on return, it stops
   * drawMap(OrderDetail) from starting a Timer while the screen is hidden.
   */
  private boolean mIsPause = false;
  /**
   * Lets drawMarker fit the camera to the driver only once per detail load; getDataApiCallback
   * resets it before each redraw.
   */
  private boolean mIsDrawMapZoom = false;

  private LinearLayout llOrderAmountInfoView, llOrderTimeInfoView, llOrderInfoView;
  private TextView tvAmountInfo, tvTimeInfo, tvTime, tvStart, tvEnd;
  private TextView tvAmountInfoTitle;

  /**
   * Last fetched order detail; null until the first successful detail callback, so the call button
   * does nothing before then.
   */
  private OrderDetail mInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map_info_activity);
    mAQuery = new AQuery(this);
    mLoginPrefs = new LoginPreferences(this);
    // Loaded before initIntent so that the country map is ready before any call can be placed.
    mCountries = Util.getCountryCode(getApplicationContext());
    initIntent();
    GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    mGPSLocationListener = new GPSLocationListener();
    mNetWorkLocationListener = new NetWorkLocationListener();

    imageLoader = ImageLoader.getInstance();
    // Cached on disc and decoded as RGB_565, which uses half the memory of ARGB_8888 for the
    // opaque photo, fading in over 300 ms.
    options = new DisplayImageOptions.Builder().cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300)).build();

    // Measures the placeholder once here, because drawMap(OrderDetail) resizes the photo view to
    // these numbers before each load.
    BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(R.drawable.bg_profcon_d);
    mImageHeight = bd.getBitmap().getHeight();
    mImageWidth = bd.getBitmap().getWidth();

    // Any ACTION_ALL_FINISH broadcast, including the ones this screen sends itself, runs finish()
    // through mBroadcastReceiver; onDestroy unregisters it.
    IntentFilter intentFilter = new IntentFilter(Global.Action.ACTION_ALL_FINISH);
    registerReceiver(mBroadcastReceiver, intentFilter);
    // initLayout must run before updateView, which sets the visibility of the views it finds.
    initLayout();
    updateView();
  }

  /**
   * Re-reads the extras of a reused instance. With a positive rcvSeq the new fetch redraws
   * everything through its callback; updateView is not called again here.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    Logging.i();
    setIntent(intent);
    initIntent();
    super.onNewIntent(intent);
  }

  /**
   * Clears the order notification only when the screen is on, then restarts driver polling, and
   * after a pause asks the server whether the order changed.
   */
  @Override
  protected void onResume() {
    Logging.i();

    if (Util.isScreenOn(getApplicationContext())) {
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancel(Global.NOTIFICATION_ID_NORMAL);
    }

    // The null check keeps a Timer that is already running from being doubled; the first poll runs
    // after 2000 ms, then every GET_DRIVER_LOCATION_TIME ms on the Timer's own thread.
    if ((mStatus == Global.OrderStatus.STATUS_ALLOCATION_FINISHED || mStatus == Global.OrderStatus.STATUS_RIDE_REPORTED) && mTimer == null) {
      mTimer = new Timer();
      mTimer.schedule(new TimerTask() {
        @Override
        public void run() {
          getDriverPos();
        }
      }, 2000L, Global.GET_DRIVER_LOCATION_TIME);

    }

    // Only a return from onPause triggers the status check, not the first resume after onCreate;
    // reservations and finished orders are not re-checked.
    if (mIsPause) {
      mIsPause = false;
      if (mStatus != Global.OrderStatus.STATUS_RESERVATION && mStatus != Global.OrderStatus.STATUS_TEST) {
        checkMyStatus();
      }
    }

    super.onResume();
  }

  /**
   * Stops polling while hidden and records the pause so that onResume and drawMap(OrderDetail)
   * know not to start or restart work early.
   */
  @Override
  protected void onPause() {
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    mIsPause = true;
    super.onPause();
  }

  /**
   * Removes all three location listeners, because the my-location button may have left GPS and
   * network updates running, then stops the Timer and drops the receiver registered in onCreate.
   */
  @Override
  protected void onDestroy() {
    Logging.i();
    locationManager.removeUpdates(this);
    locationManager.removeUpdates(mGPSLocationListener);
    locationManager.removeUpdates(mNetWorkLocationListener);
    if (mTimer != null) {
      mTimer.cancel();
      mTimer = null;
    }
    unregisterReceiver(mBroadcastReceiver);
    super.onDestroy();
  }

  /**
   * The broadcast finishes every screen that listens for ACTION_ALL_FINISH, this one included,
   * before the normal back handling runs.
   */
  @Override
  public void onBackPressed() {
    Intent intent = new Intent(Global.Action.ACTION_ALL_FINISH);
    sendBroadcast(intent);
    super.onBackPressed();
  }

  /**
   * Dispatches the cancel button, the my-location button and the call-driver button by view id.
   */
  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.btn_right:
        // The chosen row index arrives as the view tag and cancelOrder maps it to a server cancel
        // reason code.
        String[] types = getResources().getStringArray(R.array.calcle_reasons);

        SingleChoiceListDialogFragment si = SingleChoiceListDialogFragment.newInstance(getString(R.string.cancel_reason), types);
        si.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Integer index = (Integer) v.getTag();
            cancelOrder(index);
          }
        });
        showDialog(si);
        break;
      case R.id.btn_my_location:
        mIsSearchMyLocation = false;
        // Clearing the flag lets the next fix from either provider move the camera once; that fix
        // ends the updates until the button is pressed again.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, mGPSLocationListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, mNetWorkLocationListener);
        break;
      case R.id.btn_driver_call:
        // mInfo is set only after a successful detail fetch, so an order built from intent extras
        // offers no call dialog.
        if (mInfo != null) {
          String[] callList = {getString(R.string.call_driver), getString(R.string.call_base)};
          SingleListDialogFragment singleListDialogFragment = SingleListDialogFragment.newInstance(getString(R.string.call), callList);
          singleListDialogFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Row 0 dials the taxi's mapped mobile, row 1 the driver's base office; startCall
              // rejects either when its region or number is empty.
              switch (position) {
                case 0:
                  startCall(mInfo.getTaxiInfo().getTaxiMappedMobileRegion(), mInfo.getTaxiInfo().getTaxiMappedMobileNo());
                  break;
                case 1:
                  startCall(mInfo.getDriverInfo().getBasePhoneNoRegion(), mInfo.getDriverInfo().getBasePhoneNo());
                  break;
              }

            }
          });
          showDialog(singleListDialogFragment);
        }


        break;
    }
  }

  /**
   * Marks that a fix has arrived; moving the camera is left to the two provider listeners through
   * mapDisplay.
   */
  @Override
  public void onLocationChanged(Location location) {
    if (location != null) {
      if (mIsSearchMyLocation == false) {
        mIsSearchMyLocation = true;
      }
    }
  }

  @Override
  public void onStatusChanged(String s, int i, Bundle bundle) {

  }

  @Override
  public void onProviderEnabled(String s) {

  }

  @Override
  public void onProviderDisabled(String s) {

  }

  /**
   * With a positive rcvSeq the order already exists on the server, so its detail is fetched and
   * drawn when the response arrives; otherwise the order is still a form and its titles and
   * coordinates come from the extras. A missing bundle leaves every field as it was.
   */
  private void initIntent() {
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      mStatus = bundle.getInt("status");
      mRcvSeq = bundle.getInt("rcvSeq");
      mPushId = bundle.getString("pushId");

      if (mRcvSeq > 0) {
        // getCallDetail reads mStatus to pick the endpoint, which is why status is read from the
        // bundle before this call.
        getCallDetail();
        mIsFormOrder = false;
      } else {
        mStartTitle = bundle.getString("startName");
        // getDouble returns 0.0 for a missing key, so absent coordinates become the point 0,0.
        mStartLatLng = new LatLng(bundle.getDouble("startLat"), bundle.getDouble("startLng"));
        mEndTitle = bundle.getString("endName");
        mEndLatLng = new LatLng(bundle.getDouble("endLat"), bundle.getDouble("endLng"));
        mIsFormOrder = true;
      }
    }
  }

  /**
   * Finds all views once and turns off the map's own my-location layer and zoom buttons; the
   * screen offers its own my-location button instead.
   */
  private void initLayout() {
    tvTitle = (TextView) findViewById(R.id.tv_title);
    btnTitleRight = (Button) findViewById(R.id.btn_right);
    mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapexam)).getMap();
    mMap.setMyLocationEnabled(false);
    mMap.getUiSettings().setZoomControlsEnabled(false);

    llDriverInfo = (LinearLayout) findViewById(R.id.ll_driver_info_view);
    tvDriverName = (TextView) findViewById(R.id.tv_driver_name);
    tvBaseName = (TextView) findViewById(R.id.tv_driver_base);
    tvBaseLNum = (TextView) findViewById(R.id.tv_driver_base_license);
    ivDriverImage = (ImageView) findViewById(R.id.iv_driver_info_photo);
    tvCarType = (TextView) findViewById(R.id.tv_car_type);
    tvCarNum = (TextView) findViewById(R.id.tv_car_number);

    llConfirmingView = (LinearLayout) findViewById(R.id.ll_map_info_confirming_ani_view);
    ivConfirming = (AnimatedImageView) findViewById(R.id.lv_map_info_confirming_ani);

    llOrderAmountInfoView = (LinearLayout) findViewById(R.id.ll_map_info_order_amount_info);
    tvAmountInfo = (TextView) findViewById(R.id.tv_map_info_order_amount);
    tvAmountInfoTitle = (TextView) findViewById(R.id.tv_map_info_order_amount_title);

    llOrderTimeInfoView = (LinearLayout) findViewById(R.id.ll_map_info_order_time_info);
    tvTimeInfo = (TextView) findViewById(R.id.tv_map_info_order_time_info);
    tvTime = (TextView) findViewById(R.id.tv_map_info_order_time);

    llOrderInfoView = (LinearLayout) findViewById(R.id.ll_map_info_order_info);
    tvStart = (TextView) findViewById(R.id.tv_map_info_starting_point);
    tvEnd = (TextView) findViewById(R.id.tv_map_info_destination);

  }

  /**
   * First layout from the intent status alone: waiting states show the confirming animation, and
   * all others hide everything but the route card until drawMap(OrderDetail) fills in the fetched
   * order.
   */
  private void updateView() {
    switch (mStatus) {
      case Global.OrderStatus.STATUS_RECEIVE_NOT_WAIT:
      case Global.OrderStatus.STATUS_STANDBY_WAITING:
      case Global.OrderStatus.STATUS_RECEIVE_WAIT:
        tvTitle.setText(R.string.confirming);
        llDriverInfo.setVisibility(View.GONE);
        llConfirmingView.setVisibility(View.VISIBLE);
        llOrderAmountInfoView.setVisibility(View.GONE);
        llOrderTimeInfoView.setVisibility(View.GONE);
        llOrderInfoView.setVisibility(View.VISIBLE);

        // A fetched order is drawn later by its callback, so only a form order has coordinates to
        // draw now.
        if (mIsFormOrder) {
          drawMap();
        }


        break;
      default:
        llDriverInfo.setVisibility(View.GONE);
        llConfirmingView.setVisibility(View.GONE);
        llOrderAmountInfoView.setVisibility(View.GONE);
        llOrderTimeInfoView.setVisibility(View.GONE);
        llOrderInfoView.setVisibility(View.VISIBLE);

        break;
    }
  }

  /**
   * Draw Marker
   */
  private void drawMarker(LatLng driverPos) {
    mMap.clear();
    // Set Start and end

    MarkerOptions startM = new MarkerOptions();
    startM.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapstart));
    startM.position(mStartLatLng);
    mMap.addMarker(startM);
    MarkerOptions endM = new MarkerOptions();
    endM.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapend));
    endM.position(mEndLatLng);
    mMap.addMarker(endM);

    if (driverPos != null) {
      MarkerOptions taxiM = new MarkerOptions();
      taxiM.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_taxi));
      taxiM.position(driverPos);
      mMap.addMarker(taxiM);

      // The flag is set before the status check, so for any other status the method returns
      // without moving the camera and later polls will not try again until the next detail load.
      if (!mIsDrawMapZoom) {
        mIsDrawMapZoom = true;
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (mStatus == Global.OrderStatus.STATUS_ALLOCATION_FINISHED) {
          builder.include(mStartLatLng);
        } else if (mStatus == Global.OrderStatus.STATUS_RIDE_REPORTED) {
          builder.include(mEndLatLng);
        } else {
          return;
        }
        builder.include(driverPos);
        LatLngBounds bounds = builder.build();
        int padding = 100; // offset from edges of the map in pixels
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        // The same bounds update is applied at once and then animated.
        mMap.moveCamera(cu);
        mMap.animateCamera(cu);
      }
    }
  }

  /**
   * Draw Map
   */
  private void drawMap(OrderDetail detail) {
    Logging.i();

    CallInfo info;

    if (mStatus == Global.OrderStatus.STATUS_RESERVATION) {
      info = detail.getReservationReceiveInfo();
    } else if (mStatus == Global.OrderStatus.STATUS_TEST) {
      info = detail.getFinishedReceiveInfo();
    } else {
      info = detail.getCurrentReceiveInfo();
      mStatus = info.getStatus();
    }


    tvStart.setText(info.getRcvTitle());
    tvEnd.setText(info.getDestTitle());

    mStartLatLng = new LatLng(info.getRcvLat(), info.getRcvLng());
    mEndLatLng = new LatLng(info.getDestLat(), info.getDestLng());

    // 마커 표시
    drawMarker(null);
    // Centres on pickup at zoom level 15, then animates to the same point.
    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mStartLatLng, 15));
    mMap.animateCamera(CameraUpdateFactory.newLatLng(mStartLatLng));


    // Switches on the server status of the chosen info rather than on mStatus, which for
    // reservation and test orders still holds the intent value.
    switch (info.getStatus()) {
      case Global.OrderStatus.STATUS_RECEIVE_NOT_WAIT:
      case Global.OrderStatus.STATUS_STANDBY_WAITING:
      case Global.OrderStatus.STATUS_RIDE_FAILED:
      case Global.OrderStatus.STATUS_WAITING_CONNECT:
      case Global.OrderStatus.STATUS_RECEIVE_WAIT:
        tvTitle.setText(R.string.confirming);
        btnTitleRight.setVisibility(View.VISIBLE);
        llDriverInfo.setVisibility(View.GONE);
        llConfirmingView.setVisibility(View.VISIBLE);

        llOrderAmountInfoView.setVisibility(View.GONE);
        ivConfirming.setImageResource(R.drawable.confirming_ani);

        llOrderTimeInfoView.setVisibility(View.GONE);
        llOrderInfoView.setVisibility(View.VISIBLE);
        break;
      // Driver assigned or ride reported: start polling, show the driver card and the fare, and
      // keep the cancel button only while the driver is on the way.
      case Global.OrderStatus.STATUS_ALLOCATION_FINISHED:
      case Global.OrderStatus.STATUS_RIDE_REPORTED:

        // 기사 위치 가져오기 시작
        if (mTimer == null && !mIsPause) {
          // A Timer already started by onResume is kept, so a detail reload never adds a second
          // poll. A detail that arrives while paused starts none; onResume starts it.
          mTimer = new Timer();
          mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
              getDriverPos();
            }
          }, 2000L, Global.GET_DRIVER_LOCATION_TIME);

        }

        if (info.getStatus() == Global.OrderStatus.STATUS_ALLOCATION_FINISHED) {
          tvTitle.setText(R.string.allocation);
          btnTitleRight.setVisibility(View.VISIBLE);
        } else {

          tvTitle.setText(R.string.getting_on);
          btnTitleRight.setVisibility(View.GONE);
        }
        llDriverInfo.setVisibility(View.VISIBLE);
        llConfirmingView.setVisibility(View.GONE);


        llOrderAmountInfoView.setVisibility(View.VISIBLE);
        String lo = info.getRcvLocNationalAlpha2Code();

        // Philippine pickups show the booking fee instead of the estimated fare. The last fee
        // whose code equals FeeType.CALL wins, and 0.0 is shown when none matches; for example one
        // CALL fee of 50.0 reaches Util.getAmount as the text "50.0".
        if ("PH".equals(lo.toUpperCase())) {
          double call = 0.0D;

          ArrayList<Fee> currentFeeInfoList = detail.getCurrentFeeInfoList();

          if (currentFeeInfoList != null && currentFeeInfoList.size() > 0) {
            for (Fee fee : currentFeeInfoList) {
              if (Global.FeeType.CALL.equals(fee.getFeeCd())) {
                call = fee.getFeePrice();
              }
            }
          }
          tvAmountInfoTitle.setText(R.string.booking_fee);
          tvAmountInfo.setText(Util.getAmount(lo, String.valueOf(call)));

        } else {
          tvAmountInfoTitle.setText(R.string.estimated_fare);
          tvAmountInfo.setText(Util.getAmount(lo, info.getTotalPrice()));
        }

        llOrderTimeInfoView.setVisibility(View.GONE);
        llOrderInfoView.setVisibility(View.VISIBLE);

        DriverInfo driverInfo = detail.getDriverInfo();
        // Joins first and last name with one space.
        tvDriverName.setText(driverInfo.getDriverFirstName() + " " + driverInfo.getDriverLastName());

        TaxiInfo taxiInfo = detail.getTaxiInfo();
        tvBaseName.setText(taxiInfo.getBaseName());


        // The licence number goes in parentheses after the base name, for example "(1234)", and
        // the view is hidden when the number is empty.
        if (!TextUtils.isEmpty(info.getLicenseNo())) {
          tvBaseLNum.setVisibility(View.VISIBLE);
          tvBaseLNum.setText("(" + info.getLicenseNo() + ")");
        } else {
          tvBaseLNum.setVisibility(View.GONE);
        }

        tvCarType.setText(taxiInfo.getTaxiModelName());
        tvCarNum.setText(taxiInfo.getTaxiPlateNo());
        // The view is resized to the placeholder's size and centred before loading; without a URL
        // the view keeps whatever image it already had.
        if (!TextUtils.isEmpty(driverInfo.getDriverProfileImgUrl())) {
          FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(mImageWidth, mImageHeight);
          layout.gravity = Gravity.CENTER;
          ivDriverImage.setLayoutParams(layout);
          imageLoader.displayImage(driverInfo.getDriverProfileImgUrl(), ivDriverImage, options, simpleImageLoadingListener);
        }


        break;
      // Reservations show the fare and the pickup time; preDate is in seconds, so it is multiplied
      // by 1000 for the millisecond time formatDateAndTime takes, and the long literal avoids int
      // overflow.
      case Global.OrderStatus.STATUS_RECEIVE_WITH_WAIT:
      case Global.OrderStatus.STATUS_RESERVATION:
        tvTitle.setText(R.string.reservation);
        btnTitleRight.setVisibility(View.VISIBLE);
        llDriverInfo.setVisibility(View.GONE);
        llConfirmingView.setVisibility(View.GONE);

        llOrderAmountInfoView.setVisibility(View.VISIBLE);
        tvAmountInfo.setText(Util.getAmount(info.getRcvLocNationalAlpha2Code(), info.getTotalPrice()));

        llOrderTimeInfoView.setVisibility(View.VISIBLE);
        tvTimeInfo.setText(R.string.reservation_notification);
        tvTime.setText(Util.formatDateAndTime(getApplicationContext(), info.getPreDate() * 1000L, false));
        llOrderInfoView.setVisibility(View.VISIBLE);
        break;
    }

    // Runs for every status, so a push that opened this screen gets its notice once the detail is
    // drawn.
    showInfoDialog();

  }

  /**
   * Draws a form order from the intent titles and coordinates. Unlike drawMarker it does not clear
   * the map first, and it centres on pickup at zoom level 15.
   */
  private void drawMap() {
    tvStart.setText(mStartTitle);
    tvEnd.setText(mEndTitle);
    MarkerOptions startM = new MarkerOptions();
    startM.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapstart));
    startM.position(mStartLatLng);
    mMap.addMarker(startM);
    MarkerOptions endM = new MarkerOptions();
    endM.icon(BitmapDescriptorFactory.fromResource(R.drawable.mapend));
    endM.position(mEndLatLng);
    mMap.addMarker(endM);
    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mStartLatLng, 15));
    mMap.animateCamera(CameraUpdateFactory.newLatLng(mStartLatLng));
  }

  /**
   * Shows at most one notice dialog, chosen by the push kind; the first branch that matches wins
   * and an unknown or empty push id shows nothing. Each test is true when the constant's text ends
   * with mPushId.
   */
  private void showInfoDialog() {
    if (!TextUtils.isEmpty(mPushId)) {
      if (Global.PushId.DELAY_ALLOCATION.endsWith(mPushId)) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("TITLE", getString(R.string.allocation_delayed));
        dialogBundle.putString("MESSAGE", getString(R.string.allocation_delayed_msg));
        dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));

        showAlertDialog(dialogBundle);
      } else if (Global.PushId.RIDE_FAILED.endsWith(mPushId)) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("TITLE", getString(R.string.reallocation));
        dialogBundle.putString("MESSAGE", getString(R.string.reallocation_msg));
        dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));

        showAlertDialog(dialogBundle);
      } else if (Global.PushId.CHANGE_AMOUNT.endsWith(mPushId)) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("TITLE", getString(R.string.change_amount));
        dialogBundle.putString("MESSAGE", getString(R.string.change_amount_msg));
        dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));

        showAlertDialog(dialogBundle);
      } else if (Global.PushId.TAXI_ARRIVED.endsWith(mPushId)) {
        Bundle dialogBundle = new Bundle();
        dialogBundle.putString("TITLE", getString(R.string.taxi_arrival));
        dialogBundle.putString("MESSAGE", getString(R.string.taxi_arrival_msg));
        dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));

        showAlertDialog(dialogBundle);
      }
    }
  }

  /**
   * Acts on the first non-null fix after the my-location button cleared the flag: it pans to that
   * point without changing zoom, then removes both provider listeners so GPS and network updates
   * stop together.
   */
  private void mapDisplay(Location location) {
    if (location != null && mIsSearchMyLocation == false) {
      LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
      mIsSearchMyLocation = true;
      mMap.moveCamera(CameraUpdateFactory.newLatLng(point));
      locationManager.removeUpdates(mGPSLocationListener);
      locationManager.removeUpdates(mNetWorkLocationListener);
    }
  }

  /**
   * Closes this screen on ACTION_ALL_FINISH, which onBackPressed and a successful cancel both
   * send.
   */
  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Logging.i();
      finish();
    }
  };

  /**
   * 택시 호출 상세 조회
   */
  private void getCallDetail() {
    showProgressDialog();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("memberNo", mLoginPrefs.getMemberNo());
    params.put("accessToken", mLoginPrefs.getAccessToken());

    String url;
    // 예약조회
    if (mStatus == Global.OrderStatus.STATUS_RESERVATION) {
      params.put("revSeq", mRcvSeq);
      url = ApiUrl.API_GET_RESERVATION_DETAIL;
    } else if (mStatus == Global.OrderStatus.STATUS_TEST) {
      params.put("rcvSeq", mRcvSeq);
      url = ApiUrl.API_GET_FINISH_DETAIL;
    } else {
      params.put("rcvSeq", mRcvSeq);
      url = ApiUrl.API_GET_CALL_DETAIL;

    }
    Logging.i(url);
    Logging.i(params.toString());
    mAQuery.ajax(url, params, JSONObject.class, this, "getDataApiCallback");
  }

  /**
   * Unwraps responseObject, header and code. On the success code the body becomes an OrderDetail
   * through Gson and the screen is redrawn, with the zoom flag reset so the next driver position
   * can fit the camera again. Other codes show the server message, a non-200 reply or null body
   * shows a retry toast, and parsing errors are only logged.
   */
  public void getDataApiCallback(String url, JSONObject json, AjaxStatus status) {
    closeProgressDialog();
    try {
      if (json != null && 200 == status.getCode()) {
        Logging.i(">>>status url:" + url);
        Logging.i(json.toString());
        JSONObject responseObject = json.getJSONObject("responseObject");
        JSONObject header = responseObject.getJSONObject("header");
        String code = header.getString("code");
        Gson gson = new Gson();
        if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
          JSONObject body = responseObject.getJSONObject("body");
          mInfo = gson.fromJson(body.toString(), OrderDetail.class);
          if (mInfo != null) {

            mIsDrawMapZoom = false;
            drawMap(mInfo);
          }

        } else {
          ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
        }
      } else {

        Logging.i(status.getCode());
        ImToast.showToast(getApplicationContext(), R.string.plz_retry);
      }
    } catch (Exception e) {
      Logging.e(e.toString());
    }
  }

  /**
   * 택시 호출 취소
   *
   * @param in 선택한 취소 사유의 위치
   */
  private void cancelOrder(int in) {
    int resion = Global.CancelReason.ETC;
    switch (in) {
      case 0:
        resion = Global.CancelReason.ALLOCATION_DELAYED;
        break;
      case 1:
        resion = Global.CancelReason.USING_ANOTHER_TAXI;
        break;
      case 2:
        resion = Global.CancelReason.DO_NOT_NEED;
        break;
    }

    Map<String, Object> params = new HashMap<String, Object>();
    params.put("memberNo", mLoginPrefs.getMemberNo());
    params.put("accessToken", mLoginPrefs.getAccessToken());
    params.put("rcvSeq", mRcvSeq);
    params.put("cancelReason", resion);

    Logging.i(ApiUrl.API_CANCEL_CALL);
    Logging.i(params.toString());
    mAQuery.ajax(ApiUrl.API_CANCEL_CALL, params, JSONObject.class, this, "cancelApiCallback");

  }

  /**
   * On success it toasts, sends ACTION_ALL_FINISH, which also finishes this screen through its own
   * receiver, and opens the main map; a server error shows its message, and a non-200 reply or a
   * null body does nothing visible.
   */
  public void cancelApiCallback(String url, JSONObject json, AjaxStatus status) {
    try {
      if (json != null && 200 == status.getCode()) {

        Logging.i(">>>status url:" + url);
        Logging.i(json.toString());
        JSONObject header = json.getJSONObject("responseObject").getJSONObject("header");
        String code = header.getString("code");

        if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {

          ImToast.showToast(getApplicationContext(), R.string.cancel_success);
          Intent intent = new Intent(Global.Action.ACTION_ALL_FINISH);
          sendBroadcast(intent);
          startMain();
        } else {
          ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
        }
      }
    } catch (Exception e) {
      Logging.e(e.toString());
    }
  }

  /**
   * 기사 위치 가져오기
   */
  private void getDriverPos() {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("rcvSeq", mRcvSeq);

    Logging.i(ApiUrl.API_GET_DRIVER_POS);
    Logging.i(params.toString());
    mAQuery.ajax(ApiUrl.API_GET_DRIVER_POS, params, JSONObject.class, this, "getDriverPosApiCallback");
  }


  /**
   * A latitude or longitude of exactly 0 is treated as no position yet, so nothing is drawn; for
   * example 37.5, 0.0 is skipped. The arrival estimate is asked for only while the driver is still
   * on the way, before the ride is reported.
   */
  public void getDriverPosApiCallback(String url, JSONObject json, AjaxStatus status) {
    closeProgressDialog();
    try {
      if (json != null && 200 == status.getCode()) {

        Logging.i(">>>status url:" + url);
        Logging.i(json.toString());
        JSONObject responseObject = json.getJSONObject("responseObject");
        JSONObject header = responseObject.getJSONObject("header");
        String code = header.getString("code");
        if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {

          JSONObject body = responseObject.getJSONObject("body");

          JSONObject posInfo = body.getJSONObject("taxiLastPosInfo");

          double lat = posInfo.getDouble("taxiLastLat");
          double lng = posInfo.getDouble("taxiLastLng");

          if (lat != 0 && lng != 0) {
            drawMarker(new LatLng(lat, lng));

            if (mStatus == Global.OrderStatus.STATUS_ALLOCATION_FINISHED) {
              setExpectedTime(lat, lng);
            }
          }


        } else {
          ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
        }
      } else {

        Logging.i(status.getCode());
        ImToast.showToast(getApplicationContext(), R.string.plz_retry);
      }
    } catch (Exception e) {
      Logging.e(e.toString());

    }
  }

  /**
   * Asks the Distance Matrix API for travel time from pickup (origins) to the driver
   * (destinations), in the device language. The first element's duration is in seconds; the cast
   * binds to value before the division, so 754.0 seconds gives 754 / 60 = 12 minutes. The arrival
   * time is now plus those minutes, and Calendar rolls a minute past 59 into the next hour. A
   * non-200 reply leaves the time row as it was.
   */
  private void setExpectedTime(double lat, double lng) {
    String locale = Locale.getDefault().getLanguage();

    String origins = "origins=" + mStartLatLng.latitude + "," + mStartLatLng.longitude;
    String destinations = "&destinations=" + lat + "," + lng;
    String sensorParams = "&sensor=true&language=" + locale;
    String params = origins + destinations + sensorParams;
    // Construct the URL for the Google Distance Matrix API request
    mAQuery.ajax(Global.getGoogleApiUrl() + "/maps/api/distancematrix/json?" + params, JSONObject.class, new AjaxCallback<JSONObject>() {
      @Override
      public void callback(String url, JSONObject json, AjaxStatus status) {
        try {
          if (200 == status.getCode()) {
            Logging.i(url);
            Logging.i(status.getCode() + ": " + status.getMessage());
            Logging.i(json.toString());
            String st = json.getString("status");
            if ("OK".equals(st)) {
              JSONObject data = json.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
              String elementStatus = data.getString("status");
              if ("OK".equals(elementStatus)) {
                double value = data.getJSONObject("duration").getDouble("value");
                int min = (int) value / 60;

                llOrderTimeInfoView.setVisibility(View.VISIBLE);
                tvTimeInfo.setText(R.string.expected_time_of_arrival);
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + min);
                String arrivalTime = Util.formatDateAndTime(getApplicationContext(), cal.getTimeInMillis(), false);
                String minsText = getString(R.string.mins);
                tvTime.setText(arrivalTime + "(" + min + minsText + ")");
              } else {
                llOrderTimeInfoView.setVisibility(View.GONE);
              }
            } else {

              llOrderTimeInfoView.setVisibility(View.GONE);

            }
          }
        } catch (Exception e) {
          Logging.e(e.toString());
        }
      }
    });


  }

  /**
   * Asks the server for the rider's current order and status; checkStatusApiCallback decides
   * whether to reload, leave or go home.
   */
  private void checkMyStatus() {
    Logging.i();
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("memberNo", mLoginPrefs.getMemberNo());
    params.put("accessToken", mLoginPrefs.getAccessToken());
    Logging.i(ApiUrl.API_GET_MY_STATUS);
    Logging.i(params.toString());
    mAQuery.ajax(ApiUrl.API_GET_MY_STATUS, params, JSONObject.class, this, "checkStatusApiCallback");
  }

  /**
   * STATUS_NONE or the no-data error code sends the rider to the main map. A different order
   * number shows a retry toast and closes this screen. The same order with a changed status
   * refetches the detail only for the listed waiting, allocated, reported, failed and connecting
   * states; other statuses are ignored. Non-200 replies are only logged.
   */
  public void checkStatusApiCallback(String url, JSONObject json, AjaxStatus status) {
    try {
      if (json != null && 200 == status.getCode()) {
        Logging.i(">>>status url:" + url);
        Logging.i(json.toString());
        JSONObject responseObject = json.getJSONObject("responseObject");
        JSONObject header = responseObject.getJSONObject("header");
        String code = header.getString("code");
        if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {

          JSONObject body = responseObject.getJSONObject("body");
          JSONObject info = body.getJSONObject("userRcvStatusInfo");
          int myStatus = info.getInt("status");
          if (myStatus == Global.OrderStatus.STATUS_NONE) {
            startMain();
            return;
          }


          int rcvSeq = info.getInt("rcvSeq");
          if (rcvSeq == mRcvSeq) {
            if (mStatus != myStatus) {
              switch (myStatus) {
                case Global.OrderStatus.STATUS_RECEIVE_NOT_WAIT:
                case Global.OrderStatus.STATUS_STANDBY_WAITING:
                case Global.OrderStatus.STATUS_ALLOCATION_FINISHED:
                case Global.OrderStatus.STATUS_RIDE_REPORTED:
                case Global.OrderStatus.STATUS_RIDE_FAILED:
                case Global.OrderStatus.STATUS_WAITING_CONNECT:
                case Global.OrderStatus.STATUS_RECEIVE_WAIT:
                  getCallDetail();
                  break;
              }
            }
          } else {
            ImToast.showToast(getApplicationContext(), R.string.plz_retry);
            finish();
          }


        } else if (Global.MttError.ERROR_NO_DATA.equals(code)) {
          startMain();
        }
      } else {

        Logging.i(status.getCode());
      }
    } catch (Exception e) {
      Logging.e(e.toString());
    }
  }


  /**
   * Forwards GPS fixes to mapDisplay, which removes both this listener and the network one after
   * the first usable fix.
   */
  public class GPSLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
      if (location != null) {
        mapDisplay(location);
      }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

  }

  /**
   * Same as the GPS listener for network fixes; whichever provider answers first moves the camera.
   */
  public class NetWorkLocationListener implements LocationListener {
    @Override
    public void onLocationChanged(Location location) {
      if (location != null) {
        mapDisplay(location);
      }
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

  }

  /**
   * Rejects an empty region or number with a toast; otherwise formats the number with the country
   * map and starts ACTION_CALL, which dials at once without the dialer screen and needs the
   * CALL_PHONE permission.
   */
  private void startCall(String countryCode, String number) {
    if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(number)) {
      ImToast.showToast(getApplicationContext(), R.string.dont_have_phone_number);
    } else {
      String callPhone = Util.getDisplayPhoneNumber(getApplicationContext(), mCountries, countryCode, number, false);
      Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callPhone));
      startActivity(dialIntent);
    }
  }

  /**
   * The flags reuse an existing main map screen, clearing any screens above it, and then this
   * screen finishes.
   */
  private void startMain() {
    Intent intent = new Intent(Global.Action.ACTION_MAIN_MAP);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  /**
   * Falls back to the bg_profcon_d placeholder when the driver photo fails to load or loads as a
   * null bitmap, and logs a message for the failure type together with the URL.
   */
  private SimpleImageLoadingListener simpleImageLoadingListener = new SimpleImageLoadingListener() {
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
      String message = null;
      switch (failReason.getType()) {
        case IO_ERROR:
          message = "Input/Output error";
          break;
        case DECODING_ERROR:
          message = "Image can't be decoded";
          break;
        case NETWORK_DENIED:
          message = "Downloads are denied";
          break;
        case OUT_OF_MEMORY:
          message = "Out Of Memory error";
          break;
        case UNKNOWN:
          message = "Unknown error";
          break;
      }
      Logging.i(message + "\n imageUri : " + imageUri);
      if (view instanceof ImageView) {
        ((ImageView) view).setImageResource(R.drawable.bg_profcon_d);
      }

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

      if (loadedImage == null) {
        if (view instanceof ImageView) {
          ((ImageView) view).setImageResource(R.drawable.bg_profcon_d);
        }
      }
    }
  };
}
