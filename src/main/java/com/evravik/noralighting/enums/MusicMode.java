package com.evravik.noralighting.enums;

/**
 * Music mode of the app
 */
public enum MusicMode {

    /**
     * Two modes only; any switch on this type must handle both.
     */
    MUSIC_MODE, PARTY_MODE;

}
