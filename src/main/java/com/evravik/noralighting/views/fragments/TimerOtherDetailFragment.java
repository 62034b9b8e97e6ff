/*
 * Timer version of the base "other detail" screen. Its arguments come from the listener's
 * getBundle, and TELINK_TYPE is read into mType when arguments exist. It labels the base delete
 * button for timers and sends clicks to the presenter's removeTimerOnDetail.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseOtherDetailFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;

public class TimerOtherDetailFragment extends BaseOtherDetailFragment {

    public static TimerOtherDetailFragment newInstance(OnBundleNeed listener){
        TimerOtherDetailFragment fragment = new TimerOtherDetailFragment();
        fragment.setArguments(listener.getBundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            try {
                // A failed cast is caught and printed, leaving mType at whatever value it already
                // had.
                mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    private void configView(){
        mDeleteButton.setText(R.string.remove_timer);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No dialog is shown here, so the click goes straight to the presenter.
                mListener.getTimerPresenter().removeTimerOnDetail();
            }
        });
    }

}
