package com.evravik.noralighting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.EqualizerFragment;
import com.evravik.noralighting.views.fragments.FixturesFragment;

import fakedevice.FakeLight;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Music and party mode from the app's start, signed in, with a stand-in light added. The
 * microphone hears a pure tone of the pitch the test sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicTest {

    private final BluetoothAdapter adapter = LightSteps.bluetoothOn();
    private final FakeLight light = new FakeLight(adapter, "A4:C1:38:00:01:21", false).powerOn();

    /** The pitch the microphone hears, in Hz; once the test is over the recorder fails. */
    private volatile double hz = 500;
    private volatile boolean over = false;

    @Before
    public void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                if (over) {
                    return AudioRecord.ERROR_INVALID_OPERATION;
                }
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (12000 * Math.sin(2 * Math.PI * hz * n++ / 44100));
                }
                LightSteps.sleep(46);
                return size;
            }
        });
    }

    @After
    public void silence() {
        over = true;
        ShadowAudioRecord.clearSource();
    }

    /** Play asks for the microphone; a denial shows its message and music mode stays off. */
    @Test
    public void audioPermissionDenialShowsMessage() throws Exception {
        BaseHomeActivity home = homeWithLight();
        EqualizerFragment equalizer = openFixtureMusic(home);
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        TextView message = LightSteps.dialog(home, "STRING_MESSAGE_DIALOG").findViewById(R.id.message);
        assertEquals(home.getString(R.string.allow_audio_permissions_error), message.getText().toString());
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        assertFalse(MusicManager.getInstance().isMusicModeEnabled);
    }

    /**
     * Music on a fixture with a saved level (warm white preset): its colour follows the pitch,
     * the bars move, stop puts back the saved level.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicOnFixtureFollowsPitch() throws Exception {
        BaseHomeActivity home = musicHome();
        openFixture(home);
        home.findViewById(R.id.preset_one).performClick();
        ZoneSteps.next(home);
        LightSteps.waitFor(() -> LightSteps.shown(home) instanceof FixturesFragment, 10000);
        followsPitch(home, openFixtureMusic(home), "music_fixture");
    }

    /** Music on a zone: the colour of its light follows the pitch; stop puts back its level. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicOnZoneFollowsPitch() throws Exception {
        BaseHomeActivity home = musicHome();
        followsPitch(home, openZoneMusic(home), "music_zone");
    }

    /** Music on a scene: the colour of its zone's light follows the pitch; stop puts back its level. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void musicOnSceneFollowsPitch() throws Exception {
        BaseHomeActivity home = musicHome();
        ZoneSteps.createZone(home, "Living", light);
        SceneSteps.createScene(home, "Evening", "Living");
        SceneSteps.openScene(home, "Evening");
        followsPitch(home, openMusicTab(home, 3), "music_scene");
    }

    /** Party on a zone: palette colours follow one another on its light until stop puts back its level. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void partyOnZoneChangesPaletteColours() throws Exception {
        BaseHomeActivity home = musicHome();
        EqualizerFragment equalizer = openZoneMusic(home);
        int[] stored = shownByLight();
        equalizer.getView().findViewById(R.id.party_switch).performClick();
        Screens.pass(0);
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        Set<Integer> palette = new HashSet<>(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00, 0xFF8C00, 0x800080));
        Set<Integer> seen = new HashSet<>();
        LightSteps.waitFor(() -> {
            int colour = light.red << 16 | light.green << 8 | light.blue;
            assertTrue(Integer.toHexString(colour), colour == 0 || palette.contains(colour));
            seen.add(colour);
            return seen.size() >= 4;
        }, 20000);
        Drawable[] first = bars(equalizer);
        LightSteps.waitFor(() -> !Arrays.equals(first, bars(equalizer)), 5000);
        Screens.save(home, "music_party");

        equalizer.getView().findViewById(R.id.switch_music).performClick();
        Screens.pass(0);
        assertFalse(MusicManager.getInstance().isPartyModeEnabled);
        assertArrayEquals(stored, shownByLight());
        LightSteps.settle(1500);
        assertArrayEquals(stored, shownByLight());
    }

    /** Home, signed in, with the light added. */
    private BaseHomeActivity homeWithLight() throws Exception {
        BaseHomeActivity home = LightSteps.signedInHome("alice");
        LightSteps.addLights(home, light);
        return home;
    }

    /** Home, signed in, with the light added and the microphone allowed. */
    private BaseHomeActivity musicHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        return homeWithLight();
    }

    /** Opens the light's detail from My fixtures, on its Dimmer & Warmth tab. */
    private void openFixture(BaseHomeActivity home) {
        RecyclerView list = home.findViewById(R.id.list_container);
        LightSteps.open(home, LightSteps.row(list, ZoneSteps.fixture(home, light).getName()));
    }

    /** Makes a zone Living of the light, opens its detail, then its Music tab. */
    private EqualizerFragment openZoneMusic(BaseHomeActivity home) {
        ZoneSteps.createZone(home, "Living", light);
        ZoneSteps.openZone(home, "Living");
        return openMusicTab(home, 3);
    }

    /** Opens the light's detail, then its Music tab. */
    private EqualizerFragment openFixtureMusic(BaseHomeActivity home) {
        openFixture(home);
        return openMusicTab(home, 2);
    }

    /** Selects the shown detail's Music tab, at index tab, and returns its equalizer. */
    private static EqualizerFragment openMusicTab(BaseHomeActivity home, int tab) {
        ZoneSteps.openDetailTab(home, tab);
        // From here frames come only as time passes, so a PNG catches the bars on their way.
        ShadowChoreographer.setPaused(true);
        return (EqualizerFragment) LightSteps.shown(home).getChildFragmentManager().findFragmentById(R.id.child_container);
    }

    /**
     * Play: the light turns green for a 500 Hz tone and the bars move, then red for 2000 Hz; stop
     * puts back what the light showed before.
     */
    private void followsPitch(BaseHomeActivity home, EqualizerFragment equalizer, String screen) throws Exception {
        int[] stored = shownByLight();
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        LightSteps.waitFor(() -> light.green == 255 && light.red == 0 && light.blue == 0, 10000);
        Drawable[] first = bars(equalizer);
        LightSteps.waitFor(() -> !Arrays.equals(first, bars(equalizer)), 5000);
        Screens.save(home, screen);
        hz = 2000;
        LightSteps.waitFor(() -> light.red == 255 && light.green == 0 && light.blue == 0, 10000);

        tapBetweenTicks(equalizer);
        assertFalse(MusicManager.getInstance().isMusicModeEnabled);
        assertArrayEquals(stored, shownByLight());
    }

    /**
     * Taps play/stop as a finger does, between two of the mode's 150 ms ticks: just after a tick
     * has reached the screen (its bars wait for the next frame) and its colour has been sent.
     */
    private static void tapBetweenTicks(EqualizerFragment equalizer) {
        RecyclerView list = equalizer.getView().findViewById(R.id.equalizer_items);
        Screens.pass(20);
        long end = System.currentTimeMillis() + 5000;
        while (!list.hasPendingAdapterUpdates()) {
            assertTrue("No tick", System.currentTimeMillis() < end);
            LightSteps.sleep(5);
            Screens.pass(0);
        }
        LightSteps.sleep(10);
        Screens.pass(0);
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        Screens.pass(0);
    }

    /** The bar images of the equalizer; a new image each time a bar is painted. */
    private static Drawable[] bars(EqualizerFragment equalizer) {
        RecyclerView list = equalizer.getView().findViewById(R.id.equalizer_items);
        Drawable[] bars = new Drawable[list.getChildCount()];
        for (int i = 0; i < bars.length; i++) {
            bars[i] = list.getChildAt(i).<ImageView>findViewById(R.id.band).getDrawable();
        }
        return bars;
    }

    /** What the light shows: power, its two white levels and its colour. */
    private int[] shownByLight() {
        return new int[] {light.on ? 1 : 0, light.brightness, light.temperature, light.red, light.green, light.blue};
    }

    /**
     * The Party tab ends the music subscription made before it: music played after coming back to
     * the Music tab reaches the light, and not a listener that subscribed before the Party tab.
     */
    @Test
    public void partyTabEndsTheEarlierMusicSubscription() throws Exception {
        BaseHomeActivity home = musicHome();
        EqualizerFragment equalizer = openFixtureMusic(home);
        AtomicInteger heard = new AtomicInteger();
        MusicManager.getInstance().subscribeToMusicSubject(item -> heard.incrementAndGet());
        equalizer.getView().findViewById(R.id.party_switch).performClick();
        Screens.pass(0);
        equalizer.getView().findViewById(R.id.music_switch).performClick();
        Screens.pass(0);

        equalizer.getView().findViewById(R.id.switch_music).performClick();
        LightSteps.waitFor(() -> light.green == 255 && light.red == 0 && light.blue == 0, 10000);
        LightSteps.settle(500);
        equalizer.getView().findViewById(R.id.switch_music).performClick();
        Screens.pass(0);
        assertEquals(0, heard.get());
    }
}
