package com.evravik.noralighting.enums;

/**
 * Short peripheral info for easy access
 */
public enum PeripheralType {

    /**
     * Fresh new peripheral
     */
    NEW,

    /**
     * fixture associated with the logged user
     */
    USER_LOGGED,

    /**
     * Remote device
     */
    REMOTE;

}
