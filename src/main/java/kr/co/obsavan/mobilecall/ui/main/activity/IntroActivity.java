/*
 * Runs the start-up sequence and ends by opening either the main map or a trip screen. Each step
 * chains to the next through an AQuery reply method that AQuery finds by name, so those
 * four-argument public methods must keep their names and signatures. Fields carry state between
 * steps: login fills mNotices and mNewClause for the notice and terms steps, and the launch intent
 * fills mPushId and mRcvSeq for routing. mIsDoingProcess decides whether cancelling the progress
 * dialog finishes the activity, and mTimer makes sure the main screen is scheduled only once.
 */
package kr.co.obsavan.mobilecall.ui.main.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Notice;
import kr.co.obsavan.mobilecall.prefs.AllocationPreferences;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.NoticePreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.NoticeDialogFragment;
import kr.co.obsavan.mobilecall.ui.login.activity.AgreeListActivity;
import kr.co.obsavan.mobilecall.ui.myinfo.activity.HistoryViewActivity;
import kr.co.obsavan.mobilecall.ui.push.activity.GetOffPushActivity;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Launch screen that runs a chain of steps, each started from the previous step's callback: GPS
 * prompt, version check, auto login, push key upload, terms, notice popup, push routing, status
 * check. Success and server-error paths end in finish() after starting the next screen or showing
 * a toast.
 */
public class IntroActivity extends CActivity {

    /**
     * Request code for the system location settings screen; onActivityResult resumes at the
     * version check whatever result comes back.
     */
    private static final int REQUEST_SETTING = 1;
    /**
     * Request code for the terms list; RESULT_OK sends the agreement, any other result finishes
     * the activity.
     */
    private static final int REQUEST_CLAISE = 2;
    /**
     * Orders notices by the text form of getCreatedAt(), with the arguments swapped (object2
     * before object1) so the order is descending; checkNotice then takes the element at index 0 as
     * the one to show.
     */
    private static final Comparator<Notice> DATE_COMPARATOR = new Comparator<Notice>() {

        private final Collator collator = Collator.getInstance(Locale.ENGLISH);

        public int compare(Notice object1, Notice object2) {
            return collator.compare(String.valueOf(object2.getCreatedAt()), String.valueOf(object1.getCreatedAt()));
        }
    };

    /**
     * Sends every server request in this activity; the replies come back to the public callback
     * methods named in each ajax call.
     */
    private AQuery mAQuery;
    private LoginPreferences mLoginPrefs;
    private SaftyNumPreferences mSaftyNumPrefs;
    private NoticePreferences mNoticePrefs;
    private AllocationPreferences mAllocationInfo;

    /**
     * Non-null once startMain has scheduled the main-screen launch; it guards against scheduling
     * twice and is cancelled in onDestroy.
     */
    private Timer mTimer;
    /**
     * While true, cancelling a progress dialog shown by this class finishes the activity; it is
     * set in onCreate and cleared by apiCallback, startMain and startMapInfo.
     */
    private boolean mIsDoingProcess = false;

    /**
     * Launch flags and push fields read by initIntent; mPushId and mRcvSeq stay "" on a plain
     * launch, and checkPush routes only when both are non-empty.
     */
    private boolean mIsFormNofi = false;
    private boolean mIsFormPush = false;
    private String mPushId = "";
    private String mRcvSeq = "";

    private TextView tvBaseName;

    /**
     * Filled by loginApiCallback and read only by checkNotice, so it stays empty when the stored
     * credentials are missing and login is skipped.
     */
    private ArrayList<Notice> mNotices = new ArrayList<Notice>();
    /** The last login reply's newClauseYn; "N" sends the push key upload on to the terms list. */
    private String mNewClause = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the preference stores and the base-name label, makes sure GCM registration
        // exists, then starts the sequence at either the push step or the GPS step.
        super.onCreate(savedInstanceState);
        Logging.d();

        setContentView(R.layout.intro_activity);

        mAQuery = new AQuery(this);
        mLoginPrefs = new LoginPreferences(this);
        mSaftyNumPrefs = new SaftyNumPreferences(this);
        mNoticePrefs = new NoticePreferences(this);
        mAllocationInfo = new AllocationPreferences(this);

