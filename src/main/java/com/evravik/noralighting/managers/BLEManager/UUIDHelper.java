package com.evravik.noralighting.managers.BLEManager;

import java.util.UUID;

/**
 * Turns the UUID strings the app passes around into UUID objects.
 */
public class UUIDHelper {

    /**
     * Base UUID of the Bluetooth specification; a 16-bit UUID fills the "%s" part.
     */
    private static final String BASE_UUID = "0000%s-0000-1000-8000-00805f9b34fb";

    /**
     * A 4-digit short UUID such as "1800" expands to the Bluetooth base UUID; any other string
     * must be the full 36-character form.
     */
    public static UUID uuidFromString(String uuid) {
        if (uuid.length() == 4) {
            uuid = String.format(BASE_UUID, uuid);
        }
        return UUID.fromString(uuid);
    }
}
