/*
 * Keeps the in-memory list of timers, loaded through CognitoManager by startManager and written
 * back by saveTimer and removeTimer. The largest timer id is cached after each non-empty load,
 * each save and each remove, so getNextId can propose the next id, capped at 0xfe. A separate
 * selected-zones list holds the zones chosen while a timer is edited.
 */
package com.evravik.noralighting.managers;

import android.content.Context;

import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;

import java.util.ArrayList;
import java.util.List;

public class TimersManager {
    private static TimersManager instance;
    private List<TelinkTimer> mCurrentTimers;
    private List<TelinkZone> mSelectedZones;
    /**
     * Holds the field default 0 until the first update, so getNextId returns 1 before any timers
     * load; it becomes -1 after an update over no timers, which gives 0.
     */
    private int timerMaxId;

    private TimersManager() {
        mCurrentTimers = new ArrayList<>();
        mSelectedZones = new ArrayList<>();
    }

    public static TimersManager getInstance() {
        if (instance == null) {
            instance = new TimersManager();
        }
        return instance;
    }

    public void startManager(Context context) {
        // The list is emptied before the fetch, so if the fetch fails or returns nothing the
        // manager holds no timers; timerMaxId is not reset here.
        mCurrentTimers = new ArrayList<>();
        updateTimers(context);
    }

    private void updateTimers(Context context) {
        CognitoManager.getInstance().getTimers(context, new CognitoManager.ProcessResponse<List<TelinkTimer>>() {
            @Override
            public void onSuccess(List<TelinkTimer> result) {
                if (result != null && !result.isEmpty()) {
                    mCurrentTimers = result;
                    updateTimersMaxID();
                }
            }

            @Override
            public void onError(String error) {
            }
        });
    }

    private void updateTimersMaxID() {
        int max = -1;
        for (TelinkTimer timer : this.mCurrentTimers) {
            if (timer.getId() > max) {
                max = timer.getId();
            }
        }

        this.timerMaxId = max;
    }

    public void saveTimer(Context context, TelinkTimer timer) {
        // Removing first replaces an equal timer instead of adding a second copy, and the saved
        // timer ends up last.
        this.mCurrentTimers.remove(timer);
        this.mCurrentTimers.add(timer);
        CognitoManager.getInstance().upsertTimer(context, timer);

        updateTimersMaxID();
    }

    public void removeTimer(Context context, TelinkTimer timer) {
        // Matches by id rather than equals; the break ends iteration right after the removal,
        // which would otherwise throw ConcurrentModificationException.
        for (TelinkTimer thisTimer : this.mCurrentTimers) {
            if (thisTimer.getId() == timer.getId()) {
                // Clears the timer on the zones of the passed timer, not on those of the stored
                // one.
                for (TelinkZone zone : timer.getZones()) {
                    zone.clearTimer(timer.getId());
                }

                this.mCurrentTimers.remove(thisTimer);
                break;
            }
        }
        // Runs even when no local timer matched the id.
        CognitoManager.getInstance().removeTimer(context, timer);

        updateTimersMaxID();
    }

    public boolean checkTimerMembers(List<TelinkZone> zones) {
        for (TelinkZone zone : zones) {
            if(ZonesManager.getInstance().getCurrentZones().contains(zone)) {
                return true;
            }
        }
        return false;
    }

    public void cleanPreviousSelectedZones() {
        this.mSelectedZones = new ArrayList<>();
    }

    public int getNextId() {
        // Example: a largest id of 10 gives 11; a largest of 0xfd or 0xfe both give 0xfe, so from
        // then on each call returns 0xfe.
        return timerMaxId + 1 <= 0xfe ? (timerMaxId + 1) : 0xfe;
    }

    public List<TelinkTimer> getCurrentTimers() {
        return this.mCurrentTimers;
    }

    public List<TelinkZone> getSelectedZones() {
        return mSelectedZones;
    }

    public void setZoneAsSelected(TelinkZone zone, boolean selected) {
        if(selected) {
            this.mSelectedZones.add(zone);
        } else {
            this.mSelectedZones.remove(zone);
        }
    }

    /**
     * Keeps the caller's list itself, not a copy; null is ignored and the old selection stays.
     */
    public void setSelectedZones(List<TelinkZone> zones) {
        if(zones != null) {
            this.mSelectedZones = zones;
        }
    }
}
