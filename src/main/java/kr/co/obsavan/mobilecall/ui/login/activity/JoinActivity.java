/*
 * Runs one screen for two jobs: new-member sign-up, and profile change when the launching intent
 * carries the profile-change action. onCreate loads the country table, fixes the mode, builds and
 * prefills the form, and registers an SMS receiver that onDestroy removes. The user checks the ID
 * with the server, asks for an SMS code that the receiver copies into the code field, and then
 * presses the main button; checkData validates and signUp or changeProfile posts. Each request
 * goes through AQuery, which calls back a public method of this activity by name, and the shared
 * fields mIdCheck, mId, mIsPhoneNumCheck, mCountryNum and mPhoneNum carry state from clicks and
 * callbacks to validation and requests.
 */
package kr.co.obsavan.mobilecall.ui.login.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.prefs.LoginPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.CountryListDialogFragment;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

/** 회원가입, 프로파일 변경 */
public class JoinActivity extends CActivity implements View.OnClickListener {

    /** 동의 내용 요청 */
    private static final int REQ_AGREE_VIEW = 1;
    /**
     * Holds the two values mMode can take; initIntent picks one, and initLayout, onClick and
     * checkData branch on it to show fields, choose the request and decide which checks apply.
     */
    public class Mode {
        /** 회원가입 모드 */
        public static final int MODE_NOMAL = 0;
        /** 회원정보 수정 */
        public static final int MODE_CHANGE = 1;
    }
    /**
     * One AQuery bound to this activity serves every request; each call passes this activity and a
     * callback method name, so renaming a callback or changing its (String, JSONObject,
     * AjaxStatus) signature breaks the response handling.
     */
    private AQuery mAQuery;
    /**
     * Stored login data: read in change mode to prefill the form and to supply accessToken and
     * memberNo, and written after a successful profile change or login.
     */
    private LoginPreferences mLoginPrefs;
    /**
     * View fields are looked up once in initLayout and are null until then, so nothing may use
     * them before onCreate has run it.
     */
    private Button btnCheckId, btnCerti, btnSignUp;
    private EditText etId, etPw, etName, etPhoneNum, etCertiNum;
    private LinearLayout llId, llAgree;
    private CheckBox cbAgree;
    private TextView tvCountryCode;

    /** 업무 mode */
    private int mMode = Mode.MODE_NOMAL;
    /** id 중복 확인 체크 */
    private IdCheckType mIdCheck = IdCheckType.NONE;
    /**
     * State of the last server duplicate check: NONE before any check, CHECKED when the server
     * reported the ID free, FAILD when taken; isIdCheckForJoin accepts only CHECKED.
     */
    private enum IdCheckType{
        NONE, CHECKED, FAILD;
    }
    /** 중복확인을 한 ID*/
    private String mId;
    /** 핸드폰 인증 체크 */
    private boolean mIsPhoneNumCheck = false;
    /** 핸드폰 국가 번호 */
    private static HashMap<String, Country> mCountries;
    /**
     * Country for the phone number, set from the SIM country, the stored profile or the country
     * dialog; while it is null, both the certification click and checkData refuse to continue.
     */
    private Country mCountryNum = null;
    /** 휴대폰 번호 */
    private String mPhoneNum;

