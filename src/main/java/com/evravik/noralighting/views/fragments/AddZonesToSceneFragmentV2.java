/*
 * Shows the zone presenter's zones as selectable rows, using the TelinkType passed to newInstance
 * for the adapter. It has no refresh control and registers no listener, so the rows change only
 * when populateList runs on each resume.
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
import com.evravik.noralighting.adapters.SelectableZonesAdapter;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;

public class AddZonesToSceneFragmentV2 extends BaseFragment
{
    /**
     * Bundle key that newInstance writes the type under and onCreate reads from.
     */
    private static final String TYPE = "TYPE";

    // Fields
    private RecyclerView mZonesList;
    private SelectableZonesAdapter mSelectableZonesAdapter;
    private TelinkType mType;

    /**
     * Use this factory so mType is set; a fragment built without arguments passes a null type to
     * the adapter.
     */
    public static AddZonesToSceneFragmentV2 newInstance(TelinkType type)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE, type);
        AddZonesToSceneFragmentV2 fragment = new AddZonesToSceneFragmentV2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Read before onViewCreated, which builds the adapter from mType.
            mType = (TelinkType) getArguments().getSerializable(TYPE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_fixture_scanner, container, false);
        mZonesList = (RecyclerView) view.findViewById(R.id.list_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Only the adapter is built here; the first fill comes from onResume, which always follows
        // view creation.
        setupRecyclerview();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reloading on every resume picks up zones added or removed while another screen was
        // shown.
        populateList();
    }

    //region Private Methods

    private void setupRecyclerview()
    {
        mZonesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mZonesList.setHasFixedSize(true);
        mSelectableZonesAdapter = new SelectableZonesAdapter(getActivity(), mType,  PeripheralType.USER_LOGGED);
        mZonesList.setAdapter(mSelectableZonesAdapter);
    }

    public void populateList()
    {
        // An empty zone list clears the rows, so zones removed elsewhere leave the screen.
        mSelectableZonesAdapter.refreshList(mListener.getZonePresenter().getZones());
    }
}
