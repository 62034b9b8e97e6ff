package com.evravik.noralighting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The app's own Application under Robolectric, which does not grant the manifest's install-time
 * permissions as a device does: grants them before the app starts.
 */
public class TestNoraApplication extends NoraApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        super.onCreate();
    }
}
