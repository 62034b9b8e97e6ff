/*
 * Second step of zone creation, where the user picks fixtures. Each resume installs a ZONE adapter
 * and fills it with the fixture presenter's current fixtures, and a pull to refresh fills it
 * again. The selection count on Next comes from the zone presenter, not from the list. With at
 * least one light selected, the fragment goes straight to step three with the same arguments. With
 * none selected, a confirmation dialog lets the user continue anyway or stay.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.ScannedPeripheralsAdapter;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;

import java.util.Locale;

public class ZoneCreationStepTwoFragment extends BaseCreationStepTwoFragment {

    //region Constructor
    public ZoneCreationStepTwoFragment() {
    }

    public static ZoneCreationStepTwoFragment newInstance(Bundle bundle) {
        ZoneCreationStepTwoFragment fragment = new ZoneCreationStepTwoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    //endregion

    //region Events
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_zones), true, false, null);
        mListener.showBottomTab();
        // The adapter must be set before populateList, which only fills an adapter of the expected
        // type.
        setAdapter(TelinkType.ZONE);
        populateList();
    }
    //endregion

    //region Methods
    private void populateList() {
        // Filled only when the base installed a ScannedPeripheralsAdapter; with any other adapter
        // the list is left as is.
        if (mTelinkList.getAdapter() instanceof ScannedPeripheralsAdapter) {
            ((ScannedPeripheralsAdapter) mTelinkList.getAdapter()).refreshList(mListener.getFixturePresenter().getCurrentFixtures());
        }
    }

    private void configView() {
        if (getArguments() != null) {
            mTitle.setText(R.string.select_fixtures_for);
            // Locale.US keeps the upper-cased name the same on every device language.
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count comes from the zone presenter, so a fixture counts as selected only
                // once the adapter has reported it there.
                if (mListener.getZonePresenter().getSelectedTelinkLights().size() > 0) {
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container,
                            ZoneCreationStepThreeFragment.newInstance(getArguments()), true);
                } else {
                    // Zero fixtures is allowed but needs confirmation; the arguments passed on are
                    // the same bundle in both paths.
                    new MessageYesNoDialogFragment(getActivity(), getString(R.string.logout_warn),
                            getString(R.string.no_fixtures_selected_creating_zone),
                            getString(R.string.no_go_back), getString(R.string.yes_create_it), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                        @Override
                        public void onDialogAction(MessageYesNoDialogFragment dialog) {
                            dialog.dismiss();
                            NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container,
                                    ZoneCreationStepThreeFragment.newInstance(getArguments()), true);
                        }

                        // Cancelling does nothing, so the user stays on this step to pick
                        // fixtures.
                        @Override
                        public void onDialogCancel() {
                        }
                    }).show(getActivity().getSupportFragmentManager(), "NO_FIXTURES_SELECTED_DIALOG");
                }
            }
        });
    }
    //endregion

    //region Overrides
    @Override
    protected void onRefreshPulled() {
        // The base refresh handling runs first, then the list is rebuilt from the fixture
        // presenter.
        super.onRefreshPulled();
        populateList();
    }
    //endregion
}
