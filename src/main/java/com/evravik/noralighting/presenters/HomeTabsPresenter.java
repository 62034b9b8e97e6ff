/*
 * Decides which bottom tab the home screen opens on and whether a tab should show its empty-state
 * view, by asking the zones, scenes, fixtures and timers managers for their current lists. Both
 * methods only read those lists and keep no state of their own, and the two remaining methods do
 * nothing.
 */
package com.evravik.noralighting.presenters;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.views.interfaces.HomeTabsMvp;

public class HomeTabsPresenter extends BasePresenter<HomeTabsMvp> {

    /**
     * Returns false only when the tab's list is non-null and has at least one entry; a null or
     * empty list keeps the default true, so a TIMERS tab with zero timers shows its empty screen.
     */
    public boolean showEmptyScreenView(BottomTabs tab) {
        boolean result = true;
        switch (tab) {
            case SCENES:
                if(ScenesManager.getInstance().getCurrentScenes() != null && ScenesManager.getInstance().getCurrentScenes().size() != 0)
                    result = false;
                break;
            case FIXTURES:
                if(FixturesManager.getInstance(view.getContext()).getCurrentFixtures() != null && FixturesManager.getInstance(view.getContext()).getCurrentFixtures().size() != 0)
                    result = false;
                break;
            case TIMERS:
                if(TimersManager.getInstance().getCurrentTimers() != null && TimersManager.getInstance().getCurrentTimers().size() != 0)
                    result = false;
                break;
            // Every tab not matched above, ZONES included, is judged by the zones list.
            default:
                if(ZonesManager.getInstance().getCurrentZones() != null && ZonesManager.getInstance().getCurrentZones().size() != 0)
                    result = false;
        }

        return result;
    }

    public BottomTabs chooseInitialFragment() {
        BottomTabs initialTab = BottomTabs.FIXTURES;

        //If at least one zone exists, we will show the ZONES tab. In other case, FIXTURES tab will be the first one.
        if(ZonesManager.getInstance().getCurrentZones() != null && !ZonesManager.getInstance().getCurrentZones().isEmpty())
            initialTab = BottomTabs.ZONES;

        return initialTab;
    }

    public void setupFixturesTab() {
        //Intentionally empty.
    }

    public void observeScannedFixtures() {
        //Intentionally empty.
    }
}
