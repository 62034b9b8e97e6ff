/*
 * Lets the user choose the days of the week and the on and off times for a timer. The argument
 * bundle carries both the starting values and the edits. onCreate reads the days and times from
 * the arguments and onCreateView binds the views. Then onViewCreated calls setupView, which shows
 * the stored values and installs listeners. Each listener writes every change back into that same
 * arguments bundle under the same keys it was read from.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.DaysOfWeeksAdapter;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.TimerSwitchView;

import org.joda.time.DateTime;

/**
 * The arguments bundle is the only store of the user's choices; the fields below hold just the
 * values read when the fragment was created.
 */
public class TimerSwitchSelectorFragment extends BaseFragment {

    //region Properties
    private TimerSwitchView mTimerSwitchOn;
    private TimerSwitchView mTimerSwitchOff;
    private RecyclerView mDayOfWeeks;
    private DaysOfWeeksAdapter mDaysOfWeeksAdapter;

    /**
     * Array read from "DAYS_SELECTED"; it stays null when the key is absent or the read fails, and
     * is passed to the adapter as is.
     */
    private DaysOfWeeks[] mDays;
    /**
     * Null means no on time was stored, in which case setupView leaves the switch at its own
     * default.
     */
    private DateTime mTimeOn;
    private DateTime mTimeOff;
    //endregion

    //region Constructor
    public TimerSwitchSelectorFragment() {
    }

    /**
     * The bundle returned by listener.getBundle() becomes the arguments, so the listeners in
     * setupView later write the user's changes into it.
     */
    public static TimerSwitchSelectorFragment newInstance(OnBundleNeed listener) {
        TimerSwitchSelectorFragment fragment = new TimerSwitchSelectorFragment();
        fragment.setArguments(listener.getBundle());
        return fragment;
    }
    //endregion

    //region Events
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The three reads share one try, so a failed cast on an earlier key leaves the later
            // fields null too; for example, a bad "DAYS_SELECTED" value means neither time is
            // read.
            try {
                this.mDays = (DaysOfWeeks[]) getArguments().getSerializable("DAYS_SELECTED");
                this.mTimeOn = (DateTime) getArguments().getSerializable("TIMER_HOUR_ON");
                this.mTimeOff = (DateTime) getArguments().getSerializable("TIMER_HOUR_OFF");
            } catch (Exception e) {
                Log.e(TimerSwitchSelectorFragment.class.getSimpleName(), e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_timer_switch_selector, container, false);
        this.mTimerSwitchOn = (TimerSwitchView) view.findViewById(R.id.switch_on);
        this.mTimerSwitchOff = (TimerSwitchView) view.findViewById(R.id.switch_off);
        this.mDayOfWeeks = (RecyclerView) view.findViewById(R.id.list_timers_days);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }
    //endregion

    //region Methods
    private void setupView() {
        // Days are laid out as a single horizontal row.
        this.mDayOfWeeks.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        this.mDayOfWeeks.hasFixedSize();
        this.mDaysOfWeeksAdapter = new DaysOfWeeksAdapter(getActivity(), DaysOfWeeksAdapter.DayAdapterType.DETAILED);
        this.mDayOfWeeks.setAdapter(this.mDaysOfWeeksAdapter);
        // Preselects the days read from the arguments, which may be null.
        this.mDaysOfWeeksAdapter.refreshList(this.mDays);
        this.mDaysOfWeeksAdapter.setDayOfWeeksListener(new DaysOfWeeksAdapter.OnDayOfWeekListener() {
            @Override
            public void getDayOfWeeks(DaysOfWeeks[] daysOfWeeks) {
                // Each change overwrites "DAYS_SELECTED" with the adapter's full array, so the key
                // always holds the latest selection.
                getArguments().putSerializable("DAYS_SELECTED", daysOfWeeks);
            }
        });

        // Only stored times are pushed into the views; a missing time leaves the switch unchanged.
        if(mTimeOn != null)
            this.mTimerSwitchOn.setCurrentTime(mTimeOn);

        if(mTimeOff != null)
            this.mTimerSwitchOff.setCurrentTime(mTimeOff);

        this.mTimerSwitchOn.setTimerListener(new TimerSwitchView.OnTimerListener() {
            @Override
            public void onDateSelected(DateTime date) {
                // A null date removes the key instead of storing null, so a later reader finds no
                // on time rather than a stale one.
                if (date != null) {
                    getArguments().putSerializable("TIMER_HOUR_ON", date);
                } else {
                    getArguments().remove("TIMER_HOUR_ON");
                }
            }
        });

        // Same rule as the on switch, applied to the "TIMER_HOUR_OFF" key.
        this.mTimerSwitchOff.setTimerListener(new TimerSwitchView.OnTimerListener() {
            @Override
            public void onDateSelected(DateTime date) {
                if (date != null) {
                    getArguments().putSerializable("TIMER_HOUR_OFF", date);
                } else {
                    getArguments().remove("TIMER_HOUR_OFF");
                }
            }
        });
    }
    //endregion
}
