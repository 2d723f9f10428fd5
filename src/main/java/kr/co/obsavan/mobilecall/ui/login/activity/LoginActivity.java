/*
 * Drives the sign-in screen: it validates the entered email and password, posts them to the login
 * API, and chains further requests through AQuery callbacks that are looked up by method name on
 * this activity. A successful login stores the account data in LoginPreferences, registers the GCM
 * push id once per install, fetches safety numbers and stores the most recently modified one, then
 * may show the newest notice before finishing. Each step reads what the previous step stored in
 * preferences, so the calls must run in this order: login, optional push registration, safety
 * number, notice.
 */
package kr.co.obsavan.mobilecall.ui.login.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Notice;
import kr.co.obsavan.mobilecall.dto.SafetyNumber;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.prefs.NoticePreferences;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.NoticeDialogFragment;
import kr.co.obsavan.mobilecall.ui.main.activity.HelpActivity;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends CActivity implements
        View.OnClickListener {

    /**
     * Request code for JoinActivity; onActivityResult only reacts when this code comes back with
     * RESULT_OK.
     */
    private static final int REQUEST_JOIN = 0;

    private AQuery mAQuery;
    private EditText etId, etPw;
    private LoginPreferences mLoginPrefs;
    private SaftyNumPreferences mSaftyNumPrefs; // 안심번호 preference
    /**
     * Filled from the login response in apiCallback and read later in checkNotice, after the
     * safety-number request completes.
     */
    private ArrayList<Notice> mNotices = new ArrayList<Notice>();
    /**
     * Accumulates parsed safety numbers; setSaftyNum reads element 0 after sorting.
     */
    private List<SafetyNumber> mSafetyNumList = new ArrayList<SafetyNumber>();
    private NoticePreferences mNoticePrefs; // 공지사항 preference

    /**
     * Orders newest first by comparing the text form of getModifiedAt with an English collator, so
     * for values 150 and 120 the item with "150" sorts ahead.
     */
    private static final Comparator<SafetyNumber> NUM_COMPARATOR = new Comparator<SafetyNumber>() {
        private final Collator collator = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(SafetyNumber object1, SafetyNumber object2) {
            return collator.compare(String.valueOf(object2.getModifiedAt()),
                    String.valueOf(object1.getModifiedAt()));
        }

    };

    /**
     * Same descending text comparison as NUM_COMPARATOR but on getCreatedAt, so mNotices.get(0)
     * after sorting is the notice with the greatest creation value.
     */
    private static final Comparator<Notice> DATE_COMPARATOR = new Comparator<Notice>() {
        private final Collator collator = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(Notice object1, Notice object2) {
            return collator.compare(String.valueOf(object2.getCreatedAt()),
                    String.valueOf(object1.getCreatedAt()));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_activity);

        // The preference helpers are created before initLayout and before any click can trigger
        // login, because every callback below reads or writes them.
        mAQuery = new AQuery(LoginActivity.this);
        mLoginPrefs = new LoginPreferences(this);
        mSaftyNumPrefs = new SaftyNumPreferences(this);
        mNoticePrefs = new NoticePreferences(this);

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A join that completes hands back the new account's credentials in the "id" and "pw"
        // extras, which are placed in the fields with the cursor at the end.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_JOIN:

                    String id = data.getStringExtra("id");
                    String pw = data.getStringExtra("pw");
                    etId.setText(id);
                    etId.setSelection(id.length());
                    etPw.setText(pw);
                    etPw.setSelection(pw.length());
                    // Calls login directly, without the isLoginCheck validation that the login
                    // button goes through.
                    login();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The logo tap only dismisses the keyboard; the login button validates first; the join
        // button expects a result so onActivityResult can sign in automatically.
        switch (v.getId()) {
            case R.id.iv_logo:
                hideSoftKeyboard(etId);
                break;

            case R.id.btn_login:
                if (isLoginCheck()) {
                    login();
                }
                break;

            case R.id.tv_login_findpw:
                Intent intent = new Intent(LoginActivity.this,
                        FindMyInfoActivity.class);
                startActivity(intent);
                break;

            case R.id.btn_login_join:
                Intent joinIntent = new Intent(LoginActivity.this,
                        JoinActivity.class);
                // Started for a result so REQUEST_JOIN returns to onActivityResult.
                startActivityForResult(joinIntent, REQUEST_JOIN);
                break;

            case R.id.tv_login_help:
                startActivity(new Intent(LoginActivity.this, HelpActivity.class));
                break;
        }
    }

    private void initLayout() {
        etId = (EditText) findViewById(R.id.et_login_id);
        etPw = (EditText) findViewById(R.id.et_login_pw);

    }

    /**
     * 빈칸 체크, 이메일 형식체크
     */
    private boolean isLoginCheck() {
        // The email check runs first, so an empty id fails on the pattern and only the id toast
        // appears; the password is only checked for emptiness.
        String id = etId.getText().toString();
        String pw = etPw.getText().toString();

        if (!Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.check_id_msg), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        // 패스워드
        if (TextUtils.isEmpty(pw)) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.check_password), Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;
    }

    private void login() {
        // The progress dialog opened here is closed at the start of apiCallback.
        showProgressDialog();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", etId.getText().toString());
        params.put("userPass", etPw.getText().toString());

        String url = ApiUrl.API_LOGIN;
        Logging.i(url);

        // AQuery calls the public method named "apiCallback" on this activity with the URL, parsed
        // JSON and status, so renaming that method breaks the flow silently.
        mAQuery.ajax(url, params, JSONObject.class, LoginActivity.this,
                "apiCallback");
    }

    /**
     * 로그인
     */
    public void apiCallback(String url, JSONObject json, AjaxStatus status) {
        // Null JSON is checked before the status because a failed or unparseable request yields no
        // object.
        closeProgressDialog();
        if (null == json) {
            ImToast.showToast(getApplicationContext(), R.string.plz_retry);
            return;
        }

        try {
            // Any HTTP status other than 200 shows the retry toast and leaves the screen open for
            // another attempt.
            if (200 != status.getCode()) {
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                return;
            }
            Logging.i(">>>status url:" + url);

            Gson gson = new Gson();

            JSONObject responseObject = json.getJSONObject("responseObject");
            JSONObject header = responseObject.getJSONObject("header");
            String code = header.getString("code");
            // The server reports its own result in responseObject.header.code; only the success
            // code leads on to parsing the body.
            if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {

                JSONObject body = responseObject.getJSONObject("body");
                JSONObject loginInfo = body.getJSONObject("loginInfo");
                JSONArray noticeList = body.getJSONArray("noticeList");
                int count = noticeList.length();
                // Cleared so a second login in the same activity does not stack notices from the
                // earlier response.
                mNotices.clear();
                for (int i = 0; i < count; i++) {
                    mNotices.add(gson.fromJson(noticeList.get(i).toString(), Notice.class));
                }

                // Must run before sendPushKey or getSafetyNum, which read the member number,
                // access token, phone number and country code from these preferences; the region
                // is stored in lower case.
                mLoginPrefs.setLoginInfo(
                        etId.getText().toString(),
                        etPw.getText().toString(),
                        loginInfo.getString("memberNo"),
                        loginInfo.getString("accessToken"),
                        loginInfo.getString("userName"),
                        loginInfo.getString("userMobileRegion").toLowerCase(),
                        loginInfo.getString("userMobileNo"),
                        loginInfo.getString("baseCd"),
                        loginInfo.getString("baseName"));

                // The push id is registered only until a registration succeeds; after that the
                // flag sends later logins straight to the safety-number step.
                if (!mLoginPrefs.getIsRegiPushKey()) {
                    sendPushKey();
                } else {
                    getSafetyNum();
                }

            } else {
                // A server-side failure shows the server's message and keeps the activity open.
                String message = header.getString("message");
                ImToast.showToastForNetwork(getApplicationContext(), message);
            }
        } catch (Exception e) {
            Logging.e(e.toString());
            ImToast.showToast(getApplicationContext(), R.string.plz_retry);
        }
    }

    /**
     * 푸쉬키 전송 API
     */
    private void sendPushKey() {
        // checkDevice and checkManifest validate the device and manifest for GCM; when no
        // registration id is stored, register starts an asynchronous request, and the call below
        // runs with the value regId already held.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);
        final String regId = GCMRegistrar.getRegistrationId(this);
        if (regId.equals("")) {
            // GCM 서버로 Register ID 발급을 요청한다.
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        } else {
            Logging.i(">>> id" + regId);
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pushId", regId);
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("platformCode", "100017");

        String url = ApiUrl.API_SEDN_PUSH_ID;
        Logging.i(url);
        // only the parameter names are logged; the values include the access token
        Logging.i(params.keySet().toString());
        // The result arrives in sendPushApiCallback, again found by name.
        mAQuery.ajax(url, params, JSONObject.class, LoginActivity.this,
                "sendPushApiCallback");
    }

    /**
     * 푸쉬키 등록 결과
     */
    public void sendPushApiCallback(String url, JSONObject json, AjaxStatus status) {
        try {
            // Both a JSON body and HTTP 200 are needed; otherwise the user sees the retry toast
            // and the activity closes.
            if (json != null && 200 == status.getCode()) { // 성공

                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) { // 성공
                    // Recording success stops later logins from registering again, then the chain
                    // continues to the safety-number request.
                    mLoginPrefs.setIsRegiPushKey(true);
                    getSafetyNum();

                } else { // 실패
                    String message = header.getString("message");
                    ImToast.showToastForNetwork(getApplicationContext(), message);
                    // Unlike a login failure, a push registration failure closes the screen.
                    finish();
                }
            } else { // 네트워크 장애
                Logging.i(status.getCode());
                ImToast.showToast(getApplicationContext(), R.string.plz_retry);
                finish();
            }
        } catch (Exception e) {
            // An exception here is only logged, with no toast, and the activity stays open.
            Logging.e(e.toString());
        }
    }

    /**
     * 안심번호 가져오기
     */
    private void getSafetyNum() {
        Map<String, Object> params = new HashMap<String, Object>();
        // All three values come from preferences written in apiCallback.
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("userPhoneNo", mLoginPrefs.getPhoneNum());
        params.put("userPhoneRegion", mLoginPrefs.getCountryCode());

        String url = ApiUrl.API_GET_SAFETY_NUM;
        Logging.i(url);
        mAQuery.ajax(url, params, JSONObject.class, LoginActivity.this,
                "getSNumApiCallback");
    }

    /**
     * 안심번호 getSNumApiCallback
     */
    public void getSNumApiCallback(String url, JSONObject json, AjaxStatus status) {
        try {
            // Same gate as the push callback: a missing body or non-200 status shows the retry
            // toast and finishes.
            if (json != null && 200 == status.getCode()) { // 성공

                Logging.i(">>>status url:" + url);
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) { // 성공

                    JSONObject body = responseObject.getJSONObject("body");
                    JSONArray numList = body.getJSONArray("safetyNo");

                    int count = numList.length();

                    Gson gson = new Gson();
                    for (int i = 0; i < count; i++) {
                        JSONObject safetyNum = numList.getJSONObject(i);
                        // Each array element is turned back into text and parsed by Gson into a
                        // SafetyNumber.
                        mSafetyNumList.add(gson.fromJson(safetyNum.toString(), SafetyNumber.class));
                    }

                    // Guarded because setSaftyNum reads index 0 and an empty list would throw.
                    if (mSafetyNumList.size() > 0) {
                        setSaftyNum();
                    }

                    // Runs whether or not any safety number was returned; checkNotice always ends
                    // by finishing the activity, directly or when its dialog is dismissed.
                    checkNotice();
                } else { // 실패
                    // A server-side failure shows the message and leaves the screen open without
                    // reaching checkNotice.
                    String message = header.getString("message");
                    ImToast.showToastForNetwork(getApplicationContext(), message);
                }
            } else { // 네트워크 장애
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
     * 안심번호 설정
     */
    private void setSaftyNum() {
        // After sorting, element 0 holds the greatest modifiedAt text, and only that number and
        // its lower-cased region are stored.
        Collections.sort(mSafetyNumList, NUM_COMPARATOR);
        SafetyNumber number;
        number = mSafetyNumList.get(0);

        mSaftyNumPrefs.setSaftyNumInfo(
                number.getSafetyPhoneNo(),
                number.getSafetyPhoneRegion().toLowerCase());
    }

    /**
     * 공지사항 체크
     */
    private void checkNotice() {
        Logging.i();
        // With no notices the activity finishes at once; otherwise only the newest notice is
        // considered.
        if (mNotices.size() > 0) {
            Collections.sort(mNotices, DATE_COMPARATOR);

            final Notice notice = mNotices.get(0);
            // checkNioticeTime decides whether this notice is shown now or the activity just
            // finishes.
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
                        // The dialog's arguments bundle carries the "isCheck" flag; when set, the
                        // notice number, current time and true are saved, which checkNioticeTime
                        // reads on the next login.
                        boolean isCheck = noticeDialog.getArguments().getBoolean("isCheck");
                        Logging.i("isCheck : " + isCheck);
                        if (isCheck) {
                            mNoticePrefs.setNoticeInfo(
                                    notice.getNoticeNo(),
                                    Calendar.getInstance().getTimeInMillis(),
                                    true);
                        }
                    }
                });

                // Any dismissal, including the positive button, finishes the activity, so the
                // login flow ends after the notice.
                noticeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                showDialog(noticeDialog);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 한번 보고는 더 이상 보지 않기 상태와 24시간 지났는지 확인
     */
    private boolean checkNioticeTime(Notice n) {
        // Only a stored notice number above zero that equals this notice's number can suppress it;
        // a different or new notice is always shown.
        int currentNo = mNoticePrefs.getNoticeId();
        if (currentNo > 0 && currentNo == n.getNoticeNo()) {
            // The stored never-again flag suppresses the matching notice regardless of time.
            if (mNoticePrefs.getNaverAgain()) {
                return false;
            }
            long lastTime = mNoticePrefs.getTime();
            // The window is 86,400,000 ms; if the notice was recorded three hours ago, 10,800,000
            // is below that, so it stays hidden.
            if (Calendar.getInstance().getTimeInMillis() - lastTime < (1000 * 60 * 60 * 24)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hides soft-keyboard.
     *
     * @param view
     *            any desired view with window token.
     */
    private void hideSoftKeyboard(View view) {
        // Uses the given view's window token; the null check guards against the service lookup
        // returning null.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputMethodManager) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
