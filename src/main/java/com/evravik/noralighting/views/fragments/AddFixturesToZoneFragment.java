/*
 * Lists the fixtures the fixture presenter currently holds, for adding to a zone, and keeps that
 * list in step with the presenter while the screen is visible. onResume registers this fragment as
 * the presenter's fixtures view for ScanType.FIXTURE and then subscribes, and onPause
 * unsubscribes, so presenter pushes reach refreshList only between those calls. The list is also
 * filled from getCurrentFixtures when the view is created, on every resume and on pull-to-refresh.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ScannedPeripheralsAdapter;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.presenters.FixturePresenter;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.List;

/**
 * The presenter calls back through refreshList, declared by FixturesFragmentMvp.
 */
public class AddFixturesToZoneFragment extends BaseFragment implements FixturePresenter.FixturesFragmentMvp
{

    // Fields
    private RecyclerView            mLightsList;
    private ScannedPeripheralsAdapter mScannedPeripheralsAdapter;
    private SwipeRefreshLayout      mSwipeToRefresh;
    private CustomTextView          mSaveButton;

    //region Fragment Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fixture_scanner, container, false);

        mLightsList = (RecyclerView) view.findViewById(R.id.list_container);
        mSwipeToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        mSaveButton = (CustomTextView) view.findViewById(R.id.add_button);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerview();
        setupListeners();
        populateList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The view must be registered before subscribing, so that updates the subscription
        // delivers have a target.
        mListener.getFixturePresenter().setFixturesViewController(this, ScanType.FIXTURE);
        mListener.getFixturePresenter().subscribeToProcess();
        mListener.configToolbar(getString(R.string.title_fixtures), true, false, null);
        // Re-reads the fixtures in case they changed while the screen was paused and unsubscribed.
        populateList();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pairs with subscribeToProcess in onResume, so a paused fragment gets no list updates.
        mListener.getFixturePresenter().unSuscribeFromSubject();
    }

    //endRegion

    //region Private Methods

    private void setupRecyclerview()
    {
        mLightsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mLightsList.setHasFixedSize(true);
        mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.ZONE,  PeripheralType.USER_LOGGED);
        mLightsList.setAdapter(mScannedPeripheralsAdapter);
    }

    private void setupListeners()
    {
        // The shared layout's add button has no role on this screen.
        mSaveButton.setVisibility(View.GONE);

        mSwipeToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                mSwipeToRefresh.setRefreshing(true);

                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }, 3000);
                // The list is re-read straight away, while the 3000 ms timer only decides how long
                // the spinner shows; a refreshList call from the presenter can hide it sooner.
                populateList();
            }
        });
    }

    public void populateList()
    {
        // With zero fixtures the adapter is left alone, so rows from an earlier fill stay on
        // screen.
        if(mListener.getFixturePresenter().getCurrentFixtures().size() > 0)
        {
            mScannedPeripheralsAdapter.refreshList(mListener.getFixturePresenter().getCurrentFixtures());
        }
    }

    @Override
    public void refreshList(List<TelinkLight> fixtures)
    {
        // Ignores the fixtures argument and re-reads the presenter's current list; unlike
        // populateList, it passes an empty list on to the adapter.
        mScannedPeripheralsAdapter.refreshList(mListener.getFixturePresenter().getCurrentFixtures());
        mSwipeToRefresh.setRefreshing(false);
    }

}
