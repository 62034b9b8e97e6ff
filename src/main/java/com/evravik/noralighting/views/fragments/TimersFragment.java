/*
 * Lists the user's timers and keeps the header count in step with them. On each resume the
 * fragment registers itself with the timer presenter as the refresh listener and fills the list
 * from the presenter's timers. The presenter can later push a new list through onTimerRefresh. The
 * add button clears earlier zone choices on the presenter and opens the first step of timer
 * creation.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.CurrentTimersAdapter;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.presenters.TimerPresenter;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseTabFragment;

import java.util.List;
import java.util.Locale;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class TimersFragment extends BaseTabFragment implements TimerPresenter.RefreshTimersListener {

    //region Properties
    private CurrentTimersAdapter mCurrentTimersAdapter;
    //endregion

    //region Constructor
    public TimersFragment() {
    }
    //endregion

    //region Events
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupListeners();
        // The listeners are set up before the adapter exists, but they only use the adapter once a
        // refresh or click actually happens.
        setupView();
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.configToolbar(getString(R.string.title_timers), false, false, null);
        // Registered on every resume, so presenter callbacks reach this fragment each time it
        // comes back to the screen.
        mListener.getTimerPresenter().setRefreshTimersListener(this);
        populateTimers();
    }
    //endregion

    //region View
    private void setupView() {
        mCurrentTimersAdapter = new CurrentTimersAdapter(getActivity(), mListener);
        mTelinkList.setAdapter(mCurrentTimersAdapter);
        // Default header text; populateTimers replaces it only when the presenter has at least one
        // timer.
        mHeaderTitle.setText(getString(R.string.no_timers_added_yet));
    }

    private void setupListeners() {
        setupSwipeListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays up for a fixed 3000 ms, independent of how long populateTimers
                // takes.
                mSwipeToRefresh.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }, 3000L);

                populateTimers();
            }
        });

        mAddTelinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the zone selection left from an earlier flow, so the new timer starts
                // with no zones chosen.
                mListener.getTimerPresenter().cleanPreviousSelectedZones();
                NavigationHelper.replaceFragment((BaseActivity) getActivity(),
                        R.id.main_container,
                        new TimerCreationStepOneFragment(), true);
            }
        });
    }
    //endregion

    //region Methods
    private void populateTimers() {
        // With no timers nothing changes here; the zero count reaches setupTitle only through
        // onTimerRefresh.
        if (mListener.getTimerPresenter().getTimers().size() > 0) {
            // Tracked each time timers are shown, which includes every resume and every pull to
            // refresh.
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_timers", null);
            mCurrentTimersAdapter.populateList(mListener.getTimerPresenter().getTimers());
            setupTitle(mListener.getTimerPresenter().getTimers().size());
        }
    }

    /**
     * A negative count would also fall through to the last branch.
     */
    private void setupTitle(int currentTimers) {
        // Counts above 1 use the formatted text, e.g. 3 gives "3 TIMERS ADDED". 0 uses
        // no_timers_added_yet and 1 uses one_timer_added.
        if (currentTimers > 1)
            mHeaderTitle.setText(String.format(Locale.US, "%d TIMERS ADDED", currentTimers));
        else if (currentTimers == 0)
            mHeaderTitle.setText(R.string.no_timers_added_yet);
        else {
            mHeaderTitle.setText(R.string.one_timer_added);
        }
    }
    //endregion

    //region Interface Refresh Timers Listener
    @Override
    public void onTimerRefresh(List<TelinkTimer> timers) {
        // Presenter callback; an empty list is accepted here and sets the zero title.
        mCurrentTimersAdapter.populateList(timers);
        setupTitle(timers.size());
    }
    //endregion
}
