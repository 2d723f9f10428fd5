/*
 * Shows a title and a tappable list of countries inside the default_dialog frame, with both
 * buttons hidden. The list travels in the argument Bundle as a Serializable ArrayList, is read
 * back in onCreate and is drawn by the inner CountryAdapter, one line of name and phone code per
 * row. A tap is forwarded to the listener set with setOnItemClickListener and then the dialog
 * dismisses itself. The listener receives the AdapterView, so it can read the chosen Country with
 * getItemAtPosition(position).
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.Country;
import kr.co.obsavan.mobilecall.util.Logging;

public class CountryListDialogFragment extends DialogFragment{

    private String mTitle;
    private List<Country> mList;

    private AdapterView.OnItemClickListener itemClickListener;


    /**
     * Copies the list into an ArrayList so it can be stored as a Serializable argument, which
     * survives the fragment being recreated. A null list throws here.
     */
    public static CountryListDialogFragment newInstance(String title, List<Country> list){
        CountryListDialogFragment countryListDialogFragment = new CountryListDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putSerializable("LIST", new ArrayList<Country>(list));
        countryListDialogFragment.setArguments(args);
        return countryListDialogFragment;
    }

    /**
     * The listener is a plain field, not an argument, so it is lost if the system recreates the
     * fragment and must be set again.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        itemClickListener = onItemClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the no-title style and DialogTheme
        // to take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        mTitle = getArguments().getString("TITLE");
        mList = (List<Country>) getArguments().getSerializable("LIST");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArguments();

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        Button positive = (Button) view.findViewById(R.id.btn_positive);
        Button negative = (Button) view.findViewById(R.id.btn_negative);
        LinearLayout llBottom = (LinearLayout) view.findViewById(R.id.ll_bottom_view);
        llBottom.setBackgroundResource(R.drawable.pop_bg_noc);

        negative.setVisibility(View.GONE);
        positive.setVisibility(View.GONE);

        tvTitle.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mTitle))
            tvTitle.setText(mTitle);

        ViewGroup vgContent = (ViewGroup) view.findViewById(R.id.vg_content);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.list_dialog, null);
        ListView listview = (ListView) content.findViewById(R.id.list_view);

        ArrayAdapter<Country> mAdapter = new CountryAdapter(getActivity(), mList);
        listview.setAdapter(mAdapter);
        // Uses the internal listener so every tap also dismisses the dialog after forwarding.
        listview.setOnItemClickListener(onItemClickListener);
        mAdapter.notifyDataSetChanged();

        vgContent.addView(content);

        return view;
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (itemClickListener != null)
                itemClickListener.onItemClick(parent, view, position, id);
            dismiss();
        }
    };

    private class CountryAdapter extends ArrayAdapter<Country> {

        private final LayoutInflater inflater;

        public CountryAdapter(Context context, List<Country> list) {

            // Layout id 0 is never inflated, because getView is overridden. The given list backs
            // getItem.
            super(context, 0, 0, list);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            // Reuses a recycled row and its ViewHolder when ListView passes one in, so
            // findViewById runs only once per inflated row.
            if (row == null) {
                row = inflater.inflate(R.layout.list_item_single_line, null);
                holder = new ViewHolder(row);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            row.setFocusable(false);
            Country item = getItem(position);
            Logging.i(item.toString());
            // Formats the row as the name followed by the phone code in parentheses; for example,
            // name Japan and phone code 81 give Japan(81).
            holder.tvText.setText(item.name + "(" + item.phoneCode + ")");

            return row;
        }

        class ViewHolder {
            TextView tvText;
            ViewHolder(View parent) {
                // list_item_single_line must contain a TextView with the platform id text1.
                tvText = (TextView) parent.findViewById(android.R.id.text1);
            }
        }
    }
}
