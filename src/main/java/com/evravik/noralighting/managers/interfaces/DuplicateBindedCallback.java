package com.evravik.noralighting.managers.interfaces;

/**
 * Told once a fixture with a duplicate mesh address has been moved to its new address.
 */
public interface DuplicateBindedCallback {
    void callback();
}
