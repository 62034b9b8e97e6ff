package com.evravik.noralighting.managers.datacontainers;

import com.evravik.noralighting.managers.interfaces.DuplicateBindedCallback;
import com.evravik.noralighting.peripherals.telink.TelinkLight;

/**
 * A fixture waiting in the duplicates queue to be moved to a new mesh address, and the callback
 * told once it has been moved.
 */
public class AddressChangeRequest {

    private TelinkLight fixture;

    private byte[] newAddress;

    private DuplicateBindedCallback callback;

    public AddressChangeRequest(TelinkLight fixture, byte[] newAddress, DuplicateBindedCallback callback) {
        this.fixture = fixture;
        this.newAddress = newAddress;
        this.callback = callback;
    }

    public TelinkLight getFixture() {
        return fixture;
    }

    public byte[] getNewAddress() {
        return newAddress;
    }

    public DuplicateBindedCallback getCallback() {
        return callback;
    }
}
