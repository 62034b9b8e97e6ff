/*
 * Drives the second step of creating a scene, where the user picks which zones the scene will
 * contain. On resume it installs a scene-type selectable adapter and fills it with the zone
 * presenter's zones; pull-to-refresh refills it the same way. The Next button decides how to leave
 * the step. With at least one zone selected, it first writes the selection into the scene through
 * the scene presenter and then opens step three. With none selected, it asks for confirmation and
 * opens step three without that write. The same argument bundle is handed on unchanged to step
 * three.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.SelectableZonesAdapter;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;

import java.util.Locale;

public class SceneCreationStepTwoFragment extends BaseCreationStepTwoFragment {

    public SceneCreationStepTwoFragment() {
        super();
    }

    /**
     * The bundle is stored as the fragment's arguments and later forwarded as-is to step three;
     * configView reads its "NAME" entry.
     */
    public static SceneCreationStepTwoFragment newInstance(Bundle args) {
        SceneCreationStepTwoFragment fragment = new SceneCreationStepTwoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        configView();
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.configToolbar(getString(R.string.title_scenes), true, false, null);
        mListener.showBottomTab();

        // The adapter must be set before populateList, because populateList only fills a
        // SelectableZonesAdapter and silently does nothing for any other adapter.
        setAdapter(TelinkType.SCENE);
        populateList();
    }

    private void populateList(){
        if (mTelinkList.getAdapter() instanceof SelectableZonesAdapter){
            ((SelectableZonesAdapter)mTelinkList.getAdapter()).refreshList(mListener.getZonePresenter().getZones());
        }
    }

    private void configView(){
        if (getArguments() != null) {
            mTitle.setText(R.string.select_zones_for);
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this branch calls setMembersToScene. The dialog's confirm action goes
                // straight to step three, so a scene confirmed with no zones never has members
                // written here.
                if (mListener.getScenePresenter().getSelectedZones().size() > 0) {
                    mListener.getScenePresenter().setMembersToScene();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, SceneCreationStepThreeFragment.newInstance(getArguments()), true);
                } else {
                    new MessageYesNoDialogFragment(getActivity(),
                            getString(R.string.logout_warn),
                            getString(R.string.no_zones_selected_creating_scene),
                            getString(R.string.no_go_back),
                            getString(R.string.yes_create_it),
                            new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                @Override
                                public void onDialogAction(MessageYesNoDialogFragment dialog) {
                                    dialog.dismiss();
                                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, SceneCreationStepThreeFragment.newInstance(getArguments()), true);
                                }

                                @Override
                                public void onDialogCancel() {
                                }
                            }).show(getActivity().getSupportFragmentManager(), "NO_ZONES_SCENE_SELECTED_DIALOG");
                }
            }
        });
    }

    @Override
    protected void onRefreshPulled() {
        // After the base refresh handling, the list is refilled from the zone presenter, the same
        // source used on resume.
        super.onRefreshPulled();

        populateList();
    }
}
