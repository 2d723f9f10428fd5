/*
 * Shows the drop-off popup for one finished ride: it fetches the ride's details by receipt
 * sequence, fills in a fee breakdown, total and payment method, and lets the passenger rate the
 * driver with one to five stars. onCreate reads rcvSeq from the intent and starts the detail
 * request. getDetailAapiCallback fills mInfo, which setDriverEvaluation later needs for the driver
 * number. Both server calls are made through AQuery, which calls back the named public method on
 * this activity. An ACTION_ALL_FINISH broadcast closes this popup and any other screen listening
 * for it.
 */
package kr.co.obsavan.mobilecall.ui.push.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Fee;
import kr.co.obsavan.mobilecall.dto.OrderDetail;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.main.activity.IntroActivity;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

/**
 * 
 * 하차 팝업
 *
 */
public class GetOffPushActivity extends CActivity implements View.OnClickListener {
    private AQuery                    mAQuery;
    private LoginPreferences          mLoginPrefs;
    /**
     * Holds the five star buttons in display order, so index j is star j+1; drawStars relies on
     * exactly five entries being added in onCreate.
     */
    private List<ImageButton>         btnStars                   = new ArrayList<ImageButton>();
    /**
     * The rating sent to the server; set only through drawStars, so it starts at 4 from onCreate
     * unless the user taps a star.
     */
    private int                       mStarCount;
    private TextView                  tvPrice;
    private TextView                  tvTip;
    private TextView                  tvEtc;
    private TextView                  tvOther;
    private TextView                  tvPrice1;
    private TextView                  tvPrice2;
    private TextView                  tvPrice3;

    private TableRow                  trPrice4;
    private TextView                  tvPrice4;

    private TextView                  tvTotal;
    private TextView                  tvPayType;
    /**
     * Stays null until a successful detail response is parsed, which is what lets
     * setDriverEvaluation skip sending a rating too early.
     */
    private OrderDetail               mInfo;
    /**
     * Stays "" when the launching intent carries no extras.
     */
    private String                    mRcvSeq                    = "";
    /**
     * Finishes this popup whenever any component broadcasts ACTION_ALL_FINISH, including this
     * activity's own broadcasts from onBackPressed and apiCallback.
     */
    private BroadcastReceiver         mBroadcastReceiver         = new BroadcastReceiver() {

                                                                     @Override
                                                                     public void onReceive(Context context, Intent intent) {
                                                                         Logging.i();
                                                                         finish();
                                                                     }
                                                                 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_off_dialog);

        IntentFilter filter = new IntentFilter(Global.Action.ACTION_ALL_FINISH);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(mBroadcastReceiver, filter);

        tvPrice = (TextView) findViewById(R.id.tv_get_off_price);
        tvTip = (TextView) findViewById(R.id.tv_get_off_tip);
        tvEtc = (TextView) findViewById(R.id.tv_get_off_etc);
        tvOther = (TextView) findViewById(R.id.tv_get_off_other);

        tvPrice1 = (TextView) findViewById(R.id.tv_get_off_price_1);
        tvPrice2 = (TextView) findViewById(R.id.tv_get_off_price_2);
        tvPrice3 = (TextView) findViewById(R.id.tv_get_off_price_3);
        tvPrice4 = (TextView) findViewById(R.id.tv_get_off_price_4);
        trPrice4 = (TableRow) findViewById(R.id.tr_get_off_price_4);
        tvTotal = (TextView) findViewById(R.id.tv_get_off_total_amount);
        tvPayType = (TextView) findViewById(R.id.tv_get_off_pay_type);

        btnStars.add((ImageButton) findViewById(R.id.btn_get_off_star_1));
        btnStars.add((ImageButton) findViewById(R.id.btn_get_off_star_2));
        btnStars.add((ImageButton) findViewById(R.id.btn_get_off_star_3));
        btnStars.add((ImageButton) findViewById(R.id.btn_get_off_star_4));
        btnStars.add((ImageButton) findViewById(R.id.btn_get_off_star_5));

        mLoginPrefs = new LoginPreferences(GetOffPushActivity.this);
        mAQuery = new AQuery(GetOffPushActivity.this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mRcvSeq = extras.getString("rcvSeq");

            Logging.i("mRcvSeq : " + mRcvSeq);
        }
        // The fourth fee row is hidden until a response for a PH locale makes it visible again.
        trPrice4.setVisibility(View.GONE);
        // Preselects four stars, so a user who never taps a star submits a rating of 4.
        drawStars(4);

