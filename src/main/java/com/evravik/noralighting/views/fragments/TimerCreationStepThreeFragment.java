/*
 * Third step of timer creation: choosing on and off times and days through a
 * TimerSwitchSelectorFragment child. The child gets this fragment as its OnBundleNeed, whose
 * getBundle and setBundle map onto the fragment's arguments. Next requires an on or off hour and
 * then selected days, and only then passes the arguments to step four. Otherwise it shows a
 * message for the first check that failed.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.Locale;

public class TimerCreationStepThreeFragment extends BaseFragment implements OnBundleNeed {

    private CustomTextView mTitle;
    private CustomTextView mTelinkName;
    private CustomButton mNextButton;

    public static TimerCreationStepThreeFragment newInstance(Bundle needBundle) {
        TimerCreationStepThreeFragment f = new TimerCreationStepThreeFragment();
        f.setArguments(needBundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is the same layout step four uses, with a title, a name, a button and a child
        // container.
        View rootView = inflater.inflate(R.layout.fragment_timer_detail_step_three_v2, container, false);
        mTitle = (CustomTextView) rootView.findViewById(R.id.title);
        mTelinkName = (CustomTextView) rootView.findViewById(R.id.telink_name);
        mNextButton = (CustomButton) rootView.findViewById(R.id.add_new_telink_button);
        return rootView;
    }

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
        if (getArguments() != null) {
            mTitle.setText(R.string.set_timer);
            // The name comes from the bundle started in step one and passed on by step two.
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mNextButton.setText(R.string.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either hour is enough, so an on-only timer passes. When both are missing, only
                // the on/off message shows and the day check is never reached.
                if (getArguments() != null && (getArguments().getSerializable("TIMER_HOUR_ON") != null
                        || getArguments().getSerializable("TIMER_HOUR_OFF") != null)) {
                    if (getArguments().getSerializable("DAYS_SELECTED") != null) {
                        // The arguments bundle itself goes to step four, so the values the child
                        // wrote travel with it.
                        NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, TimerCreationStepFourFragment.newInstance(getArguments()), true);
                    } else {
                        mListener.showMessageByString(getString(R.string.no_day_selected));
                    }
                } else {
                    mListener.showMessageByString(getString(R.string.no_on_off_selected));
                }
            }
        });
        // Because the child writes through setBundle, its choices land in the arguments that the
        // Next check reads.
        getChildFragmentManager().beginTransaction().replace(R.id.child_container, TimerSwitchSelectorFragment.newInstance(this)).commit();
    }

    @Override
    public Bundle getBundle() {
        // Returns the arguments, so the child and the Next check work on the same bundle.
        return getArguments();
    }

    @Override
    public void setBundle(Bundle needBundle) {
        // Replaces the arguments with the child's bundle; later getArguments() calls return it.
        setArguments(needBundle);
    }
}
