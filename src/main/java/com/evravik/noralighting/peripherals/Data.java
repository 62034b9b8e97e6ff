package com.evravik.noralighting.peripherals;

/**
 * The three 17-byte frames that push a mesh name, password and long-term key to a light's pair
 * characteristic.
 */
public class Data {

    private byte[] pairUsername;

    private byte[] pairPassword;

    private byte[] pairLtk;

    public Data(byte[] name, byte[] pass, byte[] ltk) {
        this.pairUsername = name;
        this.pairPassword = pass;
        this.pairLtk = ltk;
    }

    public byte[] getPairUsername() {
        return pairUsername;
    }

    public byte[] getPairPassword() {
        return pairPassword;
    }

    public byte[] getPairLtk() {
        return pairLtk;
    }
}
