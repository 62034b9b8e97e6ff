package com.evravik.noralighting.enums;

/**
 * Status for Telink Connected peripherals
 */
public enum TelinkStatus {

    /**
     * Two states only: newly added versus already known peripheral.
     */
    NEW, EXISTING;
}
