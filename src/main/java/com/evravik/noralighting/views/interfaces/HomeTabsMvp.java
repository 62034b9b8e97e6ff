/*
 * Tabbed home view contract: it exposes its presenter and sets up the fixtures view for a tab
 * passed by name.
 */
package com.evravik.noralighting.views.interfaces;

import com.evravik.noralighting.presenters.HomeTabsPresenter;

public interface HomeTabsMvp extends BaseNavigationMvp {
    HomeTabsPresenter getHomeTabsPresenter();
    void setupFixturesView(String selectedTab);
}
