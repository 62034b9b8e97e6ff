/*
 * Shows the placeholder screen used when no fixtures are listed, with BaseEmptyListFragment's
 * title, icon, recycler view and pull-to-refresh view. On each resume it installs an
 * EmptyTelinkAdapter for fixtures, sets the presenter to fixture scanning and subscribes to its
 * process. onPause unsubscribes, so the subscription lasts only while the screen is visible.
 * Pulling to refresh shows the spinner for a fixed time and subscribes again.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.EmptyTelinkAdapter;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseEmptyListFragment;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class FixturesEmptyListFragment extends BaseEmptyListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        onRefreshPulled();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.showBottomTab();
        mListener.configToolbar(getString(R.string.title_fixtures), false,
                false, null);
        mEmptyRecyclerView.setAdapter(new EmptyTelinkAdapter(getActivity(), TelinkType.FIXTURE, mListener));
        // The scan type is set before subscribing, so the process the presenter runs targets
        // fixtures.
        mListener.getFixturePresenter().setScanSettings(ScanType.FIXTURE);
        mListener.getFixturePresenter().subscribeToProcess();
    }

    @Override
    public void onPause() {
        super.onPause();
        mListener.getFixturePresenter().unSuscribeFromSubject();
    }

    private void setupView() {
        mEmptyTitle.setText("NO FIXTURES ADDED YET");
        mEmptyIcon.setImageDrawable(getResources().getDrawable(R.mipmap.fixture));
    }

    private void onRefreshPulled() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(true);
                        // The spinner is cleared by a 3000 ms timer, not by any scan result, so it
                        // always spins for three seconds.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshView.setRefreshing(false);
                            }
                        }, 3000);
                        mListener.getFixturePresenter().subscribeToProcess();
                    }
                });
            }
        });
    }
}
