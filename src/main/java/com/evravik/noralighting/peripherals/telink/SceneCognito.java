/*
 * Represents a scene with its name, status and member zones. Its address is stored as a decimal
 * string offset by COGNITO_SCENE_MIN, and getAddress turns that string back into two bytes, low
 * byte first, through Telink.intToByteArray.
 */
package com.evravik.noralighting.peripherals.telink;

import java.util.List;

public class SceneCognito {
    public static final int COGNITO_SCENE_MIN = 0xa000;

    private String name;

    private String address;

    private StatusCognito status;

    private List<ZoneCognito> members;

    public SceneCognito(String name, byte[] address, StatusCognito status) {
        this.name = name;
        this.status = status;
        // Only the first byte is used: byte 0x05 gives 5 + 0xa000 = 40965, stored as "40965",
        // which getAddress returns as 0x05, 0xA0.
        this.address = String.valueOf((address[0] & 0xFF) + COGNITO_SCENE_MIN);
    }

    public List<ZoneCognito> getMembers() {
        return members;
    }

    public void setMembers(List<ZoneCognito> members) {
        this.members = members;
    }

    public byte[] getAddress() {
        return Telink.intToByteArray(Integer.valueOf(address));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public StatusCognito getStatus() {
        return status;
    }

    public void setStatus(StatusCognito status) {
        this.status = status;
    }
}
