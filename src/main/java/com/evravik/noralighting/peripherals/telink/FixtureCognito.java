/*
 * Holds a fixture's name, status and addresses read from device byte arrays. The constructor keeps
 * only the first byte of the short address and of the new address, and keeps the full address
 * whole. The getters rebuild two-byte arrays with a zero second byte. address must be non-null
 * with at least one byte.
 */
package com.evravik.noralighting.peripherals.telink;

public class FixtureCognito {
    private int address;

    private String name;

    private int[] fullAddress;

    private StatusCognito status;

    private int newAddress;

    public FixtureCognito(String name, byte[] address, byte[] fullAddress, byte[] newAddress, StatusCognito status) {
        this.name = name;
        this.address = EntityCognito.toIntArray(address)[0];
        this.fullAddress = EntityCognito.toIntArray(fullAddress);
        this.status = status;
        // A null newAddress is stored as 0, and getNewAddress reports 0 back as null, so the two
        // cannot be told apart.
        if (newAddress != null) {
            this.newAddress = EntityCognito.toIntArray(newAddress)[0];
        } else {
            this.newAddress = 0;
        }
    }

    public byte[] getNewAddress() {
        if (newAddress != 0) {
            return EntityCognito.toByteArray(new int[]{newAddress, 0});
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getAddress() {
        return EntityCognito.toByteArray(new int[]{address, 0});
    }

    public void setAddress(int address) {
        this.address = address;
    }

    public byte[] getFullAddress() {
        return EntityCognito.toByteArray(fullAddress);
    }

    public StatusCognito getStatus() {
        return status;
    }

    public void setStatus(StatusCognito status) {
        this.status = status;
    }
}
