package com.evravik.noralighting.enums;

/**
 * Easy access to the current selected color
 */
public enum RGB {

    /**
     * Besides the three channels, TRANSPARENT is also a valid current selection.
     */
    RED, GREEN, BLUE, TRANSPARENT;

}
