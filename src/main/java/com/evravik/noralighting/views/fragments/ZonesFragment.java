/*
 * Lists the current zones in a tab and receives pushed updates from the presenter through
 * RefreshZonesListener. onResume registers this fragment, starts a fetch and immediately fills the
 * list from the presenter's current zones. The presenter's onZonesRefresh callback can then
 * replace the list; onPause unsubscribes. The add button is refused once eight zones exist, and
 * otherwise opens step one of zone creation.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.CurrentZonesAdapter;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.presenters.ZonePresenter;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseTabFragment;
import com.segment.analytics.Properties;

import java.util.List;
import java.util.Locale;

import lumenghz.com.pullrefresh.PullToRefreshView;

public class ZonesFragment extends BaseTabFragment implements ZonePresenter.RefreshZonesListener {

    /**
     * Created once per view in setupView and refilled by populateZones and onZonesRefresh.
     */
    private CurrentZonesAdapter currentZonesAdapter;

    public ZonesFragment() {
        //Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.configToolbar(getString(R.string.title_zones), false, false, null);
        // Registers before fetchZones so that a result delivered through the listener reaches
        // onZonesRefresh.
        mListener.getZonePresenter().setRefreshZonesListener(this);
        mListener.getZonePresenter().fetchZones();
        // Uses the zones the presenter already holds, which may predate the fetch just started.
        populateZones();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so updates only arrive while the fragment is
        // resumed.
        mListener.getZonePresenter().unsuscribeFromSubject();
    }

    private void setupView() {
        currentZonesAdapter = new CurrentZonesAdapter(getActivity(), mListener);
        mTelinkList.setAdapter(currentZonesAdapter);
        // This placeholder stays until setupTitle runs, which needs at least one zone.
        mHeaderTitle.setText(getString(R.string.no_zones_added_yet));
    }

    private void populateZones() {
        // With no zones, nothing changes: no tracking event, no list update and no title change.
        if (mListener.getZonePresenter().getZones().size() > 0) {
            Properties properties = new Properties();
            // The count is sent as a string; for example, 3 zones gives "3".
            properties.put("total_zones", String.valueOf(mListener.getZonePresenter().getZones().size()));
            TrackingManager.getInstance().trackEvent(getActivity(), "app_screen_zones", properties);
            currentZonesAdapter.populateList(mListener.getZonePresenter().getZones());
            setupTitle(mListener.getZonePresenter().getZones().size());
        }
    }

    private void setupListeners() {
        mAddTelinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is eight: with 7 zones the wizard opens, and with 8 or more a message
                // is shown instead.
                if (mListener.getZonePresenter().getZones().size() >= 8) {
                    mListener.showMessageByString(getString(R.string.max_zones_created));
                } else {
                    // The presenter's selected fixtures are cleared before step one is pushed.
                    mListener.getZonePresenter().cleanSelectedFixtures();
                    NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, new ZoneCreationStepOneFragment(), true);
                }
            }
        });

        setupSwipeListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner runs for a fixed three seconds; the refresh rereads the presenter's
                // cached zones and does not fetch.
                mSwipeToRefresh.setRefreshing(true);
                //Done to simulate a logic to refresh data
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeToRefresh.setRefreshing(false);
                    }
                }, 3000);
                populateZones();
            }
        });
    }

    private void setupTitle(int count) {
        // Callers only pass counts above zero. For example, 5 gives "5 ZONES ADDED", while 1 uses
        // the singular string. Locale.US keeps the digits ASCII.
        if (count > 1) {
            mHeaderTitle.setText(String.format(Locale.US, "%d ZONES ADDED", count));
        } else {
            mHeaderTitle.setText(R.string.one_zone_added);
        }
    }

    // region RefreshZonesListener *********************************************************************

    @Override
    public void onZonesRefresh(List<TelinkZone> zones) {
        // An empty list leaves the adapter and title as they were.
        if (zones.size() > 0) {
            currentZonesAdapter.populateList(zones);
            setupTitle(zones.size());
        }
    }

    // endregion RefreshZonesListener ******************************************************************
}
