package com.evravik.noralighting;

import android.app.Application;

import com.evravik.noralighting.managers.TrackingManager;

/**
 * Starts once per process what the screens expect started: the Segment client that
 * TrackingManager.trackEvent reaches through Analytics.with.
 */
public class NoraApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TrackingManager.getInstance().initSegment(this);
    }
}
