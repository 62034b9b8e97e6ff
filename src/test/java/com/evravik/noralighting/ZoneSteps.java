package com.evravik.noralighting;

import static com.evravik.noralighting.LightSteps.openTab;
import static com.evravik.noralighting.LightSteps.shown;
import static com.evravik.noralighting.LightSteps.waitFor;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.ZoneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.ZoneCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.ZoneDetailFragmentV2;
import com.evravik.noralighting.views.fragments.ZonesFragment;

import fakedevice.FakeLight;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Steps a user takes with zones, shared by the tests of zones, scenes, timers and music: create a
 * zone through the three creation steps, find it in the Zones list and open its detail; plus the
 * app's own views of a zone (ZonesManager) and of the stored "zones" dataset (CognitoManager).
 */
public class ZoneSteps {

    /** Signs up the user, adds the two lights and makes a zone of each: Kitchen and Hall. */
    public static BaseHomeActivity homeWithZones(String user, FakeLight kitchen, FakeLight hall) throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome(user);
        LightSteps.addLights(home, kitchen, hall);
        createZone(home, "Kitchen", kitchen);
        createZone(home, "Hall", hall);
        return home;
    }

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
        LightSteps.tapAdd(home, BottomTabs.ZONES, ZonesFragment.class);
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
            tick(list, fixture(home, light).getName());
        }
    }

    /** Ticks (or unticks, when ticked) the check button of the list's row of each name. */
    public static void tick(RecyclerView list, String... names) {
        for (String name : names) {
            LightSteps.row(list, name).findViewById(R.id.fixture_check_button).performClick();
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
        saveTo(home, ZonesFragment.class);
    }

    /** Taps Save (creation step three or detail) and waits (the app's 3 s) until the list is back. */
    public static void saveTo(BaseHomeActivity home, Class<? extends Fragment> list) {
        next(home);
        waitFor(() -> list.isInstance(shown(home)), 15000);
    }

    /** The Zones list, opened from its tab. */
    public static RecyclerView zonesList(BaseHomeActivity home) {
        openTab(home, BottomTabs.ZONES);
        return shown(home).getView().findViewById(R.id.list_container);
    }

    /** The Zones list's row of the zone (its name as the list shows it), or null. */
    public static View zoneRow(BaseHomeActivity home, String name) {
        return LightSteps.row(home, BottomTabs.ZONES, ZonesFragment.class, name);
    }

    /** From the Zones list, taps the zone's name: its detail opens. */
    public static ZoneDetailFragmentV2 openZone(BaseHomeActivity home, String name) {
        return LightSteps.open(home, zoneRow(home, name));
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
        LightSteps.answer(home, tag, AlertDialog.BUTTON_NEGATIVE);
    }

    /** The app's fixture standing for the light (FixturesManager's current fixtures). */
    public static TelinkLight fixture(BaseHomeActivity home, FakeLight light) {
        TelinkLight fixture = LightSteps.standingFor(FixturesManager.getInstance(home).getCurrentFixtures(), light);
        if (fixture == null) {
            throw new AssertionError("No fixture for " + light.macAddress);
        }
        return fixture;
    }

    /** The zone of this name in ZonesManager, or null. */
    public static TelinkZone zone(String name) {
        return LightSteps.named(ZonesManager.getInstance().getCurrentZones(), name);
    }

    /** The zone's group address, as the lights keep it (e.g. 0x8001), or a scene's (e.g. 0xA001). */
    public static int group(TelinkEntity entity) {
        return (entity.getAddress()[0] & 0xFF) | (entity.getAddress()[1] & 0xFF) << 8;
    }

    /** The zones stored in the user's "zones" dataset, read as the app reads them. */
    public static List<TelinkZone> storedZones(BaseHomeActivity home) {
        return stored(response -> CognitoManager.getInstance().getZones(home, response));
    }

    /** The stored zone of this name, or null. */
    public static TelinkZone storedZone(BaseHomeActivity home, String name) {
        return LightSteps.named(storedZones(home), name);
    }

    /**
     * The entities of one of the user's datasets as CognitoManager's read of it gives them: the
     * device copy first, then the synced one, each replacing the last, as in the managers.
     */
    public static <T> List<T> stored(Consumer<CognitoManager.ProcessResponse<List<T>>> read) {
        final List<T> stored = new ArrayList<>();
        final boolean[] done = {false};
        read.accept(new CognitoManager.ProcessResponse<List<T>>() {
            @Override
            public void onSuccess(List<T> entities) {
                stored.clear();
                stored.addAll(entities);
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
}
