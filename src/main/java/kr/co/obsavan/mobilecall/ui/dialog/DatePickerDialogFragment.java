/*
 * Lets the user pick a date in a DatePicker placed inside the default_dialog frame, starting from
 * a millisecond time passed as an argument. The choice is kept in mDateTime. The change listener
 * updates it on every spin, and the confirm button reads it to report year, month, day, hour and
 * minute to the OnDateTimeSetListener before dismissing. When no title is given, the title bar
 * shows the current selection formatted as yyyy.MM.dd and follows each change.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.obsavan.mobilecall.R;

public class DatePickerDialogFragment extends DialogFragment {

    private String mTitle;
    /**
     * Holds the selection. Its hour and minute always stay those of the starting time, because
     * only the date fields are ever changed.
     */
    private Calendar mDateTime;

    private TextView tvTitle;
    private OnDateTimeSetListener mOnDateTimeSetListener;
    private SimpleDateFormat formatDate = new SimpleDateFormat("yyyy.MM.dd");

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int dayOfMonth, int hour, int minute);
    }

    /**
     * dateTime is in milliseconds since the epoch, as read by Calendar.setTimeInMillis in
     * onCreate.
     */
    public static DatePickerDialogFragment newInstance(String title, long dateTime) {
        DatePickerDialogFragment dateTimePickerDialogFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putLong("DATE_TIME", dateTime);
        dateTimePickerDialogFragment.setArguments(args);

        return dateTimePickerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme);
        mTitle = getArguments().getString("TITLE");
        mDateTime = Calendar.getInstance();
        mDateTime.setTimeInMillis(getArguments().getLong("DATE_TIME"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        Button positive = (Button) view.findViewById(R.id.btn_positive);
        Button negative = (Button) view.findViewById(R.id.btn_negative);

        negative.setVisibility(View.GONE);
        positive.setVisibility(View.VISIBLE);
        // Only the confirm button is shown, styled with btn_popup_all as the sole button.
        positive.setBackgroundResource(R.drawable.btn_popup_all);
        positive.setText(R.string.confirm);
        positive.setOnClickListener(onClickListener);

        tvTitle.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            tvTitle.setText(formatDate.format(mDateTime.getTime()));
        }

        ViewGroup vgContent = (ViewGroup) view.findViewById(R.id.vg_content);
        View content = LayoutInflater.from(getActivity()).inflate(R.layout.date_picker, null);
        DatePicker picker = (DatePicker) content.findViewById(R.id.date_picker);
        vgContent.addView(content);

        // Blocks focus from reaching the picker's child fields, so the date is changed by
        // scrolling rather than by typing.
        picker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        // Seeds the picker from mDateTime and registers the listener that keeps the two in step.
        picker.init(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH), onDateChangedListener);

        return view;
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_positive:
                    // Month is zero-based, so January is reported as 0. Hour and minute come from
                    // the original time.
                    if (mOnDateTimeSetListener != null)
                        mOnDateTimeSetListener.onDateTimeSet(getYear(), getMonth(), getDayOfMonth(), getHour(), getMinute());
                    dismiss();
                    break;

                case R.id.btn_negative:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    private final DatePicker.OnDateChangedListener onDateChangedListener = new DatePicker.OnDateChangedListener() {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Sets year, month and day on a copy of the current selection and writes the result
            // back, keeping the original hour and minute.
            Calendar temp = Calendar.getInstance();
            temp.setTime(mDateTime.getTime());
            temp.set(Calendar.YEAR, year);
            temp.set(Calendar.MONTH, monthOfYear);
            temp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mDateTime.setTime(temp.getTime());

            // The title tracks the selection only when no fixed title was supplied.
            if (TextUtils.isEmpty(mTitle))
                tvTitle.setText(formatDate.format(mDateTime.getTime()));
        }
    };

    /**
     * Without a listener, the confirm button just dismisses the dialog.
     */
    public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        this.mOnDateTimeSetListener = onDateTimeSetListener;
    }

    private int getYear() {
        return mDateTime.get(Calendar.YEAR);
    }

    private int getMonth() {
        return mDateTime.get(Calendar.MONTH);
    }

    private int getDayOfMonth() {
        return mDateTime.get(Calendar.DAY_OF_MONTH);
    }

    private int getHour() {
        return mDateTime.get(Calendar.HOUR_OF_DAY);
    }

    private int getMinute() {
        return mDateTime.get(Calendar.MINUTE);
    }
}
