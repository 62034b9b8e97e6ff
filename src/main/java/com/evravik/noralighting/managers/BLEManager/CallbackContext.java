/*
 * Receives the outcome of a Bluetooth request: success, an error message, or typed result data.
 */
package com.evravik.noralighting.managers.BLEManager;

public interface CallbackContext<T> {
    void onSuccess();
    /**
     * Gets a readable reason, such as an unknown or unconnected peripheral address.
     */
    void onError(String errorMessage);
    void sendResultData(T data);
}
