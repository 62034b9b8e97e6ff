/*
 * Resets the app's singletons before the real startup runs, so each Robolectric test gets fresh
 * managers. onCreate walks a fixed list of classes and clears each static field whose type is the
 * class itself. It shuts down any Analytics instance it cleared, resets the last Telink connection
 * and grants the Bluetooth and network permissions. Only then does it call
 * NoraApplication.onCreate, which builds everything anew.
 */
package com.evravik.noralighting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.BindFixturesToAccountManager;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.DefaultCredentialsManager;
import com.evravik.noralighting.managers.DuplicatesAddressManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app's own Application under Robolectric. Robolectric keeps static fields from one test to the
 * next in one JVM, and grants none of the manifest's install-time permissions: each test starts as
 * a new process would, with the singletons cleared and those permissions granted.
 */
public class TestNoraApplication extends NoraApplication {

    @Override
    public void onCreate() {
        try {
            for (Class<?> type : new Class<?>[] {BLECentralPlugin.class, BindFixturesToAccountManager.class,
                    CognitoManager.class, DefaultCredentialsManager.class, DuplicatesAddressManager.class,
                    FixturesManager.class, MusicManager.class, ScenesManager.class, TimersManager.class,
                    TrackingManager.class, ZonesManager.class, TelinkTracker.class, Analytics.class}) {
                for (Field field : type.getDeclaredFields()) {
                    // Only a static field typed as its own class counts as the singleton holder;
                    // other static fields of these classes keep their values.
                    if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                        field.setAccessible(true);
                        Object previous = field.get(null);
                        field.set(null, null);
                        // The old Analytics client is shut down after its field is cleared, so its
                        // work ends instead of running on into the next test.
                        if (previous instanceof Analytics) {
                            ((Analytics) previous).shutdown();
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        TelinkEntity.resetLastConnection();
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // Comes last, so the app's startup finds the cleared fields and the granted permissions.
        super.onCreate();
    }
}
