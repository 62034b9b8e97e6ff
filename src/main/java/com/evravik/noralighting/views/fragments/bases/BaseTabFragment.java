/*
 * Inflates a shared list layout and exposes its header title, pull-to-refresh container, vertical
 * list and add button to subclasses as protected fields. onCreateView only looks the views up, and
 * onViewCreated then configures the list and attaches a custom refresh view, so the fields are
 * null until onCreateView has run. Subclasses register their refresh behaviour through
 * setupSwipeListener once the view exists.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.widgets.CustomPullToRefreshView;
import com.evravik.noralighting.widgets.CustomTextView;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class BaseTabFragment extends BaseHomeFragment {
    protected CustomTextView mHeaderTitle;
    protected PullToRefreshView mSwipeToRefresh;
    protected RecyclerView mTelinkList;
    protected View mAddTelinkButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View baseView = inflater.inflate(R.layout.fragment_base_lights_v2, container, false);
        mTelinkList = (RecyclerView) baseView.findViewById(R.id.list_container);
        mSwipeToRefresh = (PullToRefreshView) baseView.findViewById(R.id.swipe_refresh);
        mHeaderTitle = (CustomTextView) baseView.findViewById(R.id.empty_title);
        mAddTelinkButton = baseView.findViewById(R.id.add_telink_button);
        return baseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
        setupSwipeToRefresh();
    }

    private void setupRecyclerView() {
        mTelinkList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // setHasFixedSize tells RecyclerView that adapter changes do not change its own size, so
        // it can skip a full layout pass of itself.
        mTelinkList.setHasFixedSize(true);
    }

    //Create a custom pull to refresh view
    private void setupSwipeToRefresh() {
        CustomPullToRefreshView refreshView = new CustomPullToRefreshView(mSwipeToRefresh);
        // getView() is assigned before onViewCreated is called, which is why this setup runs from
        // there rather than from onCreateView.
        refreshView.setProgressView(getActivity(), getView().findViewById(R.id.pull_to_refresh_progress_view));
        mSwipeToRefresh.setRefreshView(refreshView);
    }

    protected void setupSwipeListener(PullToRefreshView.OnRefreshListener listener) {
        // Replaces any earlier listener, and it needs mSwipeToRefresh to have been found by
        // onCreateView.
        mSwipeToRefresh.setOnRefreshListener(listener);
    }
}
