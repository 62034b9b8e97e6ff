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
import com.evravik.noralighting.peripherals.telink.TelinkTracker;
import com.segment.analytics.Analytics;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The app's own Application under Robolectric, which does not grant the manifest's install-time
 * permissions as a device does: grants them before the app starts. Robolectric also keeps the
 * statics of one class loader from test to test, where a device starts each process without them:
 * the app's singletons and the Segment client are dropped first, so each onCreate is a new process
 * (files and settings stay).
 */
public class TestNoraApplication extends NoraApplication {

    private static final Class<?>[] SINGLETONS = {CognitoManager.class, FixturesManager.class,
            ZonesManager.class, ScenesManager.class, TimersManager.class, MusicManager.class,
            TrackingManager.class, BindFixturesToAccountManager.class, DefaultCredentialsManager.class,
            DuplicatesAddressManager.class, BLECentralPlugin.class, TelinkTracker.class};

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        try {
            for (Class<?> type : SINGLETONS) {
                field(type, "instance").set(null, null);
            }
            field(Analytics.class, "singleton").set(null, null);
            ((List<?>) field(Analytics.class, "INSTANCES").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
