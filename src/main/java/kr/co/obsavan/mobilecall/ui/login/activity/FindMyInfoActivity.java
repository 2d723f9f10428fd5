/*
 * Collects an email ID, a name, a phone number and a country code, then submits them to the
 * find-password API and closes the screen on success. onCreate loads the country table and
 * initLayout preselects the SIM's country. The country-code view opens a sorted picker that
 * replaces mCountryNum. The confirm button sends the request only if checkData passes, which
 * ensures that findPw always sees a non-null mCountryNum.
 */
package kr.co.obsavan.mobilecall.ui.login.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import kr.co.obsavan.mobilecall.ui.dialog.CountryListDialogFragment;
import kr.co.obsavan.mobilecall.util.ApiUrl;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

import org.json.JSONObject;

public class FindMyInfoActivity extends CActivity
implements View.OnClickListener {

	private EditText etId;
	private EditText etName;
	private EditText etPhoneNum;
	private TextView tvCountryCode;
	
	/**
	 * Null until the SIM lookup matches or the user picks a country; checkData blocks submission
	 * while it is null.
	 */
	private Country mCountryNum = null;
	/**
	 * Static, so it is shared by every instance and reloaded on each onCreate.
	 */
	private static HashMap<String, Country> mCountries;
	
	private AQuery mAQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_find_activity);

		mAQuery = new AQuery(this);
		mCountries = Util.getCountryCode(getApplicationContext());

		initLayout();
	}

	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_left: {
			onBackPressed();
		} break;
		case R.id.tv_find_country_code: {
			// Builds a new sorted copy each time the picker opens. The listener captures this
			// exact list, so the tapped position indexes the same order the dialog displays.
			final List<Country> countryList = new ArrayList<Country>();
			countryList.addAll(mCountries.values());
			Collections.sort(countryList, COUNTRY_COMPARATOR);

			CountryListDialogFragment countryListDialogFragment = CountryListDialogFragment.newInstance(getString(R.string.country_num), countryList);
			countryListDialogFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCountryNum = countryList.get(position);
					tvCountryCode.setText("+"+mCountryNum.phoneCode);
				}
			});
			showDialog(countryListDialogFragment);
		} break;
		case R.id.btn_find_ok: {
			// 값 체크 성공 시
			if (checkData()) {
				findPw();
			}
		} break;
		}
	}

	private void initLayout() {
		((TextView)findViewById(R.id.tv_title)).setText(R.string.find_password);
		((ImageButton)findViewById(R.id.btn_left)).setOnClickListener(this);

		etId = (EditText)findViewById(R.id.et_find_id);
		etName = (EditText)findViewById(R.id.et_find_name);
		tvCountryCode = (TextView)findViewById(R.id.tv_find_country_code);
		etPhoneNum = (EditText)findViewById(R.id.et_find_phone_num);

		// 국가 전화번호 초기화
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// getSimCountryIso returns a lowercase ISO code. If no entry matches, the code view stays
		// blank and the user must pick a country.
		mCountryNum = mCountries.get(telephonyManager.getSimCountryIso());
		if (mCountryNum != null) {
			tvCountryCode.setText("+"+mCountryNum.phoneCode);
		}
	}

	private boolean checkData() {
		// Checks run in order, and the first failure shows a toast and stops. For example, a valid
		// email and name with phone "12345" (5 characters) fails at the phone check.
		boolean result = false;

		// 이메일 확인
		boolean email = android.util.Patterns.EMAIL_ADDRESS.matcher(etId.getText().toString()).matches();
		if (!email) {
			Toast.makeText(getApplicationContext(), getString(R.string.check_id_msg), Toast.LENGTH_SHORT).show();
		}
		// 이름 값 확인
		else if (TextUtils.isEmpty(etName.getText().toString())) {
			Toast.makeText(getApplicationContext(), getString(R.string.check_name), Toast.LENGTH_SHORT).show();
		}
		// 전화번호 확인
		else if (etPhoneNum.getText().toString().length() < 10) {
			Toast.makeText(getApplicationContext(), getString(R.string.check_phone_num), Toast.LENGTH_SHORT).show();
		}
		// 국가 번호 선택 확인
		else if (mCountryNum == null) {
			// Reuses the phone-number message, so a missing country looks like a phone error.
			Toast.makeText(getApplicationContext(), getString(R.string.check_phone_num), Toast.LENGTH_SHORT).show();
		}
		else {
			result = true;
		}

		return result;
	}

	private static final Comparator<Country> COUNTRY_COMPARATOR = new Comparator<Country>() {
		// Compares names with English collation rather than raw character codes. String.valueOf
		// turns a null name into "null" instead of throwing.
		private final Collator collator = Collator.getInstance(Locale.ENGLISH);
		@Override
		public int compare(Country object1, Country object2) {
			return collator.compare(String.valueOf(object1.name),
					String.valueOf(object2.name));
		}
	};


	/**
	 * Start Web API
	 */
	private void findPw() {
		showProgressDialog();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", etId.getText().toString());
		params.put("userName", etName.getText().toString());
		params.put("userMobileNo", etPhoneNum.getText().toString());
		// The region is sent upper-cased, for example "kr" becomes "KR".
		params.put("userMobileRegion", mCountryNum.code.toUpperCase());
		Logging.i(ApiUrl.API_FIND_PW);
		Logging.i(params.toString());
		// AQuery calls findPwApiCallback by name, so that method must stay public with this
		// signature.
		mAQuery.ajax(ApiUrl.API_FIND_PW, params, JSONObject.class, this, "findPwApiCallback");
	}

	/**
	 * A null json, a non-200 status and a parse exception each show the retry toast. A non-success
	 * header code shows the server's message, and success shows a long toast and closes the
	 * screen.
	 */
	public void findPwApiCallback(String url, JSONObject json, AjaxStatus status) {
		closeProgressDialog();

		if (json != null) {
			try {
				// 200 응답만 처리
				if (200 == status.getCode()) {
					Logging.i(">>>status url:" + url);
					Logging.i(json.toString());

					JSONObject responseObject = json.getJSONObject("responseObject");
					JSONObject header = responseObject.getJSONObject("header");
					String code = header.getString("code");
					if (Global.ApiStatus.STATUS_SUCCESS.equals(code)) {
						ImToast.showToastLong(getApplicationContext(), R.string.send_pw_success_msg);
						finish();
					}
					else {
						// 오류시 에러메세지 내려오는 구조 처리
						ImToast.showToastForNetwork(getApplicationContext(), header.getString("message"));
					}
				}
				else {
					ImToast.showToast(getApplicationContext(), R.string.plz_retry);
				}
			}
			catch(Exception e) {
				Logging.e(e.toString());
				ImToast.showToast(getApplicationContext(), R.string.plz_retry);
			}
		}
		else {
			ImToast.showToast(getApplicationContext(), R.string.plz_retry);
		}
	}
	/**
	 * End Web API
	 */
}
