/*
 * Shows the zones empty state: a title, an icon, a pull-to-refresh control and a list backed by
 * EmptyTelinkAdapter. On every resume it resets the toolbar, attaches a fresh ZONE adapter and
 * asks the presenter to fetch zones. A pull also fetches, while the spinner stays up for a fixed
 * three seconds whether or not the fetch has finished.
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

public class ZonesEmptyListFragment extends BaseEmptyListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the base views, refresh view and layout manager are already set up.
        setupView();
        onRefreshPulled();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_zones), false, false, null);
        // A new adapter is created on each resume, so any earlier adapter state is dropped.
        mEmptyRecyclerView.setAdapter(new EmptyTelinkAdapter(getActivity(), TelinkType.ZONE, mListener));
        mListener.getZonePresenter().fetchZones();
    }

    private void setupView() {
        mEmptyTitle.setText("NO ZONES ADDED YET");
        mEmptyIcon.setImageDrawable(getResources().getDrawable(R.mipmap.fixtures));
    }

    private void onRefreshPulled() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped by the delayed runnable, not when the fetch completes.
                mPullToRefreshView.setRefreshing(true);
                //Simulate some logic to refresh view
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 3000);
                // The fetch starts right away, in parallel with the three-second spinner, not
                // after it.
                mListener.getZonePresenter().fetchZones();
            }
        });
    }
}
