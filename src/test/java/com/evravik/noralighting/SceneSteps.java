package com.evravik.noralighting;

import static com.evravik.noralighting.LightSteps.shown;

import android.view.View;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.SceneCreationStepOneFragment;
import com.evravik.noralighting.views.fragments.SceneCreationStepTwoFragment;
import com.evravik.noralighting.views.fragments.SceneDetailFragmentV2;
import com.evravik.noralighting.views.fragments.ScenesFragment;

import java.util.List;

/**
 * Steps a user takes with scenes, shared by the tests of scenes and music: create a scene through
 * the three creation steps, find it in the Scenes list and open its detail; plus the app's own
 * views of a scene (ScenesManager) and of the stored "scenes" dataset (CognitoManager).
 */
public class SceneSteps {

    /**
     * Creates a scene as a user does: Scenes tab, add, step one (name, Next), step two (ticks each
     * zone's row, Next; with no zone it confirms the dialog), step three (Save, with the levels the
     * step starts from). Waits until the Scenes list shows the scene and returns it.
     */
    public static TelinkScene createScene(BaseHomeActivity home, String name, String... zoneNames) {
        startScene(home);
        nameScene(home, name);
        pickZones(home, zoneNames);
        ZoneSteps.next(home);
        if (zoneNames.length == 0) {
            LightSteps.confirm(home, "NO_ZONES_SCENE_SELECTED_DIALOG");
        }
        save(home);
        return scene(name);
    }

    /** From the Scenes tab (list or empty screen), taps add: the first creation step opens. */
    public static void startScene(BaseHomeActivity home) {
        LightSteps.tapAdd(home, BottomTabs.SCENES, ScenesFragment.class);
    }

    /** Step one: types the name and taps Next. */
    public static void nameScene(BaseHomeActivity home, String name) {
        SceneCreationStepOneFragment step = shown(home);
        step.getView().<TextView>findViewById(R.id.telink_name).setText(name);
        ZoneSteps.next(home);
    }

    /** Step two: ticks (or unticks, when ticked) the row of each zone named. */
    public static void pickZones(BaseHomeActivity home, String... zoneNames) {
        SceneCreationStepTwoFragment step = shown(home);
        ZoneSteps.tick(step.getView().findViewById(R.id.list_container), zoneNames);
    }

    /** Step three or the detail: taps Save and waits (the app's 3 s) until the Scenes list is back. */
    public static void save(BaseHomeActivity home) {
        ZoneSteps.saveTo(home, ScenesFragment.class);
    }

    /** The Scenes list's row of the scene (its name as the list shows it), or null. */
    public static View sceneRow(BaseHomeActivity home, String name) {
        return LightSteps.row(home, BottomTabs.SCENES, ScenesFragment.class, name);
    }

    /** From the Scenes list, taps the scene's name: its detail opens. */
    public static SceneDetailFragmentV2 openScene(BaseHomeActivity home, String name) {
        return LightSteps.open(home, sceneRow(home, name));
    }

    /** The scene of this name in ScenesManager, or null. */
    public static TelinkScene scene(String name) {
        return LightSteps.named(ScenesManager.getInstance().getCurrentScenes(), name);
    }

    /** The scenes stored in the user's "scenes" dataset, read as the app reads them. */
    public static List<TelinkScene> storedScenes(BaseHomeActivity home) {
        return ZoneSteps.stored(response -> CognitoManager.getInstance().getScenes(home, response));
    }

    /** The stored scene of this name, or null. */
    public static TelinkScene storedScene(BaseHomeActivity home, String name) {
        return LightSteps.named(storedScenes(home), name);
    }
}
