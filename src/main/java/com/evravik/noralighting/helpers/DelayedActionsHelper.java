/*
 * Runs callbacks after a delay on java.util.Timer threads; one method first power-cycles the
 * Bluetooth adapter.
 */
package com.evravik.noralighting.helpers;

import android.bluetooth.BluetoothAdapter;

import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Helper to handle all delay actions.
 */
public class DelayedActionsHelper {
    public static void waitsForBluetoothRestart(int timeMillis, final ProcessSimpleResponse callback) {
        // When the device has no Bluetooth adapter, nothing is scheduled and the callback is never
        // invoked.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            // The adapter is switched off now and on again after timeMillis, and the callback runs
            // after a second timeMillis. With 1000, that is about two seconds in total, and the
            // callback runs on a Timer thread.
            BluetoothAdapter.getDefaultAdapter().disable();
            final Timer disabledTimer = new Timer();
            disabledTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    final Timer enabledTimer = new Timer();
                    BluetoothAdapter.getDefaultAdapter().enable();
                    enabledTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            callback.onSuccess();
                            // Cancelling each Timer from inside its own task lets the running task
                            // finish and then ends that Timer's thread.
                            enabledTimer.cancel();
                        }
                    }, timeMillis);
                    disabledTimer.cancel();
                }
            }, timeMillis);
        }
    }

    /**
     * Each call starts a new Timer thread, which ends once the callback has run on it after
     * timeMillis.
     */
    public static void performDelayedAction(int timeMillis, final ProcessSimpleResponse callback) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.onSuccess();
                timer.cancel();
            }
        }, timeMillis);
    }
}
