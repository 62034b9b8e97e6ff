/*
 * Shared empty-state screen. It inflates one layout, binds the icon, title, refresh control and
 * list, then in onViewCreated installs the custom refresh view and a vertical layout manager. No
 * refresh listener is set here; subclasses add one and fill the title, icon and adapter.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.widgets.CustomPullToRefreshView;
import com.evravik.noralighting.widgets.CustomTextView;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class BaseEmptyListFragment extends BaseHomeFragment {

    protected RecyclerView mEmptyRecyclerView;
    protected PullToRefreshView mPullToRefreshView;
    protected ImageView mEmptyIcon;
    protected CustomTextView mEmptyTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_empty_list_v2, container, false);
        mEmptyIcon = (ImageView) rootView.findViewById(R.id.empty_icon);
        mEmptyTitle = (CustomTextView) rootView.findViewById(R.id.empty_title);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.swipe_refresh);
        mEmptyRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_container);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwipeToRefresh();
        setupRecyclerView();
    }

    private void setupSwipeToRefresh() {
        CustomPullToRefreshView refreshView = new CustomPullToRefreshView(mPullToRefreshView);
        // Called from onViewCreated, when getView already returns the inflated root.
        refreshView.setProgressView(getActivity(), getView().findViewById(R.id.pull_to_refresh_progress_view));
        mPullToRefreshView.setRefreshView(refreshView);
    }

    private void setupRecyclerView() {
        mEmptyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Declares that item changes do not change the list's own size, so it skips remeasuring on
        // updates.
        mEmptyRecyclerView.setHasFixedSize(true);
    }
}
