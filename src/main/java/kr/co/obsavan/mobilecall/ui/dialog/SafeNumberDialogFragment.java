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

/**
 * Dialog with a title, the safe_number_dialog content and a single OK button. The country code and
 * phone number given to newInstance are kept for the click callback.
 */
public class SafeNumberDialogFragment extends DialogFragment implements View.OnClickListener{

	private static String mTitle;
	private static String mCode;
	private static String mPhoneNum;
	private View.OnClickListener mOnClickListener;
	private static HashMap<String, Country> mCountries;

	/**
	 * Values go into static fields, so every instance shares them and the latest newInstance call
	 * wins. The country map is loaded from the given context each time.
	 */
	public static SafeNumberDialogFragment newInstance(Context context,String title, String countryCode, String phoneNum) {
		SafeNumberDialogFragment safeNumberDialogFragment = new SafeNumberDialogFragment();
		mTitle = title;
		mCode = countryCode;
		mPhoneNum = phoneNum;

		mCountries = Util.getCountryCode(context);

		return safeNumberDialogFragment;
	}

	public void setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
		TextView title = (TextView) defaultDg.findViewById(R.id.tv_title);

		Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
		Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

		// Only the positive button is shown, labelled OK and routed to onClick.
		negativeBtn.setVisibility(View.GONE);
		positiveBtn.setVisibility(View.VISIBLE);
		positiveBtn.setBackgroundResource(R.drawable.btn_popup_all);
		positiveBtn.setText(R.string.ok);
		positiveBtn.setOnClickListener(this);

		// The title view stays visible even when mTitle is empty, keeping whatever text the layout
		// holds.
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
			case R.id.btn_negative:{
				v.setTag(0, mCode);
				v.setTag(1, mPhoneNum);
				mOnClickListener.onClick(v);
			}
			dismiss();
			break;
		}
	}

}
