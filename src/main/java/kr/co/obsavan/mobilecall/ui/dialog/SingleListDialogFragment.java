/*
 * Shows a tappable list of strings inside the shared default_dialog frame with both buttons
 * hidden. The user leaves by tapping an item or by cancelling the dialog. A tap goes to the
 * listener from setOnItemClickListener, and then the dialog dismisses. The title and the items are
 * static fields that newInstance writes, so every instance shows the values from the latest
 * newInstance call.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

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

public class SingleListDialogFragment extends DialogFragment {
    // <제목>의 텍스트
    private static String mTitle;
    // <리스트>항목
    private static String [] mList;

    /**
     * The wrapper below calls this without a null check, so it must be set before the user can tap
     * an item.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    public static SingleListDialogFragment newInstance(String title, List<String> list){
        SingleListDialogFragment singleListDialogFragment = new SingleListDialogFragment();
        mTitle = title;
        // toArray with a sized array copies the list into a new array. A null list throws.
        mList = list.toArray(new String[list.size()]);

        return singleListDialogFragment;
    }

    public static SingleListDialogFragment newInstance(String title, String[] list) {
        SingleListDialogFragment singleListDialogFragment = new SingleListDialogFragment();
        mTitle = title;
        // clone copies the array, so later writes by the caller do not change the shown items.
        mList = list.clone();
        return singleListDialogFragment;
    }

    /**
     * This wrapper is attached to the list view. It forwards the tap first and dismisses second,
     * so the listener runs while the dialog is still up. The position indexes mList, so the first
     * row is 0.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            itemClickListener.onItemClick(parent, view, position, id);
            dismiss();
        }
    };

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        itemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the window title, and the layout's own tv_title is used instead.
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
        TextView title = (TextView) defaultDg.findViewById(R.id.tv_title);

        Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
        Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

        // Both buttons are hidden, so a row tap is the only way to report a choice.
        negativeBtn.setVisibility(View.GONE);
        positiveBtn.setVisibility(View.GONE);

        title.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mTitle)){
            title.setText(mTitle);
        }

        ViewGroup contentLayout = (ViewGroup) defaultDg.findViewById(R.id.vg_content);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog, null);

        ListView listview = (ListView) v.findViewById(R.id.list_view);
        // Each row shows one mList string. mList must be set by a newInstance call first.
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.list_item_single_line, mList);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(onItemClickListener);
        mAdapter.notifyDataSetChanged();
        contentLayout.addView(v);

        return defaultDg;
    }
}
