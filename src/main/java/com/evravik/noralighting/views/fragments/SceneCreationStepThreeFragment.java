/*
 * Final step of scene creation: it shows the scene name from its arguments in upper case and saves
 * through the scene presenter when the button is tapped. The bundle given to newInstance becomes
 * the arguments and is passed whole to saveScene, so the presenter receives whatever keys the
 * caller put in it.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.views.fragments.bases.BaseCreationStepThreeFragment;

import java.util.Locale;

public class SceneCreationStepThreeFragment extends BaseCreationStepThreeFragment {

    public static SceneCreationStepThreeFragment newInstance(Bundle data) {
        SceneCreationStepThreeFragment fragment = new SceneCreationStepThreeFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
        setTabLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(
                getString(R.string.title_scenes),
                true,
                false,
                null);
        mListener.showBottomTab();
    }

    /**
     * Auxiliar methods
     */
    private void configView() {
        if (getArguments() != null) {
            mTitle.setText(R.string.set_scene);
            // Locale.US makes the upper-casing give the same result whatever the device's locale.
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mNextButton.setText(R.string.save_scene);
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Arguments are read at click time and passed unchanged to saveScene.
                        mListener.getScenePresenter().saveScene(getArguments());
                    }
                }
        );
    }
}
