/*
 * Signs up a fresh account and walks the five bottom tabs of home in enum order, checking the
 * fragment in the main container, the title bar text and saving a PNG for each. Back pressed on
 * the last tab must then finish the activity.
 */
package com.evravik.noralighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.FixturesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ProfileFragment;
import com.evravik.noralighting.views.fragments.ScenesEmptyListFragment;
import com.evravik.noralighting.views.fragments.TimersEmptyListFragment;
import com.evravik.noralighting.views.fragments.ZonesEmptyListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeShellTest {

    /**
     * A new account's home: each bottom tab opens its screen (the empty ones, as it has nothing
     * yet) under its title; Back on a top tab closes home.
     */
    @Test
    public void bottomTabsOpenTheirScreens() throws Exception {
        BaseHomeActivity home = AccountSteps.signUp("alice", "alice@example.com", "secret123");
        // Screens and titles follow BottomTabs.values() by index, so index i pairs tab, screen
        // class and title; reordering the enum breaks the pairing.
        Class<?>[] screens = {ZonesEmptyListFragment.class, ScenesEmptyListFragment.class,
                FixturesEmptyListFragment.class, TimersEmptyListFragment.class, ProfileFragment.class};
        String[] titles = {"Zones", "Scenes", "Fixtures", "Timers", "Profile"};
        for (int i = 0; i < screens.length; i++) {
            LightSteps.openTab(home, BottomTabs.values()[i]);
            // 3000 ms of main-looper time lets the tab's fragment transaction and screen settle
            // before it is read.
            Screens.pass(3000);
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], ((TextView) home.findViewById(R.id.title_bar)).getText().toString());
            // File names follow index and lower-cased title, for example home_2_fixtures.
            Screens.save(home, "home_" + i + "_" + titles[i].toLowerCase());
        }
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
