/*
 * Base activity that gives subclasses helpers for a short toast and for showing or closing dialog
 * fragments through the support fragment manager. General dialogs share one tag, so showing a new
 * one replaces whatever dialog is already under that tag. The progress dialog has its own tag, so
 * it can stay open alongside an alert. The dialog helpers catch exceptions, so a failed show or
 * close leaves the screen as it was instead of ending the activity.
 */
package kr.co.obsavan.mobilecall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import kr.co.obsavan.mobilecall.ui.dialog.AlertDialogFragment;
import kr.co.obsavan.mobilecall.ui.dialog.CProgressDialogFragment;

/**
 * Custom activity.
 */
public class CActivity extends FragmentActivity {
	/**
	 * Tag shared by alert dialogs and any other dialog shown without an explicit tag; showing one
	 * removes the previous one.
	 */
	private static String DIALOG = "dialog";
	/**
	 * Kept apart from the general tag so that opening or closing an alert never touches the
	 * progress dialog, and the reverse.
	 */
	private static String PROGRESS_DIALOG = "progress_dialog";

	public void showToast(String msg) {
		// The application context is used, so the toast keeps no reference to this activity.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void showDialog(DialogFragment dialogFragment) {
		showDialog(dialogFragment, DIALOG);
	}

	/**
	 * Keeps at most one fragment per tag by removing the fragment already under that tag, in a
	 * transaction of its own, before adding the new one. Commits allow state loss, so a call after
	 * onSaveInstanceState does not throw. Any exception is logged and swallowed.
	 */
	protected void showDialog(DialogFragment dialogFragment, String tag) {
		try {

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			// The lookup runs before the new fragment is added, so only a dialog that was already
			// showing can be found.
			Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				fragmentTransaction.remove(prev);
				fragmentTransaction.commitAllowingStateLoss();
				// A committed transaction cannot be reused because a second commit throws, so a
				// fresh transaction is started for the add.
				fragmentTransaction = getSupportFragmentManager().beginTransaction();
			}

			fragmentTransaction.add(dialogFragment, tag);
			fragmentTransaction.commitAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeDialog() {
		closeDialog(DIALOG);
	}

	protected void closeDialog(String tag) {
		try {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				fragmentTransaction.remove(prev);
				// If no fragment has the tag, the begun transaction is dropped without a commit,
				// so closing an absent dialog does nothing.
				fragmentTransaction.commitAllowingStateLoss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showAlertDialog(final Bundle bundle) {
		showAlertDialog(bundle, null);
	}

	protected void showAlertDialog(final Bundle bundle, final DialogInterface.OnClickListener onClickListener) {
		try {
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
			alertDialogFragment.setArguments(bundle);
			// With no listener given, none is set and the fragment keeps its own click handling.
			if (onClickListener != null) {
				alertDialogFragment.setOnClickListener(onClickListener);
			}
			showDialog(alertDialogFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void showAlertDialog(final Bundle bundle, final DialogInterface.OnClickListener onClickListener,
			final DialogInterface.OnDismissListener dismissListener) {
		try {
			AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance();
			alertDialogFragment.setArguments(bundle);
			if (onClickListener != null) {
				alertDialogFragment.setOnClickListener(onClickListener);
			}
			if (dismissListener != null) {
				alertDialogFragment.setOnDismissListener(dismissListener);
			}
			// This goes through the general tag, so any alert already showing is replaced.
			showDialog(alertDialogFragment);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closeProgressDialog() {
		closeDialog(PROGRESS_DIALOG);
	}

	protected void showProgressDialog() {
		try {
			// Closing first keeps at most one progress dialog on screen.
			closeProgressDialog();

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			CProgressDialogFragment cProgressDialogFragment = CProgressDialogFragment.newInstance();
			// DialogFragment.show adds the fragment and commits the transaction itself with a
			// plain commit, not one that allows state loss. A call after the state is saved
			// therefore throws, and the catch below leaves no progress dialog.
			cProgressDialogFragment.show(fragmentTransaction, PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}

	protected void showProgressDialog(final String msg, final boolean cancelable,
			final DialogInterface.OnDismissListener dismissListener) {
		try {
			closeProgressDialog();

			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

			CProgressDialogFragment cProgressDialogFragment = CProgressDialogFragment.newInstance();
			// For a null or empty message no arguments are set at all.
			if (!TextUtils.isEmpty(msg)) {
				Bundle dialogBundle = new Bundle();
				dialogBundle.putString("MESSAGE", msg);
				cProgressDialogFragment.setArguments(dialogBundle);
			}
			cProgressDialogFragment.setCancelable(cancelable);
			if (dismissListener != null) {
				cProgressDialogFragment.setOnDismissListener(dismissListener);
			}
			cProgressDialogFragment.show(fragmentTransaction, PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}
}
