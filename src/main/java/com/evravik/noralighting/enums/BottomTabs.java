/*
 * Maps each bottom menu tab to a display label and to unselected and selected icon resources, so a
 * tab bar can swap icons when the selection changes. Every switch falls back to the Zones entry,
 * which only a constant without its own case would reach.
 */
package com.evravik.noralighting.enums;

import com.evravik.noralighting.R;

/**
 * Types of bottom menu action
 */
public enum BottomTabs {

    ZONES, SCENES, FIXTURES, TIMERS, PROFILE;

    public String getTabName(){
        switch (this) {
            case ZONES:
                return "Zones";
            case SCENES:
                return "Scenes";
            case FIXTURES:
                return "Fixtures";
            case TIMERS:
                return "Timers";
            case PROFILE:
                return "Profile";
        }
        return "Zones";
    }

    /**
     * Maps the index by declaration order, so index 2 gives "Fixtures" just as FIXTURES.ordinal()
     * is 2. It ignores the constant it is called on, and any index outside 0 to 4, including a
     * negative one, returns "Zones".
     */
    public String getTabName(int index){
        switch (index) {
            case 0:
                return "Zones";
            case 1:
                return "Scenes";
            case 2:
                return "Fixtures";
            case 3:
                return "Timers";
            case 4:
                return "Profile";
        }
        return "Zones";
    }

    public Integer getUnSelectDrawable(){
        switch (this) {
            case ZONES:
                return R.mipmap.menu_zones;
            case SCENES:
                return R.mipmap.menu_scenes;
            case FIXTURES:
                return R.mipmap.menu_fixtures;
            case TIMERS:
                return R.mipmap.menu_timer;
            case PROFILE:
                return R.mipmap.menu_profile;
        }
        return R.mipmap.menu_zones;
    }

    /**
     * Each selected icon is the _selected counterpart of the icon getUnSelectDrawable returns for
     * the same tab.
     */
    public Integer getSelectDrawable(){
        switch (this) {
            case ZONES:
                return R.mipmap.menu_zones_selected;
            case SCENES:
                return R.mipmap.menu_scenes_selected;
            case FIXTURES:
                return R.mipmap.menu_fixtures_selected;
            case TIMERS:
                return R.mipmap.menu_timer_selected;
            case PROFILE:
                return R.mipmap.menu_profile_selected;
        }
        return R.mipmap.menu_zones_selected;
    }

}
