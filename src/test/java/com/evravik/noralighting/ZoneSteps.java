package com.evravik.noralighting;

import static com.evravik.noralighting.LightSteps.fullAddress;
import static com.evravik.noralighting.LightSteps.openTab;
import static com.evravik.noralighting.LightSteps.shown;
import static com.evravik.noralighting.LightSteps.waitFor;

import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.ZoneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.ZoneCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.ZoneDetailFragmentV2;
import com.evravik.noralighting.views.fragments.ZonesFragment;

import fakedevice.FakeLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Steps a user takes with zones, shared by the tests of zones, scenes, timers and music: create a
 * zone through the three creation steps, find it in the Zones list and open its detail; plus the
 * app's own views of a zone (ZonesManager) and of the stored "zones" dataset (CognitoManager).
 */
public class ZoneSteps {

    /**
     * Creates a zone as a user does: Zones tab, add, step one (name, Next), step two (ticks each
     * light's row, Next; with no light it confirms the dialog), step three (Save). Waits until the
     * Zones list shows the zone and returns it.
     */
    public static TelinkZone createZone(BaseHomeActivity home, String name, FakeLight... lights) {
        startZone(home);
        nameZone(home, name);
        pickLights(home, lights);
        next(home);
        if (lights.length == 0) {
            LightSteps.confirm(home, "NO_FIXTURES_SELECTED_DIALOG");
        }
        save(home);
        return zone(name);
    }

    /** From the Zones tab (list or empty screen), taps add: the first creation step opens. */
    public static void startZone(BaseHomeActivity home) {
        openTab(home, BottomTabs.ZONES);
        View add = shown(home) instanceof ZonesFragment ? home.findViewById(R.id.add_telink_button)
                : home.findViewById(R.id.add_empty_button);
        add.performClick();
        Screens.pass(0);
    }

    /** Step one: types the name and taps Next. */
    public static void nameZone(BaseHomeActivity home, String name) {
        ZoneCreationStepOneFragment step = shown(home);
        step.getView().<TextView>findViewById(R.id.telink_name).setText(name);
        next(home);
    }

    /** Step two: ticks (or unticks, when ticked) each light's row; the light joins (leaves) the group. */
    public static void pickLights(BaseHomeActivity home, FakeLight... lights) {
        ZoneCreationStepTwoFragment step = shown(home);
        RecyclerView list = step.getView().findViewById(R.id.list_container);
        for (FakeLight light : lights) {
            LightSteps.row(list, fixture(home, light).getName()).findViewById(R.id.fixture_check_button).performClick();
            Screens.pass(0);
        }
    }

    /** Taps the Next (or Save) button of the creation step or detail screen shown. */
    public static void next(BaseHomeActivity home) {
        shown(home).getView().findViewById(R.id.add_new_telink_button).performClick();
        Screens.pass(0);
    }

    /** Step three: taps Save and waits until the app is back on the Zones list. */
    public static void save(BaseHomeActivity home) {
        next(home);
        waitFor(() -> shown(home) instanceof ZonesFragment, 15000);
    }

    /** The Zones list, opened from its tab. */
    public static RecyclerView zonesList(BaseHomeActivity home) {
        openTab(home, BottomTabs.ZONES);
        return shown(home).getView().findViewById(R.id.list_container);
    }

    /** The Zones list's row of the zone (its name as the list shows it), or null. */
    public static View zoneRow(BaseHomeActivity home, String name) {
        RecyclerView list = shown(home) instanceof ZonesFragment ? shown(home).getView().findViewById(R.id.list_container) : zonesList(home);
        return LightSteps.row(list, name);
    }

    /** From the Zones list, taps the zone's name: its detail opens. */
    public static ZoneDetailFragmentV2 openZone(BaseHomeActivity home, String name) {
        zoneRow(home, name).findViewById(R.id.telink_name).performClick();
        Screens.pass(0);
        return shown(home);
    }

    /**
     * Selects the tab at index: in the detail Fixtures, Dimmer & Warmth, Color, Music, Other; in
     * creation step three Dimmer & Warmth, Color.
     */
    public static void openDetailTab(BaseHomeActivity home, int index) {
        TabLayout tabs = shown(home).getView().findViewById(R.id.detail_tab);
        tabs.getTabAt(index).select();
        Screens.pass(0);
    }

    /** Taps the cancelling button of the yes/no dialog shown under that tag. */
    public static void cancel(BaseHomeActivity home, String tag) {
        ((AlertDialog) LightSteps.dialog(home, tag)).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.pass(0);
    }

    /** The app's fixture standing for the light (FixturesManager's current fixtures). */
    public static TelinkLight fixture(BaseHomeActivity home, FakeLight light) {
        for (TelinkLight fixture : FixturesManager.getInstance(home).getCurrentFixtures()) {
            if (Arrays.equals(fixture.getFullAddress(), fullAddress(light))) {
                return fixture;
            }
        }
        throw new AssertionError("No fixture for " + light.macAddress);
    }

    /** The zone of this name in ZonesManager, or null. */
    public static TelinkZone zone(String name) {
        for (TelinkZone zone : ZonesManager.getInstance().getCurrentZones()) {
            if (name.equals(zone.getName())) {
                return zone;
            }
        }
        return null;
    }

    /** The zone's group address, as the lights keep it (e.g. 0x8001). */
    public static int group(TelinkZone zone) {
        return (zone.getAddress()[0] & 0xFF) | (zone.getAddress()[1] & 0xFF) << 8;
    }

    /** The zones stored in the user's "zones" dataset, read as the app reads them. */
    public static List<TelinkZone> storedZones(BaseHomeActivity home) {
        final List<TelinkZone> stored = new ArrayList<>();
        final boolean[] done = {false};
        CognitoManager.getInstance().getZones(home, new CognitoManager.ProcessResponse<List<TelinkZone>>() {
            @Override
            public void onSuccess(List<TelinkZone> zones) {
                // The device copy first, then the synced one: each replaces the last, as in ZonesManager.
                stored.clear();
                stored.addAll(zones);
                done[0] = true;
            }

            @Override
            public void onError(String error) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0], 5000);
        Screens.pass(0);
        return stored;
    }

    /** The stored zone of this name, or null. */
    public static TelinkZone storedZone(BaseHomeActivity home, String name) {
        for (TelinkZone zone : storedZones(home)) {
            if (name.equals(zone.getName())) {
                return zone;
            }
        }
        return null;
    }
}