        getDetail();
    }

    @Override
    protected void onResume() {
        Logging.i();

        // The landing notification is cleared only when Util.isScreenOn reports true.
        if (Util.isScreenOn(getApplicationContext())) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(Global.NOTIFICATION_ID_LAND);
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Broadcasting before the normal back handling also closes every other screen registered
        // for ACTION_ALL_FINISH; this popup's own receiver calls finish as well.
        Intent intent = new Intent(Global.Action.ACTION_ALL_FINISH);
        sendBroadcast(intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_get_off_star_1:
            drawStars(1);
            break;
        case R.id.btn_get_off_star_2:
            drawStars(2);
            break;
        case R.id.btn_get_off_star_3:
            drawStars(3);
            break;
        case R.id.btn_get_off_star_4:
            drawStars(4);
            break;
        case R.id.btn_get_off_star_5:
            drawStars(5);
            break;
        case R.id.btn_get_off:
            setDriverEvaluation();
            break;
        default:
            break;
        }
    }

    /**
     * Marks the first i stars as selected and the rest as normal. For example, drawStars(3)
     * selects indices 0 to 2 and resets 3 and 4. Any value above 5 selects all five but is still
     * stored as given.
     */
    private void drawStars(int i) {
        mStarCount = i;
        for (int j = 0; j < 5; j++) {
            if (j < mStarCount) {
                btnStars.get(j).setImageResource(R.drawable.btn_fa_selected);
            } else {
                btnStars.get(j).setImageResource(R.drawable.btn_fa_normal);
            }
        }
    }

    /**
     * Starts the detail request and shows a progress dialog, which getDetailAapiCallback closes on
     * every path.
     */
    private void getDetail() {
        showProgressDialog();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("rcvSeq", mRcvSeq);

        Logging.i(ApiUrl.API_GET_FINISH_DETAIL);
        Logging.i(params.toString());
        // AQuery locates the callback by its method name, so renaming getDetailAapiCallback, or
        // making it non-public, silently stops the response from being handled.
        mAQuery.ajax(ApiUrl.API_GET_FINISH_DETAIL, params, JSONObject.class, this, "getDetailAapiCallback");
    }

    public void getDetailAapiCallback(String url, JSONObject json, AjaxStatus status) {
        closeProgressDialog();
        try {
            // A null body or a non-200 HTTP code only brings up a retry toast. A 200 response
            // whose header code is not success shows the server's message instead.
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");

                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    JSONObject body = responseObject.getJSONObject("body");

                    Gson gson = new Gson();
                    // The whole body is mapped onto OrderDetail by Gson. Any missing nested
                    // object, such as finishedReceiveInfo, raises an exception that the catch
                    // below only logs, leaving the views partly filled.
                    mInfo = gson.fromJson(body.toString(), OrderDetail.class);
                    if (mInfo != null) {
                        String locale = mInfo.getFinishedReceiveInfo().getRcvLocNationalAlpha2Code();
                        ArrayList<Fee> list = mInfo.getFinishedFeeInfoList();
                        // Rides in PH use a four-row layout: booking fee, tip, meter and etc. All
                        // other locales use three rows: price, tip and etc.
                        if ("PH".equals(locale)) {
                            trPrice4.setVisibility(View.VISIBLE);
                            tvPrice1.setText(R.string.booking_fee);
                            tvPrice2.setText(R.string.tip);
                            tvPrice3.setText(R.string.meter);
                            tvPrice4.setText(R.string.etc);

                            double fee = 0;
                            double tip = 0;
                            double tong = 0;
                            double etc = 0;
                            // With a fee list present, the breakdown is built from its entries.
                            // Without one, the totals precomputed in finishedReceiveInfo are shown
                            // instead.
                            if (list != null && list.size() > 0) {
                                // For CALL, TIP and METER entries, the last matching entry
                                // overwrites any earlier one. Every other fee code accumulates
                                // into etc, and each entry's service and tax amounts are added to
                                // etc whatever its code. Example: CALL 100, TIP 20, METER 300 and
                                // one other entry of 50, each with tax 10 and no service, give fee
                                // 100, tip 20, tong 300, etc 90 and a total of 510.
                                for (Fee item : list) {
                                    if (Global.FeeType.CALL.equals(item.getFeeCd())) {
                                        fee = item.getFeePrice();
                                    } else if (Global.FeeType.TIP.equals(item.getFeeCd())) {
                                        tip = item.getFeePrice();
                                    } else if (Global.FeeType.METER.equals(item.getFeeCd())) {
                                        tong = item.getFeePrice();
                                    } else {
                                        etc = etc + item.getFeePrice();
                                    }
                                    etc = etc + item.getServicePrice();
                                    etc = etc + item.getTaxPrice();
                                }
                                tvPrice.setText(Util.getAmount(locale, String.valueOf(fee)));
                                tvTip.setText(Util.getAmount(locale, String.valueOf(tip)));
                                // In this layout tvEtc sits in the meter row and tvOther in the
                                // fourth, etc row.
                                tvEtc.setText(Util.getAmount(locale, String.valueOf(tong)));
                                tvOther.setText(Util.getAmount(locale, String.valueOf(etc)));

                                double total = 0;
                                total = fee + tip + tong + etc;
                                tvTotal.setText(Util.getAmount(locale, String.valueOf(total)));
                            } else {
                                // This fallback sets no text on tvOther, so the fourth row stays
                                // visible with whatever text the layout gives it.
                                tvPrice.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getTotalPrice()));
                                tvTip.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getTipPrice()));
                                tvEtc.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getExtraPrice()));
                                tvTotal.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getCalculatedPrice()));
                            }
                        } else {
                            trPrice4.setVisibility(View.GONE);
                            tvPrice1.setText(R.string.price);
                            tvPrice2.setText(R.string.tip);
                            tvPrice3.setText(R.string.etc);
                            double fee = 0;
                            double tip = 0;
                            double etc = 0;

                            if (list != null && list.size() > 0) {
                                // Same scheme as the PH loop, except that FREIGHT is the base
                                // price and METER has no row of its own, so a METER entry falls
                                // into etc. Example: FREIGHT 200 and TIP 30 with tax 5 each give
                                // fee 200, tip 30, etc 10 and a total of 240.
                                for (Fee item : list) {
                                    if (Global.FeeType.FREIGHT.equals(item.getFeeCd())) {
                                        fee = item.getFeePrice();
                                    } else if (Global.FeeType.TIP.equals(item.getFeeCd())) {
                                        tip = item.getFeePrice();
                                    } else {
                                        etc = etc + item.getFeePrice();
                                    }
                                    etc = etc + item.getServicePrice();
                                    etc = etc + item.getTaxPrice();
                                }
                                tvPrice.setText(Util.getAmount(locale, String.valueOf(fee)));
                                tvTip.setText(Util.getAmount(locale, String.valueOf(tip)));
                                tvEtc.setText(Util.getAmount(locale, String.valueOf(etc)));

                                double total = 0;
                                total = fee + tip + etc;
                                tvTotal.setText(Util.getAmount(locale, String.valueOf(total)));
                            } else {
                                tvPrice.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getTotalPrice()));
                                tvTip.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getTipPrice()));
                                tvEtc.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getExtraPrice()));
                                tvTotal.setText(Util.getAmount(locale, mInfo.getFinishedReceiveInfo().getCalculatedPrice()));
                            }
                        }

                        // A payment type matching none of the three cases leaves tvPayType with
                        // its layout text.
                        switch (mInfo.getFinishedReceiveInfo().getPaymentType()) {
                        case Global.PayType.CASH:// 현금
                            tvPayType.setText(getString(R.string.paid_by, getString(R.string.cash)));
                            break;
                        case Global.PayType.CREDIT_CARD:// 카드
                            tvPayType.setText(getString(R.string.paid_by, getString(R.string.card)));
                            break;
                        case Global.PayType.VOUCHER:// 바우처
                            tvPayType.setText(getString(R.string.paid_by, getString(R.string.voucher)));
                            break;
                        }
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
     * 기사 서비스 평가
     */
    private void setDriverEvaluation() {
        // 상세 정보를 아직 받지 못했으면 평가할 기사를 알 수 없음
        if (mInfo == null) {
            // Tapping submit therefore does nothing until the detail call has succeeded.
            return;
        }
        // The rating is sent without a progress dialog, so repeated taps can send more than one
        // request.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("driverNo", mInfo.getDriverInfo().getDriverNo());
        // driverRat carries the current mStarCount, which is 4 by default and otherwise the last
        // star tapped.
        params.put("driverRat", mStarCount);

        Logging.i(ApiUrl.API_SET_DRIVER_EVALUATION);
        mAQuery.ajax(ApiUrl.API_SET_DRIVER_EVALUATION, params, JSONObject.class, this, "apiCallback");
    }

    /**
     * Responses that are null or not HTTP 200 are dropped without any message, and a parsing
     * exception is only logged.
     */
    public void apiCallback(String url, JSONObject json, AjaxStatus status) {
        try {
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");

                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    ImToast.showToast(getApplicationContext(), R.string.thank_you_for);
                    // Closes every screen listening for ACTION_ALL_FINISH before returning to the
                    // intro screen.
                    Intent intent = new Intent(Global.Action.ACTION_ALL_FINISH);
                    sendBroadcast(intent);
                    Intent introIntent = new Intent(getApplicationContext(), IntroActivity.class);
                    introIntent.putExtra("isFormPush", false);
                    // With CLEAR_TOP and SINGLE_TOP, an IntroActivity already in the task has the
                    // activities above it cleared and receives this intent, rather than a second
                    // instance being created.
                    introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(introIntent);
                    finish();
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                }
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }
}
