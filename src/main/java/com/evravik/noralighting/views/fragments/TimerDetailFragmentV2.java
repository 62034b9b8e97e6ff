/*
 * Edits an existing timer on a tabbed base detail screen, keeping its values in bundles instead of
 * a timer object. The arguments pass through CognitoMapBuilder before being set. The view shows
 * the upper-cased name and opens the second tab. Save requires an on or off hour and selected days
 * in the arguments before upserting them, while name edits go into mPickersBundle.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.DetailTabs;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.CognitoMapBuilder;
import com.evravik.noralighting.views.fragments.bases.BaseTelinkDetailFragment;

import java.util.Locale;

public class TimerDetailFragmentV2 extends BaseTelinkDetailFragment {

    public static TimerDetailFragmentV2 newInstance(Bundle bundle){
        TimerDetailFragmentV2 fragmentV2 = new TimerDetailFragmentV2();
        fragmentV2.setArguments(CognitoMapBuilder.updateRealValuesToViewModel(bundle));
        return fragmentV2;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configView();

        setTabLayout();
        // The screen opens on the second tab rather than the first.
        selectTab(DetailTabs.SECOND_TAB.ordinal());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Unlike the older detail screen, no right-hand toolbar label is passed, and saving is
        // done with mSaveButton.
        mListener.configToolbar(getString(R.string.title_timers),true,false,null);
        mListener.showBottomTab();
    }

    private void configView(){
        mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
        if(getArguments() != null) {
            mTitle.setText(R.string.edit_timer);
            // Upper-cased with US rules, so the result does not depend on the device locale.
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));

        }
        mSaveButton.setText(R.string.save_changes);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either hour is enough. For example, arguments holding only TIMER_HOUR_OFF and
                // DAYS_SELECTED are upserted, while ones with no days get the no-day message.
                if(getArguments() != null && (getArguments().getSerializable("TIMER_HOUR_ON") != null || getArguments().getSerializable("TIMER_HOUR_OFF") != null)) {
                    if (getArguments().getSerializable("DAYS_SELECTED") != null)
                        mListener.getTimerPresenter().upsertTimer(getArguments());
                    else
                        mListener.showMessageByString(getString(R.string.no_day_selected));
                }else{
                    mListener.showMessageByString(getString(R.string.no_on_off_selected));
                }
            }
        });

        mTelinkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Stores the latest typed name under "NAME" on each edit.
                mPickersBundle.remove("NAME");
                mPickersBundle.putString("NAME", String.valueOf(editable));
            }
        });
    }
}
