package com.evravik.noralighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.peripherals.Peripheral;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.PeripheralsScannerFragment;
import com.evravik.noralighting.views.fragments.TutorialFragment;

import fakedevice.FakeLight;

import io.reactivex.observers.TestObserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import lumenghz.com.pullrefresh.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Lights from the app's start, signed in: the README's two factory lights sharing one mesh
 * address and one remote near the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LightsTest {

    private final BluetoothAdapter adapter = LightSteps.bluetoothOn();
    private final FakeLight first = new FakeLight(adapter, "A4:C1:38:00:01:21", false).powerOn();
    private final FakeLight second = new FakeLight(adapter, "A4:C1:38:00:02:21", false).powerOn();
    private final FakeLight remote = new FakeLight(adapter, "A4:C1:38:00:03:40", true).powerOn();

    /** Home asks for the location permission; a denial shows its message. */
    @Test
    public void locationPermissionDenialShowsMessage() throws Exception {
        BaseHomeActivity home = LightSteps.signUp("alice");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);

        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        Screens.pass(0);
        TextView message = LightSteps.dialog(home, "STRING_MESSAGE_DIALOG").findViewById(R.id.message);
        assertEquals(home.getString(R.string.allow_location_permissions_error), message.getText().toString());
    }

    /** The scan lists both factory lights; the switch of a row turns that light off and on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanListsLightsAndSwitchesThem() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        PeripheralsScannerFragment scanner = LightSteps.openScanner(home, false, first, second);
        LightSteps.settle(3000);
        Screens.save(home, "lights_scanner");

        LightSteps.row(scanner, first).findViewById(R.id.switch_light_icon).performClick();
        Screens.pass(0);
        assertFalse(first.on);
        assertTrue(second.on);
        LightSteps.row(scanner, first).findViewById(R.id.switch_light_icon).performClick();
        assertTrue(first.on);
        needHelpOpens(home, "Adding fixtures");
    }

    /**
     * Add: both lights take the user's mesh name and reversed name as password, the one whose
     * address was shared moves to a free one, both are saved to "fixtures" and listed with their
     * status.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void addBindsLightsToTheAccount() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        LightSteps.addLights(home, first, second);
        Screens.save(home, "lights_my_fixtures");

        for (FakeLight light : new FakeLight[] {first, second}) {
            assertEquals("alice", light.meshName);
            assertEquals("ecila", light.meshPassword);
        }
        assertNotEquals(first.meshAddress, second.meshAddress);
        List<TelinkLight> saved = LightSteps.savedFixtures(home);
        assertEquals(2, saved.size());
        RecyclerView list = home.findViewById(R.id.list_container);
        for (TelinkLight fixture : saved) {
            View row = LightSteps.row(list, fixture.getName());
            assertNotNull(fixture.getName(), row);
        }
    }

    /** Remotes: the scan for remotes lists the remote only, and it is added the same way. */
    @Test
    public void addsTheRemote() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        PeripheralsScannerFragment scanner = LightSteps.openScanner(home, true, remote);
        assertEquals(null, LightSteps.scanned(scanner, first));
        needHelpOpens(home, "Adding remotes");

        LightSteps.addLights(home, remote);
        assertEquals("alice", remote.meshName);
        assertEquals(1, LightSteps.savedFixtures(home).size());
    }

    /**
     * My fixtures: the switch turns a light off (its status follows) and on again; pulling the
     * list down refreshes it for 3 s.
     */
    @Test
    public void myFixturesSwitchAndPullToRefresh() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        LightSteps.addLights(home, first);
        RecyclerView list = home.findViewById(R.id.list_container);
        String name = LightSteps.savedFixtures(home).get(0).getName();

        LightSteps.row(list, name).findViewById(R.id.switch_light_icon).performClick();
        Screens.pass(0);
        assertFalse(first.on);
        LightSteps.waitFor(() -> !LightSteps.fixture(home, name).getStatus().isPower(), 3000);

        LightSteps.row(list, name).findViewById(R.id.switch_light_icon).performClick();
        Screens.pass(0);
        assertTrue(first.on);

        PullToRefreshView pull = home.findViewById(R.id.swipe_refresh);
        LightSteps.pull(pull);
        assertTrue(pull.getChildAt(0).getTop() > 0);
        LightSteps.settle(3500);
        assertEquals(0, pull.getChildAt(0).getTop());
        assertNotNull(LightSteps.row(list, name));
    }

    /** A pairing reply whose check bytes do not match the mesh credentials gives no session key. */
    @Test
    public void pairingReplyFailingItsCheckGivesNoSession() {
        byte[] name = Telink.stringToBytes(FakeLight.FACTORY_NAME, 16);
        byte[] password = Telink.stringToBytes(FakeLight.FACTORY_PASSWORD, 16);
        byte[] appRandom = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] reply = TelinkCrypto.pairLogin(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, name, password);
        reply[0] = (byte) Telink.BLE_GATT_OP_PAIR_ENC_RSP;
        assertNotNull(TelinkCrypto.getSessionKey(name, password, appRandom, reply));

        reply[16] ^= 0x01;
        assertNull(TelinkCrypto.getSessionKey(name, password, appRandom, reply));
    }

    /**
     * Status notifications: a genuine one updates the light's status; one whose MIC fails is
     * dropped, and the app's Bluetooth callback goes on.
     */
    @Test
    public void statusPacketFailingItsMicIsDropped() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        LightSteps.openScanner(home, false, first);
        LightSteps.waitFor(() -> FixturesManager.getInstance(home).getLoggedFixture() != null, 5000);
        Peripheral peripheral = TelinkEntity.getLastPeripheralConnected();
        byte[] light = {0x50, 0x00};

        notifyStatus(peripheral, 1, light[0], true, false);
        assertTrue(TelinkTracker.getInstance().devicesStatus(light).isPower());
        notifyStatus(peripheral, 2, light[0], false, true);
        assertTrue(TelinkTracker.getInstance().devicesStatus(light).isPower());
        notifyStatus(peripheral, 3, light[0], false, false);
        assertFalse(TelinkTracker.getInstance().devicesStatus(light).isPower());
    }

    /**
     * Hands the app's Bluetooth callback a status notification for one light, encrypted with the
     * session key as a light of the mesh does; badMic spoils its MIC.
     */
    private static void notifyStatus(Peripheral peripheral, int sequence, byte address, boolean on, boolean badMic) throws Exception {
        byte[] packet = new byte[20];
        packet[0] = (byte) sequence;
        packet[5] = address;
        packet[7] = (byte) 0xDC;
        packet[8] = (byte) (Telink.VENDOR_ID >> 8);
        packet[9] = (byte) (Telink.VENDOR_ID & 0xFF);
        System.arraycopy(new byte[] {address, 0x01, (byte) (on ? 100 : 0), 0x00}, 0, packet, 10, 4);
        byte[] nonce = new byte[8];
        System.arraycopy(peripheral.currentAddress, 0, nonce, 0, 3);
        System.arraycopy(packet, 0, nonce, 3, 3);
        byte[] encrypted = TelinkCrypto.encryptPacket(TelinkEntity.getLastSessionKeyConnected(), packet, nonce);
        if (badMic) {
            encrypted[3] ^= 0x01;
        }
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(Telink.SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(UUID.fromString(Telink.MESH_LIGHT_STATUS),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(status);
        status.setValue(encrypted);
        peripheral.onCharacteristicChanged(null, status);
        Screens.pass(0);
    }

    /** Need help on the scanner opens the help of its kind; Back returns to the scanner. */
    private static void needHelpOpens(BaseHomeActivity home, String title) {
        home.findViewById(R.id.need_help_label).performClick();
        Screens.pass(0);
        TutorialFragment help = LightSteps.shown(home);
        assertEquals(title, ((TextView) ((ViewGroup) help.getView()).getChildAt(0)).getText().toString());
        home.findViewById(R.id.back).performClick();
        Screens.pass(0);
        assertTrue(LightSteps.shown(home) instanceof PeripheralsScannerFragment);
    }

    /** Lights, statuses, zones and timers order by their key, and compare as 0 only when it is the same. */
    @Test
    public void telinkEntitiesOrderByTheirKey() {
        assertOrdersByKey(new TelinkLight("a", new byte[] {1, 0}, new byte[] {1, 2, 3, 4}, null, null),
                new TelinkLight("b", new byte[] {2, 0}, new byte[] {1, 2, 3, 4}, null, null),
                new TelinkLight("a", new byte[] {1, 0}, new byte[] {5, 2, 3, 4}, null, null));
        assertOrdersByKey(new TelinkStatus(new byte[] {1, 0}, true, true), new TelinkStatus(new byte[] {1, 0}, false, false),
                new TelinkStatus(new byte[] {2, 0}, true, true));
        TelinkZone zone = new TelinkZone();
        zone.setAddress(new byte[] {1, (byte) 0x80});
        TelinkZone sameZone = new TelinkZone();
        sameZone.setAddress(new byte[] {1, (byte) 0x80});
        TelinkZone otherZone = new TelinkZone();
        otherZone.setAddress(new byte[] {2, (byte) 0x80});
        assertOrdersByKey(zone, sameZone, otherZone);
        assertOrdersByKey(new TelinkTimer(1, "a", false, null, new ArrayList<>(), 0, 0, false, null),
                new TelinkTimer(1, "b", false, null, new ArrayList<>(), 0, 0, false, null),
                new TelinkTimer(2, "a", false, null, new ArrayList<>(), 0, 0, false, null));
    }

    /** The tracker keeps one status per light: added when it has none, else its own entry replaced. */
    @Test
    public void trackerKeepsOneStatusPerLight() {
        TelinkTracker tracker = TelinkTracker.getInstance();
        TelinkLight one = new TelinkLight("one", new byte[] {1, 0}, new byte[] {1, 0, 0, 0}, null, null);
        TelinkLight two = new TelinkLight("two", new byte[] {2, 0}, new byte[] {2, 0, 0, 0}, null, null);
        TelinkStatus oneOn = new TelinkStatus(new byte[] {1, 0}, true, true);
        TelinkStatus twoOff = new TelinkStatus(new byte[] {2, 0}, false, true);
        tracker.updateStatus(RuntimeEnvironment.getApplication(), one, oneOn);
        tracker.updateStatus(RuntimeEnvironment.getApplication(), two, new TelinkStatus(new byte[] {2, 0}, true, true));
        tracker.updateStatus(RuntimeEnvironment.getApplication(), two, twoOff);
        assertEquals(2, tracker.getStatuses().size());
        assertSame(oneOn, tracker.devicesStatus(new byte[] {1, 0}));
        assertSame(twoOff, tracker.devicesStatus(new byte[] {2, 0}));
    }

    /**
     * A write the light fails reaches the caller: the login's pair write gives a login error, and
     * the write that stops the status tracking when the scanner is left shows its message.
     */
    @Test
    public void failedWritesReachTheCaller() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        LightSteps.openScanner(home, false, first, second);
        LightSteps.waitFor(() -> FixturesManager.getInstance(home).getLoggedFixture() != null, 5000);
        TelinkLight logged = FixturesManager.getInstance(home).getLoggedFixture();
        TelinkLight other = LightSteps.standingFor(FixturesManager.getInstance(home).getCurrentFixtures(),
                Arrays.equals(logged.getFullAddress(), LightSteps.fullAddress(first)) ? second : first);
        boolean[] failed = {false};
        other.login(home, FakeLight.FACTORY_NAME, FakeLight.FACTORY_PASSWORD, new PeripheralCallback<Boolean>() {
            @Override public void sendResultData(Boolean data) { }
            @Override public void onError(Peripheral peripheral) { failed[0] = true; }
        });
        failWrites(other);
        LightSteps.waitFor(() -> failed[0], 3000);

        failWrites(logged);
        home.findViewById(R.id.back).performClick();
        assertEquals("Write failed", AccountSteps.message(home));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void assertOrdersByKey(Comparable one, Comparable same, Comparable other) {
        assertEquals(0, one.compareTo(same));
        assertNotEquals(0, one.compareTo(other));
        assertEquals(-Integer.signum(one.compareTo(other)), Integer.signum(other.compareTo(one)));
    }

    /** Writes on the light's latest connection fail from now on. */
    private static void failWrites(TelinkLight fixture) {
        List<BluetoothGatt> gatts = shadowOf(fixture.getPeripheral().getDevice()).getBluetoothGatts();
        shadowOf(gatts.get(gatts.size() - 1)).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_UNKNOWN);
    }

    /** Location denied once before (the system offers a reason): home asks for it again. */
    @Test
    public void asksLocationAgainAfterADenial() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        BaseHomeActivity home = LightSteps.signUp("alice");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    /**
     * Tap to cancel right after Add, while the light (not the one the scan logged in to) is still
     * connecting: its late login reply is let be, and it keeps its factory name.
     */
    @Test
    public void cancelRightAfterAddStopsTheBinding() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        PeripheralsScannerFragment scanner = LightSteps.openScanner(home, false, first, second);
        LightSteps.waitFor(() -> FixturesManager.getInstance(home).getLoggedFixture() != null, 5000);
        TelinkLight logged = FixturesManager.getInstance(home).getLoggedFixture();
        FakeLight other = Arrays.equals(logged.getFullAddress(), LightSteps.fullAddress(first)) ? second : first;

        LightSteps.row(scanner, other).findViewById(R.id.fixture_check_button).performClick();
        Screens.pass(0);
        home.findViewById(R.id.add_button).performClick();
        home.findViewById(R.id.binding_loading_view).findViewById(R.id.tap_to_cancel_container).performClick();
        LightSteps.settle(5000);
        assertEquals(FakeLight.FACTORY_NAME, other.meshName);
        assertEquals(View.GONE, home.findViewById(R.id.binding_loading_view).getVisibility());
    }

    /** Stopping the scan also stops one started with service UUIDs, which runs on the legacy callback. */
    @Test
    public void stopScanAlsoStopsTheLegacyScan() {
        BLECentralPlugin.getInstance().performScan(new TestObserver<>(), new UUID[] {UUID.fromString(Telink.SERVICE)});
        assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
        BLECentralPlugin.getInstance().performStopScan();
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
    }
}
