package com.evravik.noralighting.enums;

/**
 * Detailed view tab menu action
 */
public enum DetailTabs {

    /**
     * Tabs are named only by position, so their order decides which tab is which.
     */
    FIRST_TAB, SECOND_TAB, THIRD_TAB, FOURTH_TAB, FIFTH_TAB;

}
