/*
 * Binds each TwoLineItem's title and body into a row inflated from two_line_item_view, reusing
 * rows the list recycles through a ViewHolder kept in each row's tag.
 */
package kr.co.obsavan.mobilecall.ui.myinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import kr.co.obsavan.mobilecall.R;
import kr.co.obsavan.mobilecall.dto.TwoLineItem;

/**
 * Title and body rows from two_line_item_view. The adapter wraps the given list itself, so rows
 * added to it show after notifyDataSetChanged.
 */
public class TwoLineAdapter extends ArrayAdapter<TwoLineItem> {

    private final LayoutInflater inflater;

    public TwoLineAdapter(Context context, List<TwoLineItem> items) {
        // The resource and text view ids are given as 0 because getView below builds and fills
        // every row itself.
        super(context, 0, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;
        // A row is inflated only when the list has none to recycle, and its holder is stored once
        // in its tag.
        if (row == null) {
            row = inflater.inflate(R.layout.two_line_item_view, null);
            holder = new ViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        
        // This runs on every bind, so a reused row is also left unfocusable.
        row.setFocusable(false);
        
        TwoLineItem item = getItem(position);

        holder.tvTitle.setText(item.title);
        holder.tvBody.setText(item.body);

        return row;
    }

    /**
     * Keeps the row's two text views so that a recycled row is bound without calling findViewById
     * again.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvBody;

        ViewHolder(View parent) {
            tvTitle = (TextView) parent.findViewById(R.id.tv_two_line_title);
            tvBody = (TextView) parent.findViewById(R.id.tv_two_line_body);
        }

    }
}
