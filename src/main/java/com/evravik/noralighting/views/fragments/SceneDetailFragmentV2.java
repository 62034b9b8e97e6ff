/*
 * Shows the edit screen for an existing scene. Its arguments come from
 * CognitoMapBuilder.updateRealValuesToViewModel, and configView reads the type and name from them
 * and wires the save and name-edit listeners. setupCurrentTab then opens the tab that matches what
 * the scene already has set. Name edits go into mPickersBundle under "NAME", while the save button
 * passes getArguments() to the scene presenter. onResume sets the scenes toolbar and shows the
 * bottom tab each time the fragment comes back.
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

public class SceneDetailFragmentV2 extends BaseTelinkDetailFragment {

    /**
     * The bundle returned by updateRealValuesToViewModel becomes the arguments, so every later
     * getArguments() read in this fragment sees that result rather than needBundle as passed in.
     */
    public static SceneDetailFragmentV2 newInstance(Bundle needBundle) {
        SceneDetailFragmentV2 f = new SceneDetailFragmentV2();
        f.setArguments(CognitoMapBuilder.updateRealValuesToViewModel(needBundle));
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // configView runs first so the type and name are in place, and setTabLayout runs before
        // setupCurrentTab so the tabs exist before one is opened and selected.
        configView();
        setTabLayout();
        setupCurrentTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_scenes), true, false, null);
        mListener.showBottomTab();
    }

    private void configView() {
        // The scene's type is kept in mTelinkType, read from the same "TELINK_TYPE" key that the
        // creation steps write.
        mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
        if (getArguments() != null) {
            mTitle.setText(R.string.edit_scene);
            // Locale.US makes the upper-casing independent of the device language, so a name such
            // as "living" always shows as "LIVING".
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mSaveButton.setText(R.string.save_changes);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bundle is read when the click happens, so it carries whatever the arguments
                // hold at that moment.
                mListener.getScenePresenter().saveScene(getArguments());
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
                // Each edit stores the whole current text, so after typing "Den" the bundle holds
                // "Den" and not just the last letter.
                mPickersBundle.remove("NAME");
                mPickersBundle.putString("NAME", String.valueOf(s));
            }

        });
    }

    private void setupCurrentTab() {

        // The checks run in priority order: a set color wins over brightness or temperature, which
        // wins over the first tab. If both flags are true, the third tab opens. Missing keys read
        // as false, so the first tab is the default.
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
