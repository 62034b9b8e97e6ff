package com.evravik.noralighting;

import static com.evravik.noralighting.LightSteps.bluetoothOn;
import static com.evravik.noralighting.LightSteps.openTab;
import static com.evravik.noralighting.LightSteps.shown;
import static com.evravik.noralighting.LightSteps.waitFor;
import static com.evravik.noralighting.ZoneSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evravik.noralighting.adapters.datacontainers.DayView;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.enums.TelinkStatus;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.views.activities.BaseHomeActivity;
import com.evravik.noralighting.views.fragments.TimerCreationStepThreeFragment;
import com.evravik.noralighting.views.fragments.TimerDetailFragment;
import com.evravik.noralighting.views.fragments.TimerDetailFragmentV2;
import com.evravik.noralighting.views.fragments.TimersEmptyListFragment;
import com.evravik.noralighting.views.fragments.TimersFragment;

import fakedevice.FakeLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class TimersTest {

    private FakeLight one;
    private FakeLight two;

    /** Signs up, adds two stand-in lights and makes the zones Kitchen (one) and Hall (two). */
    private BaseHomeActivity homeWithZones() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        one = new FakeLight(adapter, "A4:C1:38:00:00:31", false).powerOn();
        two = new FakeLight(adapter, "A4:C1:38:00:00:32", false).powerOn();
        return ZoneSteps.homeWithZones("timeruser", one, two);
    }

    /**
     * Four steps: name; Kitchen ticked; on 7:30 AM and off 10:15 PM picked, Monday and Friday;
     * the warm preset. Save sends the time and both entries to Kitchen's light only, stores the
     * timer and lists it with its times and days.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createTimerInFourSteps() throws Exception {
        BaseHomeActivity home = homeWithZones();
        startTimer(home);
        Screens.save(home, "timer-step-1");
        shown(home).getView().<TextView>findViewById(R.id.telink_name).setText("Morning");
        next(home);
        tickZone(home, "Kitchen");
        Screens.save(home, "timer-step-2");
        next(home);

        pickTime(home, R.id.switch_on, 7, 30);
        pickTime(home, R.id.switch_off, 22, 15);
        tapDays(home, 1, 5);
        Screens.save(home, "timer-step-3");
        next(home);
        shown(home).getView().findViewById(R.id.preset_one).performClick();
        Screens.save(home, "timer-step-4");
        next(home);
        waitFor(() -> shown(home) instanceof TimersFragment, 10000);

        TelinkTimer stored = storedTimers(home).get(0);
        assertEquals("Morning", stored.getTimerName());
        assertEquals(22, stored.getTimeOff().getHourOfDay());
        assertTrue(Arrays.equals(new DaysOfWeeks[] {DaysOfWeeks.MONDAY, DaysOfWeeks.FRIDAY}, stored.getRepeatDays()));
        assertEquals("Kitchen", stored.getZones().get(0).getName());

        waitFor(() -> one.timers.size() == 2, 5000);
        assertTrue(Math.abs(one.time.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) < 60000);
        assertNull(two.time);
        FakeLight.Alarm on = one.timers.get(2 * stored.getId());
        assertTrue(on.switchOn);
        assertEquals(2, on.repeatMode);
        assertEquals(0x20 | 0x02, on.days);
        assertEquals(7, on.hour);
        assertEquals(30, on.minute);
        byte[] warm = Telink.translateWYLevelsColor(255f, TelinkPresetBrighTempHelper.getRealBrightness(75));
        assertEquals(warm[0] & 0xFF, on.brightness);
        assertEquals(warm[1] & 0xFF, on.temperature);
        FakeLight.Alarm off = one.timers.get(2 * stored.getId() + 1);
        assertEquals(false, off.switchOn);
        assertEquals(22, off.hour);
        assertEquals(15, off.minute);
        assertTrue(two.timers.isEmpty());
        View row = timerRow(home, "Morning");
        assertEquals("Switch on 7:30 AM - Switch off 10:15 PM", row.<TextView>findViewById(R.id.timer_values).getText().toString());
        Screens.save(home, "timers-list");
    }

    /**
     * Detail: Hall ticked, the on time moved to 6:45, off unticked, Monday off and Saturday on,
     * the cool preset (the dimmer opens on the 100% the timer was made with). Save changes
     * clears both entries and sets the on entry again on both zones' lights; the off entry is
     * gone; the stored timer follows.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editTimerInDetail() throws Exception {
        BaseHomeActivity home = homeWithZones();
        TelinkTimer timer = createTimer(home, "Morning", new String[] {"Kitchen"}, 1, 5);
        waitFor(() -> one.timers.size() == 2, 5000);
        timerRow(home, "Morning").findViewById(R.id.go_to_detail_button).performClick();
        Screens.pass(0);
        Screens.save(home, "timer-detail-times");
        ZoneSteps.openDetailTab(home, 0);
        tickZone(home, "Hall");
        Screens.save(home, "timer-detail-zones");
        ZoneSteps.openDetailTab(home, 1);
        pickTime(home, R.id.switch_on, 6, 45);
        home.findViewById(R.id.switch_off).findViewById(R.id.timer_switch).performClick();
        tapDays(home, 1, 6);
        Screens.save(home, "timer-detail-times-edited");
        ZoneSteps.openDetailTab(home, 2);
        assertEquals("100%", home.<TextView>findViewById(R.id.brightness_value).getText().toString());
        shown(home).getView().findViewById(R.id.preset_four).performClick();
        Screens.save(home, "timer-detail-dimmer");
        next(home);
        waitFor(() -> shown(home) instanceof TimersFragment, 10000);

        int slot = 2 * timer.getId();
        byte[] cool = Telink.translateWYLevelsColor(64f, TelinkPresetBrighTempHelper.getRealBrightness(75));
        waitFor(() -> !one.timers.containsKey(slot + 1) && two.timers.containsKey(slot), 5000);
        for (FakeLight light : new FakeLight[] {one, two}) {
            FakeLight.Alarm on = light.timers.get(slot);
            assertEquals(6, on.hour);
            assertEquals(45, on.minute);
            assertEquals(0x02 | 0x01, on.days);
            assertEquals(cool[0] & 0xFF, on.brightness);
            assertEquals(1, light.timers.size());
        }
        TelinkTimer stored = storedTimers(home).get(0);
        assertEquals(timer.getId(), stored.getId());
        assertNull(stored.getTimeOff());
        assertEquals(6, stored.getTimeOn().getHourOfDay());
        assertEquals(2, stored.getZones().size());
        assertTrue(Arrays.equals(new DaysOfWeeks[] {DaysOfWeeks.FRIDAY, DaysOfWeeks.SATURDAY}, stored.getRepeatDays()));
        assertEquals(4000, stored.getColorTemp());
        assertEquals(TelinkPresetBrighTempHelper.getRealBrightness(75), stored.getBrightness());
        assertEquals("Switch on 6:45 AM", timerRow(home, "Morning").<TextView>findViewById(R.id.timer_values).getText().toString());
    }

    /**
     * A timer deleted from the list's swipe, and one on two zones from the detail's Other tab:
     * cleared on the lights (the two zones' clearing chains run side by side), record gone.
     */
    @Test
    public void deleteTimers() throws Exception {
        BaseHomeActivity home = homeWithZones();
        createTimer(home, "Morning", new String[] {"Kitchen"}, 1);
        TelinkTimer evening = createTimer(home, "Evening", new String[] {"Kitchen", "Hall"}, 2);
        waitFor(() -> one.timers.size() == 4 && two.timers.size() == 2, 5000);

        timerRow(home, "Morning").findViewById(R.id.swipe_button).performClick();
        LightSteps.confirm(home, "DELETE_ROW_DIALOG");
        waitFor(() -> one.timers.keySet().equals(two.timers.keySet()), 5000);
        assertTrue(one.timers.containsKey(2 * evening.getId()));
        assertEquals(1, storedTimers(home).size());
        LightSteps.settle(2500);
        assertNull(timerRow(home, "Morning"));

        timerRow(home, "Evening").findViewById(R.id.go_to_detail_button).performClick();
        Screens.pass(0);
        ZoneSteps.openDetailTab(home, 3);
        shown(home).getView().findViewById(R.id.delete_button).performClick();
        LightSteps.confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> shown(home) instanceof TimersEmptyListFragment, 5000);
        waitFor(() -> one.timers.isEmpty() && two.timers.isEmpty(), 5000);
        assertTrue(storedTimers(home).isEmpty());
    }

    /**
     * Step three refuses Next without an on or off time, then without days; a day ticked and
     * unticked leaves an empty selection, which passes and makes a one-off entry. The detail
     * refuses Save changes once both sides are unticked.
     */
    @Test
    public void missingTimesOrDaysRefused() throws Exception {
        BaseHomeActivity home = homeWithZones();
        startTimer(home);
        shown(home).getView().<TextView>findViewById(R.id.telink_name).setText("Once");
        next(home);
        tickZone(home, "Kitchen");
        next(home);
        next(home);
        assertEquals(home.getString(R.string.no_on_off_selected), message(home));
        pickTime(home, R.id.switch_off, 23, 0);
        next(home);
        assertEquals(home.getString(R.string.no_day_selected), message(home));
        assertTrue(shown(home) instanceof TimerCreationStepThreeFragment);
        tapDays(home, 3, 3);
        next(home);
        next(home);
        waitFor(() -> shown(home) instanceof TimersFragment, 10000);
        waitFor(() -> one.timers.size() == 1, 5000);
        FakeLight.Alarm off = one.timers.values().iterator().next();
        assertEquals(7, off.repeatMode);
        assertEquals(0, off.days);

        timerRow(home, "Once").findViewById(R.id.go_to_detail_button).performClick();
        Screens.pass(0);
        home.findViewById(R.id.switch_off).findViewById(R.id.timer_switch).performClick();
        next(home);
        assertEquals(home.getString(R.string.no_on_off_selected), message(home));
        assertTrue(shown(home) instanceof TimerDetailFragmentV2);
        assertEquals(23, storedTimers(home).get(0).getTimeOff().getHourOfDay());
    }

    /**
     * Creates a timer through the four steps: name, the zones ticked, on 7:30 AM and off 10:15 PM,
     * the days at these positions, default dimmer; Save. Returns it as stored.
     */
    private static TelinkTimer createTimer(BaseHomeActivity home, String name, String[] zones, int... days) {
        startTimer(home);
        shown(home).getView().<TextView>findViewById(R.id.telink_name).setText(name);
        next(home);
        for (String zone : zones) {
            tickZone(home, zone);
        }
        next(home);
        pickTime(home, R.id.switch_on, 7, 30);
        pickTime(home, R.id.switch_off, 22, 15);
        tapDays(home, days);
        next(home);
        next(home);
        waitFor(() -> shown(home) instanceof TimersFragment, 10000);
        for (TelinkTimer timer : storedTimers(home)) {
            if (name.equals(timer.getTimerName())) {
                return timer;
            }
        }
        throw new AssertionError("No stored timer " + name);
    }

    /** From the Timers tab (list or empty screen), taps add: the first creation step opens. */
    private static void startTimer(BaseHomeActivity home) {
        openTab(home, BottomTabs.TIMERS);
        View add = shown(home) instanceof TimersFragment ? home.findViewById(R.id.add_telink_button)
                : home.findViewById(R.id.add_empty_button);
        add.performClick();
        Screens.pass(0);
    }

    /** Ticks (or unticks) the zone's row in the zones list shown. */
    private static void tickZone(BaseHomeActivity home, String zone) {
        RecyclerView list = shown(home).getView().findViewById(R.id.list_container);
        LightSteps.row(list, zone).findViewById(R.id.fixture_check_button).performClick();
        Screens.pass(0);
    }

    /**
     * Taps the time switch's check (or, when on, its time) and picks the time in the dialog, OK.
     */
    private static void pickTime(BaseHomeActivity home, int switchView, int hour, int minute) {
        View timer = home.findViewById(switchView);
        boolean on = !"-- : --".contentEquals(timer.<TextView>findViewById(R.id.timer_time).getText());
        timer.findViewById(on ? R.id.timer_time : R.id.timer_switch).performClick();
        Screens.pass(0);
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TIMER-PICKER");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.pass(0);
    }

    /** Scrolls to the day circles and taps those at these positions (0 Sunday .. 6 Saturday). */
    private static void tapDays(BaseHomeActivity home, int... days) {
        RecyclerView list = home.findViewById(R.id.list_timers_days);
        ScrollView scroll = (ScrollView) list.getParent().getParent();
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        for (int day : days) {
            list.scrollToPosition(day);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            list.getLayoutManager().findViewByPosition(day).findViewById(R.id.day_clickeable).performClick();
            Screens.pass(0);
        }
    }

    /** The Timers list's row of the timer, or null. */
    private static View timerRow(BaseHomeActivity home, String name) {
        openTab(home, BottomTabs.TIMERS);
        RecyclerView list = shown(home).getView().findViewById(R.id.list_container);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(R.id.timer_name);
            if (label != null && name.contentEquals(label.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text of the message dialog shown, which it then closes. */
    private static String message(BaseHomeActivity home) {
        Screens.pass(0);
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("STRING_MESSAGE_DIALOG");
        String text = dialog.getView().<TextView>findViewById(R.id.message).getText().toString();
        dialog.dismiss();
        Screens.pass(0);
        return text;
    }

    /** The timers stored in the user's "timers" dataset, read as the app reads them. */
    private static List<TelinkTimer> storedTimers(BaseHomeActivity home) {
        return ZoneSteps.stored(response -> CognitoManager.getInstance().getTimers(home, response));
    }

    /** Days sort by their index, and the same day compares as equal. */
    @Test
    public void daysSortByIndex() {
        List<DayView> days = new ArrayList<>(Arrays.asList(new DayView(3, false, "W"), new DayView(1, false, "M"), new DayView(2, false, "T")));
        Collections.sort(days);
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(days.get(0).getDay(), days.get(1).getDay(), days.get(2).getDay()));
        assertEquals(0, new DayView(2, true, "T").compareTo(new DayView(2, false, "T")));
    }

    /**
     * The first timer detail screen. New: the on switch opens the picker on a time, and the on
     * time picked before picking zones is still on on return. Existing: Delete, Yes, then No in the
     * second question keeps the name field working; Delete and Yes twice remove the timer.
     */
    @Test
    public void firstTimerDetailScreen() throws Exception {
        BaseHomeActivity home = homeWithZones();
        TelinkTimer timer = createTimer(home, "Morning", new String[] {"Kitchen"}, 1);

        NavigationHelper.replaceFragment(home, R.id.main_container, TimerDetailFragment.newInstance(0, TelinkStatus.NEW), true);
        Screens.pass(0);
        shown(home).getView().findViewById(R.id.selector_switch_on).performClick();
        Screens.pass(0);
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("TIMER-ON-PICKER");
        ((TimePickerDialog) picker.getDialog()).getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        Screens.pass(0);
        shown(home).getView().findViewById(R.id.add_new_light_button).performClick();
        Screens.pass(0);
        home.findViewById(R.id.back).performClick();
        Screens.pass(0);
        assertEquals(View.VISIBLE, shown(home).getView().findViewById(R.id.timer_on_text).getVisibility());

        NavigationHelper.replaceFragment(home, R.id.main_container, TimerDetailFragment.newInstance(timer.getId(), TelinkStatus.EXISTING), true);
        Screens.pass(0);
        View detail = shown(home).getView();
        detail.findViewById(R.id.delete_button).performClick();
        LightSteps.confirm(home, "DELETE-TIMER-DIALOG");
        ZoneSteps.cancel(home, "DELETE_SCENE_DIALOG");
        detail.<TextView>findViewById(R.id.device_name).setText("Early");
        detail.findViewById(R.id.delete_button).performClick();
        LightSteps.confirm(home, "DELETE-TIMER-DIALOG");
        LightSteps.confirm(home, "DELETE_SCENE_DIALOG");
        waitFor(() -> shown(home) instanceof TimersEmptyListFragment, 5000);
        assertTrue(storedTimers(home).isEmpty());
    }
}
