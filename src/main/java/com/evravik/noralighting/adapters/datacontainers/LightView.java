/*
 * Wraps a TelinkLight with on and online flags for display. The constructor and setters set the
 * flags independently of the light, except setTelinkLight, which refreshes both from the light's
 * status. Equality and hashing use the content of the light's full address array, so two views of
 * the same address are equal whatever their flags.
 */
package com.evravik.noralighting.adapters.datacontainers;

import com.evravik.noralighting.peripherals.telink.TelinkLight;

import java.util.Arrays;

/**
 * This is the view of a Telink light
 */
public class LightView {

    /**
     * Is the fixture turned on
     */
    boolean isTurnedOn;

    /**
     * Is the fixture online
     */
    boolean isOnline;

    /**
     * Telink instance
     */
    TelinkLight telinkLight;

    public LightView(TelinkLight telinkLight ,boolean isTurnedOn, boolean isOnline) {
        this.telinkLight = telinkLight;
        this.isTurnedOn = isTurnedOn;
        this.isOnline = isOnline;
    }

    public TelinkLight getTelinkLight() {
        return telinkLight;
    }

    public boolean isTurnedOn() {
        return isTurnedOn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setTurnedOn(boolean turnedOn) {
        isTurnedOn = turnedOn;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Replacing the light also overwrites both flags from its status, so the view follows the new
     * light; a null light or status throws NullPointerException here.
     */
    public void setTelinkLight(TelinkLight telinkLight) {
        this.telinkLight = telinkLight;
        this.isOnline = telinkLight.getStatus().isOnline();
        this.isTurnedOn = telinkLight.getStatus().isPower();
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares the address bytes by content rather than by array identity,
        // keeping equality consistent with the Arrays.hashCode below.
        return obj instanceof LightView && Arrays.equals(this.getTelinkLight().getFullAddress(), ((LightView)obj).getTelinkLight().getFullAddress());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.getTelinkLight().getFullAddress());
    }
}
