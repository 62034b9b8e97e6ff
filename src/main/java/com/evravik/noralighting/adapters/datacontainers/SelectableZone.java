/*
 * Holds a TelinkZone with on, online and selected flags for a list where zones can be picked.
 * Unlike SelectableLight, it does not extend LightView and overrides neither equals nor hashCode,
 * so instances compare by identity. setZone replaces the zone without touching the flags, which
 * keep whatever the constructor or setters last set.
 */
package com.evravik.noralighting.adapters.datacontainers;

import com.evravik.noralighting.peripherals.telink.TelinkZone;

/**
 * This is the view of a selectable zone
 */
public class SelectableZone {

    /**
     * Is the zone On
     */
    boolean isTurnedOn;

    /**
     * Is the zone Online
     */
    boolean isOnline;

    /**
     * Is the zone selected
     */
    boolean selected;

    /**
     * Zone instance
     */
    TelinkZone zone;

    public SelectableZone(TelinkZone telinkZone, boolean selected, boolean isTurnedOn, boolean isOnline) {
        this.zone = telinkZone;
        this.selected = selected;
        this.isTurnedOn = isTurnedOn;
        this.isOnline = isOnline;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TelinkZone getZone() {
        return zone;
    }

    public void setZone(TelinkZone zone) {
        this.zone = zone;
    }

    public boolean isTurnedOn() {
        return isTurnedOn;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setTurnedOn(boolean turnedOn) {
        isTurnedOn = turnedOn;
    }

}
