package com.evravik.noralighting.enums;

/**
 * Runtime permissions the app requests
 */
public enum Permissions {

    /**
     * The id is the request code given to requestPermissions, and it comes back in
     * onRequestPermissionsResult.
     */
    AUDIO_PERMISSION(101), LOCATION_PERMISSION(102);

    private final int id;

    Permissions(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
