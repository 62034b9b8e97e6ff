package com.evravik.noralighting;

import static com.evravik.noralighting.AccountSteps.message;
import static com.evravik.noralighting.LightSteps.bluetoothOn;
import static com.evravik.noralighting.LightSteps.confirm;
import static com.evravik.noralighting.LightSteps.levels;
import static com.evravik.noralighting.LightSteps.shown;
import static com.evravik.noralighting.LightSteps.waitFor;
import static com.evravik.noralighting.SceneSteps.createScene;
import static com.evravik.noralighting.SceneSteps.openScene;
import static com.evravik.noralighting.SceneSteps.sceneRow;
import static com.evravik.noralighting.SceneSteps.storedScene;
import static com.evravik.noralighting.SceneSteps.storedScenes;
import static com.evravik.noralighting.ZoneSteps.group;
import static com.evravik.noralighting.ZoneSteps.next;
import static com.evravik.noralighting.ZoneSteps.openDetailTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;

import com.evravik.noralighting.enums.TelinkStatus;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.SceneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.SceneCreationStepThreeFragment;
import com.evravik.noralighting.views.fragments.SceneCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.SceneDetailFragment;
import com.evravik.noralighting.views.fragments.ScenesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ScenesFragment;

import fakedevice.FakeLight;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ScenesTest {

    /** Levels step three starts from (100 %, 3000 K) and the first preset's (75 %, 2700 K), as sent to a light. */
    private static final byte[] START = Telink.translateWYLevelsColor(192f, TelinkPresetBrighTempHelper.getRealBrightness(100));
    private static final byte[] WARM = Telink.translateWYLevelsColor(255f, TelinkPresetBrighTempHelper.getRealBrightness(75));

    private FakeLight one;
    private FakeLight two;

    /** Signs up a new user, adds two stand-in lights and makes a zone of each: Kitchen (one), Hall (two). */
    private BaseHomeActivity homeWithZones() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        one = new FakeLight(adapter, "A4:C1:38:00:00:31", false).powerOn();
        two = new FakeLight(adapter, "A4:C1:38:00:00:32", false).powerOn();
        return ZoneSteps.homeWithZones("sceneuser", one, two);
    }

    /**
     * Three steps: a zone ticked in step two and unticked again stays out; step three's preset and
     * colour wheel reach only the picked zone's lights; Save stores the scene (0xA001) and lists it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createSceneInThreeSteps() throws Exception {
        BaseHomeActivity home = homeWithZones();
        SceneSteps.startScene(home);
        Screens.save(home, "scene-step-1");
        SceneSteps.nameScene(home, "Evening");
        SceneSteps.pickZones(home, "Kitchen", "Hall");
        Screens.save(home, "scene-step-2");
        SceneSteps.pickZones(home, "Hall");
        next(home);
        assertTrue(shown(home) instanceof SceneCreationStepThreeFragment);

        int hallTemperature = two.temperature;
        shown(home).getView().findViewById(R.id.preset_one).performClick();
        waitFor(() -> levels(one, WARM), 5000);
        Screens.save(home, "scene-step-3-dimmer");
        openDetailTab(home, 1);
        LightSteps.tapWheelRim(home);
        waitFor(() -> one.red == 255 && one.green == 0 && one.blue == 0, 5000);
        assertEquals(0, two.red);
        assertEquals(hallTemperature, two.temperature);
        Screens.save(home, "scene-step-3-color");

        SceneSteps.save(home);
        TelinkScene evening = storedScene(home, "Evening");
        assertEquals(0xA001, group(evening));
        assertEquals(1, evening.getMembers().size());
        assertEquals("Kitchen", evening.getMembers().get(0).getName());
        assertTrue(evening.getStatus().isColorSet());
        assertEquals(255, evening.getStatus().getRed());
        assertNotNull(sceneRow(home, "Evening"));
        assertEquals(0xA002, group(createScene(home, "Day", "Hall")));
        assertEquals(2, storedScenes(home).size());
        Screens.save(home, "scenes-list");
    }

    /** The switch of a scene's row turns its zones' lights off, then on again at the scene's levels; lights outside it stay. */
    @Test
    public void applyScenesFromList() throws Exception {
        BaseHomeActivity home = homeWithZones();
        SceneSteps.startScene(home);
        SceneSteps.nameScene(home, "Evening");
        SceneSteps.pickZones(home, "Kitchen", "Hall");
        next(home);
        shown(home).getView().findViewById(R.id.preset_one).performClick();
        SceneSteps.save(home);
        createScene(home, "Day", "Kitchen");

        sceneRow(home, "Evening").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> !one.on && !two.on, 5000);
        sceneRow(home, "Evening").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> one.on && two.on && levels(one, WARM) && levels(two, WARM), 5000);

        sceneRow(home, "Day").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> !one.on, 5000);
        assertTrue(two.on);
        sceneRow(home, "Day").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> one.on && levels(one, START), 5000);
        assertTrue(levels(two, WARM));
    }

    /**
     * Detail: Dimmer & Warmth and Color reach the scene's lights; the Zones tab swaps the zones, a
     * new name and Save changes store the scene under its address, once.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editSceneInDetail() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createScene(home, "Evening", "Kitchen");
        openScene(home, "Evening");
        Screens.save(home, "scene-detail-dimmer");
        shown(home).getView().findViewById(R.id.preset_one).performClick();
        waitFor(() -> levels(one, WARM), 5000);
        openDetailTab(home, 2);
        LightSteps.tapWheelRim(home);
        waitFor(() -> one.red == 255, 5000);
        assertEquals(0, two.red);
        Screens.save(home, "scene-detail-color");

        openDetailTab(home, 0);
        ZoneSteps.tick(shown(home).getView().findViewById(R.id.child_container).findViewById(R.id.list_container), "Hall", "Kitchen");
        Screens.save(home, "scene-detail-zones");
        shown(home).getView().<TextView>findViewById(R.id.telink_name).setText("Night");
        SceneSteps.save(home);

        assertEquals(1, storedScenes(home).size());
        TelinkScene night = storedScene(home, "Night");
        assertEquals(0xA001, group(night));
        assertEquals(1, night.getMembers().size());
        assertEquals("Hall", night.getMembers().get(0).getName());
        assertTrue(night.getStatus().isColorSet());
        assertEquals(255, night.getStatus().getRed());
        assertNotNull(sceneRow(home, "Night"));
        assertNull(sceneRow(home, "Evening"));
    }

    /** A scene deleted from the list's swipe or from the detail's Other tab: its record is gone, the lights stay as they are. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deleteScenes() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createScene(home, "Evening", "Kitchen");
        createScene(home, "Night", "Hall");

        LightSteps.deleteRow(home, sceneRow(home, "Evening"));
        assertNull(storedScene(home, "Evening"));
        assertNull(SceneSteps.scene("Evening"));
        LightSteps.settle(2500);
        assertNull(sceneRow(home, "Evening"));

        openScene(home, "Night");
        openDetailTab(home, 4);
        Screens.save(home, "scene-detail-other");
        shown(home).getView().findViewById(R.id.delete_button).performClick();
        confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> shown(home) instanceof ScenesEmptyListFragment, 5000);
        assertTrue(storedScenes(home).isEmpty());
        assertTrue(one.on && two.on);
        Screens.save(home, "scenes-empty");
    }

    /** No name: a message, no step two. No zone ticked: the app asks; cancel stays, yes saves. Twenty scenes at most. */
    @Test
    public void sceneCreationErrorPaths() throws Exception {
        BaseHomeActivity home = homeWithZones();
        SceneSteps.startScene(home);
        SceneSteps.nameScene(home, "");
        assertEquals(home.getString(R.string.error_zone_name_failure), message(home));
        assertTrue(shown(home) instanceof SceneCreationStepOneFragment);

        SceneSteps.nameScene(home, "Empty");
        next(home);
        ZoneSteps.cancel(home, "NO_ZONES_SCENE_SELECTED_DIALOG");
        assertTrue(shown(home) instanceof SceneCreationStepTwoFragment);
        next(home);
        confirm(home, "NO_ZONES_SCENE_SELECTED_DIALOG");
        SceneSteps.save(home);
        assertTrue(storedScene(home, "Empty").getMembers().isEmpty());

        // Each scene made through the UI waits the app's 3 s save timer: eighteen more are made as
        // step one makes them (ScenesManager.newScene), only in memory, then the twentieth through the UI.
        for (int i = 2; i < 20; i++) {
            TelinkScene scene = ScenesManager.getInstance().newScene();
            scene.setName("Scene " + i);
            ScenesManager.getInstance().addScene(scene);
        }
        assertEquals(0xA014, group(createScene(home, "Last", "Kitchen")));
        assertEquals(20, ScenesManager.getInstance().getCurrentScenes().size());
        home.findViewById(R.id.add_telink_button).performClick();
        assertEquals(home.getString(R.string.max_scenes_created), message(home));
        assertTrue(shown(home) instanceof ScenesFragment);
    }

    /** A scene without zones that takes the row of a deleted scene: its switch reaches no light. */
    @Test
    public void memberlessSceneRowAfterDelete() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createScene(home, "Alpha", "Kitchen");
        createScene(home, "Beta");

        LightSteps.deleteRow(home, sceneRow(home, "Alpha"));
        sceneRow(home, "Beta").findViewById(R.id.switch_light_icon).performClick();
        LightSteps.settle(1000);
        assertTrue(one.on && two.on);
    }

    /**
     * Back from a scene's detail, then from a zone's: each back acts for its own screen only, so
     * the scene's Kitchen, switched off in between, stays off.
     */
    @Test
    public void backFromDetailActsForItsScreenOnly() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createScene(home, "Evening", "Kitchen");
        openScene(home, "Evening");
        home.findViewById(R.id.back).performClick();
        Screens.pass(0);
        ZoneSteps.zoneRow(home, "Kitchen").findViewById(R.id.switch_light_icon).performClick();
        waitFor(() -> !one.on, 5000);
        ZoneSteps.openZone(home, "Hall");
        home.findViewById(R.id.back).performClick();
        LightSteps.settle(1000);
        assertFalse(one.on);
    }

    /**
     * After a restart with Kitchen's light out of reach, Evening (Kitchen) shows offline and Day
     * (Hall) online; Evening is back online with its light. A zone or scene refresh subscription
     * that was ended (unsubscribe, or a newer scene subscription) hears none of those refreshes.
     */
    @Test
    public void sceneOnlineFollowsItsLightsAndEndedSubscriptionsHearNothing() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createScene(home, "Evening", "Kitchen");
        createScene(home, "Day", "Hall");
        one.powerOff();
        LightSteps.restartAndSignIn("sceneuser");
        waitFor(() -> SceneSteps.scene("Evening") != null && !online("Evening") && online("Day"), 10000);

        AtomicInteger ended = new AtomicInteger();
        AtomicInteger kept = new AtomicInteger();
        ZonesManager.getInstance().subscribeToFetchZonesPublicSubject(item -> ended.incrementAndGet());
        ZonesManager.getInstance().unsubscribeToFetchZonesPublicSubject();
        ScenesManager.getInstance().subscribeToFetchScenesPublicSubject(item -> ended.incrementAndGet());
        ScenesManager.getInstance().unsubscribeToFetchScenesPublicSubject();
        ScenesManager.getInstance().subscribeToFetchScenesPublicSubject(item -> ended.incrementAndGet());
        ScenesManager.getInstance().subscribeToFetchScenesPublicSubject(item -> kept.incrementAndGet());
        one.powerOn();
        waitFor(() -> online("Evening") && kept.get() > 0, 10000);
        assertEquals(0, ended.get());
    }

    /** The scene of this name is in ScenesManager and shows online. */
    private static boolean online(String name) {
        TelinkScene scene = SceneSteps.scene(name);
        return scene != null && scene.getStatus().isOnline();
    }

    /** The first scene detail screen: Delete asks first, then removes the scene and shows Scenes. */
    @Test
    public void firstSceneDetailDeletes() throws Exception {
        bluetoothOn();
        BaseHomeActivity home = LightSteps.signedInHome("sceneuser");
        TelinkScene evening = createScene(home, "Evening");
        NavigationHelper.replaceFragment(home, R.id.main_container, SceneDetailFragment.newInstance(evening.getAddress(), TelinkStatus.EXISTING), true);
        Screens.pass(0);
        shown(home).getView().findViewById(R.id.delete_button).performClick();
        confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> shown(home) instanceof ScenesEmptyListFragment, 5000);
        assertTrue(storedScenes(home).isEmpty());
    }
}
