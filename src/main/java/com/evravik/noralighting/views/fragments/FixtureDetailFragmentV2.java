/*
 * Edits a fixture using the shared BaseTelinkDetailFragment layout and fills in its title, name
 * field, save button and tabs. newInstance passes the given bundle through
 * CognitoMapBuilder.updateRealValuesToViewModel and sets the result as the arguments. Once the
 * view exists, it configures the view, builds the tabs and opens the tab that matches the saved
 * color state. Name edits are copied into mPickersBundle, and Save hands the arguments bundle to
 * the fixture presenter.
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

public class FixtureDetailFragmentV2 extends BaseTelinkDetailFragment {

    public static FixtureDetailFragmentV2 newInstance(Bundle fixtureBundle) {
        FixtureDetailFragmentV2 fragment = new FixtureDetailFragmentV2();
        fragment.setArguments(CognitoMapBuilder.updateRealValuesToViewModel(fixtureBundle));
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
        // The tabs are built first so that setupCurrentTab can select one.
        setTabLayout();
        setupCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_fixtures), true,
                false, null);
        mListener.showBottomTab();
    }

    private void configView(){
        mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
        if(getArguments() != null){
            mTitle.setText(R.string.edit_fixture);
            // The name is shown upper-cased with the US locale so the result does not depend on
            // the device language.
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mSaveButton.setText(R.string.save_changes);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.getFixturePresenter().saveFixture(getArguments());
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
            public void afterTextChanged(Editable editable) {
                // The typed name replaces any earlier NAME entry in mPickersBundle after every
                // edit.
                mPickersBundle.remove("NAME");
                mPickersBundle.putString("NAME", String.valueOf(editable));
            }
        });
    }

    private void setupCurrentTab() {
        // A fixture with a saved color opens on the second tab and any other fixture on the first;
        // the enum ordinal serves as both the section index and the tab index.
        if (getBundle().getBoolean("IS_COLOR_SET")) {
            openSection(DetailTabs.SECOND_TAB.ordinal());
            selectTab(DetailTabs.SECOND_TAB.ordinal());
        } else {
            openSection(DetailTabs.FIRST_TAB.ordinal());
            selectTab(DetailTabs.FIRST_TAB.ordinal());
        }
    }
}
