package com.evravik.noralighting.managers.datacontainers;

/**
 * Result of a process step as the managers publish it: a success flag, a key naming the event,
 * an error message for failures and the data the step produced.
 */
public class ProcessItem<T> {

    private boolean success;

    private String key;

    private String error;

    private T data;

    public ProcessItem(boolean success, String key, String error, T data) {
        this.success = success;
        this.key = key;
        this.error = error;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getKey() {
        return key;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }
}
