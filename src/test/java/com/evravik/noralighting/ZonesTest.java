package com.evravik.noralighting;

import static com.evravik.noralighting.AccountSteps.message;
import static com.evravik.noralighting.LightSteps.addLights;
import static com.evravik.noralighting.LightSteps.bluetoothOn;
import static com.evravik.noralighting.LightSteps.confirm;
import static com.evravik.noralighting.LightSteps.levels;
import static com.evravik.noralighting.LightSteps.shown;
import static com.evravik.noralighting.LightSteps.signedInHome;
import static com.evravik.noralighting.LightSteps.tapWheelRim;
import static com.evravik.noralighting.LightSteps.waitFor;
import static com.evravik.noralighting.ZoneSteps.createZone;
import static com.evravik.noralighting.ZoneSteps.group;
import static com.evravik.noralighting.ZoneSteps.next;
import static com.evravik.noralighting.ZoneSteps.openDetailTab;
import static com.evravik.noralighting.ZoneSteps.openZone;
import static com.evravik.noralighting.ZoneSteps.storedZone;
import static com.evravik.noralighting.ZoneSteps.storedZones;
import static com.evravik.noralighting.ZoneSteps.zone;
import static com.evravik.noralighting.ZoneSteps.zoneRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.TelinkStatus;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.ZoneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.ZoneCreationStepThreeFragment;
import com.evravik.noralighting.views.fragments.ZoneCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.ZoneDetailFragment;
import com.evravik.noralighting.views.fragments.ZonesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ZonesFragment;

