/*
 * Base for the second creation step: a vertical list of selectable items with pull-to-refresh.
 * Subclasses choose the list adapter through setAdapter, using the flow's TelinkType. A pull shows
 * the spinner for three seconds, stops it, and then calls the onRefreshPulled hook, which
 * subclasses override to reload.
 */
package com.evravik.noralighting.views.fragments.bases;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ScannedPeripheralsAdapter;
import com.evravik.noralighting.adapters.SelectableZonesAdapter;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomPullToRefreshView;
import com.evravik.noralighting.widgets.CustomTextView;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class BaseCreationStepTwoFragment extends BaseFragment {

    /**
     * Hides BaseFragment.mListener. onAttach sets this field and onDetach clears it.
     */
    protected BaseHomeMvp mListener;

    protected PullToRefreshView mPullToRefreshView;
    protected RecyclerView mTelinkList;
    protected CustomTextView mTelinkName;
    protected CustomTextView mTitle;
    protected View mNextButton;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the cast fails, the exception is printed and the field stays null.
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_detail_step_two_v2, container, false);

        mTitle = (CustomTextView) rootView.findViewById(R.id.title);
        mTelinkName = (CustomTextView) rootView.findViewById(R.id.telink_name);
        mTelinkList = (RecyclerView) rootView.findViewById(R.id.list_container);
        mPullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.swipe_refresh);
        mNextButton = rootView.findViewById(R.id.add_new_telink_button);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupSwipeToRefresh();
        setupRecyclerView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_scenes), true, false, null);
        mListener.showBottomTab();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A null type throws NullPointerException in the switch. Enum values not listed leave the
     * current adapter in place.
     */
    protected void setAdapter(TelinkType type) {

        switch (type) {
            case SCENE:
                // SCENE and TIMER both use SelectableZonesAdapter, differing only in the type they
                // pass, while ZONE uses ScannedPeripheralsAdapter.
                mTelinkList.setAdapter(new SelectableZonesAdapter(getActivity(), TelinkType.SCENE, PeripheralType.NEW));
                break;
            case ZONE:
                mTelinkList.setAdapter(new ScannedPeripheralsAdapter(getActivity(), TelinkType.ZONE, PeripheralType.NEW));
                break;
            case TIMER:
                mTelinkList.setAdapter(new SelectableZonesAdapter(getActivity(), TelinkType.TIMER, PeripheralType.NEW));
                break;
        }
    }

    private void setupSwipeToRefresh() {
        CustomPullToRefreshView refreshView = new CustomPullToRefreshView(mPullToRefreshView);
        // getView is already set when onViewCreated runs, so the progress view can be looked up
        // here.
        refreshView.setProgressView(getActivity(), getView().findViewById(R.id.pull_to_refresh_progress_view));
        mPullToRefreshView.setRefreshView(refreshView);
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullToRefreshView.setRefreshing(true);
                //Simulate some logic to refresh view
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPullToRefreshView.setRefreshing(false);
                        // The hook runs only after the delay, once the spinner has stopped.
                        onRefreshPulled();
                    }
                }, 3000);
            }
        });
    }

    /**
     * Does nothing by default, so a pull only animates unless a subclass overrides this.
     */
    protected void onRefreshPulled() {
    }

    private void setupRecyclerView() {
        mTelinkList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Declares that item changes do not change the list's own size, so it skips remeasuring on
        // updates.
        mTelinkList.setHasFixedSize(true);
    }
}
