/*
 * Second step of timer creation: choosing zones. Each resume installs the timer adapter and
 * refreshes it with the zone presenter's zones, and a pull-to-refresh refreshes it again. Next
 * with zones selected calls setSelectedZones and opens step three. With no zones selected, a
 * confirmation dialog appears, and confirming opens step three without calling setSelectedZones.
 * The arguments bundle is passed on unchanged in both cases.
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

public class TimerCreationStepTwoFragment extends BaseCreationStepTwoFragment {

    public static TimerCreationStepTwoFragment newInstance(Bundle needBundle) {
        TimerCreationStepTwoFragment f = new TimerCreationStepTwoFragment();
        f.setArguments(needBundle);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        configView();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_timers), true, false, null);
        mListener.showBottomTab();
        // setAdapter runs before populateList so that the instanceof check in populateList sees
        // the adapter just set.
        setAdapter(TelinkType.TIMER);
        populateList();
    }

    private void populateList() {
        // Only a SelectableZonesAdapter is refreshed; any other adapter is left as it is.
        if (mTelinkList.getAdapter() instanceof SelectableZonesAdapter) {
            ((SelectableZonesAdapter) mTelinkList.getAdapter()).refreshList(mListener.getZonePresenter().getZones());
        }
    }

    private void configView() {
        if (getArguments() != null) {
            mTitle.setText(R.string.select_zones_for);
            mTelinkName.setText(getArguments().getString("NAME").toUpperCase(Locale.US));
        }
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is read from the timer presenter, and setSelectedZones runs only
                // when at least one zone is chosen.
                if (mListener.getTimerPresenter().getSelectedZones().size() > 0) {
                    mListener.getTimerPresenter().setSelectedZones();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, TimerCreationStepThreeFragment.newInstance(getArguments()), true);
                } else {
                    // The dialog lets the user go back and pick zones or continue with none.
                    MessageYesNoDialogFragment confirmDialog = new MessageYesNoDialogFragment(
                            getActivity(),
                            getString(R.string.logout_warn),
                            getString(R.string.no_zones_selected_creating_timer),
                            getString(R.string.no_go_back),
                            getString(R.string.yes_create_it),
                            new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                                @Override
                                public void onDialogAction(MessageYesNoDialogFragment dialog) {
                                    // The dialog is dismissed before navigating. On this path
                                    // setSelectedZones is not called.
                                    dialog.dismiss();
                                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, TimerCreationStepThreeFragment.newInstance(getArguments()), true);
                                }

                                // Cancelling does nothing further, so the user stays on this step
                                // with the same selection.
                                @Override
                                public void onDialogCancel() {

                                }
                            });
                    // The dialog is shown on the activity's fragment manager under a fixed tag.
                    confirmDialog.show(getActivity().getSupportFragmentManager(), "NO_ZONES_TIMER_SELECTED_DIALOG");
                }
            }
        });
    }

    @Override
    protected void onRefreshPulled() {
        super.onRefreshPulled();
        populateList();
    }
}
