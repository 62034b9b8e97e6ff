package com.evravik.noralighting.managers.interfaces;

/**
 * Result of an asynchronous process: its data on success, a message on failure.
 */
public interface ProcessResponse<T> {
    void onSuccess(T result);
    void onError(String errorMessage);
}
