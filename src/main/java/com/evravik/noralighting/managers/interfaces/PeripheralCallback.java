package com.evravik.noralighting.managers.interfaces;

import com.evravik.noralighting.peripherals.Peripheral;

/**
 * Result of a peripheral operation: its data on success, the peripheral itself on failure.
 */
public interface PeripheralCallback<T> {
    void sendResultData(T data);
    void onError(Peripheral peripheral);
}
