/*
 * Shows a vertical list of scanned peripherals for adding fixtures. The list's peripheral category
 * comes from the ScanType given to newInstance. That type is stored in the fragment arguments,
 * read back in onCreate and used when onViewCreated builds the adapter, so only a fragment made
 * through newInstance can show remotes. Each onResume sets the toolbar and hides the bottom tab
 * through the host listener.
 */
package com.evravik.noralighting.views.fragments;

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
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseHomeFragment;
import com.evravik.noralighting.widgets.CustomPullToRefreshView;
import com.evravik.noralighting.widgets.CustomTextView;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class AddFixturesFragment extends BaseHomeFragment
{
    /**
     * Bundle key that newInstance writes the ScanType under and onCreate reads it back from.
     */
    private static final String DEVICE = "DEVICE";

    // Fields
    private RecyclerView            mTelinkList;
    private ScannedPeripheralsAdapter mScannedPeripheralsAdapter;
    private PullToRefreshView       mSwipeToRefresh;
    private View mAddTelinkButton;
    private CustomTextView          mHeaderTitle;
    private View                    mTutorialButton;
    private ScanType mDeviceType;

    /**
     * Stores the type as a Serializable argument, so it survives when the system recreates the
     * fragment from its arguments.
     */
    public static AddFixturesFragment newInstance(ScanType deviceType)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable(DEVICE, deviceType);
        AddFixturesFragment fragment = new AddFixturesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            // Stays null when the bundle has no DEVICE entry, and setupRecyclerView then treats it
            // like any non-remote type.
            mDeviceType = (ScanType) getArguments().getSerializable(DEVICE);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_add_fixtures_v2, container, false);

        mTelinkList = (RecyclerView) view.findViewById(R.id.list_container);
        mSwipeToRefresh = (PullToRefreshView) view.findViewById(R.id.swipe_refresh);
        mHeaderTitle = (CustomTextView) view.findViewById(R.id.empty_title);
        mAddTelinkButton = view.findViewById(R.id.add_telink_button);
        mTutorialButton = view.findViewById(R.id.need_help_label);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreateView because setupSwipeToRefresh finds its progress
        // view through getView(), which is only set once onCreateView has returned.
        setupRecyclerView();
        setupSwipeToRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so the title and select-all action come back after another screen
        // has changed the toolbar.
        mListener.configToolbar(getString(R.string.add), true, true,  getString(R.string.select_all));
        mListener.hideBottomTab();
    }

    //region Private Methods

    private void setupRecyclerView()
    {
        mTelinkList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mTelinkList.setHasFixedSize(true);
        // Example: ScanType.REMOTE gives PeripheralType.REMOTE, while any other value, or null,
        // gives PeripheralType.NEW; both use TelinkType.FIXTURE.
        if(mDeviceType == ScanType.REMOTE)
        {
            mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.FIXTURE,  PeripheralType.REMOTE);
        }
        else
        {
            mScannedPeripheralsAdapter = new ScannedPeripheralsAdapter(getActivity(), TelinkType.FIXTURE,  PeripheralType.NEW);
        }
        mTelinkList.setAdapter(mScannedPeripheralsAdapter);
    }

    private void setupSwipeToRefresh()
    {
        CustomPullToRefreshView pullToRefreshView = new CustomPullToRefreshView(mSwipeToRefresh);
        pullToRefreshView.setProgressView(getActivity(), getView().findViewById(R.id.pull_to_refresh_progress_view));
        mSwipeToRefresh.setRefreshView(pullToRefreshView);
        mSwipeToRefresh.setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The listener only toggles the indicator: it is shown, then hidden 3000 ms later
                // by a Handler on the calling thread's looper, and the list is not reloaded.
                mSwipeToRefresh.setRefreshing(true);

                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }, 3000);
            }
        });
    }


}