    /**
     * Order matters: mCountries must be loaded before initLayout looks up the SIM country in it,
     * and initIntent must set mMode before initLayout branches on it. The SMS receiver registered
     * here is paired with unregisterReceiver in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_join);
        mAQuery = new AQuery(this);
        mLoginPrefs = new LoginPreferences(this);
        mCountries = Util.getCountryCode(getApplicationContext());
        initIntent();
        initLayout();
        registerReceiver(br, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    @Override
    protected void onDestroy() {
        // Closes any progress dialog still open from a pending request before the activity goes
        // away, then removes the receiver registered in onCreate.
        closeProgressDialog();
        unregisterReceiver(br);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK coming back for REQ_AGREE_VIEW ticks the agreement box; a cancelled
        // agreement screen leaves the box as it was.
        switch(resultCode) {
        case RESULT_OK:
            switch(requestCode) {
            case REQ_AGREE_VIEW:
                cbAgree.setChecked(true);
                break;
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_left:
            finish();
            break;
        // The server check is sent only after the text passes the email pattern; the keyboard is
        // hidden first so the result toast is not covered.
        case R.id.btn_id_check:
            String id = etId.getText().toString();
            if(isIdCheck(id)) {
                hideSoftKeyboard(etId);
                checkId(id);
            }
            break;
        case R.id.tv_join_country_code: // 국가코드 목록
            // A fresh list is built from the country map and sorted on every click, and the
            // dialog's item position indexes that same list, so the list handed to the dialog and
            // the one read in onItemClick must stay the same object.
            List<Country> countryList = new ArrayList<Country>();
            countryList.addAll(mCountries.values());
            Collections.sort(countryList, COUNTRY_COMPARATOR);
            CountryListDialogFragment countryListDialogFragment = CountryListDialogFragment.newInstance(getString(R.string.country_num), countryList);
            countryListDialogFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
                    mCountryNum = countryList.get(position);
                    tvCountryCode.setText("+" + mCountryNum.phoneCode);
                }
            });
            showDialog(countryListDialogFragment);
            break;

        case R.id.btn_join_certification: // 휴대폰 번호 인증
            // The number is captured into mPhoneNum here, and that captured value is what signUp
            // and changeProfile send. The length test needs more than 9 characters: 10 digits
            // pass, 9 do not, matching the watcher that enables this button.
            mPhoneNum = etPhoneNum.getText().toString();
            if(mPhoneNum.length() > 9 && mCountryNum != null) {
                getSmsAuth();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.check_phone_num), Toast.LENGTH_SHORT).show();
            }
            break;
        case R.id.tv_join_view_agree: // 보기
            // The result arrives in onActivityResult under REQ_AGREE_VIEW.
            startActivityForResult(new Intent(getApplicationContext(), AgreeListActivity.class), REQ_AGREE_VIEW);
            break;
        case R.id.btn_sign_up:
            // Both modes share checkData; the mode only chooses which request follows a successful
            // check.
            if(Mode.MODE_CHANGE == mMode) {
                if(checkData()) {
                    changeProfile();
                }
            } else {
                if(checkData()) {
                    signUp();
                }
            }
            break;
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Only an exact match with the profile-change action selects change mode; a null, empty or
        // other action gives sign-up mode.
        if(!TextUtils.isEmpty(action) && action.equals(Global.Action.ACTION_CHANGE_PROFILE)) {
            mMode = Mode.MODE_CHANGE;
        } else {
            mMode = Mode.MODE_NOMAL;
        }
    }

    /**
     * Binds the views, prefills the country from the SIM and the number from the device, wires the
     * text watchers, then shows or hides parts of the form by mode.
     */
    private void initLayout() {
        ((TextView)findViewById(R.id.tv_title)).setText(R.string.sign_up);
        ((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);
        llId = (LinearLayout)findViewById(R.id.ll_join_id);
        etId = (EditText)findViewById(R.id.et_join_id);
        btnCheckId = (Button)findViewById(R.id.btn_id_check);
        // Starts disabled; the ID watcher enables it once the field has text.
        btnCheckId.setEnabled(false);
        etPw = (EditText)findViewById(R.id.et_join_pw);
        etName = (EditText)findViewById(R.id.et_join_name);
        tvCountryCode = (TextView)findViewById(R.id.tv_join_country_code);
        etPhoneNum = (EditText)findViewById(R.id.et_join_phone_num);
        // The SIM's ISO country code is the lookup key into mCountries; when no entry matches, the
        // label keeps its layout text and mCountryNum stays null until the user picks from the
        // dialog.
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mCountryNum = mCountries.get(tm.getSimCountryIso());
        if(mCountryNum != null) {
            tvCountryCode.setText("+" + mCountryNum.phoneCode);
        }
        String phoneNum = Util.getPhoneNumber(getApplicationContext(), mCountries, false);
        etPhoneNum.setText(phoneNum);
        // Puts the cursor after the prefilled number; this relies on Util.getPhoneNumber returning
        // a non-null string.
        etPhoneNum.setSelection(phoneNum.length());
        btnCerti = (Button)findViewById(R.id.btn_join_certification);
        etCertiNum = (EditText)findViewById(R.id.et_join_certification_num);
        llAgree = (LinearLayout)findViewById(R.id.ll_join_agree);
        cbAgree = (CheckBox)findViewById(R.id.cb_join_agree);
        btnSignUp = (Button)findViewById(R.id.btn_sign_up);

        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the check button; the email format itself is checked
                // only on click.
                if(s.length() > 0) {
                    btnCheckId.setEnabled(true);
                } else {
                    btnCheckId.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });
        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same threshold as the certification click: enabled from 10 characters up.
                if(s.length() > 9) {
                    btnCerti.setEnabled(true);
                } else {
                    btnCerti.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        if(Mode.MODE_CHANGE != mMode) { // 회원가입
            // Prefills the ID with the name of a Google-type device account; with several such
            // accounts the loop keeps overwriting, so the last one in the array wins.
            Account[] accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (int i = 0; i < accounts.length; i++) {
                Account account = accounts[i];
                Logging.i("Account - name: " + account.name + ", type :" + account.type);
                if (account.type.equals("com.google")) {
                    etId.setText(account.name);
                }
            }
            llId.setVisibility(View.VISIBLE);
            llAgree.setVisibility(View.VISIBLE);
            btnSignUp.setText(R.string.sign_up);
        } else {
            ((TextView)findViewById(R.id.tv_title)).setText(R.string.change_profile);
            // In change mode the ID cannot be edited and is only a hint, so etId stays empty;
            // checkData skips the ID checks in this mode for that reason. Password, name and phone
            // come from stored login data, and the stored country code is looked up and its
            // phoneCode read directly.
            llId.setVisibility(View.VISIBLE);
            btnCheckId.setVisibility(View.GONE);
            etId.setHint(mLoginPrefs.getId());
            etId.setEnabled(false);
            llAgree.setVisibility(View.GONE);
            btnSignUp.setText(R.string.change);
            etPw.setText(mLoginPrefs.getPassword());
            etPw.setSelection(mLoginPrefs.getPassword().length());
            etName.setText(mLoginPrefs.getUserName());
            etName.setSelection(mLoginPrefs.getUserName().length());
            mCountryNum = mCountries.get(mLoginPrefs.getCountryCode());
            tvCountryCode.setText("+" + mCountryNum.phoneCode);
            etPhoneNum.setText(mLoginPrefs.getPhoneNum());
            etPhoneNum.setSelection(mLoginPrefs.getPhoneNum().length());
        }
    }

    /**
     * Id 입력 체크
     */
    private boolean isIdCheck(String id) {
        // Passes only text that matches Android's email address pattern; anything else shows a
        // toast and returns false, so the ID must be an email address.
        boolean result = false;
        if(!Patterns.EMAIL_ADDRESS.matcher(id).matches()) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_id_msg), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    /** 회원 가입시 id 입력 체크 */
    private boolean isIdCheckForJoin() {
        // Requires a valid format and a CHECKED result for exactly the current text: if the user
        // edits the ID after a successful check, mId no longer equals the field and the user is
        // asked to check again.
        boolean result = false;
        String id = etId.getText().toString();

        if(isIdCheck(id)) {
            if(mIdCheck == IdCheckType.NONE) {
                Toast.makeText(getApplicationContext(), getString(R.string.check_id_duplication_msg), Toast.LENGTH_SHORT).show();
            } else if(mIdCheck == IdCheckType.FAILD) {
                Toast.makeText(getApplicationContext(), getString(R.string.cannot_use_id_msg), Toast.LENGTH_SHORT).show();
            } else if(mIdCheck == IdCheckType.CHECKED) {
                if(!mId.equals(id)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.check_id_duplication_msg), Toast.LENGTH_SHORT).show();
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 중복체크
     */
    private void checkId(String id) {
        // The dialog shown here is closed at the start of apiCallback.
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", id);

        Logging.i(ApiUrl.API_CHECK_ID);
        mAQuery.ajax(ApiUrl.API_CHECK_ID, params, JSONObject.class, this, "apiCallback");
    }

    /**
     * 중복체크 콜백
     * @param url 요청 URL
     * @param json 응답 JSON 객체
     * @param status 응답 상태
     */
    public void apiCallback(String url, JSONObject json, AjaxStatus status) {
        // The dialog is closed before anything else so it also closes on a null body or error
        // status; a null body or a non-200 code changes no state, and JSON parse errors are only
        // logged.
        closeProgressDialog();
        if(json != null) {
            try {
                if(200 == status.getCode()) {
                    Logging.i(">>>status " + ("url:" + url));
                    Logging.i(json.toString());
                    JSONObject responseObject = json.getJSONObject("responseObject");
                    JSONObject header = responseObject.getJSONObject("header");
                    String code = header.getString("code");
                    if(Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                        JSONObject body = responseObject.getJSONObject("body");
                        String exit = body.getString("isExist");
                        // The server answers in body.isExist: "Y" marks the ID taken (FAILD), any
                        // other value marks it free (CHECKED).
                        if("Y".equals(exit)) { // 이미 존재 하면
                            mIdCheck = IdCheckType.FAILD;
                            Toast.makeText(getApplicationContext(), getString(R.string.cannot_use_id_msg), Toast.LENGTH_SHORT).show();
                        } else {
                            mIdCheck = IdCheckType.CHECKED;
                            // mId records the field text at the moment the response arrives, and
                            // isIdCheckForJoin later compares the field against this value.
                            mId = etId.getText().toString();
                            Toast.makeText(getApplicationContext(), getString(R.string.can_use_id_msg), Toast.LENGTH_SHORT).show();
                            etPw.requestFocusFromTouch();
                        }
                    } else {
                        // A non-success header shows the server's own message and leaves mIdCheck
                        // unchanged.
                        ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    }
                }
            } catch (Exception e) {
                Logging.e(e.toString());
            }
        }
    }

    /** 회원 가입 전 데이타 검증 */
    private boolean checkData() {
        // Checks run in a fixed order and the first failure shows its toast and returns false: in
        // sign-up mode the ID check, then a password of at least 8 characters, a non-empty name, a
        // successful SMS request, a chosen country with a number of at least 10 characters, a
        // non-empty code, and in sign-up mode the agreement box.
        boolean result = false;
        if(Mode.MODE_NOMAL == mMode) {
            if(!isIdCheckForJoin()) {
                return result;
            }
        }

        if(etPw.getText().toString().length() < 8) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_password), Toast.LENGTH_SHORT).show();
        } else if(TextUtils.isEmpty(etName.getText().toString())) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_name), Toast.LENGTH_SHORT).show();
        } else if(!mIsPhoneNumCheck) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_certification), Toast.LENGTH_SHORT).show();
        } else if(mCountryNum == null || etPhoneNum.getText().toString().length() < 10) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_phone_num), Toast.LENGTH_SHORT).show();
        } else if(etCertiNum.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.check_certification_num), Toast.LENGTH_SHORT).show();
        } else if(Mode.MODE_NOMAL == mMode && !cbAgree.isChecked()) {
            Toast.makeText(getApplicationContext(), getString(R.string.agree_error_msg), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }

    private void hideSoftKeyboard(View view) {
        // Uses the given view's window token, so the view must be attached to the window.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sends mId, the ID the server approved, rather than the field text, together with the number
     * captured at certification time; it runs only after checkData, so mCountryNum is non-null
     * here.
     */
    private void signUp() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mId);
        params.put("userPass", etPw.getText().toString());
        params.put("userName", etName.getText().toString());
        params.put("userMobileRegion", mCountryNum.code);
        params.put("userMobileNo", mPhoneNum);
        params.put("userSignNumber", etCertiNum.getText().toString());

        Logging.i(ApiUrl.API_JOIN);

        mAQuery.ajax(ApiUrl.API_JOIN, params, JSONObject.class, this, "joinApiCallback");
    }

    /**
     * 회원가입 콜백
     * @param url 요청 URL
     * @param json 응답 JSON 객체
     * @param status 응답 상태
     */
    public void joinApiCallback(String url, JSONObject json, AjaxStatus status) {
        // On success the ID and password are put on the launching intent and returned with
        // RESULT_OK before finishing; the auth-timeout code gets its own toast, and other codes
        // show the server message and keep the form open.
        closeProgressDialog();
        if(json != null) {
            try {
                if(200 == status.getCode()) {
                    Logging.i(">>>status " + ("url:" + url));
                    Logging.i(json.toString());

                    JSONObject responseObject = json.getJSONObject("responseObject");
                    JSONObject header = responseObject.getJSONObject("header");
                    String code = header.getString("code");
                    if(Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                        Intent intent = getIntent();
                        intent.putExtra("id", mId);
                        intent.putExtra("pw", etPw.getText().toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if(Global.MttError.ERROR_AUTH_TIMEOUT.equals(code)) {
                        ImToast.showToast(getApplicationContext(), R.string.auth_time_out_msg);
                    } else {
                        ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    }
                }
            } catch (Exception e) {
                Logging.e(e.toString());
            }
        }
    }

    /**
     * Posts the approved ID and the password; the response goes to loginApiCallback.
     */
    private void login() {
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", mId);
        params.put("userPass", etPw.getText().toString());

        Logging.i(ApiUrl.API_LOGIN);

        mAQuery.ajax(ApiUrl.API_LOGIN, params, JSONObject.class, this, "loginApiCallback");
    }

    /**
     * 로그인 콜백
     * @param url 요청 URL
     * @param json 응답 JSON 객체
     * @param status 응답 상태
     */
    public void loginApiCallback(String url, JSONObject json, AjaxStatus status) {
        closeProgressDialog();
        try {
            // Unlike the other callbacks, a server error code here still finishes the activity;
            // only a null body, a non-200 status or a parse error keeps it open.
            if((json != null) && (200 == status.getCode())) {
                Logging.i(">>>status " + ("url:" + url));
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if(Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    JSONObject body = responseObject.getJSONObject("body");
                    JSONObject loginInfo = body.getJSONObject("loginInfo");
                    // Stores the typed ID and password with the server's member data, lowercasing
                    // the region code before it is saved.
                    mLoginPrefs.setLoginInfo(etId.getText().toString(), etPw.getText().toString(),
                            loginInfo.getString("memberNo"), loginInfo.getString("accessToken"),
                            loginInfo.getString("userName"), loginInfo.getString("userMobileRegion").toLowerCase(),
                            loginInfo.getString("userMobileNo"), loginInfo.getString("baseCd"),
                            loginInfo.getString("baseName")
                            );
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                }
                finish();
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }


    /** sms 인증 받기. SMS 왔을 때 onReceive가 콜백 된다. */
    private void getSmsAuth() {
        // Asks the server to send a code by SMS, sending the region code, the captured number and
        // the default locale's country; the code text itself comes back through br, not through
        // the callback.
        showProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userMobileRegion", mCountryNum.code);
        params.put("userMobileNo", mPhoneNum);
        params.put("language", Locale.getDefault().getCountry());

        Logging.i(ApiUrl.API_GET_SMS_AUTH);
        Logging.i(params.toString());
        mAQuery.ajax(ApiUrl.API_GET_SMS_AUTH, params, JSONObject.class, this, "getSmsAutoApiCallback");
    }

    /**
     * 인증 콜백
     * @param url 요청 URL
     * @param json 응답 JSON 객체
     * @param status 응답 상태
     */
    public void getSmsAutoApiCallback(String url, JSONObject json, AjaxStatus status) {
        // A success header sets mIsPhoneNumCheck, which checkData requires; an error shows the
        // server message and leaves the flag as it was.
        closeProgressDialog();
        if(json != null) {
            try {
                if(200 == status.getCode()) {
                    Logging.i(">>>status " + ("url:" + url));
                    Logging.i(json.toString());

                    JSONObject responseObject = json.getJSONObject("responseObject");
                    JSONObject header = responseObject.getJSONObject("header");
                    String code = header.getString("code");
                    if(Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                        mIsPhoneNumCheck = true;
                    } else {
                        ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                    }
                }
            } catch (Exception e) {
                Logging.e(e.toString());
            }
        }
    }

    /** SMS 문자 수신 수신자 */
    BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw PDUs from the "pdus" extra and turns each into an SmsMessage, logging
            // its sender details.
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                Object[] pdusObj = (Object[])bundle.get("pdus");

                if(pdusObj != null) {
                    SmsMessage[] messages = null;
                    try {
                        messages = new SmsMessage[pdusObj.length];

                        for(int i = 0; i < pdusObj.length ; i++) {
                            messages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
                            Logging.i("NEW SMS " + i + "th");
                            Logging.i("DisplayOriginatingAddress : " + messages[i].getDisplayOriginatingAddress());
                            Logging.i("EmailFrom : " + messages[i].getEmailFrom());
                            Logging.i("OriginatingAddress : " + messages[i].getOriginatingAddress());
                            Logging.i("ServiceCenterAddress : " + messages[i].getServiceCenterAddress());
                            Logging.i("TimestampMillis : " + messages[i].getTimestampMillis());

                            String body = messages[i].getMessageBody();

                            // 앱 이름으로 시작하는 문자에서 괄호 안의 인증번호를 추출
                            if(!TextUtils.isEmpty(body) && body.startsWith(getString(R.string.app_name_sms))) {
                                // After the app-name prefix, the code is the text between the
                                // first "(" and the first ")": a body of prefix + "text(1234)"
                                // fills in "1234". If these brackets are missing or out of order,
                                // substring throws, the catch below ends the loop, and the field
                                // keeps its old value.
                                String number = body.substring(getString(R.string.app_name_sms).length());
                                int s = number.indexOf("(");
                                int e = number.indexOf(")");
                                number = number.substring(s + 1, e);

                                etCertiNum.setText(number);
                                etCertiNum.setSelection(number.length());
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            }
        }
    };

    /**
     * Orders countries by name with an English Collator, so the list does not follow plain
     * code-point order; String.valueOf turns a null name into the text "null" instead of throwing.
     */
    private static final Comparator<Country> COUNTRY_COMPARATOR = new Comparator<Country>() {
        private final Collator collator = Collator.getInstance(Locale.ENGLISH);

        @Override
        public int compare(Country object1, Country object2) {
            return collator.compare(String.valueOf(object1.name), String.valueOf(object2.name));
        }
    };

    /**
     * 프로파일 변경 요청
     */
    private void changeProfile() {
        // Authenticates with the stored accessToken and memberNo and sends the edited password,
        // name, country, captured number and SMS code; the response goes to
        // changeProfileApiCallback.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("accessToken", mLoginPrefs.getAccessToken());
        params.put("memberNo", mLoginPrefs.getMemberNo());
        params.put("userPass", etPw.getText().toString());
        params.put("userName", etName.getText().toString());
        params.put("userMobileRegion", mCountryNum.code);
        params.put("userMobileNo", mPhoneNum);
        params.put("userSignNumber", etCertiNum.getText().toString());
        Logging.i(ApiUrl.API_MEMBER_UPDATE);
        mAQuery.ajax(ApiUrl.API_MEMBER_UPDATE, params, JSONObject.class, this, "changeProfileApiCallback");
    }

    /**
     * 프로파일 변경 콜백
     * @param url 요청 URL
     * @param json 응답 JSON 객체
     * @param status 응답 상태
     */
    public void changeProfileApiCallback(String url, JSONObject json, AjaxStatus status) {
        try {
            // A null body or a non-200 status does nothing, and parse errors are only logged, so
            // the form stays open for another try.
            if((json != null) && (200 == status.getCode())) {
                Logging.i(">>>status " + ("url:" + url));
                Logging.i(json.toString());

                JSONObject responseObject = json.getJSONObject("responseObject");
                JSONObject header = responseObject.getJSONObject("header");
                String code = header.getString("code");
                if(Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
                    // On success the new values are written to the stored login data, so a later
                    // change-mode screen prefills them, and the screen finishes.
                    mLoginPrefs.setPassword(etPw.getText().toString());
                    mLoginPrefs.setUserName(etName.getText().toString());
                    mLoginPrefs.setCountryCode(mCountryNum.code);
                    mLoginPrefs.setPhoneNum(mPhoneNum);
                    ImToast.showToast(getApplicationContext(), R.string.profile_changed_complete);
                    finish();
                } else if(Global.MttError.ERROR_AUTH_TIMEOUT.equals(code)) {
                    // An auth-timeout code shows its own message; other error codes show the
                    // server's message, and neither closes the screen.
                    ImToast.showToast(getApplicationContext(), R.string.auth_time_out_msg);
                } else {
                    ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
                }
            }
        } catch (Exception e) {
            Logging.e(e.toString());
        }
    }
}
