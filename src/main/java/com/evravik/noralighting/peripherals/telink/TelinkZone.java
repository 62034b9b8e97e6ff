/*
 * Models a lighting zone: an address, a name, a status and a list of member lights, plus a flag
 * for whether it has been added to a scene. Zones are equal when their address arrays match by
 * content, and they are ordered by the text form of those arrays. hasFixturesOn checks the zone
 * against the fixtures held by FixturesManager to tell whether any member is powered on.
 */
package com.evravik.noralighting.peripherals.telink;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evravik.noralighting.managers.FixturesManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TelinkZone extends TelinkEntity implements Comparable<TelinkZone>{

    private List<TelinkLight> members = new ArrayList<>();
    boolean isAddedToScene = false;

    public TelinkZone() {
        super.init();
    }

    /**
     * The copy shares the same members list as the original, while its status is rebuilt from the
     * original's fields.
     */
    public static TelinkZone copy(TelinkZone zone) {
        TelinkZone zoneCopy = new TelinkZone();
        zoneCopy.setName(zone.getName());
        zoneCopy.setAddress(zone.getAddress());
        zoneCopy.setMembers(zone.getMembers());
        zoneCopy.setStatus(new TelinkStatus(zone.getStatus().getMac(), zone.getStatus().isOnline(), zone.getStatus().isPower(),
                zone.getStatus().getRed(),zone.getStatus().getGreen(),zone.getStatus().getBlue(),
                zone.getStatus().getBrightness(),zone.getStatus().getTemperature(), zone.getStatus().isColorSet()));
        return zoneCopy;
    }

    public void fill(byte[] address, String name, List<TelinkLight> members, TelinkStatus zoneStatus) {
        this.address = address;
        this.name = name;
        // A null members list is replaced with a new empty list.
        this.members = members == null ? new ArrayList<>() : members;
        this.status = zoneStatus;
    }

    public List<TelinkLight> getMembers() {
        return members;
    }

    public boolean isAddedToScene() {
        return isAddedToScene;
    }

    public void setMembers(List<TelinkLight> members) {
        this.members = members;
    }

    public void setAddedToScene(boolean addedToScene) {
        isAddedToScene = addedToScene;
    }

    public void setCurrentAddress(byte[] address) {
        this.address = address;
    }

    public boolean hasFixturesOn(Context context) {
        if (FixturesManager.getInstance(context).getCurrentFixtures() != null && !FixturesManager.getInstance(context).getCurrentFixtures().isEmpty()) {
            for (TelinkLight fixture : FixturesManager.getInstance(context).getCurrentFixtures())
                if (getMembers().contains(fixture) && fixture.getStatus().isPower()) {
                    return true;
                }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        TelinkZone zone = (TelinkZone) obj;
        return Arrays.equals(getAddress(), zone.getAddress());
    }

    @Override
    public int compareTo(@NonNull TelinkZone zone) {
        // Strings are compared, not numbers: [10] sorts before [9] because '1' precedes '9'.
        return Arrays.toString(getAddress()).compareTo(Arrays.toString(zone.getAddress()));
    }
}
