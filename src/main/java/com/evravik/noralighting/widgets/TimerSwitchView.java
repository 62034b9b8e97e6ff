/*
 * Shows a titled time value with a check icon that turns a timer on or off. Turning it on opens a
 * time picker dialog seeded with the last chosen time. Picking a time writes the formatted text,
 * stores the DateTime and reports it to the OnTimerListener, while turning it off resets the
 * display and reports null. The isSelected flag is shared by both click handlers and decides
 * whether a tap opens the picker or clears the timer.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.dialogs.TimePickerDialogFragment;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class TimerSwitchView extends LinearLayout {
    public CustomTextView mTimerTitle;
    public CustomTextView mTimerTime;
    public ImageView mTimerSwitch;

    private String title;

    /**
     * Defaults to the moment the view is created and seeds every picker dialog; only the picker
     * callback replaces it.
     */
    private DateTime mTimeSelected = new DateTime();
    private OnTimerListener mOnTimeSelectedListener;

    private TimePickerDialogFragment.TimerDatePickerActions mPickerActions = new TimePickerDialogFragment.TimerDatePickerActions() {
        @Override
        public void onStartSelected(DateTime date, String formattedString) {
            mTimerTime.setText(formattedString);
            mTimeSelected = date;
            // Calls the listener without a null check, so setTimerListener must run before a time
            // can be picked.
            mOnTimeSelectedListener.onDateSelected(date);
        }
    };

    private boolean isSelected = false;

    public interface OnTimerListener {
        void onDateSelected(DateTime time);
    }

    /**
     * Changes only the flag and the appearance; unlike unselected, it does not notify the
     * listener.
     */
    public void selected() {
        isSelected = true;
        mTimerTitle.setTextColor(getContext().getResources().getColor(R.color.colorBlueIcons));
        mTimerTime.setTextColor(getContext().getResources().getColor(R.color.colorBlueIcons));
        mTimerSwitch.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.check));
    }

    public void unselected() {
        isSelected = false;
        mTimerTitle.setTextColor(getContext().getResources().getColor(R.color.colorGrayLight));
        mTimerTime.setTextColor(getContext().getResources().getColor(R.color.colorGrayLight));
        mTimerTime.setText("-- : --");
        mTimerSwitch.setImageDrawable(getContext().getResources().getDrawable(R.mipmap.check_off));
        // Null tells the listener the timer was switched off; the listener has to be set already,
        // since there is no null check.
        mOnTimeSelectedListener.onDateSelected(null);
    }

    public TimerSwitchView(Context context) {
        super(context);
        setUp();
    }

    public TimerSwitchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        setUp();
    }

    public TimerSwitchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        setUp();
    }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addView(inflater.inflate(R.layout.view_timer_widget, this, false));

        mTimerTitle = (CustomTextView) findViewById(R.id.timer_title);
        mTimerTime = (CustomTextView) findViewById(R.id.timer_time);
        mTimerSwitch = (ImageView) findViewById(R.id.timer_switch);

        if(title != null) {
            mTimerTitle.setText(title);
        }

        mTimerSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSelected) {
                    unselected();
                } else {
                    // The view is marked selected as soon as the dialog is shown, before any time
                    // is chosen, and the cast requires the hosting context to be a BaseActivity.
                    TimePickerDialogFragment dialog = new TimePickerDialogFragment(mTimeSelected, mPickerActions);
                    dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "TIMER-PICKER");
                    selected();
                }
            }
        });

        mTimerTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the timer is off, taps on the time text do nothing.
                if(isSelected) {
                    TimePickerDialogFragment dialog = new TimePickerDialogFragment(mTimeSelected, mPickerActions);
                    dialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "TIMER-PICKER");
                    selected();
                }
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.TimerSwitchView,
                0, 0
        );

        try {
            title = a.getString(0);
        } finally {
            a.recycle();
        }
    }

    public void setCurrentTime(DateTime currentTime) {
        // Formats as 24-hour hours and minutes, e.g. 14:05, then selects without storing the value
        // in mTimeSelected or calling the listener, so the picker still opens at the previously
        // stored time.
        mTimerTime.setText(DateTimeFormat.forPattern("HH:mm").print(currentTime));
        selected();
    }

    public void setTimerListener(OnTimerListener listener) {
        mOnTimeSelectedListener = listener;
    }
}
