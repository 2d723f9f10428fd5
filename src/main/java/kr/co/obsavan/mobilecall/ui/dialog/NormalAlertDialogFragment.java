/*
 * Builds a platform AlertDialog whose title, message, icon and two buttons each come from a keyed
 * lookup, and skips any part whose value is null or empty. Both buttons use this fragment as their
 * DialogInterface listener, so every click lands in its inherited onClick(DialogInterface, int)
 * handler.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

public class NormalAlertDialogFragment extends CDialogFragment {

	public static final String MESSAGE = "MESSAGE";
	public static final String BOTTOM = "BOTTOM";

	public static NormalAlertDialogFragment newInstance() {
		return new NormalAlertDialogFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		CharSequence title = getText(TITLE);
		if (title != null && !"".equals(title)) {
			builder.setTitle(title);
		}
		CharSequence message = getText(MESSAGE);
		// A null or empty message leaves the dialog with no message area, the same way the title
		// check above works.
		if (message != null && !"".equals(message)) {
			builder.setMessage(message);
		}
		Drawable drawable = getDrawable(ICON);
		if (drawable != null) {
			builder.setIcon(drawable);
		}
		// positive button
		CharSequence positiveButton = getText(POSITIVE_BUTTON);
		if (positiveButton != null && !"".equals(positiveButton)) {
			// Passing this means the class must be a DialogInterface.OnClickListener, which it
			// gets from CDialogFragment. Both buttons report to the same handler and are told
			// apart by the int argument.
			builder.setPositiveButton(positiveButton, this);
		}
		// negative button
		CharSequence negativeButton = getText(NEGATIVE_BUTTON);
		if (negativeButton != null && !"".equals(negativeButton)) {
			builder.setNegativeButton(negativeButton, this);
		}
		// A missing CANCEL entry counts as cancelable, and getArguments() must be non-null here.
		// The flag is set on the fragment too, because DialogFragment copies its own flag onto the
		// dialog when it shows it.
		builder.setCancelable(getArguments().getBoolean(CANCEL, true));
		setCancelable(getArguments().getBoolean(CANCEL, true));
		return builder.create();
	}

}
