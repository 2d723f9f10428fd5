package kr.co.obsavan.mobilecall.ui.myinfo.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kr.co.obsavan.mobilecall.CActivity;
import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.prefs.SaftyNumPreferences;
import kr.co.obsavan.mobilecall.ui.dialog.CountryListDialogFragment;
import kr.co.obsavan.mobilecall.util.Util;

/**
 * Handles the process of inputting a country number and a phone number of the person 
 */
public class SafeNumberActivity extends CActivity implements View.OnClickListener{
	private EditText etPhoneNum;
	private TextView tvCountryNum;
	
	private SaftyNumPreferences mSaftyNumPrefs;
	
	/**
	 * Countries keyed by country code
	 */
	private static HashMap<String, Country> mCountries;
	/**
	 * The country information selected by the user
	 */
	private Country mCountry = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.default_dialog);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);
		Button btnPositive = (Button)findViewById(R.id.btn_positive);
		Button btnNegative = (Button)findViewById(R.id.btn_negative);
		
		btnNegative.setVisibility(View.GONE);
		btnPositive.setVisibility(View.VISIBLE);
		btnPositive.setText(R.string.confirm);
		btnPositive.setBackgroundResource(R.drawable.btn_popup_all);
		btnPositive.setOnClickListener(this);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.register_safe_return_number);
		
		ViewGroup vgContent = (ViewGroup)findViewById(R.id.vg_content);
		View content = LayoutInflater.from(this).inflate(R.layout.safe_number_dialog, null);
		
		tvCountryNum = (TextView)content.findViewById(R.id.tv_country_num);
		etPhoneNum = (EditText)content.findViewById(R.id.et_phone_number);
			
		tvCountryNum.setClickable(true);
		tvCountryNum.setOnClickListener(this);
		
		vgContent.addView(content);
		
		// The static map is rebuilt from Util.getCountryCode on every onCreate.
		mCountries = Util.getCountryCode(getApplicationContext());
		mSaftyNumPrefs = new SaftyNumPreferences(this);
		
		TelephonyManager tmanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = mSaftyNumPrefs.getCountryCode();
		String phoneNum = mSaftyNumPrefs.getPhoneNum();
		/**
		 * When no value has been saved yet, the country is taken from the SIM card and displayed.
		 */
		if(TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(phoneNum)){
			// getSimCountryIso returns a lowercase ISO code, or an empty string without a SIM.
			// When no key matches, mCountry stays null and the calling-code label stays blank.
			mCountry = mCountries.get(tmanager.getSimCountryIso());
			if(mCountry != null)
				tvCountryNum.setText("+" + mCountry.phoneCode);
			
		} else {
			/**
			 * If country code and phone number are saved, show the saved values.
			 */
			etPhoneNum.setText(phoneNum);
			// Puts the cursor after the restored number.
			etPhoneNum.setSelection(phoneNum.length());
			
			mCountry = mCountries.get(countryCode);
			if(mCountry != null)
				tvCountryNum.setText("+" + mCountry.phoneCode);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_positive:
			/**
			 * Stores the country and phone number entered by the user.
			 */
			setSaftyNum();
			// Saving and closing happen on every confirm, whatever the field holds.
			finish();
			break;
		case R.id.tv_country_num:
			/**
			 * Shows a dialog with the list of countries.
			 */
			final List<Country> countryList = new ArrayList<Country>();
			// The values are copied into a list because HashMap order is unspecified. The click
			// listener indexes this sorted list, so the dialog must show the items in the same
			// order.
			countryList.addAll(mCountries.values());
			Collections.sort(countryList, COUNTRY_COMPARATOR);
			
			CountryListDialogFragment countryListDialogFragment = 
					CountryListDialogFragment.newInstance(getString(R.string.country_num), countryList);
			
			countryListDialogFragment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					/**
					 * Apply the selected country and show its calling code.
					 */
					mCountry = countryList.get(position);
					tvCountryNum.setText("+" + mCountry.phoneCode);
				}
			});
			
			showDialog(countryListDialogFragment);
			break;
		}
	}
	/**
	 * Stores the phone number, and the country code if a country is selected.
	 */
	private void setSaftyNum(){
		// Even an empty number is written. If no country was chosen, the code saved earlier is
		// kept.
		mSaftyNumPrefs.setPhoneNum(etPhoneNum.getText().toString());
		if(mCountry != null)
			mSaftyNumPrefs.setCountryCode(mCountry.code);
	}

	private static final Comparator<Country> COUNTRY_COMPARATOR = new Comparator<Country>() {
		// Names are compared with English collation rules rather than raw char values.
		// String.valueOf turns a null name into "null" instead of throwing.
		private final Collator collator = Collator.getInstance(Locale.ENGLISH);
		
		@Override
		public int compare(Country object1, Country object2) {
			return collator.compare(String.valueOf(object1.name), String.valueOf(object2.name));
		}
	};
}
