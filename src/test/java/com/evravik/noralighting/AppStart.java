package com.evravik.noralighting;

import android.bluetooth.BluetoothAdapter;

import static org.robolectric.Shadows.shadowOf;

import com.evravik.noralighting.views.activities.SplashActivity;

import fakedevice.FakeLight;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): the app from its launcher activity, with
 * two stand-in lights in factory state sharing one mesh address and one stand-in remote near the
 * phone; a PNG of each screen it reaches goes to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        new FakeLight(adapter, "A4:C1:38:00:01:21", false).powerOn();
        new FakeLight(adapter, "A4:C1:38:00:02:21", false).powerOn();
        new FakeLight(adapter, "A4:C1:38:00:03:40", true).powerOn();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.save(splash, "01_splash");
        Screens.pass(2000);
        Screens.save(Screens.next(splash), "02_sign_in");
    }
}
