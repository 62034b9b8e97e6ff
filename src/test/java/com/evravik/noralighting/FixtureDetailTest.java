/*
 * Drives the fixture detail screens through the real home activity under Robolectric, with one
 * FakeLight powered on over the shadowed Bluetooth adapter. Each test starts from addTheLight,
 * which signs up a user and binds the light through the scanner, then reaches the detail through
 * openDetail, which waits for the light's row in My fixtures and taps its name. Checks read both
 * the FakeLight's fields and the app's own state: the fragment's bundle, the saved fixtures
 * dataset and the status FixturesManager holds. assertLevels turns an expected warmth and level
 * into the light's two white bytes through the app's own Telink table.
 */
package com.evravik.noralighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.FixtureDetailFragment;
import com.evravik.noralighting.views.fragments.FixtureDetailFragmentV2;
import com.evravik.noralighting.views.fragments.FixturesFragment;
import com.evravik.noralighting.widgets.CustomColorPickerView;
import com.triggertrap.seekarc.SeekArc;

import fakedevice.FakeLight;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Fixture detail from My fixtures, signed in with one added light: its tabs change the light,
 * Save renames it for good, Back and the list switch bring back the saved configuration, and
 * Other removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FixtureDetailTest {

    private final BluetoothAdapter adapter = LightSteps.bluetoothOn();
    private final FakeLight light = new FakeLight(adapter, "A4:C1:38:00:01:21", false).powerOn();
    private BaseHomeActivity home;
    private String name;

    @Before
    public void addTheLight() throws Exception {
        home = LightSteps.signedInHome("alice");
        LightSteps.addLights(home, light);
        // The app picks the fixture's name itself, so it is read back from the saved dataset and
        // used to find the light's row in every test.
        name = LightSteps.savedFixtures(home).get(0).getName();
    }

    /** The dimmer and warmth arcs and the four presets set the light's levels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dimmerAndWarmthChangeTheLight() throws Exception {
        FixtureDetailFragmentV2 detail = openDetail();
        Screens.save(home, "fixture_detail_dimmer");
        SeekArc dimmer = detail.getView().findViewById(R.id.brightnessSeekArc);
        SeekArc warmth = detail.getView().findViewById(R.id.temperatureSeekArc);

        // Half the sweep gives an angle of 135 + 270 × 0.5 = 270 degrees, so the tap lands 20 px
        // straight above the arc's centre; the light should then hold level 125, shown as 50%,
        // with warmth still at 192.
        LightSteps.tapArc(dimmer, 0.5f);
        assertLevels(192, 125);
        assertEquals("50%", ((TextView) detail.getView().findViewById(R.id.brightness_value)).getText().toString());
        // Fraction 0 taps the arc's start at the lower left (135 degrees): warmth becomes 255,
        // shown as 2700K, while the level stays at 125.
        LightSteps.tapArc(warmth, 0f);
        assertLevels(255, 125);
        assertEquals("2700K", ((TextView) detail.getView().findViewById(R.id.temperature_value)).getText().toString());

        int[] presets = {R.id.preset_one, R.id.preset_two, R.id.preset_three, R.id.preset_four};
        int[] warmthLevels = {255, 192, 128, 64};
        // Presets are tapped in order; each sets its own warmth (255, 192, 128, 64) and level 187,
        // whatever level the arc had set before.
        for (int i = 0; i < presets.length; i++) {
            detail.getView().findViewById(presets[i]).performClick();
            assertLevels(warmthLevels[i], 187);
        }
    }

    /**
     * Colour: a touch on the palette and the red slider set the light's colour, which stays when
     * the Dimmer tab opens.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paletteAndSlidersColourTheLight() throws Exception {
        FixtureDetailFragmentV2 detail = openDetail();
        // Tab 1 shows the palette; settling lets it lay out, so its width and height are non-zero
        // before the tap is placed.
        ZoneSteps.openDetailTab(home, 1);
        LightSteps.settle(200);
        CustomColorPickerView palette = LightSteps.find(detail.getView(), CustomColorPickerView.class);
        LightSteps.tap(palette, palette.getWidth() * 0.8f, palette.getHeight() / 2f);
        LightSteps.settle(400);
        Screens.save(home, "fixture_detail_palette");
        // The colour the fragment keeps in its bundle for Save must match the light, channel by
        // channel.
        int colour = detail.getBundle().getInt("COLOR");
        assertTrue(detail.getBundle().getBoolean("IS_COLOR_SET"));
        assertArrayEquals(new int[] {Color.red(colour), Color.green(colour), Color.blue(colour)},
                new int[] {light.red, light.green, light.blue});

        detail.getView().findViewById(R.id.rgb_switch).performClick();
        Screens.pass(0);
        SeekBar red = detail.getView().findViewById(R.id.red_slider);
        // The listener is called in the order a finger drag gives: start of tracking, then a
        // user-made change to 200, which should leave green and blue at 0.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(red).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(red);
        red.setProgress(200);
        listener.onProgressChanged(red, 200, true);
        LightSteps.settle(400);
        Screens.save(home, "fixture_detail_rgb");
        assertArrayEquals(new int[] {200, 0, 0}, new int[] {light.red, light.green, light.blue});

        // The Dimmer tab keeps the picked colour, on the light and for Save.
        ZoneSteps.openDetailTab(home, 0);
        LightSteps.settle(400);
        assertTrue(detail.getBundle().getBoolean("IS_COLOR_SET"));
        assertArrayEquals(new int[] {200, 0, 0}, new int[] {light.red, light.green, light.blue});
    }

    /** Save with a new name: My fixtures lists it, also after the app restarts. */
    @Test
    public void savedNameOutlivesARestart() throws Exception {
        FixtureDetailFragmentV2 detail = openDetail();
        ((TextView) detail.getView().findViewById(R.id.telink_name)).setText("Desk");
        detail.getView().findViewById(R.id.add_new_telink_button).performClick();
        LightSteps.waitFor(() -> LightSteps.shown(home) instanceof FixturesFragment, 5000);
        assertNotNull(LightSteps.row(home.<RecyclerView>findViewById(R.id.list_container), "Desk"));

        // restartAndSignIn stops the old scans and clears the app's singletons, so the row can
        // come back only from the saved dataset; this wait is given 10 s.
        BaseHomeActivity restarted = LightSteps.restartAndSignIn("alice");
        LightSteps.waitFor(() -> LightSteps.shown(restarted) instanceof FixturesFragment
                && LightSteps.row(restarted.<RecyclerView>findViewById(R.id.list_container), "Desk") != null, 10000);
    }

    /**
     * Back from the detail brings the light back to its saved configuration, and so does
     * switching it off and on from My fixtures: the level saved at 50% comes back at 50%.
     */
    @Test
    public void backAndSwitchOnRestoreTheSavedLevel() throws Exception {
        FixtureDetailFragmentV2 detail = openDetail();
        // Saving at 50% makes level 125 the saved configuration that the rest of the test expects
        // back.
        LightSteps.tapArc(detail.getView().<SeekArc>findViewById(R.id.brightnessSeekArc), 0.5f);
        assertLevels(192, 125);
        detail.getView().findViewById(R.id.add_new_telink_button).performClick();
        LightSteps.waitFor(() -> LightSteps.shown(home) instanceof FixturesFragment, 5000);

        detail = openDetail();
        // The full sweep sets level 250 without saving, so Back must undo it.
        LightSteps.tapArc(detail.getView().<SeekArc>findViewById(R.id.brightnessSeekArc), 1f);
        assertLevels(192, 250);
        home.findViewById(R.id.back).performClick();
        Screens.pass(0);
        assertLevels(192, 125);

        RecyclerView list = home.findViewById(R.id.list_container);
        // Both the light and the app's status must read off before the second tap, so that tap
        // starts from a known off state.
        LightSteps.row(list, name).findViewById(R.id.switch_light_icon).performClick();
        LightSteps.waitFor(() -> !light.on && !LightSteps.fixture(home, name).getStatus().isPower(), 3000);
        LightSteps.row(list, name).findViewById(R.id.switch_light_icon).performClick();
        Screens.pass(0);
        assertTrue(light.on);
        assertLevels(192, 125);
    }

    /** Other, Remove: the light goes back to factory state and leaves the account. */
    @Test
    public void removeResetsTheLight() throws Exception {
        FixtureDetailFragmentV2 detail = openDetail();
        // Tab 3 holds the Other actions, among them the delete button.
        ZoneSteps.openDetailTab(home, 3);
        detail.getView().findViewById(R.id.delete_button).performClick();
        LightSteps.confirm(home, "DELETE_SCENE_DIALOG");
        // Removal is seen on the light first (factory name and password), then the loading view
        // must close before the account's saved list is checked as empty.
        LightSteps.waitFor(() -> FakeLight.FACTORY_NAME.equals(light.meshName), 10000);
        assertEquals(FakeLight.FACTORY_PASSWORD, light.meshPassword);
        LightSteps.waitFor(() -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE, 20000);
        assertEquals(0, LightSteps.savedFixtures(home).size());
        assertFalse(LightSteps.shown(home) instanceof FixtureDetailFragmentV2);
    }

    /** Profile, Restore all fixtures: every light goes back to factory state. */
    @Test
    public void restoreAllResetsEveryLight() throws Exception {
        // A second light with its own address, added on top of the first, so both must show in My
        // fixtures before the reset.
        FakeLight other = new FakeLight(adapter, "A4:C1:38:00:02:22", false).powerOn();
        LightSteps.addLights(home, other);
        LightSteps.waitFor(() -> LightSteps.listed(home, light, other), 5000);
        LightSteps.openTab(home, BottomTabs.PROFILE);
        home.findViewById(R.id.reset_all_fixtures_button).performClick();
        LightSteps.confirm(home, "RESET_ALL_FIXTURES_DIALOG");
        // Reset all must bring both lights back to the factory name, within 15 s.
        LightSteps.waitFor(() -> FakeLight.FACTORY_NAME.equals(light.meshName) && FakeLight.FACTORY_NAME.equals(other.meshName), 15000);
        LightSteps.waitFor(() -> home.findViewById(R.id.text_loading_view).getVisibility() == View.GONE, 15000);
    }

    private FixtureDetailFragmentV2 openDetail() {
        LightSteps.openTab(home, BottomTabs.FIXTURES);
        // The wait needs both the list fragment and the named row, since the list can show before
        // its rows are bound.
        LightSteps.waitFor(() -> LightSteps.shown(home) instanceof FixturesFragment
                && LightSteps.row(home.<RecyclerView>findViewById(R.id.list_container), name) != null, 10000);
        return LightSteps.open(home, LightSteps.row(home.<RecyclerView>findViewById(R.id.list_container), name));
    }

    /** The light's two white levels are those the app's table gives for this warmth and level. */
    private void assertLevels(int warmth, int level) {
        // Settling 300 ms first lets the commands reach the light. Bytes are signed in Java, so
        // each is masked: a byte of 0xC0 reads as -64 and becomes 192 after & 0xFF.
        LightSteps.settle(300);
        byte[] expected = Telink.translateWYLevelsColor(warmth, level);
        assertArrayEquals(new int[] {expected[0] & 0xFF, expected[1] & 0xFF}, new int[] {light.brightness, light.temperature});
    }

    /**
     * The first fixture detail screen: Yes, reset resets the light and leaves for My fixtures; the
     * power switch tapped meanwhile still works.
     */
    @Test
    public void firstDetailScreenResetsTheLight() throws Exception {
        // Opens the first version of the detail directly, keyed by the fixture's fixed address, as
        // no list row leads to it here.
        NavigationHelper.replaceFragment(home, R.id.main_container,
                FixtureDetailFragment.newInstance(LightSteps.fixture(home, name).getFixedAddress()), true);
        Screens.pass(0);
        View detail = LightSteps.shown(home).getView();
        detail.findViewById(R.id.delete_button).performClick();
        LightSteps.confirm(home, "RESET_TO_DEFAULT");
        // The power switch is tapped after the reset is confirmed, while the reset is still
        // running; the light must still reach factory state.
        detail.findViewById(R.id.switch_button).performClick();
        Screens.pass(0);
        LightSteps.waitFor(() -> FakeLight.FACTORY_NAME.equals(light.meshName), 10000);
        LightSteps.waitFor(() -> home.findViewById(R.id.loading_view).getVisibility() == View.GONE, 20000);
        assertEquals(0, LightSteps.savedFixtures(home).size());
        assertFalse(LightSteps.shown(home) instanceof FixtureDetailFragment);
    }
}
