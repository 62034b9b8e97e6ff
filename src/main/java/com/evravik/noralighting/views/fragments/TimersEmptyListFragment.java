/*
 * Shows the empty state of the timers screen, with a fixed message, no icon, and an adapter of
 * TelinkType.TIMER rebuilt on every resume. Pulling to refresh shows the spinner for a fixed three
 * seconds and asks the timer presenter to refresh the timer view.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.EmptyTelinkAdapter;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseEmptyListFragment;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class TimersEmptyListFragment extends BaseEmptyListFragment {

    //region Constructor
    public TimersEmptyListFragment() {
    }
    //endregion

    //region Events
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The base setup runs first because the fields used below are inherited from it.
        super.onViewCreated(view, savedInstanceState);
        setupView();
        onRefreshPulled();
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.configToolbar(getString(R.string.title_timers), false, false, null);
        // A new adapter is built on each resume rather than once, so it is recreated whenever the
        // screen returns.
        mEmptyRecyclerView.setAdapter(new EmptyTelinkAdapter(getActivity(), TelinkType.TIMER, mListener));
    }
    //endregion

    //region View
    private void setupView() {
        mEmptyTitle.setText("NO TIMERS ADDED YET");
        mEmptyIcon.setImageDrawable(null);
    }
    //endregion

    //region Methods
    private void onRefreshPulled() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is cleared by a timer after 3000 ms, whether or not the presenter's
                // refresh has finished by then.
                mPullToRefreshView.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 3000L);

                // The refresh is delegated to the presenter; this fragment does not change its own
                // contents here.
                mListener.getTimerPresenter().refreshTimerView();
            }
        });
    }
    //endregion
}
