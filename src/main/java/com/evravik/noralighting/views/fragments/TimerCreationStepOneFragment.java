/*
 * First step of timer creation: naming the timer. When Next is pressed and the name passes
 * validation, the timer presenter's createTimer runs. It then opens step two with a new bundle
 * holding the name and the TIMER type. An invalid name shows an error and stays on this screen.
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

public class TimerCreationStepOneFragment extends BaseCreationStepOneFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_timers), true, false, null);
        mListener.showBottomTab();
    }

    private void configView() {
        // Reuses the base step-one views, changing only the hint and title for timers.
        mTelinkName.setHint(R.string.timer_hint_example);
        mTitle.setText(R.string.name_your_timer);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When validation fails, no timer is created and there is no navigation. The
                // message shown is the zone-name error string.
                if (StringsHelper.validateField(mTelinkName.getText())) {
                    // createTimer is called before the step-two fragment is built, so it has
                    // already run when zone selection starts.
                    mListener.getTimerPresenter().createTimer();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, TimerCreationStepTwoFragment.newInstance(buildBundle()), true);
                } else {
                    mListener.showMessageByString(getString(R.string.error_zone_name_failure));
                }
            }
        });
    }

    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        // The name is stored as typed; later steps upper-case it only for display.
        bundle.putString("NAME", String.valueOf(mTelinkName.getText()));
        // The type goes under "TELINK_TYPE", the same key the detail fragments read from their
        // arguments.
        bundle.putSerializable("TELINK_TYPE", TelinkType.TIMER);
        return bundle;
    }
}
