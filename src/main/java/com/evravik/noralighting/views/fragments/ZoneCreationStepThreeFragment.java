/*
 * Last step of zone creation. It shows the zone name from the arguments in upper case and turns
 * the button into a save button. The button hands the whole arguments bundle to the zone
 * presenter's saveZone with true. These arguments are the bundle step two passes through
 * unchanged.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.views.fragments.bases.BaseCreationStepThreeFragment;

import java.util.Locale;

public class ZoneCreationStepThreeFragment extends BaseCreationStepThreeFragment {

    //region Constructor
    public ZoneCreationStepThreeFragment() {
    }

    public static ZoneCreationStepThreeFragment newInstance(Bundle bundle) {
        ZoneCreationStepThreeFragment fragment = new ZoneCreationStepThreeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    //endregion

    //region Events
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
        // Runs after configView, so the title and button text are set before the base tab setup.
        setTabLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_zones), true, false, null);
        mListener.showBottomTab();
    }
    //endregion

    //region Methods
    private void configView() {
        if (getArguments() != null) {
            mTitle.setText(R.string.set_zone);
            // Locale.US keeps the upper-casing independent of the device language; for example,
            // "kitchen" becomes "KITCHEN".
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }

        mNextButton.setText(R.string.save_zone);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arguments are passed as they stand, so the presenter receives the NAME and
                // TELINK_TYPE written in step one.
                mListener.getZonePresenter().saveZone(true, getArguments());
            }
        });
    }
    //endregion
}
