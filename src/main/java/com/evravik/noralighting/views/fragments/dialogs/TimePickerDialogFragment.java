package com.evravik.noralighting.views.fragments.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.evravik.noralighting.helpers.DateHelper;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * <p/>
 * This class is a dialog to pick the hour and minute of a timer.
 */
public class TimePickerDialogFragment extends BaseDialogFragment {
    //Listener
    private TimerDatePickerActions mListener;

    private DateTime mTime;

    /**
     * Mandatory empty constructor for the fragment manager to recreate the fragment
     * if necessary
     */
    public TimePickerDialogFragment() {
    }

    /**
     * Alternative constructor for providing the initial time and the listener
     *
     * @param time     <p>time the picker opens on</p>
     * @param listener <p>picker actions listener</p>
     */
    @SuppressLint("ValidFragment")
    public TimePickerDialogFragment(DateTime time, TimerDatePickerActions listener) {
        mTime = time;
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The picker and the returned text follow the device's 12/24-hour setting.
        final boolean is24Hour = DateFormat.is24HourFormat(getActivity());

        return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute change; the date of the given time is kept.
                DateTime time = mTime.withTime(hourOfDay, minute, 0, 0);
                String formatted = DateTimeFormat.forPattern(is24Hour ? DateHelper.SIMPLE_HOUR_FORMAT_WITHOUT_TIME_OF_DAY
                        : DateHelper.SIMPLE_HOUR_FORMAT).print(time);
                if (mListener != null) {
                    mListener.onStartSelected(time, formatted);
                }
            }
        }, mTime.getHourOfDay(), mTime.getMinuteOfHour(), is24Hour);
    }

    public interface TimerDatePickerActions {
        void onStartSelected(DateTime time, String formattedTime);
    }
}
