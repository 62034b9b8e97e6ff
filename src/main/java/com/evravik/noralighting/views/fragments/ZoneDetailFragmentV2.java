/*
 * Zone edit screen built on BaseTelinkDetailFragment. newInstance passes its arguments through
 * CognitoMapBuilder.updateRealValuesToViewModel. After the base view is created, the screen fills
 * the title, name and save button, builds the tabs and opens one tab chosen from flags in the
 * bundle. Name edits are copied into mPickersBundle, and Save hands the fragment arguments to the
 * zone presenter's saveZone.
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

public class ZoneDetailFragmentV2 extends BaseTelinkDetailFragment {

    public static ZoneDetailFragmentV2 newInstance(Bundle args) {
        ZoneDetailFragmentV2 fragment = new ZoneDetailFragmentV2();
        fragment.setArguments(CognitoMapBuilder.updateRealValuesToViewModel(args));
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
        setTabLayout();
        setupCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar gets no right-hand button here, because saving uses mSaveButton.
        mListener.configToolbar(getString(R.string.title_zones), true, false, null);
        mListener.showBottomTab();
    }

    private void configView() {
        mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");

        if (getArguments() != null) {
            mTitle.setText(R.string.edit_zone);

            String name = getArguments().getString("NAME");
            // The name is shown in upper case using Locale.US, so the result does not depend on
            // the device language.
            mTelinkName.setText(name.toUpperCase(Locale.US));

        }

        mSaveButton.setText(R.string.save_changes);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false and the original fragment arguments to the presenter; name edits
                // are stored in mPickersBundle, not in these arguments.
                mListener.getZonePresenter().saveZone(false, getArguments());
            }
        });

        mTelinkName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit replaces the NAME entry, so mPickersBundle holds the field's latest
                // text.
                mPickersBundle.remove("NAME");
                mPickersBundle.putString("NAME", String.valueOf(s));
            }
        });
    }


    /**
     * The color flag takes priority over the brightness/temperature flag. With neither set, the
     * first tab opens, and each branch opens the section and selects the tab with the same index.
     */
    private void setupCurrentTab() {
        if (getBundle().getBoolean("IS_COLOR_SET")) {
            openSection(DetailTabs.THIRD_TAB.ordinal());
            selectTab(DetailTabs.THIRD_TAB.ordinal());
        } else if (getBundle().getBoolean("IS_BRIGHTEMP_SET")) {
            openSection(DetailTabs.SECOND_TAB.ordinal());
            selectTab(DetailTabs.SECOND_TAB.ordinal());
        } else {
            openSection(DetailTabs.FIRST_TAB.ordinal());
            selectTab(DetailTabs.FIRST_TAB.ordinal());
        }
    }
}
