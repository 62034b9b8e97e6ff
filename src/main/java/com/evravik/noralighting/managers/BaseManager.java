/*
 * Base type for managers whose cleanup step only logs a debug message.
 */
package com.evravik.noralighting.managers;

import android.util.Log;

public abstract class BaseManager {

    public void cleanManager() {
        Log.d("BaseManager", "Manager Cleaned");
    }
}
