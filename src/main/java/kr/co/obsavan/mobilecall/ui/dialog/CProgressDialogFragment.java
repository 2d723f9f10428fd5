package kr.co.obsavan.mobilecall.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * 진행 다이얼로그. "MESSAGE" 인자가 있으면 함께 보여준다. 취소되거나 제거되면 종료 리스너가 불린다.
 */
public class CProgressDialogFragment extends CDialogFragment {

	public static CProgressDialogFragment newInstance() {
		return new CProgressDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		CharSequence message = getText(MESSAGE);
		if (message != null) {
			dialog.setMessage(message);
		}
		return dialog;
	}
}
