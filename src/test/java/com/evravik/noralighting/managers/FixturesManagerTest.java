package com.evravik.noralighting.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;

import fakedevice.FakeLight;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FixturesManagerTest {

    /**
     * A factory light is found by the scan, logged into with the factory mesh credentials, and
     * switched off and on; its status notification reaches the tracker.
     */
    @Test
    public void scanLogsIntoFactoryLightAndSwitchesIt() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        FakeLight light = new FakeLight(adapter, "A4:C1:38:00:00:21", false).powerOn();

        DefaultCredentialsManager.getInstance().configureDefaultCredentials(app);
        final List<String> events = new ArrayList<>();
        FixturesManager manager = FixturesManager.getInstance(app);
        manager.scanForFixtures(true, new Observer<ProcessItem<TelinkLight>>() {
            @Override public void onSubscribe(Disposable d) {}
            @Override public void onNext(ProcessItem<TelinkLight> item) { events.add(item.getKey()); }
            @Override public void onError(Throwable e) {}
            @Override public void onComplete() {}
        });
        // The app subscribes on Schedulers.single(): wait for those subscriptions to be in place.
        CountDownLatch subscribed = new CountDownLatch(1);
        Schedulers.single().scheduleDirect(subscribed::countDown);
        subscribed.await();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(events.contains(FixturesManager.FIXTURE_LOGIN));
        assertTrue(light.isLoggedIn());
        TelinkLight fixture = manager.getLoggedFixture();
        assertEquals(0x21, fixture.getFixedAddress()[0]);

        fixture.turnOff();
        assertFalse(light.on);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TelinkTracker.getInstance().devicesStatus(fixture.getFixedAddress()).isPower());

        fixture.turnOn();
        assertTrue(light.on);
    }
}
