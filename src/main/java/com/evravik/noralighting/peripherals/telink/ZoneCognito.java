/*
 * Holds a zone as a numeric string address, a name, a status and member fixtures; the address
 * comes from the first byte of a zone address offset by COGNITO_ZONE_MIN.
 */
package com.evravik.noralighting.peripherals.telink;

import java.util.List;

public class ZoneCognito {

    public final static int COGNITO_ZONE_MIN     = 32768;

    private String name, address;
    private StatusCognito status;

    private List<FixtureCognito> members;

    public ZoneCognito(String name, byte[] address_, StatusCognito status) {
        this.name = name;
        this.status = status;
        // Only the first byte is used, read unsigned: 0x05 gives 32773 and 0xFF gives 33023.
        address = String.valueOf((address_[0] & 0xFF) + COGNITO_ZONE_MIN);
    }

    public List<FixtureCognito> getMembers() {
        return members;
    }

    public void setMembers(List<FixtureCognito> members) {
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
