/*
 * Shows a list of strings with single-choice checks and OK and Cancel buttons, all inside the
 * shared default_dialog frame, with item 0 checked at the start. OK tags the clicked button with
 * the checked index and hands it to the listener set through setOnClickListener. Cancel only
 * dismisses. The title, the items and the list view are static fields: newInstance writes the
 * first two, and onCreateView writes the list view. Every instance therefore shows the values from
 * the latest newInstance call, and onClick reads the list view that was built most recently.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import kr.co.obsavan.mobilecall.R;

public class SingleChoiceListDialogFragment extends DialogFragment implements View.OnClickListener {
	// <제목>의 텍스트
	private static String mTitle;
	// <리스트>항목
	private static String [] mList;

	private AdapterView.OnItemClickListener itemClickListener;

	/**
	 * Static, so onClick reads whichever list view onCreateView built last.
	 */
	private static ListView listview;

	private View.OnClickListener mOnClickListener;

	private static Context mCotext;

	public static SingleChoiceListDialogFragment newInstance(String title, List<String> list) {
		SingleChoiceListDialogFragment singleChoiceListDialogFragment = new SingleChoiceListDialogFragment();
		mTitle = title;

		// toArray with a sized array copies the list, so later edits to the list do not reach the
		// dialog. A null list throws.
		mList = list.toArray(new String[list.size()]);
		return singleChoiceListDialogFragment;
	}

	public static SingleChoiceListDialogFragment newInstance(String title, String[] list) {
		SingleChoiceListDialogFragment singleChoiceListDialogFragment = new SingleChoiceListDialogFragment();
		mTitle = title;
		// clone copies the array, so later writes to the caller's array do not show in the dialog.
		mList = list.clone();
		return singleChoiceListDialogFragment;
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			itemClickListener.onItemClick(parent, view, position, id);
			dismiss();
		}
	};

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.itemClickListener = onItemClickListener;
	}

	/**
	 * The OK click calls this listener without a null check, so it must be set before the user can
	 * press OK.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener){
		mOnClickListener = onClickListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments();
		View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
		TextView title = (TextView) defaultDg.findViewById(R.id.tv_title);

		Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
		Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

		// Both buttons show, and both go to onClick(View) here.
		negativeBtn.setVisibility(View.VISIBLE);
		negativeBtn.setText(R.string.cancel);
		negativeBtn.setOnClickListener(this);
		positiveBtn.setVisibility(View.VISIBLE);
		positiveBtn.setText(R.string.ok);
		positiveBtn.setOnClickListener(this);

		title.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(mTitle)){
			title.setText(mTitle);
		}

		ViewGroup contentLayout = (ViewGroup) defaultDg.findViewById(R.id.vg_content);
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog, null);

		listview = (ListView) v.findViewById(R.id.list_view);
		// mList must already be set by a newInstance call, because the adapter is built from it
		// directly.
		ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_single_choice, mList);
		listview.setAdapter(mAdapter);
		listview.setItemsCanFocus(false);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// With item 0 checked at the start, an OK press with no change reports index 0.
		listview.setItemChecked(0, true);//index 0번의 자동 체크
		mAdapter.notifyDataSetChanged();
		contentLayout.addView(v);

		return defaultDg;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_positive:{
				// The tag is the checked index into mList as an Integer. For example, checking the
				// third item gives 2. ListView.INVALID_POSITION is -1 when nothing is checked.
				v.setTag(listview.getCheckedItemPosition());
				mOnClickListener.onClick(v);
			}
			dismiss();
			break;
			// Cancel tags nothing, calls no listener, and only dismisses.
			case R.id.btn_negative:{

			}
			dismiss();
			break;
			default:
				break;
		}
	}

}
