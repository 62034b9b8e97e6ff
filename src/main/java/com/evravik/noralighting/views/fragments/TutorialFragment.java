/*
 * Shows a help screen whose layout depends on the ScanType in its arguments. REMOTE gets the
 * remotes layout; any other value, including a missing one, gets the fixtures layout. Each choice
 * records its own tracking event. On resume the fragment hides the bottom tab and reconfigures the
 * toolbar.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;

public class TutorialFragment extends BaseFragment {

    //region Constants
    private static final String DEVICE = "DEVICE";
    //endregion

    //region Properties
    private ScanType mScanType;
    //endregion

    //region Constructor
    public TutorialFragment() {
    }

    public static TutorialFragment newInstance(ScanType type) {
        Bundle args = new Bundle();
        args.putSerializable(DEVICE, type);
        TutorialFragment fragment = new TutorialFragment();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region Events
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments mScanType stays null, which selects the fixtures layout below.
            mScanType = (ScanType) getArguments().getSerializable(DEVICE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (mScanType == ScanType.REMOTE) {
            view = inflater.inflate(R.layout.fragment_tutorial_remotes, container, false);
            // Tracked in onCreateView, so the event fires each time the view is rebuilt, not once
            // per fragment.
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_remotes_help", null);
        } else {
            view = inflater.inflate(R.layout.fragment_tutorial_fixtures, container, false);
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_fixtures_help", null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.hideBottomTab();
        mListener.configToolbar(null, true, false, null);
    }
    //endregion
}
