/*
 * Lists zones from the zone presenter as selectable rows, with the adapter's TelinkType taken from
 * the newInstance argument. onResume registers this fragment with the scene presenter, so
 * onScenesRefresh reloads the zones and stops the refresh spinner whenever scenes are refreshed.
 * The zones are also loaded when the view is created, on every resume and on pull-to-refresh.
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
import com.evravik.noralighting.adapters.SelectableZonesAdapter;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.presenters.ScenePresenter;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.List;

/**
 * Scene refreshes reach this fragment through onScenesRefresh once onResume has registered it.
 */
public class AddZonesFragment extends BaseFragment implements ScenePresenter.RefreshScenesListener
{
    /**
     * Bundle key newInstance stores the TelinkType under.
     */
    private static final String TYPE = "TYPE";

    // Fields
    private RecyclerView            mZonesList;
    private SelectableZonesAdapter mSelectableZonesAdapter;
    private SwipeRefreshLayout      mSwipeToRefresh;
    private CustomTextView          mSaveButton;
    private TelinkType mType;

    public static AddZonesFragment newInstance(TelinkType type)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE, type);
        AddZonesFragment fragment = new AddZonesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Left null when the fragment has no arguments, and that null is then passed to
            // SelectableZonesAdapter.
            mType = (TelinkType) getArguments().getSerializable(TYPE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fixture_scanner, container, false);

        mZonesList = (RecyclerView) view.findViewById(R.id.list_container);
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
        // Registered on each resume, so this fragment gets scene refreshes after coming back to
        // the foreground.
        mListener.getScenePresenter().setRefreshScenesListener(this);
        mListener.configToolbar(getString(R.string.title_zones), true, false, null);
        populateList();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Only the fixture presenter's subscription is released here; nothing is done with the
        // scene presenter.
        mListener.getFixturePresenter().unSuscribeFromSubject();
    }

    //region Private Methods

    private void setupRecyclerview()
    {
        mZonesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mZonesList.setHasFixedSize(true);
        // mType must already be read in onCreate, which the fragment lifecycle runs before
        // onViewCreated.
        mSelectableZonesAdapter = new SelectableZonesAdapter(getActivity(), mType,  PeripheralType.USER_LOGGED);
        mZonesList.setAdapter(mSelectableZonesAdapter);
    }

    private void setupListeners()
    {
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
                // Reloads zones at once; the 3000 ms timer only limits how long the spinner shows
                // if no scene refresh arrives.
                populateList();
            }
        });
    }

    public void populateList()
    {
        // An empty zone list clears the adapter's previous rows.
        mSelectableZonesAdapter.refreshList(mListener.getZonePresenter().getZones());
    }

    @Override
    public void onScenesRefresh(List<TelinkScene> scenes)
    {
        // Ignores the scenes argument and reloads the zone list, so a scene change also refreshes
        // the zone rows.
        mSelectableZonesAdapter.refreshList(mListener.getZonePresenter().getZones());
        mSwipeToRefresh.setRefreshing(false);
    }
}
