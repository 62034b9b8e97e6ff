/*
 * First step of scene creation. It reuses the base class's name field, title and next button,
 * relabelled for scenes. A valid name creates a scene on the presenter and then opens step two.
 * The scene name and the SCENE type go to step two in the bundle that buildBundle makes.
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

public class SceneCreationStepOneFragment extends BaseCreationStepOneFragment {

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(
                getString(R.string.title_scenes),
                true,
                false,
                null);
    }

    /**
     * Auxiliar methods
     */
    private void configView() {
        mTelinkName.setHint(R.string.scene_hint_example);
        mTitle.setText(R.string.name_your_scene);
        mNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An invalid name shows the zone-name error string and stays on this step;
                        // a valid one creates the scene on the presenter before step two is shown.
                        if (StringsHelper.validateField(mTelinkName.getText())) {
                            mListener.getScenePresenter().createScene();
                            NavigationHelper.replaceFragment(
                                    (BaseActivity) getActivity(), R.id.main_container, SceneCreationStepTwoFragment.newInstance(buildBundle()), true
                            );
                        } else {
                            mListener.showMessageByString(
                                    getString(R.string.error_zone_name_failure));
                        }
                    }
                }
        );
    }

    /**
     * Fresh bundle on each tap, holding the current name text; step three reads the same "NAME"
     * key from its own arguments.
     */
    private Bundle buildBundle() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("TELINK_TYPE", TelinkType.SCENE);
        bundle.putString("NAME", String.valueOf(mTelinkName.getText()));
        return bundle;
    }
}
