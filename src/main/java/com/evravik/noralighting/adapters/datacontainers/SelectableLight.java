/*
 * Adds a selected flag to LightView for lists where fixtures can be picked. Equality and hashing
 * are inherited and still come only from the light's address, so the selection state never affects
 * them.
 */
package com.evravik.noralighting.adapters.datacontainers;

import com.evravik.noralighting.peripherals.telink.TelinkLight;

public class SelectableLight extends LightView{

    /**
     * Is the fixture selected
     */
    boolean selected;

    public SelectableLight(TelinkLight telinkLight, boolean selected, boolean isTurnedOn, boolean isOnline) {
        super(telinkLight, isTurnedOn, isOnline);
        this.telinkLight = telinkLight;
        this.selected = selected;
        this.isTurnedOn = isTurnedOn;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
