/*
 * Shows the fixture presenter's current fixtures in a plain vertical list, for adding to a zone.
 * Unlike the zone fixture list with pull-to-refresh, it does not subscribe to the presenter and
 * has no refresh control, so it updates only when populateList runs on view creation and on each
 * resume.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ScannedPeripheralsAdapter;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;

public class AddFixturesToZoneFragmentV2 extends BaseFragment
{
    // Fields
    private RecyclerView            mLightsList;
    private ScannedPeripheralsAdapter mScannedPeripheralsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Uses the same layout as the other scanner lists, but only the list container is looked
        // up.
        View view = inflater.inflate(R.layout.fragment_fixture_scanner, container, false);
        mLightsList = (RecyclerView) view.findViewById(R.id.list_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerview();
        // Fills the list as soon as the adapter exists; onResume then fills it again.
        populateList();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        populateList();
    }

    //region Private Methods

    private void setupRecyclerview()
    {
        mLightsList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mLightsList.setHasFixedSize(true);
        mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.ZONE,  PeripheralType.USER_LOGGED);
        mLightsList.setAdapter(mScannedPeripheralsAdapter);
    }

    public void populateList()
    {
        // An empty presenter list skips the refresh, so rows shown before are kept.
        if(mListener.getFixturePresenter().getCurrentFixtures().size() > 0)
        {
            mScannedPeripheralsAdapter.refreshList(mListener.getFixturePresenter().getCurrentFixtures());
        }
    }
    //endRegion

}
