/*
 * First step of zone creation, where the user enters the zone name. Next checks the name with
 * StringsHelper. A valid name makes the zone presenter create a zone, then opens step two with a
 * bundle holding TELINK_TYPE ZONE and the NAME. An invalid name shows an error message and stays
 * on this step.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseCreationStepOneFragment;

public class ZoneCreationStepOneFragment extends BaseCreationStepOneFragment {

    //region Constructor
    public ZoneCreationStepOneFragment() {
    }
    //endregion

    //region Events
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_zones), true, false, null);
    }
    //endregion

    //region Methods
    private void configView() {
        mTelinkName.setHint(R.string.zone_hint_example);
        mTitle.setText(R.string.name_your_zone);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringsHelper.validateField(mTelinkName.getText())) {
                    // Runs on every valid Next, so going back and pressing Next again calls
                    // createZone again.
                    mListener.getZonePresenter().createZone();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container,
                            ZoneCreationStepTwoFragment.newInstance(buildBundle()), true);
                } else {
                    // The user stays on this step and nothing is sent to the presenter.
                    mListener.showMessageByString(getString(R.string.error_zone_name_failure));
                }
            }
        });
    }

    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        // NAME is the key that steps two and three read to show the zone title.
        bundle.putSerializable("TELINK_TYPE", TelinkType.ZONE);
        bundle.putString("NAME", String.valueOf(mTelinkName.getText()));
        return bundle;
    }
    //endregion
}
