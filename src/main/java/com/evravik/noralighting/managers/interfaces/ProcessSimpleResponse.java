package com.evravik.noralighting.managers.interfaces;

/**
 * Told when a process or delayed action has finished; it carries no data and no error.
 */
public interface ProcessSimpleResponse {
    void onSuccess();
}