import fakedevice.FakeLight;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ZonesTest {

    private FakeLight one;
    private FakeLight two;

    /** Signs up a new user and adds the stand-in lights (one, then two when lights is 2). */
    private BaseHomeActivity homeWithLights(int lights) throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        one = new FakeLight(adapter, "A4:C1:38:00:00:21", false).powerOn();
        two = lights > 1 ? new FakeLight(adapter, "A4:C1:38:00:00:22", false).powerOn() : null;
        BaseHomeActivity home = signedInHome("zoneuser");
        if (lights > 1) {
            addLights(home, one, two);
        } else {
            addLights(home, one);
        }
        return home;
    }

    /**
     * Three steps: a light ticked in step two joins the zone's group and leaves it when unticked;
     * step three's preset and colour wheel reach the lights of the group; Save stores and lists the
     * zone. The second and third zones take 0x8001 and 0x8002 and their lights stay in them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createZonesInThreeSteps() throws Exception {
        BaseHomeActivity home = homeWithLights(2);
        ZoneSteps.startZone(home);
        Screens.save(home, "zone-step-1");
        ZoneSteps.nameZone(home, "Kitchen");
        ZoneSteps.pickLights(home, one, two);
        waitFor(() -> one.groups.contains(0x8000) && two.groups.contains(0x8000), 5000);
        Screens.save(home, "zone-step-2");
        ZoneSteps.pickLights(home, two);
        waitFor(() -> !two.groups.contains(0x8000), 5000);
        next(home);
        assertTrue(shown(home) instanceof ZoneCreationStepThreeFragment);

        shown(home).getView().findViewById(R.id.preset_one).performClick();
        byte[] warm = Telink.translateWYLevelsColor(255f, TelinkPresetBrighTempHelper.getRealBrightness(75));
        waitFor(() -> levels(one, warm), 5000);
        Screens.save(home, "zone-step-3-dimmer");
        ZoneSteps.openDetailTab(home, 1);
        tapWheelRim(home);
        waitFor(() -> one.red == 255 && one.green == 0 && one.blue == 0, 5000);
        assertEquals(0, two.red);
        Screens.save(home, "zone-step-3-color");

        ZoneSteps.save(home);
        TelinkZone kitchen = storedZone(home, "Kitchen");
        assertEquals(0x8000, group(kitchen));
        assertEquals(1, kitchen.getMembers().size());
        assertTrue(Arrays.equals(LightSteps.fullAddress(one), kitchen.getMembers().get(0).getFullAddress()));
        assertTrue(kitchen.getStatus().isColorSet());
        assertNotNull(zoneRow(home, "Kitchen"));

        assertEquals(0x8001, group(createZone(home, "Hall", two)));
        assertEquals(0x8002, group(createZone(home, "Porch", one, two)));
        waitFor(() -> two.groups.containsAll(Arrays.asList(0x8001, 0x8002)) && one.groups.containsAll(Arrays.asList(0x8000, 0x8002)), 5000);
        assertEquals(0x8001, group(storedZone(home, "Hall")));
        assertEquals(0x8002, group(storedZone(home, "Porch")));
        assertNotNull(zoneRow(home, "Porch"));
        Screens.save(home, "zones-list");
    }

    /**
     * No name: a message, no step two. No light ticked: the app asks; cancel stays, yes saves an
     * empty zone. Eight zones at most; with all eight, No button finds no free group and says so.
     */
    @Test
    public void zoneCreationErrorPaths() throws Exception {
        BaseHomeActivity home = homeWithLights(1);
        ZoneSteps.startZone(home);
        ZoneSteps.nameZone(home, "");
        assertEquals(home.getString(R.string.error_zone_name_failure), message(home));
        assertTrue(shown(home) instanceof ZoneCreationStepOneFragment);

        ZoneSteps.nameZone(home, "Empty");
        next(home);
        ZoneSteps.cancel(home, "NO_FIXTURES_SELECTED_DIALOG");
        assertTrue(shown(home) instanceof ZoneCreationStepTwoFragment);
        next(home);
        confirm(home, "NO_FIXTURES_SELECTED_DIALOG");
        ZoneSteps.save(home);
        assertTrue(storedZone(home, "Empty").getMembers().isEmpty());
        assertTrue(one.groups.isEmpty());
        openZone(home, "Empty");
        openDetailTab(home, 4);
        shown(home).getView().findViewById(R.id.assign_remote_button).performClick();
        assertEquals(home.getString(R.string.assing_remote_error), message(home));
        home.findViewById(R.id.back).performClick();
        Screens.pass(0);

        for (int i = 2; i <= 8; i++) {
            createZone(home, "Zone " + i);
        }
        assertEquals(8, storedZones(home).size());
        home.findViewById(R.id.add_telink_button).performClick();
        assertEquals(home.getString(R.string.max_zones_created), message(home));
        assertTrue(shown(home) instanceof ZonesFragment);

        openZone(home, "Empty");
        openDetailTab(home, 0);
        ZoneSteps.tick(shown(home).getView().findViewById(R.id.child_container).findViewById(R.id.list_container), ZoneSteps.fixture(home, one).getName());
        ZoneSteps.save(home);
        assignButton(home, "Empty", R.id.assign_no_remote);
        assertEquals(home.getString(R.string.no_free_spaces_for_remotes), message(home));
        assertEquals(View.GONE, home.findViewById(R.id.loading_view).getVisibility());
    }

    /** The switch of a zone's row turns its lights off and on again; lights outside it stay. */
    @Test
    public void zoneOnOffFromList() throws Exception {
        BaseHomeActivity home = homeWithLights(2);
        createZone(home, "Kitchen", one);
        zoneRow(home, "Kitchen").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> !one.on, 5000);
        assertTrue(two.on);
        zoneRow(home, "Kitchen").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> one.on, 5000);
    }

    /**
     * Detail: Dimmer & Warmth and Color reach the zone's lights; the Fixtures tab swaps the
     * lights, a new name and Save changes move the group on the lights and store the zone.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void zoneDetailEditsAndSaves() throws Exception {
        BaseHomeActivity home = homeWithLights(2);
        createZone(home, "Kitchen", one);
        openZone(home, "Kitchen");
        Screens.save(home, "zone-detail-dimmer");
        shown(home).getView().findViewById(R.id.preset_four).performClick();
        byte[] cool = Telink.translateWYLevelsColor(64f, TelinkPresetBrighTempHelper.getRealBrightness(75));
        waitFor(() -> levels(one, cool), 5000);
        openDetailTab(home, 2);
        tapWheelRim(home);
        waitFor(() -> one.red == 255, 5000);
        Screens.save(home, "zone-detail-color");

        openDetailTab(home, 0);
        View list = shown(home).getView().findViewById(R.id.child_container);
        ZoneSteps.tick(list.findViewById(R.id.list_container), ZoneSteps.fixture(home, two).getName(), ZoneSteps.fixture(home, one).getName());
        Screens.save(home, "zone-detail-fixtures");
        shown(home).getView().<TextView>findViewById(R.id.telink_name).setText("Den");
        ZoneSteps.save(home);

        waitFor(() -> two.groups.contains(0x8000) && !one.groups.contains(0x8000), 5000);
        TelinkZone den = storedZone(home, "Den");
        assertEquals(0x8000, group(den));
        assertEquals(1, storedZones(home).size());
        assertTrue(Arrays.equals(LightSteps.fullAddress(two), den.getMembers().get(0).getFullAddress()));
        assertTrue(den.getStatus().isColorSet());
        assertEquals(255, den.getStatus().getRed());
        assertNotNull(zoneRow(home, "Den"));
    }

    /**
     * Other tab, assign a button: a free button moves the zone's lights to its group; a button
     * another zone holds asks first, then the two zones swap groups, on the lights and stored.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void assignRemoteButtons() throws Exception {
        BaseHomeActivity home = homeWithLights(2);
        createZone(home, "Kitchen", one);
        createZone(home, "Hall", two);

        assignButton(home, "Kitchen", R.id.remote_button_three);
        waitFor(() -> one.groups.equals(java.util.Collections.singleton(0x8003)), 10000);
        waitFor(() -> shown(home) instanceof ZonesFragment, 15000);
        assertEquals(0x8003, group(storedZone(home, "Kitchen")));
        assertEquals(2, storedZones(home).size());

        assignButton(home, "Kitchen", R.id.remote_button_one);
        confirm(home, "BUTTON_ALREADY_SELECTED");
        waitFor(() -> one.groups.equals(java.util.Collections.singleton(0x8001))
                && two.groups.equals(java.util.Collections.singleton(0x8003)), 10000);
        waitFor(() -> shown(home) instanceof ZonesFragment, 15000);
        assertEquals(0x8001, group(storedZone(home, "Kitchen")));
        assertEquals(0x8003, group(storedZone(home, "Hall")));
        assertEquals(2, storedZones(home).size());
        Screens.save(home, "zones-list-remotes");
    }

    /** A zone deleted from the list's swipe or from the detail's Other tab: its lights leave the group, its record is gone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteZones() throws Exception {
        BaseHomeActivity home = homeWithLights(1);
        createZone(home, "Kitchen", one);
        createZone(home, "Hall", one);
        waitFor(() -> one.groups.containsAll(Arrays.asList(0x8000, 0x8001)), 5000);

        LightSteps.deleteRow(home, zoneRow(home, "Kitchen"));
        waitFor(() -> !one.groups.contains(0x8000), 5000);
        assertNull(storedZone(home, "Kitchen"));
        assertNull(zone("Kitchen"));
        LightSteps.settle(2500);
        assertNull(zoneRow(home, "Kitchen"));

        openZone(home, "Hall");
        openDetailTab(home, 4);
        Screens.save(home, "zone-detail-other");
        shown(home).getView().findViewById(R.id.delete_button).performClick();
        confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> one.groups.isEmpty(), 5000);
        waitFor(() -> shown(home) instanceof ZonesEmptyListFragment, 5000);
        assertTrue(storedZones(home).isEmpty());
    }

    /** Pulling the empty Zones screen and the Zones list shows the spinner for its 3 s and keeps the content. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pullToRefreshZones() throws Exception {
        BaseHomeActivity home = homeWithLights(1);
        LightSteps.openTab(home, BottomTabs.ZONES);
        assertTrue(shown(home) instanceof ZonesEmptyListFragment);
        Screens.save(home, "zones-empty");
        pullAndWait(home);
        assertTrue(shown(home) instanceof ZonesEmptyListFragment);

        createZone(home, "Kitchen", one);
        pullAndWait(home);
        assertTrue(shown(home) instanceof ZonesFragment);
        assertNotNull(zoneRow(home, "Kitchen"));
        assertEquals("1 ZONE ADDED", home.<TextView>findViewById(R.id.empty_title).getText().toString().toUpperCase());
    }

    private void pullAndWait(BaseHomeActivity home) {
        View spinner = shown(home).getView().findViewById(R.id.pull_to_refresh_progress_view);
        LightSteps.pull(shown(home).getView().findViewById(R.id.swipe_refresh));
        assertEquals(View.VISIBLE, spinner.getVisibility());
        Screens.pass(3000);
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /** From the Zones list, the zone's detail, Other tab, assign a button, then that button. */
    private void assignButton(BaseHomeActivity home, String zone, int button) {
        openZone(home, zone);
        openDetailTab(home, 4);
        shown(home).getView().findViewById(R.id.assign_remote_button).performClick();
        Screens.pass(0);
        AccountSteps.dialog(home, "ASSIGN_BUTTON").getView().findViewById(button).performClick();
        Screens.pass(0);
    }


    /** A zone without lights that takes the row of a zone with lights: its switch reaches no light. */
    @Test
    public void memberlessZoneRowAfterDelete() throws Exception {
        BaseHomeActivity home = homeWithLights(1);
        createZone(home, "Attic");
        createZone(home, "Kitchen", one);
        createZone(home, "Porch");

        LightSteps.deleteRow(home, zoneRow(home, "Attic"));
        zoneRow(home, "Porch").findViewById(R.id.switch_light_icon).performClick();
        LightSteps.settle(1000);
        assertTrue(one.on);
    }

    /**
     * The first zone detail screen: Delete asks first and the power switch still works meanwhile;
     * after No, Delete and Yes take the light out of the group, drop the record and show Zones.
     */
    @Test
    public void firstZoneDetailDeletes() throws Exception {
        BaseHomeActivity home = homeWithLights(1);
        TelinkZone kitchen = createZone(home, "Kitchen", one);
        waitFor(() -> one.groups.contains(0x8000), 5000);
        NavigationHelper.replaceFragment(home, R.id.main_container, ZoneDetailFragment.newInstance(kitchen.getAddress(), TelinkStatus.EXISTING), true);
        Screens.pass(0);
        View detail = shown(home).getView();
        detail.findViewById(R.id.delete_button).performClick();
        detail.findViewById(R.id.switch_button).performClick();
        ZoneSteps.cancel(home, "DELETE_SCENE_DIALOG");
        assertNotNull(storedZone(home, "Kitchen"));
        detail.findViewById(R.id.delete_button).performClick();
        confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> one.groups.isEmpty(), 5000);
        waitFor(() -> shown(home) instanceof ZonesEmptyListFragment, 5000);
        assertTrue(storedZones(home).isEmpty());
    }
}
