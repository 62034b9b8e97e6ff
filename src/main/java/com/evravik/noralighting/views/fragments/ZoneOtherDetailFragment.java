/*
 * Shows a zone's secondary detail screen, which has a remove button and an assign-remote button,
 * and sends both clicks to the zone presenter of the host activity. The arguments come from the
 * listener's bundle, and onCreate reads the zone's TelinkType from them. The calls run in order:
 * onCreate reads the arguments, onCreateView binds both buttons, then onViewCreated wires them in
 * configView, which needs both buttons already bound.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseOtherDetailFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;

public class ZoneOtherDetailFragment extends BaseOtherDetailFragment {

    /**
     * Bound in onCreateView from assign_remote_button and wired in configView.
     */
    protected CustomButton mRemotesButton;

    /**
     * The arguments are whatever bundle the listener returns at this moment, and the listener
     * itself is not kept.
     */
    public static ZoneOtherDetailFragment newInstance(OnBundleNeed listener) {
        ZoneOtherDetailFragment fragment = new ZoneOtherDetailFragment();
        fragment.setArguments(listener.getBundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Replaces the base layout entirely, so mDeleteButton must be bound here too, because the
        // base onCreateView is never called.
        View rootView = inflater.inflate(R.layout.fragment_zone_other_detail, container, false);
        mDeleteButton = (CustomButton) rootView.findViewById(R.id.delete_button);
        mRemotesButton = (CustomButton) rootView.findViewById(R.id.assign_remote_button);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // A missing key leaves mType null. A value of another type throws
                // ClassCastException, which is caught and printed, so mType keeps its previous
                // value.
                mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configView runs after super so the buttons bound in onCreateView exist.
        configView();
    }

    private void configView() {
        mDeleteButton.setText(R.string.remove_zone);
        mRemotesButton.setText(R.string.assign_a_button);

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is the host activity, cast in BaseFragment.onAttach, and it supplies
                // the shared zone presenter.
                mListener.getZonePresenter().removeZoneOnDetail();
            }
        });

        mRemotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.getZonePresenter().setRemoteToZone();
            }
        });
    }
}
