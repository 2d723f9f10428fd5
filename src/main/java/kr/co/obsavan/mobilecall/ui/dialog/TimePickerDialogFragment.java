/*
 * Lets the user pick an hour and minute in 24-hour form, snaps each change to 10-minute steps, and
 * returns the full date with that time. newInstance stores the title and the epoch milliseconds in
 * the arguments. onCreate turns them into a Calendar, onCreateView seeds the picker from it, and
 * each picker change writes the snapped hour and minute back into that Calendar. The confirm
 * button sends the Calendar's year, month, day, hour and minute to the OnDateTimeSetListener, then
 * dismisses. With no title, the title view shows the time as HH:mm and follows the picker.
 */
package kr.co.obsavan.mobilecall.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.co.obsavan.mobilecall.R;

public class TimePickerDialogFragment extends DialogFragment {
    // <제목>의 텍스트
    private String mTitle;

    // <달력> 시간 선택
    private TimePicker picker;
    // 시간 간격
    private static final int TIME_PICKER_INTERVAL = 10;

    /**
     * Read from the arguments in onCreate. Hour and minute are updated in place as the picker
     * changes, so year, month and day stay those passed to newInstance.
     */
    private Calendar mDateTime;
    /**
     * This may be null, in which case confirm only dismisses.
     */
    private OnDateTimeSetListener mOnDateTimeSetListener;
    private TextView tvTitle;

    /**
     * HH gives the 24-hour form, so 9:05 pm shows as 21:05.
     */
    private SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

