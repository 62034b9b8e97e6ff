/*
 * Final step of timer creation. It shows the timer's name, hosts BrightTempSliderFragment as a
 * child for brightness and temperature, and saves through the timer presenter's upsertTimer. It
 * inflates the same layout as step three. The bundle from step three is held in mCurrentBundle;
 * the child reads it and can replace it through this fragment's OnBundleNeed methods. Save sends
 * whichever bundle is current at click time.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.Locale;

public class TimerCreationStepFourFragment extends BaseFragment implements OnBundleNeed {

    /**
     * These view fields are bound in onCreateView and used from configView onward.
     */
    private CustomTextView mTitle;
    private CustomTextView mTelinkName;
    private CustomButton mNextButton;
    /**
     * Starts as the arguments bundle in onCreate and is replaced whenever the child calls
     * setBundle.
     */
    private Bundle mCurrentBundle;

    public static TimerCreationStepFourFragment newInstance(Bundle needBundle) {
        TimerCreationStepFourFragment f = new TimerCreationStepFourFragment();
        f.setArguments(needBundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is the same layout step three uses, with a title, a name, a button and a child
        // container.
        View rootView = inflater.inflate(R.layout.fragment_timer_detail_step_three_v2, container, false);
        mTitle = (CustomTextView) rootView.findViewById(R.id.title);
        mTelinkName = (CustomTextView) rootView.findViewById(R.id.telink_name);
        mNextButton = (CustomButton) rootView.findViewById(R.id.add_new_telink_button);
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs before onViewCreated, so mCurrentBundle is set before the child
            // fragment is created and can ask for it.
            mCurrentBundle = getArguments();
        }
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
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mNextButton.setText(R.string.save_timer);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCurrentBundle is read at click time, so a bundle the child set through
                // setBundle after creation is the one saved.
                mListener.getTimerPresenter().upsertTimer(mCurrentBundle);
            }
        });
        // The child uses this fragment as its OnBundleNeed. It reads through getBundle and writes
        // through setBundle, both mCurrentBundle.
        getChildFragmentManager().beginTransaction().replace(R.id.child_container, BrightTempSliderFragment.newInstance(this)).commit();
    }

    @Override
    public Bundle getBundle() {
        // Returns the current bundle, the same one the save button sends.
        return mCurrentBundle;
    }

    @Override
    public void setBundle(Bundle needBundle) {
        // Only the field is swapped; the fragment's arguments keep the bundle that onCreate
        // copied.
        mCurrentBundle = needBundle;
    }
}
