package com.evravik.noralighting.enums;

/**
 * Types of Presets
 */
public enum Presets {

    /**
     * Three fixed preset slots; the ordinal gives slot 0 to 2.
     */
    PRESET_1, PRESET_2, PRESET_3;

}