    public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener){
        mOnDateTimeSetListener = onDateTimeSetListener;
    }

    /**
     * dateTime is in epoch milliseconds. Its date part is kept as it is and comes back on confirm.
     */
    public static TimePickerDialogFragment newInstance(String title, long dateTime){
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();

        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putLong("DATE_TIME", dateTime);
        timePickerDialogFragment.setArguments(args);

        return timePickerDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.DialogTheme);
        mTitle = getArguments().getString("TITLE");
        // getInstance uses the default time zone, so the hour and minute are read in that zone.
        mDateTime = Calendar.getInstance();
        // A missing DATE_TIME reads as 0, the epoch start.
        mDateTime.setTimeInMillis(getArguments().getLong("DATE_TIME"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View defaultDg = LayoutInflater.from(getActivity()).inflate(R.layout.default_dialog, null);
        tvTitle = (TextView) defaultDg.findViewById(R.id.tv_title);

        Button positiveBtn = (Button) defaultDg.findViewById(R.id.btn_positive);
        Button negativeBtn = (Button) defaultDg.findViewById(R.id.btn_negative);

        negativeBtn.setVisibility(View.GONE);
        positiveBtn.setVisibility(View.VISIBLE);
        positiveBtn.setBackgroundResource(R.drawable.btn_popup_all);
        positiveBtn.setText(R.string.confirm);
        // The negative button is hidden and gets no listener, so confirm and cancelling the dialog
        // are the only ways out.
        positiveBtn.setOnClickListener(onClickListener);

        tvTitle.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mTitle)) {
            tvTitle.setText(mTitle);
        } else {
            // With no title, the title shows the starting time, for example 08:30.
            tvTitle.setText(formatTime.format(mDateTime.getTime()));
        }

        ViewGroup contentLayout = (ViewGroup) defaultDg.findViewById(R.id.vg_content);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.time_picker, null);
        picker = (TimePicker) v.findViewById(R.id.time_picker);
        contentLayout.addView(v);

        // The first minute is shown as stored, so 08:07 shows 07. Snapping only happens once the
        // picker changes.
        picker.setIs24HourView(true);
        // The listener is attached only after these setters run, so seeding the picker raises no
        // change event.
        picker.setCurrentHour(mDateTime.get(Calendar.HOUR_OF_DAY));
        picker.setCurrentMinute(mDateTime.get(Calendar.MINUTE));

        // The picker's inner fields cannot take focus, so the values change through its spinners
        // and not through typed text.
        picker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnTimeChangedListener(mTimePickerListener);

        return defaultDg;
    }

    private TimePicker.OnTimeChangedListener mNullTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        }
    };

    private final TimePicker.OnTimeChangedListener onTimeChangedListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            if (minute == 31){
                if (hourOfDay < 23) {
                    hourOfDay += 1;
                }else{
                    hourOfDay = 0;
                }

                minute = 0;
            }else if (minute == 29) {
                minute = 0;
            }else if (minute == 1){
                minute = 30;
            }else if (minute == 59){
                minute = 30;
            }

            Calendar temp = Calendar.getInstance();
            temp.setTime(mDateTime.getTime());
            temp.set(Calendar.HOUR_OF_DAY, hourOfDay);
            temp.set(Calendar.MINUTE, minute);
            mDateTime.setTime(temp.getTime());
            if (TextUtils.isEmpty(mTitle)){
                tvTitle.setText(formatTime.format(mDateTime.getTime()));
            }
            picker.setOnTimeChangedListener(mNullTimeChangedListener);
            picker.setCurrentHour(mDateTime.get(Calendar.HOUR_OF_DAY));
            picker.setCurrentMinute(mDateTime.get(Calendar.MINUTE));
            picker.setOnTimeChangedListener(onTimeChangedListener);
        }
    };

    /**
     * This is true only while the listener is resetting the picker itself. Any change event that
     * arrives during that time is ignored.
     */
    private boolean mIgnoreEvent = false;
    private TimePicker.OnTimeChangedListener mTimePickerListener = new TimePicker.OnTimeChangedListener() {
        @Override
        public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
            // Each step moves one minute. A step up from 30 arrives as 31: the floor is 30 and 31
            // equals 30 + 1, so the result is 40. A step down from 30 arrives as 29: the floor is
            // 20 and 29 differs from 21, so the result is 20. An arrival at 51 gives 60, which
            // wraps to 0 of the next hour.
            if(!mIgnoreEvent) {
                //시간이 바뀌었을 때 간격을 판단해서 조절한다.
                //현재 분이 간격에 맞지 않으면
                if ((minute % TIME_PICKER_INTERVAL) != 0) {
                    //사용자가 몇분에 있건 기존 분의 간격에 맞춰서 내린다.
                    int minuteFloor = minute - (minute % TIME_PICKER_INTERVAL);
                    //증가된 분을 계산한다.
                    minute = minuteFloor + (minute == (minuteFloor + 1) ? TIME_PICKER_INTERVAL : 0);
                    //59분이 넘어가면 0분으로 만든다.
                    if (minute == 60) {
                        minute = 0;
                        // For example, 23:51 becomes 00:00 because (23 + 1) % 24 is 0. The date in
                        // mDateTime does not move forward, so the result is midnight of the same
                        // day.
                        hourOfDay = (hourOfDay + 1) % 24;
                    }
                    //현재 이벤트를 막지 않으면 계속 여기를 타기 때문에 플래그를 세워서 막는다.
                    mIgnoreEvent = true;
                    //분이 고쳐졌으니 시간을 다시 세팅하고 플래그를 끈다.
                    timePicker.setCurrentHour(hourOfDay);
                    timePicker.setCurrentMinute(minute);
                    // The nested events raised by these setters are skipped entirely, so only
                    // this outer call saves the time below.
                    mIgnoreEvent = false;
                }
                // temp starts as a copy of mDateTime, so only the hour and minute change, and the
                // year, month and day carry through.
                Calendar temp = Calendar.getInstance();
                temp.setTime(mDateTime.getTime());
                temp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                temp.set(Calendar.MINUTE, minute);
                mDateTime.setTime(temp.getTime());
                // The title follows the picker only when no title was given.
                if (TextUtils.isEmpty(mTitle)){
                    tvTitle.setText(formatTime.format(mDateTime.getTime()));
                }
            }
        }
    };

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_positive:
                    if (mOnDateTimeSetListener != null) {
                        // The month comes from Calendar.MONTH, so it counts from 0: January is 0
                        // and December is 11.
                        mOnDateTimeSetListener.onDateTimeSet(getYear(), getMonth(), getDayOfMonth(), getHour(), getMinute());
                    }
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

    /**
     * This is called once per confirm press, before dismiss, with the stored date and the snapped
     * time. The month counts from 0.
     */
    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }

}