        tvBaseName = (TextView) findViewById(R.id.intro_tv_base_name);
        // The base-name line is shown only when a previous login stored a base name.
        if (!TextUtils.isEmpty(mLoginPrefs.getBaseName())) {
            tvBaseName.setVisibility(View.VISIBLE);
            tvBaseName.setText(getString(R.string.intro_base_name, mLoginPrefs.getBaseName()));
        } else {
            tvBaseName.setVisibility(View.GONE);
        }

        //check gcm id
        initIntent();
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        // An empty registration id means none is stored yet, so a registration is requested;
        // GCMRegistrar.register works asynchronously and does not return the id here.
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            Logging.i(">>> id" + regId);
        }

        // Set before any progress dialog appears, so that cancelling the dialog during the
        // sequence closes the intro.
        mIsDoingProcess = true;
        // A launch from a push goes straight to routing and skips the GPS, version and login
        // steps.
        if (mIsFormPush) {
            checkPush();
        } else {
            showGPSPopup();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logging.d();
        // Takes the new intent, re-reads its push fields and routes on them directly, skipping the
        // GPS, version and login steps.
        setIntent(intent);
        initIntent();
        checkPush();
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        Logging.d();

        closeProgressDialog();
        // Cancelling the timer stops a pending main-screen launch from running after this activity
        // is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.i(requestCode + " " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);

        // On return from location settings the sequence goes on to the version check whether or
        // not GPS was turned on.
        if (requestCode == REQUEST_SETTING) {
            showProgressDialog("", true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mIsDoingProcess) finish();
                }
            });
            checkVersion();
        }

        if (requestCode == REQUEST_CLAISE) {
            if (resultCode == RESULT_OK) {
                agreeClause();
            } else {
                finish();
            }
        }
    }

    /**
     * When there are no extras only the two flags are reset; mPushId and mRcvSeq keep whatever
     * they held before.
     */
    private void initIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mIsFormNofi = bundle.getBoolean("isFormNoti");
            mIsFormPush = bundle.getBoolean("isFormPush");
            if (mIsFormNofi || mIsFormPush) {
                // The push fields are read only when one of the flags is set.
                mPushId = bundle.getString("pushId");
                mRcvSeq = bundle.getString("rcvSeq");
            }
        } else {
            mIsFormNofi = false;
            mIsFormPush = false;
        }
    }

    // 1. check GPS status
    // then -> 1.1 check app version
    private void showGPSPopup() {
        // Without GPS the user can open settings (the flow resumes in onActivityResult) or cancel
        // and continue. Each path that reaches checkVersion first shows a cancelable progress
        // dialog.
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean bGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!bGPS) {
            Bundle dialogBundle = new Bundle();
            dialogBundle.putString("TITLE", getString(R.string.gps_inactivated));
            dialogBundle.putString("MESSAGE", getString(R.string.gps_inactivated_msg));
            dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));
            dialogBundle.putString("NEGATIVE_BUTTON", getString(R.string.cancel));
            showAlertDialog(dialogBundle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            showProgressDialog("", true, new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (mIsDoingProcess) finish();
                                }
                            });
                            checkVersion();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent gpsOptionsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(gpsOptionsIntent, REQUEST_SETTING);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            showProgressDialog("", true, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (mIsDoingProcess) finish();
                }
            });
            checkVersion();
        }
    }

    // 1.1 check app version
    // if high -> open alert dialog -> open market
    // if not -> 2. check login status
    private void checkVersion() {
        // The reply comes back through AQuery to apiCallback.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("platformCode", "100017");

        Logging.i(">>>status url:" + ApiUrl.API_CHECK_VER);
        mAQuery.ajax(ApiUrl.API_CHECK_VER, params, JSONObject.class, this, "apiCallback");
    }

    public void apiCallback(final String url, final JSONObject json, final AjaxStatus status) {
        // Cleared as soon as any version reply arrives, so from here on cancelling the progress
        // dialog no longer finishes the activity.
        mIsDoingProcess = false;
        try {
            // A null body and a non-200 code are handled the same way: a retry toast, then finish.
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    JSONObject body = responseObject.getJSONObject("body");
                    final JSONObject appVerInfo = body.getJSONObject("appVerInfo");
                    final int minVer = appVerInfo.getInt("appMinVersion");
                    final int targetVer = appVerInfo.getInt("appTargetVersion");
                    // The app version is parsed as an int; a non-numeric value throws and ends in
                    // the catch below, which shows the retry toast.
                    final int myAppversion = Integer.valueOf(Util.getAppVersion(this.getApplicationContext()));
                    // Example: with minimum 5 and target 7, installed version 4 gets the forced
                    // popup, 6 gets the optional one, and 7 goes on to autoLogin.
                    if (myAppversion < minVer) {
                        showUpdatePopup(true);
                    } else if (myAppversion < targetVer) {
                        showUpdatePopup(false);
                    } else {
                        autoLogin();
                    }
                } else {
                    ImToast.showToast(getApplicationContext(), header.getString("message"));
                    finish();
                }
            } else {
                Logging.i(status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
            ImToast.showToast(getApplicationContext(), R.string.plz_retry);
            finish();
        }
    }

    /**
     * A forced update puts an extra line before the usual message. Cancel closes the app when the
     * update is forced and otherwise continues to login. OK opens this package's store page and
     * finishes in both cases.
     */
    private void showUpdatePopup(final boolean isMust) {
        Bundle dialogBundle = new Bundle();
        StringBuilder msg = new StringBuilder();
        if (isMust) {
            msg.append(getString(R.string.must_version_update_msg));
            msg.append("\n");
        }
        msg.append(getString(R.string.version_update_msg));
        dialogBundle.putString("TITLE", getString(R.string.version_update));
        dialogBundle.putString("MESSAGE", msg.toString());
        dialogBundle.putBoolean("CANCEL", false);
        dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));
        dialogBundle.putString("NEGATIVE_BUTTON", getString(R.string.cancel));
        showAlertDialog(dialogBundle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (isMust) {
                            finish();
                        } else {
                            autoLogin();
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        final String url = "market://details?id=" + Util.getAppPackageName(getApplicationContext());
                        final Uri uri = Uri.parse(url);
                        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    // 2. check login status
    private void autoLogin() {
        // Without both stored credentials there is no login, status check or notice; the main
        // screen opens after the loading delay.
        String id = mLoginPrefs.getId();
        String pw = mLoginPrefs.getPassword();
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pw)) {
            startMain();
        } else {
            login(id, pw);
        }
    }

    // 2.1 login
    private void login(String id, String pw) {
        // Sends the stored credentials; the reply is handled in loginApiCallback.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", id);
        params.put("userPass", pw);

        Logging.i(ApiUrl.API_LOGIN);

        mAQuery.ajax(ApiUrl.API_LOGIN, params, JSONObject.class, IntroActivity.this, "loginApiCallback");
    }

    /**
     * On success it stores the session and notices, then goes to the push key upload if no key is
     * registered, otherwise to the terms screen or the notice. A login-info error clears the
     * stored session; any other failure finishes.
     */
    public void loginApiCallback(final String url, final JSONObject json, final AjaxStatus status) {

        try {
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);

                Gson gson = new Gson();
                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    JSONObject body = responseObject.getJSONObject("body");
                    JSONObject loginInfo = body.getJSONObject("loginInfo");
                    JSONArray noticeList = body.getJSONArray("noticeList");
                    int count = noticeList.length();

                    // The list is cleared before refilling, so a repeated login reply does not
                    // duplicate notices.
                    mNotices.clear();
                    for (int i = 0; i < count; i++) {
                        Notice notice = gson.fromJson(noticeList.get(i).toString(), Notice.class);
                        mNotices.add(notice);
                    }

                    // The id and password are written back as stored; the region is saved in lower
                    // case.
                    mLoginPrefs.setLoginInfo(
                                    mLoginPrefs.getId(),
                                    mLoginPrefs.getPassword(),
                                    loginInfo.getString("memberNo"),
                                    loginInfo.getString("accessToken"),
                                    loginInfo.getString("userName"),
                                    loginInfo.getString("userMobileRegion").toLowerCase(),
                                    loginInfo.getString("userMobileNo"),
                                    loginInfo.getString("baseCd"),
                                    loginInfo.getString("baseName"));

                    // Must be set before sendPushKey runs, because sendPushApiCallback reads it to
                    // choose between the terms screen and the notice.
                    mNewClause = loginInfo.getString("newClauseYn");
                    //로그인에 성공 하면 pushkey확인하여 서버로 보내는 과정을 무조건 거쳐야함.
                    if (!mLoginPrefs.getIsRegiPushKey()) {
                        sendPushKey();
                    } else {
                        if ("N".equals(mNewClause)) {
                            startClauseMenu();
                        } else {
                            checkNotice();
                        }
                    }
                } else if (Global.MttError.ERROR_LOGIN_INFO.equals(code)) {
                    // Wipes the stored credentials, token, member number, push-key flag and safety
                    // number; the next launch therefore skips login in autoLogin.
                    mLoginPrefs.setId("");
                    mLoginPrefs.setPassword("");
                    mLoginPrefs.setAccessToken("");
                    mLoginPrefs.setMemnerNo("");
                    mLoginPrefs.setIsRegiPushKey(false);
                    mSaftyNumPrefs.setSaftyNumInfo("", "");

                    startMain();
                } else {
                    Logging.i(status.toString());
                    ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                    finish();
                }
            } else {
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
            ImToast.showToast(getApplicationContext(), R.string.plz_retry);
            finish();
        }
    }

    // 2.1.1 set push key
    private void sendPushKey() {


        // Sends the registration id read here, together with the member number and token that
        // login just stored; the reply is handled in sendPushApiCallback.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId =  GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            Logging.i(">>> id" + regId);
        }

        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushId", regId);
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("platformCode", "100017");

        Logging.i(ApiUrl.API_SEDN_PUSH_ID);

        mAQuery.ajax(ApiUrl.API_SEDN_PUSH_ID, params, JSONObject.class, IntroActivity.this, "sendPushApiCallback");
    }

    public void sendPushApiCallback(final String url, final JSONObject json, final AjaxStatus status) {

        try {
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    // Marks the key as registered so later logins skip this upload and go straight
                    // to the terms or notice step.
                    mLoginPrefs.setIsRegiPushKey(true);
                    // "N" in the login reply's newClauseYn sends the user to the terms list before
                    // the notice step.
                    if ("N".equals(mNewClause)) {
                        startClauseMenu();
                    } else {
                        checkNotice();
                    }
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    finish();
                }
            } else {
                Logging.i(status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }

    // 3. check new clause
    private void startClauseMenu() {
        // The result is handled in onActivityResult under REQUEST_CLAISE.
        startActivityForResult(new Intent(getApplicationContext(), AgreeListActivity.class), REQUEST_CLAISE);
    }

    // 3.1 agree clause
    private void agreeClause() {
        // Records the terms agreement using the session from login; on success the sequence
        // continues with the notice check.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());
        Logging.i(ApiUrl.API_AGREE_CLAUSE);

        mAQuery.ajax(ApiUrl.API_AGREE_CLAUSE, params, JSONObject.class, this, "agreeClauseApiCallback");
    }

    public void agreeClauseApiCallback(final String url, final JSONObject json, final AjaxStatus status) {

        try {
            if (json != null && 200 == status.getCode()) {
                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    checkNotice();
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    finish();
                }
            } else {
                Logging.i(status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }

    // 3.2 check notice
    private void checkNotice() {
        // Only the first notice after sorting is considered; with no notices, or when
        // checkNioticeTime suppresses it, the sequence moves straight to push routing.
        Logging.i();
        if (mNotices.size() > 0) {
            Collections.sort(mNotices, DATE_COMPARATOR);
            final Notice notice = mNotices.get(0);
            if (checkNioticeTime(notice)) {
                Bundle dialogBundle = new Bundle();
                dialogBundle.putString("TITLE", notice.getNoticeTitle());
                dialogBundle.putString("MESSAGE", notice.getNoticeBody());
                dialogBundle.putString("POSITIVE_BUTTON", getString(R.string.ok));

                final NoticeDialogFragment noticeDialog = NoticeDialogFragment.newInstance();
                noticeDialog.setArguments(dialogBundle);
                noticeDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When the dialog's arguments hold isCheck true, saves this notice number
                        // with the current time and the never-again flag, which makes
                        // checkNioticeTime hide it from then on.
                        boolean isCheck = noticeDialog.getArguments().getBoolean("isCheck");
                        Logging.i("isCheck : " + isCheck);
                        if(isCheck){
                            mNoticePrefs.setNoticeInfo(notice.getNoticeNo(), Calendar.getInstance().getTimeInMillis(), true);
                        }
                    }
                });

                // Push routing continues only after the dialog is dismissed, so every branch of
                // checkNotice leads to checkPush.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        checkPush();
                    }
                });
                showDialog(noticeDialog);
            } else {
                checkPush();
            }
        } else {
            checkPush();
        }
    }

    /**
     * Hides the notice only when its number matches the stored number and either the never-again
     * flag is set or less than a day has passed. A stored number of 0 or less never matches.
     * Example: saved at time t without never-again, it stays hidden at t+3,600,000 ms and shows
     * again at t+90,000,000 ms.
     */
    private boolean checkNioticeTime(final Notice notice){
        // 오늘은 그냥 넘어가기 기능
        boolean isShow = true;
        int currentNo = mNoticePrefs.getNoticeId();
        if(currentNo > 0 && currentNo == notice.getNoticeNo()) {
            if (mNoticePrefs.getNaverAgain()) {
                isShow = false;
            }else{
                long lastTime = mNoticePrefs.getTime();
                long currntTime = Calendar.getInstance().getTimeInMillis();
                long myGap = currntTime - lastTime;
                // 86,400,000 ms is 24 hours.
                if (myGap < 86400000L) {
                    isShow = false;
                }
            }
        }
        return isShow;
    }

    // 4. check push id
    private void checkPush(){
        // Routes on the push id only when both the push id and rcvSeq are present. The drop-off,
        // cancellation/failed-reservation and reservation-alarm ids each open their own screen;
        // any other id, or no push at all, falls through to the server status check.
        Logging.i();
        if (!TextUtils.isEmpty(mPushId) && !TextUtils.isEmpty(mRcvSeq)) {
            //하차 알림시
            if(Global.PushId.LAND.equals(mPushId)) {
                Intent intent = new Intent(getApplicationContext(), GetOffPushActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("rcvSeq", mRcvSeq);
                startActivity(intent);
                finish();
            } else if (Global.PushId.CANCEL_ALLOCATION.equals(mPushId) || Global.PushId.FAIL_RESERVATION.equals(mPushId)) {
                Intent intent = new Intent(getApplicationContext(), HistoryViewActivity.class);
                intent.putExtra("isDone", true);
                intent.putExtra("rcvSeq", mRcvSeq);
                startActivity(intent);
                finish();
            } else if(Global.PushId.RESERVATION_ALARM.equals(mPushId)) {
                // rcvSeq arrives as a string and is converted to the int that startMapInfo
                // expects.
                startMapInfo(Global.OrderStatus.STATUS_RESERVATION, Integer.valueOf(mRcvSeq));
            } else {
                checkMyStatus();
            }
        } else {
            checkMyStatus();
        }
    }


    // 4.1 check my status
    private void checkMyStatus() {
        // Asks the server for the user's current ride state; the reply is handled in
        // checkStatusApiCallback.
        Logging.i();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());

        Logging.i(ApiUrl.API_GET_MY_STATUS);
        mAQuery.ajax(ApiUrl.API_GET_MY_STATUS, params, JSONObject.class, this, "checkStatusApiCallback");
    }

    /**
     * STATUS_NONE and ERROR_NO_DATA both clear the stored rcvSeq and open the main screen. Any
     * other status is stored with its rcvSeq and opens the trip screen. Other error codes show the
     * server message and finish.
     */
    public void checkStatusApiCallback(final String url, final JSONObject json, final AjaxStatus status) {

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
                        mAllocationInfo.setRcvSeq(0);
                        startMain();
                    } else {
                        mAllocationInfo.setAllocationInfo(info.getInt("rcvSeq"), myStatus);
                        startMapInfo(myStatus, info.getInt("rcvSeq"));
                    }
                } else if(Global.MttError.ERROR_NO_DATA.equals(code)){
                    mAllocationInfo.setRcvSeq(0);
                    startMain();
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    finish();
                }
            } else {
                Logging.i(status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }

    private void startMain() {
        // The launch is scheduled on the Timer's own thread after Global.SHOW_LOADING_TIME
        // milliseconds; the null check keeps repeated calls from scheduling it twice.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Cleared before the dialog is closed, so the dialog's dismiss listener does
                    // not also call finish.
                    mIsDoingProcess = false;
                    closeProgressDialog();
                    Intent intent = new Intent(Global.Action.ACTION_MAIN_MAP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    IntroActivity.this.finish();
                }
            }, Global.SHOW_LOADING_TIME);
        }
    }

    /**
     * Unlike startMain this runs at once. pushId is forwarded only when non-empty, while status
     * and rcvSeq are always sent.
     */
    private void startMapInfo(int status, int revseq) {
        mIsDoingProcess = false;
        closeProgressDialog();
        Intent intent = new Intent(getApplicationContext(), MapInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!TextUtils.isEmpty(mPushId)) {
            intent.putExtra("pushId", mPushId);
        }
        intent.putExtra("status", status);
        intent.putExtra("rcvSeq", revseq);
        startActivity(intent);
        finish();
    }
}
