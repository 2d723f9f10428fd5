/*
 * Shows a one-button dialog with the safe_number_dialog content inside the shared default_dialog
 * frame, titled from its arguments. newInstance puts the title, country code and phone number into
 * the arguments, and onCreate reads them back. On OK, the code and number are tagged onto the
 * clicked button under resource-id keys, the button goes to the listener set through
 * setOnClickListener, and the dialog dismisses.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.util.Util;

public class SafeNumberDialogFragment extends DialogFragment implements View.OnClickListener{

	/**
	 * Filled in onCreate from the arguments. These stay null when a key is missing, for example
	 * when the fragment was not made through newInstance.
	 */
	private String mTitle;
	private String mCode;
	private String mPhoneNum;
	private View.OnClickListener mOnClickListener;
	/**
	 * Static, so all instances share one map, and each newInstance call replaces it.
	 */
	private static HashMap<String, Country> mCountries;

	/**
	 * Title, code and number go into the arguments, read back in onCreate. The country map is
	 * loaded from the given context each time.
	 */
	public static SafeNumberDialogFragment newInstance(Context context,String title, String countryCode, String phoneNum) {
		SafeNumberDialogFragment safeNumberDialogFragment = new SafeNumberDialogFragment();
		Bundle args = new Bundle();
		args.putString("TITLE", title);
		args.putString("CODE", countryCode);
		args.putString("PHONE_NUM", phoneNum);
		safeNumberDialogFragment.setArguments(args);

		mCountries = Util.getCountryCode(context);

		return safeNumberDialogFragment;
	}

	/**
	 * Kept only in memory, not in the arguments. If it is not set, OK just dismisses.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the window title, and the layout's own tv_title shows the title
		// instead.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
		mTitle = getArguments().getString("TITLE");
		mCode = getArguments().getString("CODE");
		mPhoneNum = getArguments().getString("PHONE_NUM");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
		TextView title = (TextView) defaultDg.findViewById(R.id.tv_title);

		Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
		Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

		// Only an OK button shows. The negative button stays hidden and gets no listener.
		negativeBtn.setVisibility(View.GONE);
		positiveBtn.setVisibility(View.VISIBLE);
		positiveBtn.setBackgroundResource(R.drawable.btn_popup_all);
		positiveBtn.setText(R.string.ok);
		positiveBtn.setOnClickListener(this);

		title.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(mTitle)){
			title.setText(mTitle);
		}

		ViewGroup contentLayout = (ViewGroup) defaultDg.findViewById(R.id.vg_content);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.safe_number_dialog, null);
		contentLayout.addView(v);

		return defaultDg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_positive:{
				// setTag(int, Object) keys each value by resource id, so the listener reads the
				// code with getTag(R.id.tv_country_num) and the number with
				// getTag(R.id.et_phone_number).
				v.setTag(R.id.tv_country_num, mCode);
				v.setTag(R.id.et_phone_number, mPhoneNum);
				if (mOnClickListener != null)
					mOnClickListener.onClick(v);
			}
			// Runs after the listener returns, and also when no listener is set.
			dismiss();
			break;
		}
	}

}
