/*
 * Shows the detail of one taxi order, either a finished ride or a reservation, as a list of
 * label/value rows, and lets the user cancel a reservation, open the car info screen or save the
 * trip as a favorite. The flow is onCreate reading the intent extras, building the empty list and
 * buttons, then requesting the detail; the AQuery callback parses the body into mInfo and
 * drawFinishedView fills mList and refreshes the adapter. mIsDone, read once from the intent,
 * selects the endpoint, the request key and which receive info and safety list are used everywhere
 * after. mInfo stays null until a successful response, so saveFavorite does nothing before then.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.database.adapter.FavoriteContentAdapter;
import kr.co.obsavan.mobilecall.dto.CallInfo;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.Fee;
import kr.co.obsavan.mobilecall.dto.OrderDetail;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;
import kr.co.obsavan.mobilecall.dto.SafetyNumber;
import kr.co.obsavan.mobilecall.dto.StopBy;
import kr.co.obsavan.mobilecall.dto.TwoLineItem;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.SingleChoiceListDialogFragment;
import kr.co.obsavan.mobilecall.ui.myinfo.adapter.TwoLineAdapter;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

public class HistoryViewActivity extends CActivity implements View.OnClickListener {

    private ListView mListView;
    private TwoLineAdapter mAdapter;
    /**
     * Backing list shared with mAdapter; drawFinishedView appends to it and getDetailAapiCallback
     * clears it first, so repeated loads do not duplicate rows.
     */
    private ArrayList<TwoLineItem> mList = new ArrayList<TwoLineItem>();
    
    /**
     * Orders stops by the text form of viaSeq through an English collator rather than by number,
     * so sequence values 1, 2 and 10 sort as "1", "10", "2"; used by both the display list and the
     * saved favorite so their stop order matches.
     */
    private static final Comparator<StopBy> STOPBY_COMPARATOR = new Comparator<StopBy>() {
        private final Collator collator = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(StopBy object1, StopBy object2) {
            return collator.compare(String.valueOf(object1.getViaSeq()), String.valueOf(object2.getViaSeq()));
        }
    };
    
    /**
     * True for a finished ride, false for a reservation; mRcvSeq holds the matching sequence, sent
     * as rcvSeq or revSeq respectively.
     */
    private boolean mIsDone;
    private String mRcvSeq;
    private AQuery mAQuery;
    private LoginPreferences mLoginPrefs;

    /**
     * Static but reassigned on every onCreate, so all instances share whichever country map was
     * loaded last; it is only read to format phone numbers.
     */
    private static HashMap<String, Country> mCountries;

    private FavoriteContentAdapter mFavoriteContentAdapter;

    /**
     * Parsed detail from the last successful response; null until then, and the car info click
     * dereferences it without a check.
     */
    private OrderDetail mInfo;
    
    private ImageButton btnRight;
    private Button btnCarInfo;
    private Button btnCallCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_view_activity);

        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.history);
        
        ImageButton btnLeft = (ImageButton) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(this);
        btnRight = (ImageButton) findViewById(R.id.btn_right);
        btnRight.setImageResource(R.drawable.btn_fa_normal);
        btnRight.setOnClickListener(this);
        btnRight.setVisibility(View.VISIBLE);

        // The preferences, country map and favorite adapter must exist before getDetail runs,
        // because the request and its callback read them.
        mAQuery = new AQuery(this);
        mLoginPrefs = new LoginPreferences(this);
        mCountries = Util.getCountryCode(getApplicationContext());
        mFavoriteContentAdapter = new FavoriteContentAdapter(getContentResolver());

        // Order matters: the extras must be read before the request, and initLayout must create
        // the adapter and buttons before the response callback can touch them.
        initIntnet();
        initLayout();
        getDetail();
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            onBackPressed();
            break;

        // Saving a favorite does nothing until the detail has loaded, because saveFavorite checks
        // mInfo first.
        case R.id.btn_right:
            saveFavorite();
            break;

        // This button only becomes visible for a landed ride, so getFinishedReceiveInfo is
        // expected to be filled when it is tapped.
        case R.id.btn_history_car_info:
            Intent intnet = new Intent(getApplicationContext(), CarInfoActivity.class);
            intnet.putExtra("licenseNo", mInfo.getFinishedReceiveInfo().getLicenseNo());
            intnet.putExtra("taxiInfo", mInfo.getTaxiInfo());
            intnet.putExtra("driverInfo", mInfo.getDriverInfo());
            startActivity(intnet);
            break;
            
        case R.id.btn_history_call_cancel:
            String[] types = getResources().getStringArray(R.array.calcle_reasons);
            SingleChoiceListDialogFragment si = SingleChoiceListDialogFragment.newInstance(getString(R.string.cancel_reason), types);
            si.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog passes the chosen row index through the view tag; cancelOrder
                    // turns index 0 to 2 into a reason code and any other index into ETC.
                    Integer index = (Integer) v.getTag();
                    cancelOrder(index);
                }
            });
            showDialog(si);
            break;

        default:
            break;
        }
    }

    private void initLayout() {
        // The adapter wraps mList itself, so later changes to that list show after
        // notifyDataSetChanged.
        mAdapter = new TwoLineAdapter(getApplicationContext(), mList);

        mListView = (ListView) findViewById(R.id.lv_history_view);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(false);
        
        btnCarInfo = (Button) findViewById(R.id.btn_history_car_info);
        btnCallCancel = (Button) findViewById(R.id.btn_history_call_cancel);
        // Both action buttons start hidden; drawFinishedView reveals at most one of them depending
        // on the order status.
        btnCarInfo.setVisibility(View.GONE);
        btnCallCancel.setVisibility(View.GONE);
    }

    private void initIntnet() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // getExtras is used without a null check, so the starting intent must carry isDone and
        // rcvSeq; a missing boolean reads as false and selects the reservation path.
        mIsDone = bundle.getBoolean("isDone");
        mRcvSeq = bundle.getString("rcvSeq");
    }

    /**
     * 상세내역 조회
     */
    private void getDetail() {
        showProgressDialog();

        // Finished rides and reservations use different endpoints and different key names for the
        // same sequence value.
        String url = "";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());

        if (mIsDone) {
            url = ApiUrl.API_GET_FINISH_DETAIL;
            params.put("rcvSeq", mRcvSeq);
        } else {
            url = ApiUrl.API_GET_RESERVATION_DETAIL;
            params.put("revSeq", mRcvSeq);
        }

        Logging.i(url);

        // AQuery calls the handler method by this name on this object with (String, JSONObject,
        // AjaxStatus), so getDetailAapiCallback must stay public and keep its exact name and
        // signature.
        mAQuery.ajax(url, params, JSONObject.class, this, "getDetailAapiCallback");
    }

    /**
     * Runs on completion of the detail request; success requires a non-null body, HTTP 200 and a
     * header code equal to STATUS_SUCCESS, and only then is the body mapped into OrderDetail by
     * Gson and drawn. A server error code shows the server message; any other failure shows a
     * retry toast. JSON parsing errors are only logged, leaving the list as it was.
     */
    public void getDetailAapiCallback(String url, JSONObject json, AjaxStatus status) {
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
                    Gson gson = new Gson();
                    // Cleared before parsing so a reload replaces the rows instead of appending to
                    // them.
                    mList.clear();
                    mInfo = gson.fromJson(body.toString(), OrderDetail.class);
                    if (mInfo != null) {
                        drawFinishedView(mInfo);
                    }
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                }
            } else {
                Logging.i("status code : " + status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }
    
    /**
     * Maps the dialog index to a server reason code: 0 delayed allocation, 1 using another taxi, 2
     * not needed, anything else ETC. The sequence is always sent as revSeq because cancelling
     * applies only to reservations.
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
            
        default:
            break;
        }
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("revSeq", mRcvSeq);
        params.put("cancelReason", resion);
        
        Logging.i(ApiUrl.API_CANCEL_RESERVATION);
        
        mAQuery.ajax(ApiUrl.API_CANCEL_RESERVATION, params, JSONObject.class, this, "cancelApiCallback");
    }

    /**
     * Same response shape as the detail callback; on success it reports RESULT_OK to the caller
     * and closes the screen. A non-200 status or null body has no visible effect.
     */
    public void cancelApiCallback(String url, JSONObject json, AjaxStatus status) {
        try {
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    ImToast.showToast(getApplicationContext(), R.string.cancel_success);
                    
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                }
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }

    /**
     * Builds every row from the receive info picked by mIsDone. The first switch decides which
     * action button appears; the second picks the status label, and a status with no label is
     * shown as its raw number. After the fixed rows, optional rows are added only when their value
     * is present, then the adapter is told to refresh.
     */
    private void drawFinishedView(OrderDetail info) {
        CallInfo callInfo = null;

        if (mIsDone) {
            callInfo = info.getFinishedReceiveInfo();
        } else {
            callInfo = info.getReservationReceiveInfo();
        }
        
        // callInfo is used without a null check, so the response must include the receive info
        // matching mIsDone.
        int status = callInfo.getStatus();
        
        switch (status) {
        case Global.OrderStatus.STATUS_LAND_FINISHED:
            btnCarInfo.setVisibility(View.VISIBLE);
            break;
            
        case Global.OrderStatus.STATUS_RECEIVE_WITH_WAIT:
        case Global.OrderStatus.STATUS_RESERVATION:
            btnCallCancel.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
        
        int statusStringId = 0;

        switch (status) {
        case Global.OrderStatus.STATUS_LAND_FINISHED:
            statusStringId = R.string.getting_off;
            break;

        case Global.OrderStatus.STATUS_RECEIVE_NOT_WAIT:
        case Global.OrderStatus.STATUS_STANDBY_WAITING:
        case Global.OrderStatus.STATUS_RIDE_FAILED:
        case Global.OrderStatus.STATUS_WAITING_CONNECT:
        case Global.OrderStatus.STATUS_RECEIVE_WAIT:
            statusStringId = R.string.accept;
            break;

        case Global.OrderStatus.STATUS_CANCEL_CUSTOMER:
        case Global.OrderStatus.STATUS_CANCEL_DRIVER:
        case Global.OrderStatus.STATUS_ALLOCATING_FAIL:
            statusStringId = R.string.cancel;
            break;

        case Global.OrderStatus.STATUS_ALLOCATION_FINISHED:
            statusStringId = R.string.allocation;
            break;

        case Global.OrderStatus.STATUS_RIDE_REPORTED:
            statusStringId = R.string.getting_on;
            break;
            
        case Global.OrderStatus.STATUS_RECEIVE_WITH_WAIT:
        case Global.OrderStatus.STATUS_RESERVATION:
            statusStringId = R.string.reservation;
            break;

        default:
            break;
        }

        if (statusStringId > 0) {
            mList.add(new TwoLineItem(getString(R.string.status), getString(statusStringId)));
        } else {
            mList.add(new TwoLineItem(getString(R.string.status), String.valueOf(status)));
        }

        // Server times are seconds; the cast applies before the multiply, so the product is
        // computed in long, e.g. 1500000000 s becomes 1500000000000 ms without int overflow.
        mList.add(new TwoLineItem(getString(R.string.accepted_time), Util.formatDateAndTime(
                getApplicationContext(), (long) callInfo.getRcvDatetime() * 1000, false)));
        
        // Zero or negative times mean the event has not happened, so reservation, boarding and
        // drop-off rows appear only when positive.
        if (callInfo.getPreDate() > 0) {
            mList.add(new TwoLineItem(getString(R.string.reservation_time), Util.formatDateAndTime(
                    getApplicationContext(), (long) callInfo.getPreDate() * 1000, false)));
        }

        if (callInfo.getRideDatetime() > 0) {
            mList.add(new TwoLineItem(getString(R.string.getting_on_time), Util.formatDateAndTime(
                    getApplicationContext(), (long) callInfo.getRideDatetime() * 1000, false)));
        }

        if (callInfo.getLandDatetime() > 0) {
            mList.add(new TwoLineItem(getString(R.string.getting_off_time), Util.formatDateAndTime(
                    getApplicationContext(), (long) callInfo.getLandDatetime() * 1000, false)));
        }

        mList.add(new TwoLineItem(getString(R.string.phone_number), Util.getDisplayPhoneNumber(getApplicationContext(), mCountries,
                callInfo.getPcgRcvPhoneRegion(), callInfo.getPcgRcvPhone(), false)));
        mList.add(new TwoLineItem(getString(R.string.starting_point), callInfo.getRcvTitle()));
        
        if (!TextUtils.isEmpty(callInfo.getRcvLocationInfo())) {
            mList.add(new TwoLineItem(getString(R.string.starting_point_detail),
                    callInfo.getRcvLocationInfo()));
        }
        
        mList.add(new TwoLineItem(getString(R.string.destination), callInfo.getDestTitle()));

        // Sorts a copy so the order of mInfo's own via list is left unchanged.
        ArrayList<StopBy> list = new ArrayList<StopBy>(mInfo.getViaList());

        Collections.sort(list, STOPBY_COMPARATOR);

        for (StopBy stop : list) {
            mList.add(new TwoLineItem(getString(R.string.stop_point), stop.getViaName()));
        }

        // Only a landed finished ride reports an actual payment type; an unrecognised type adds no
        // row. Other orders show a voucher row only when the reservation flag is 1.
        if (mIsDone && status == Global.OrderStatus.STATUS_LAND_FINISHED) {
            int payStringId = 0;
            switch (callInfo.getPaymentType()) {
            case Global.PayType.CASH:
                payStringId = R.string.cash;
                break;

            case Global.PayType.CREDIT_CARD:
                payStringId = R.string.card;
                break;

            case Global.PayType.VOUCHER:
                payStringId = R.string.voucher;
                break;

            default:
                break;
            }
            
            if (payStringId > 0) {
                mList.add(new TwoLineItem(getString(R.string.pay_type), getString(payStringId)));
            }
        } else {
            if (callInfo.getRevVouche() == 1) {
                mList.add(new TwoLineItem(getString(R.string.pay_type), getString(R.string.voucher)));
            }
        }

        // Any car size other than big or normal falls into the "none" label.
        if (callInfo.getCarSize() == Global.CarType.CAR_BIG) {
            mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_big)));
        } else if (callInfo.getCarSize() == Global.CarType.CAR_NOMAL) {
            mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_normal)));
        } else {
            mList.add(new TwoLineItem(getString(R.string.car_type), getString(R.string.car_type_none)));
        }

        if (mIsDone) {
            if (status == Global.OrderStatus.STATUS_LAND_FINISHED) {
                String locale = mInfo.getFinishedReceiveInfo().getRcvLocNationalAlpha2Code();

                ArrayList<Fee> currentFeeInfoList = mInfo.getCurrentFeeInfoList();
                ArrayList<Fee> finishedFeeInfoList = mInfo.getFinishedFeeInfoList();

                // Both fee lists must be non-empty to compute fares from fee items; otherwise the
                // totals stored on the receive info are shown directly.
                if (currentFeeInfoList != null && currentFeeInfoList.size() > 0 && finishedFeeInfoList != null
                        && finishedFeeInfoList.size() > 0) {
                    double call = 0;
                    double estimated = 0;
                    double payment = 0;
                    
                    // payment adds fee, service and tax of every finished item, and call keeps the
                    // fee of the last CALL item. Example: CALL 1000/0/0 and a meter item
                    // 8000/500/100 give call 1000 and payment 9600.
                    for (Fee fee : finishedFeeInfoList) {
                        if (Global.FeeType.CALL.equals(fee.getFeeCd())) {
                            call = fee.getFeePrice();
                        }

                        payment += (fee.getFeePrice() + fee.getServicePrice() + fee.getTaxPrice());
                    }

                    // The country code is upper-cased before comparing, so "ph" and "PH" both
                    // select the booking fee row instead of the estimated fare summed from the
                    // current fee list.
                    if (!"PH".equals(locale.toUpperCase())) {
                        for (Fee fee : currentFeeInfoList) {
                            estimated += (fee.getFeePrice() + fee.getServicePrice() + fee.getTaxPrice());
                        }

                        mList.add(new TwoLineItem(getString(R.string.estimated_fare), Util.getAmount(locale, String.valueOf(estimated))));
                    } else {
                        mList.add(new TwoLineItem(getString(R.string.booking_fee), Util.getAmount(locale, String.valueOf(call))));
                    }

                    mList.add(new TwoLineItem(getString(R.string.payment_fare), Util.getAmount(locale, String.valueOf(payment))));
                } else { // 요금 정보 목록이 없을 경우의 처리
                    mList.add(new TwoLineItem(getString(R.string.estimated_fare), Util.getAmount(locale, callInfo.getTotalPrice())));
                    mList.add(new TwoLineItem(getString(R.string.payment_fare), Util.getAmount(locale, callInfo.getCalculatedPrice())));
                }
            }
            
            
            // Only the first safety history entry is shown; the finished and reservation lists are
            // separate fields of the response.
            if (info.getRcvSafetyHistoryList().size() > 0) {
                SafetyNumber safe = info.getRcvSafetyHistoryList().get(0);
                mList.add(new TwoLineItem(getString(R.string.safe_return), Util.getDisplayPhoneNumber(getApplicationContext(), mCountries,
                        safe.getSafetyPhoneRegion(), safe.getSafetyPhoneNo(), false)));
            }
        } else {
            if (info.getReservationRcvSafetyHistoryList().size() > 0) {
                SafetyNumber safe = info.getReservationRcvSafetyHistoryList().get(0);
                mList.add(new TwoLineItem(getString(R.string.safe_return), Util.getDisplayPhoneNumber(getApplicationContext(), mCountries,
                        safe.getSafetyPhoneRegion(), safe.getSafetyPhoneNo(), false)));
            }
        }
        
        // Rows are added straight to the adapter's list, so this refresh is what makes them
        // appear.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a Favorite from the loaded detail and stores it; nothing happens before the detail
     * loads, and at ten or more stored favorites the user is told the limit instead. The count is
     * read on the UI thread while the insert runs later on a worker thread.
     */
    private void saveFavorite() {
        final Favorite fa = new Favorite();

        if (mInfo != null) {

            int count = mFavoriteContentAdapter.getFavoriteSize();
            Logging.i("boomark count : " + count);

            if (count >= 10) {
                ImToast.showToast(getApplicationContext(), R.string.can_be_saved_up_to_10);
            } else {

                CallInfo callInfo = null;

                if (mIsDone) {
                    callInfo = mInfo.getFinishedReceiveInfo();
                } else {
                    callInfo = mInfo.getReservationReceiveInfo();
                }

                Point startingPoing = new Point();
                startingPoing.setTitle(callInfo.getRcvTitle());
                startingPoing.setAddress(callInfo.getRcvLocation());
                startingPoing.setCountryCode(callInfo.getRcvLocNationalAlpha2Code());
                startingPoing.setLatlng(new LatLng(callInfo.getRcvLat(), callInfo.getRcvLng()));
                fa.setStartingPoint(startingPoing);
                fa.setNote(callInfo.getRcvLocationInfo());
                
                Point distation = new Point();
                distation.setTitle(callInfo.getDestTitle());
                // Only the destination address is lower-cased; the starting address is stored as
                // received.
                distation.setAddress(callInfo.getDestLocation().toLowerCase());
                distation.setLatlng(new LatLng(callInfo.getDestLat(), callInfo.getDestLng()));
                fa.setDestination(distation);

                // Uses the same textual viaSeq order as the displayed list, so stop 1 to 3 match
                // the rows the user saw.
                ArrayList<StopBy> list = new ArrayList<StopBy>(mInfo.getViaList());

                Collections.sort(list, STOPBY_COMPARATOR);

                // switch 한방에 처리중 최대 3개
                fa.setStopPointCount(list.size());
                // Cases fall through on purpose: size 3 sets stop 3, then 2, then 1, and size 2
                // sets stops 2 and 1. A size of zero or above three matches no case and sets no
                // names, while the count still records the full size.
                switch (list.size()) {
                case 3:
                    fa.setStopPoint3(list.get(2).getViaName());
                case 2:
                    fa.setStopPoint2(list.get(1).getViaName());
                case 1:
                    fa.setStopPoint1(list.get(0).getViaName());
                    break;
                default:
                    break;
                }

                // 전화번호
                PhoneNum phone = new PhoneNum();
                phone.setCountryCode(callInfo.getPcgRcvPhoneRegion());
                phone.setPhoneNumber(callInfo.getPcgRcvPhone());
                fa.setPhone(phone);

                // 보우처
                if (callInfo.getRevVouche() == 1) {
                    fa.setIsVoucher(1);
                } else {
                    fa.setIsVoucher(0);
                }

                // 차종
                if (callInfo.getCarSize() == Global.CarType.CAR_BIG) {
                    fa.setCarType(2);
                } else if (callInfo.getCarSize() == Global.CarType.CAR_NOMAL) {
                    fa.setCarType(1);
                } else {
                    fa.setCarType(0);
                }
                
                SafetyNumber num = null;
                
                // Same rule as the display: the first entry of the safety list chosen by mIsDone,
                // or no safety number when that list is empty.
                if (mIsDone) {
                    if (mInfo.getRcvSafetyHistoryList().size() > 0) {
                        num = mInfo.getRcvSafetyHistoryList().get(0);
                    }
                } else {
                    if (mInfo.getReservationRcvSafetyHistoryList().size() > 0) {
                        num = mInfo.getReservationRcvSafetyHistoryList().get(0);
                    }
                }
                
                if (num != null) {
                    fa.setIsSafty(1);

                    PhoneNum saftyNum = new PhoneNum();
                    saftyNum.setCountryCode(num.getSafetyPhoneRegion());
                    saftyNum.setPhoneNumber(num.getSafetyPhoneNo());
                    fa.setSaftyNum(saftyNum);
                } else {
                    fa.setIsSafty(0);
                }

                addFavoriteToDB(fa);
            }

        }

    }

    /**
     * Inserts off the UI thread and posts the success toast back to it; the id is the current time
     * in milliseconds, so two saves in the same millisecond get the same id and go through
     * insertOrUpdateNewFavorite with it.
     */
    private void addFavoriteToDB(final Favorite fa) {
        try {
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    // DB에 북마크추가
                    fa.setId(String.valueOf(System.currentTimeMillis()));
                    mFavoriteContentAdapter.insertOrUpdateNewFavorite(fa);

                    // DB 저장이 끝나면 UI 스레드에서 저장 완료 토스트 표시
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImToast.showToast(getApplicationContext(), R.string.boomarks_saved);
                        }
                    });

                }
            });
            t.start();
        } catch (IllegalThreadStateException e) {
            e.printStackTrace();
        }
    }
}
