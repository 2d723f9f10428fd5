/*
 * Shows a custom Dialog that places the notice_dialog content, with its message and check box,
 * inside the shared default_dialog frame, along with zero, one or two buttons. The title, message
 * and button labels come from keyed lookups, and any empty value leaves the layout's default.
 * Button taps arrive at onClick(View), which hands them on to the inherited DialogInterface
 * handler as positive or negative and then dismisses. The check box sits in a static field, so it
 * always points at the box from the instance that built its dialog most recently.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import kr.co.obsavan.mobilecall.R;

public class NoticeDialogFragment extends CDialogFragment implements View.OnClickListener {
	/**
	 * Static, so all instances share it. Each onCreateDialog call overwrites it with the box from
	 * its own layout.
	 */
	private static CheckBox checkBox;

	public static NoticeDialogFragment newInstance() {
		return new NoticeDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogTheme);

		View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
		TextView title = (TextView) defaultDg.findViewById(R.id.tv_title);

		Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
		Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

		// These are defaults before any lookup: one positive button labelled OK with
		// btn_popup_all, the background this class gives whichever button shows alone.
		negativeBtn.setVisibility(View.GONE);
		positiveBtn.setVisibility(View.VISIBLE);
		positiveBtn.setBackgroundResource(R.drawable.btn_popup_all);
		positiveBtn.setText(R.string.ok);
		positiveBtn.setOnClickListener(this);
		// Both buttons route to onClick(View), even while the negative one is hidden, so either
		// one works once it is shown.
		negativeBtn.setOnClickListener(this);

		ViewGroup contentLayout = (ViewGroup) defaultDg.findViewById(R.id.vg_content);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.notice_dialog, null);

		TextView tvAlertMessage = (TextView) v.findViewById(R.id.tv_notice_message);
		checkBox = (CheckBox)v.findViewById(R.id.cb_see_after_day);

		contentLayout.addView(v);


		// set title
		CharSequence titleTv = getText(TITLE);
		if (!TextUtils.isEmpty(titleTv)){
			title.setText(titleTv);
		}

		// set contents
		CharSequence message = getText(MESSAGE);

		if (!TextUtils.isEmpty(message)){
			tvAlertMessage.setText(message);
		}

		// positive button
		CharSequence positiveButton = getText(POSITIVE_BUTTON);
		// negative button
		CharSequence negativeButton = getText(NEGATIVE_BUTTON);

		// Traced cases: positive "Yes" with negative empty shows only Yes on the single-button
		// background. Positive empty with negative "Close" shows only Close on that background.
		// Both empty hides both buttons, dropping the OK default.
		if (!TextUtils.isEmpty(positiveButton)){
			positiveBtn.setText(positiveButton);
			positiveBtn.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(negativeButton)){
				negativeBtn.setText(negativeButton);
				negativeBtn.setVisibility(View.VISIBLE);
			}else {
				negativeBtn.setVisibility(View.GONE);
				positiveBtn.setBackgroundResource(R.drawable.btn_popup_all);
			}
		}else {
			positiveBtn.setVisibility(View.GONE);

			if (!TextUtils.isEmpty(negativeButton)){
				negativeBtn.setText(negativeButton);
				negativeBtn.setVisibility(View.VISIBLE);
				negativeBtn.setBackgroundResource(R.drawable.btn_popup_all);
			}else {
				negativeBtn.setVisibility(View.GONE);
			}
		}

		dialog.setContentView(defaultDg);

		// A missing CANCEL entry counts as cancelable. The fragment flag is set as well, because
		// DialogFragment applies its own flag to the dialog when it shows it.
		dialog.setCancelable(getArguments().getBoolean(CANCEL, true));
		super.setCancelable(getArguments().getBoolean(CANCEL, true));

		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		// The check box state is stored under "isCheck" in the arguments before the positive click
		// is passed on, so that handler can read it. The negative click is passed on as is.
		if (getDialog() != null){
			// This only runs while a dialog exists, so taps that come in after the dialog is gone
			// are ignored.
			final int id = v.getId();
			switch (id){
				case R.id.btn_positive:
					// The clicked view's tag carries the same check state, as a Boolean.
					v.setTag(checkBox.isChecked());
					getArguments().putBoolean("isCheck",checkBox.isChecked());
					onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
					// The dismiss comes after the handler call, so the handler runs while the
					// dialog is still showing.
					getDialog().dismiss();
					break;
				case R.id.btn_negative:
					onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
					getDialog().dismiss();
					break;
			}
		}
	}


}
