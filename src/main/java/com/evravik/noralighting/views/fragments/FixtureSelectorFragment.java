/*
 * Lets the user choose between adding a fixture and adding a remote. Each button replaces the
 * content of main_container with a PeripheralsScannerFragment for the matching ScanType through
 * NavigationHelper. On resume it sets the "add a fixture" toolbar title and shows the bottom tab
 * bar. The host activity must implement BaseHomeMvp and is held in mListener only between attach
 * and detach.
 */
package com.evravik.noralighting.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

public class FixtureSelectorFragment  extends Fragment {

    private BaseHomeMvp mListener;

    private View mFixtures;
    private View mRemotes;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement BaseHomeMvp, the failed cast is only printed and
            // mListener stays null.
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_fixtures_selector, container, false);

        mFixtures = view.findViewById(R.id.fixtures_button);
        mRemotes = view.findViewById(R.id.remotes_button);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.add_a_fixture), true,
                false, null);
        mListener.showBottomTab();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity; the next onAttach
        // sets it again.
        mListener = null;
    }

    private void configView(){
        mFixtures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is cast to BaseActivity because NavigationHelper expects one; the
                // scanner is built for fixtures here and for remotes below.
                NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container,
                        PeripheralsScannerFragment.newInstance(ScanType.FIXTURE), true);
            }
        });

        mRemotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container,
                        PeripheralsScannerFragment.newInstance(ScanType.REMOTE), true);
            }
        });
    }
}
