package com.evravik.noralighting.enums;

/**
 * Filtered scanned peripherals
 */
public enum ScanType {

    /**
     * Selects whether a scan keeps fixtures or remotes.
     */
    FIXTURE, REMOTE;

}
