/*
 * Shows the secondary section of a scene's detail screen. The delete button is relabelled for
 * scenes and forwards clicks to the scene presenter's removeSceneOnDetail. Arguments come straight
 * from the OnBundleNeed host's getBundle, and onCreate reads the scene type from them into mType.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseOtherDetailFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;

public class SceneOtherDetailFragment extends BaseOtherDetailFragment {

    public static SceneOtherDetailFragment newInstance(OnBundleNeed need) {
        SceneOtherDetailFragment f = new SceneOtherDetailFragment();
        // The host's current bundle is handed over as this fragment's arguments, so the fragment
        // starts from what the host holds at creation time.
        f.setArguments(need.getBundle());
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the value is missing or is not a TelinkType, the error is printed and mType keeps
            // whatever value it already had.
            try {
                mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    private void configView() {
        mDeleteButton.setText(R.string.remove_scene);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No scene or bundle is passed from here; only the presenter call is made.
                mListener.getScenePresenter().removeSceneOnDetail();
            }
        });
    }
}
