package com.evravik.noralighting.enums;

/**
 * Types of peripherals
 */
public enum TelinkType {

    /**
     * ZONE also makes TelinkViewHolder look up the remote icon.
     */
    SCENE, TIMER, ZONE, FIXTURE;

}
