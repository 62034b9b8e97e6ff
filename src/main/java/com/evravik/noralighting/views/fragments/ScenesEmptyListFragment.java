/*
 * Shows the placeholder that appears when there are no scenes. It sets a fixed title and icon and
 * installs an empty-list adapter for the scene type. It asks the scene presenter for scenes on
 * every resume and on every pull-to-refresh. The refresh spinner is stopped by a 3-second timer,
 * not by the fetch finishing.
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

public class ScenesEmptyListFragment extends BaseEmptyListFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        // This only registers the pull listener; the first fetch comes from onResume, which runs
        // after the view is created.
        onRefreshPulled();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_scenes), false, false, null);
        // A new adapter is built on each resume, so it always gets the current mListener and
        // activity.
        mEmptyRecyclerView.setAdapter(new EmptyTelinkAdapter(getActivity(), TelinkType.SCENE, mListener));
        mListener.getScenePresenter().fetchScenes();
    }

    private void setupView() {
        mEmptyTitle.setText("NO SCENES ADDED YET");
        mEmptyIcon.setImageDrawable(getResources().getDrawable(R.mipmap.door));
    }

    private void onRefreshPulled() {
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is switched on here and switched off 3000 ms later no matter how the
                // fetch ends. The fetch starts right after the timer is posted.
                mPullToRefreshView.setRefreshing(true);
                // Handler() with no argument binds to the looper of the thread running this
                // callback, so the stop runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                    }
                }, 3000);
                mListener.getScenePresenter().fetchScenes();
            }
        });
    }
}
