package com.evravik.noralighting;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.FixturesEmptyListFragment;
import com.evravik.noralighting.views.fragments.FixturesFragment;
import com.evravik.noralighting.views.fragments.PeripheralsScannerFragment;
import com.evravik.noralighting.widgets.CustomColorPickerView;
import com.triggertrap.seekarc.SeekArc;

import fakedevice.FakeLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import lumenghz.com.pullrefresh.PullToRefreshView;

import org.robolectric.RuntimeEnvironment;

/**
 * Steps a user takes in the app, shared by the tests of lights, zones, scenes, timers and music:
 * sign up from the app's start, and add stand-in lights through the scanner screen.
 */
public class LightSteps {

    /** The password signUp gives every user. */
    private static final String PASSWORD = "Password1";

    /** The phone's Bluetooth, switched on. */
    public static BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        return adapter;
    }

    /** From the splash screen through the sign-up form (email user@example.com) to home. */
    public static BaseHomeActivity signUp(String user) throws Exception {
        return AccountSteps.signUp(AccountSteps.passSplash(), user, user + "@example.com", PASSWORD);
    }

    /** Signs up a new user with location permission granted; returns home once it has settled. */
    public static BaseHomeActivity signedInHome(String user) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BaseHomeActivity home = signUp(user);
        Screens.pass(0);
        return home;
    }

    /**
     * The app's process ended and started again: the old process's scans stop, the Application
     * starts anew (singletons cleared), and the user signs in on the sign-in screen with the
     * password signUp gave.
     */
    public static BaseHomeActivity restartAndSignIn(String user) throws Exception {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            scanner.stopScan(callback);
        }
        return AccountSteps.signIn(AccountSteps.openSignIn(), user, PASSWORD);
    }

    /** Taps the bottom tab. */
    public static void openTab(BaseHomeActivity home, BottomTabs tab) {
        TabLayout tabs = home.findViewById(R.id.bottom_nav_bar);
        ((View) tabs.getTabAt(tab.ordinal()).getCustomView().getParent()).performClick();
        Screens.pass(0);
    }

    /**
     * Opens the tab and taps add: the list's button, or the empty screen's while the tab shows
     * no list.
     */
    public static void tapAdd(BaseHomeActivity home, BottomTabs tab, Class<? extends Fragment> list) {
        openTab(home, tab);
        home.findViewById(list.isInstance(shown(home)) ? R.id.add_telink_button : R.id.add_empty_button).performClick();
        Screens.pass(0);
    }

    /**
     * The tab's list row showing the name, or null; it opens the tab unless the tab's list is
     * shown.
     */
    public static View row(BaseHomeActivity home, BottomTabs tab, Class<? extends Fragment> list, String name) {
        if (!list.isInstance(shown(home))) {
            openTab(home, tab);
        }
        return row(shown(home).getView().<RecyclerView>findViewById(R.id.list_container), name);
    }

    /** Taps the row's name: the detail of what it shows opens. */
    public static <T extends Fragment> T open(BaseHomeActivity home, View row) {
        row.findViewById(R.id.telink_name).performClick();
        Screens.pass(0);
        return shown(home);
    }

    /** The fragment shown in home's main container. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(BaseHomeActivity home) {
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * From the Fixtures tab: add, then Fixtures (or Remotes when remotes is true); waits until the
     * scanner lists every given light and returns the scanner screen.
     */
    public static PeripheralsScannerFragment openScanner(BaseHomeActivity home, boolean remotes, FakeLight... lights) {
        tapAdd(home, BottomTabs.FIXTURES, FixturesFragment.class);
        home.findViewById(remotes ? R.id.remotes_button : R.id.fixtures_button).performClick();
        Screens.pass(0);
        PeripheralsScannerFragment scanner = shown(home);
        waitFor(() -> Arrays.stream(lights).allMatch(light -> row(scanner, light) != null), 15000);
        return scanner;
    }

    /**
     * Adds the lights (all fixtures or all remotes) through the scanner screen: ticks each one's
     * row, taps Add, waits until the binding is over, goes back to the Fixtures tab and, for
     * fixtures, waits until My fixtures lists them (remotes are not listed there) and the app is
     * connected to the mesh.
     */
    public static void addLights(BaseHomeActivity home, FakeLight... lights) {
        boolean remotes = lights[0].isRemote;
        PeripheralsScannerFragment scanner = openScanner(home, remotes, lights);
        for (FakeLight light : lights) {
            row(scanner, light).findViewById(R.id.fixture_check_button).performClick();
            Screens.pass(0);
        }
        home.findViewById(R.id.add_button).performClick();
        waitFor(() -> home.findViewById(R.id.binding_loading_view).getVisibility() == View.GONE, 20000 * lights.length);
        while (!(shown(home) instanceof FixturesFragment || shown(home) instanceof FixturesEmptyListFragment)) {
            home.findViewById(R.id.back).performClick();
            Screens.pass(0);
        }
        waitFor(() -> remotes || listed(home, lights), 10000);
    }

    /**
     * True when My fixtures lists every light and the app is connected to one of them (so that
     * commands reach the mesh).
     */
    public static boolean listed(BaseHomeActivity home, FakeLight... lights) {
        if (!(shown(home) instanceof FixturesFragment) || FixturesManager.getInstance(home).getLoggedFixture() == null) {
            return false;
        }
        RecyclerView list = home.findViewById(R.id.list_container);
        for (FakeLight light : lights) {
            TelinkLight fixture = standingFor(FixturesManager.getInstance(home).getCurrentFixtures(), light);
            if (fixture == null || row(list, fixture.getName()) == null) {
                return false;
            }
        }
        return true;
    }

    /** The scanner's row of the light, or null while it is not listed. */
    public static View row(PeripheralsScannerFragment scanner, FakeLight light) {
        TelinkLight fixture = scanned(scanner, light);
        return fixture == null ? null : row((RecyclerView) scanner.getView().findViewById(R.id.list_container), fixture.getName());
    }

    /** The scanned fixture standing for the light, or null. */
    public static TelinkLight scanned(PeripheralsScannerFragment scanner, FakeLight light) {
        return standingFor(scanner.getScannerPresenter().getCurrentFixtures(), light);
    }

    /** The fixture of the list standing for the light (same full address), or null. */
    public static TelinkLight standingFor(List<TelinkLight> fixtures, FakeLight light) {
        for (TelinkLight fixture : fixtures) {
            if (Arrays.equals(fixture.getFullAddress(), fullAddress(light))) {
                return fixture;
            }
        }
        return null;
    }

    /** The list row showing the name in its telink_name view, or null. */
    public static View row(RecyclerView list, String name) {
        // Lays out rows the adapter has just changed.
        Screens.layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.telink_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The fixture of My fixtures with that name, as the app holds it. */
    public static TelinkLight fixture(BaseHomeActivity home, String name) {
        return named(FixturesManager.getInstance(home).getCurrentFixtures(), name);
    }

    /** The first of the fixtures, zones or scenes with that name, or null. */
    public static <T extends TelinkEntity> T named(List<T> entities, String name) {
        for (T entity : entities) {
            if (name.equals(entity.getName())) {
                return entity;
            }
        }
        return null;
    }

    /** The user's fixtures as the "fixtures" dataset holds them. */
    public static List<TelinkLight> savedFixtures(BaseHomeActivity home) {
        List<TelinkLight> saved = new ArrayList<>();
        CognitoManager.getInstance().getSavedFixtures(home, new ProcessResponse<List<TelinkLight>>() {
            @Override public void onSuccess(List<TelinkLight> data) { saved.clear(); saved.addAll(data); }
            @Override public void onError(String message) { }
        });
        Screens.pass(0);
        return saved;
    }

    /** The dialog the app shows under that fragment tag. */
    public static Dialog dialog(BaseHomeActivity home, String tag) {
        Screens.pass(0);
        return AccountSteps.dialog(home, tag).getDialog();
    }

    /** Swipes the list row open, taps its delete button and confirms. */
    public static void deleteRow(BaseHomeActivity home, View row) {
        SwipeLayout swipe = (SwipeLayout) row;
        swipe.open(false);
        swipe.findViewById(R.id.swipe_button).performClick();
        confirm(home, "DELETE_ROW_DIALOG");
    }

    /** Taps the confirm button of the yes/no dialog shown under that tag. */
    public static void confirm(BaseHomeActivity home, String tag) {
        answer(home, tag, AlertDialog.BUTTON_POSITIVE);
    }

    /** Taps the button (AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE) of the yes/no dialog shown under that tag. */
    public static void answer(BaseHomeActivity home, String tag, int button) {
        ((AlertDialog) dialog(home, tag)).getButton(button).performClick();
        Screens.pass(0);
    }

    /** Pulls the list down past the refresh distance and lets go, as a finger does. */
    public static void pull(PullToRefreshView view) {
        long time = SystemClock.uptimeMillis();
        float end = 10 + 3 * view.getTotalDragDistance();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            float y = action == MotionEvent.ACTION_DOWN ? 10 : end;
            MotionEvent event = MotionEvent.obtain(time, time, action, 100, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        Screens.pass(0);
    }

    /** A tap at x, y of the view (down and up), as a finger gives it. */
    public static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        Screens.pass(0);
    }

    /**
     * A tap on the arc at that fraction of its sweep (0 its start at the lower left, 1 its end at
     * the lower right): the arc's 270 degrees run clockwise from 135 degrees.
     */
    public static void tapArc(SeekArc arc, float fraction) {
        double angle = Math.toRadians(135 + 270 * fraction);
        tap(arc, arc.getWidth() / 2f + 20 * (float) Math.cos(angle), arc.getHeight() / 2f + 20 * (float) Math.sin(angle));
    }

    /** Taps the colour wheel shown (Color tab) at its rim at three o'clock: full red. */
    public static void tapWheelRim(BaseHomeActivity home) {
        Screens.layout(home.getWindow().getDecorView());
        CustomColorPickerView wheel = find(shown(home).getView(), CustomColorPickerView.class);
        tap(wheel, wheel.getWidth() * 2, wheel.getHeight() / 2f);
    }

    /** The first view of that type under root, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The light holds the white levels that Telink.translateWYLevelsColor gave (brightness, temperature bytes). */
    public static boolean levels(FakeLight light, byte[] levels) {
        return light.brightness == (levels[0] & 0xFF) && light.temperature == (levels[1] & 0xFF);
    }

    /** The 4 low bytes of the light's Bluetooth address, least significant first, as advertised. */
    public static byte[] fullAddress(FakeLight light) {
        String[] parts = light.macAddress.split(":");
        byte[] address = new byte[4];
        for (int i = 0; i < address.length; i++) {
            address[i] = (byte) Integer.parseInt(parts[parts.length - 1 - i], 16);
        }
        return address;
    }

    /**
     * Lets time pass, in real time (the app's java.util.Timer threads) and on the main looper
     * alike, until the condition holds; fails after maxMs.
     */
    public static void waitFor(BooleanSupplier condition, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            Screens.pass(0);
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out after " + maxMs + " ms");
            }
            sleep(100);
            Screens.pass(100);
        }
    }

    /** Lets ms pass in real time and on the main looper. */
    public static void settle(long ms) {
        for (long passed = 0; passed < ms; passed += 100) {
            sleep(100);
            Screens.pass(100);
        }
    }

    /** Sleeps ms in real time. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
