/*
 * Binds a queue of Telink lights to the signed-in user's account one at a time, reporting progress
 * through a listener. Each round logs into the head fixture with default credentials, waits,
 * pushes the account credentials, then waits again before the next round; a failure or the
 * 30-second timeout sends the head fixture to the back of the queue instead. Rounds are chained
 * through Timer tasks, and the isBinding and isCanceled flags plus the nulled timer fields keep
 * late callbacks from starting extra rounds. Scanning and status tracking are stopped for the
 * whole run, and binding mode is turned off at the end or on cancel.
 */
package com.evravik.noralighting.managers;

import android.content.Context;

import com.evravik.noralighting.AppSettings;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.peripherals.Peripheral;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BindFixturesToAccountManager extends BaseManager {
    private static BindFixturesToAccountManager instance;

    private static final String TAG = "BindFixturesToAccountManager";

    /**
     * Delays in milliseconds between the steps of one round; the timeout fires 30000 ms after a
     * round starts.
     */
    private static final int WAITING_TIME_AFTER_LOGIN = 2000;
    private static final int WAITING_TIME_AFTER_FAILURE = 2000;
    private static final int WAITING_TIME_AFTER_PUSHING_CREDENTIALS = 4000;
    private static final int WAITING_TIME_FOR_TIMEOUT = 1000 * 30;

    /**
     * Fresh timers are created for each round and set to null by clearTimers; callbacks check for
     * null, so nothing more is scheduled once a round is cleared or the process is cancelled.
     */
    private Timer            bindingLoginTimer;
    private Timer            bindingCredentialsPushedTimer;
    private Timer            bindingErrorTimer;

    /**
     * isBinding blocks a second round while one is in flight; isCanceled stops any further rounds
     * after cancelBindingProcess.
     */
    private boolean isBinding = false;
    private boolean isCanceled = false;

    private Timer            timeoutTimer;
    private TimerTask        timeoutTask;

    private BindFixturesListener mListener;
    private List<TelinkLight> fixturesToBind = new ArrayList<>();
    /**
     * remainingFixturesToAdd drops only on success, and it feeds the progress number in
     * getCurrentFixtureNumber.
     */
    private int totalFixturesToAdd   = 0;
    private int remainingFixturesToAdd = 0;

    /**
     * Lazily created singleton; cleanManager drops it so the next call builds a new one.
     */
    public static BindFixturesToAccountManager getInstance() {
        if (instance == null) {
            instance = new BindFixturesToAccountManager();
        }

        return instance;
    }

    /**
     * Keeps the given list itself, which the manager then reorders and shrinks; the total is fixed
     * here, so set the list before startBindingProcess.
     */
    public void setFixturesToBind(List<TelinkLight> fixtures) {
        fixturesToBind = fixtures;
        totalFixturesToAdd = fixturesToBind.size();
    }

    public void setBindingListener(BindFixturesListener listener) {
        this.mListener = listener;
    }

    /**
     * A listener must be set first, since it is called without a null check.
     */
    public void startBindingProcess(final Context context) {
        remainingFixturesToAdd = totalFixturesToAdd;
        isCanceled = false;
        isBinding = false;

        FixturesManager.enableFixturesBindingMode();

        //Do not track during binding
        BLECentralPlugin.getInstance().performStopScan();
        FixturesManager.getInstance(context).stopStatusTracking();
        TelinkTracker.getInstance().unsubscribeToTrackingPublicSubject();

        mListener.didBeginBinding();

        bindNextFixture(context);
    }

    public void cancelBindingProcess() {
        isCanceled = true;
        finalizeBindingCleaning();
        mListener.didCancelBinding();
    }

    private void bindNextFixture(final Context context) {
        // Rounds start only from a cleared, non-cancelled state, and an empty queue ends the whole
        // process.
        if (!isBinding && !isCanceled) {
            if (fixturesToBind.size() > 0) {
                // The head of the queue is always the fixture being processed; failures rotate it
                // to the tail.
                final TelinkLight fixture = fixturesToBind.get(0);
                mListener.didStartAddingFixture(fixture);

                isBinding = true;
                timeoutTimer = new Timer("BINDING_TIMER");
                bindingLoginTimer = new Timer("BINDING_WAIT_TIMER");
                bindingCredentialsPushedTimer = new Timer("BINDING_CREDENTIALS_TIMER");
                bindingErrorTimer = new Timer("BINDING_ERROR_TIMER");
                timeoutTask = new TimerTask() {
                    @Override
                    public void run() {
                        timeout(context);
                    }
                };
                // If the round has not finished within 30 seconds, timeout treats the head fixture
                // as failed.
                timeoutTimer.schedule(timeoutTask, WAITING_TIME_FOR_TIMEOUT);

                fixture.login(context, DefaultCredentialsManager.getInstance().getUsername(), DefaultCredentialsManager.getInstance().getPassword(), new PeripheralCallback<Boolean>() {
                    @Override
                    public void sendResultData(Boolean data) {
                        fixture.stopLoginCallback();

                        FixturesManager.getInstance(context).updateLoggedInFixture(fixture, true);

                        // Wait before pushing the new credentials
                        final TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                setCredentialsToFixture(context, fixture);
                            }
                        };

                        // The timers are gone once the binding was cancelled or cleared.
                        if (bindingLoginTimer != null) {
                            bindingLoginTimer.schedule(timerTask, WAITING_TIME_AFTER_LOGIN);
                        }
                    }

                    @Override
                    public void onError(Peripheral errorPeripheral) {
                        // Only an error reported for a device whose address differs from this
                        // fixture's counts as a failure here; in every other case the round is
                        // left for the timeout to end.
                        if (fixture.getPeripheral() != null && fixture.getPeripheral().getDevice() != null
                                && errorPeripheral != null && errorPeripheral.getDevice() != null
                                && errorPeripheral.getDevice().getAddress() != null
                                && !fixture.getPeripheral().getDevice().getAddress().equals(errorPeripheral.getDevice().getAddress())) {
                            moveToNextToProcessDueToAFail(context);
                        }
                    }
                });
            } else {
                finalizeBindingProcess();
            }
        }
    }

    private void setCredentialsToFixture(final Context context, final TelinkLight fixture) {
        String username = AppSettings.getUserInfo(context).getUsername();
        String password = new StringBuilder(username).reverse().toString();

        // An offline fixture fails the round at once without trying to push credentials.
        if (fixture.getStatus().isOnline()) {
            fixture.setCredentials(username, password, new ProcessResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean response) {
                    // On success the fixture is upserted through FixturesManager, then removed
                    // from the local fixture list and from the queue, so it is never retried.
                    remainingFixturesToAdd--;

                    FixturesManager.getInstance(context).upsertFixtureToCognito(context, fixture);
                    FixturesManager.getInstance(context).removeFixture(fixture);

                    mListener.didAddFixture(fixture);

                    fixturesToBind.remove(fixture);

                    // Wait before binding the next fixture
                    final TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            prepareForNextBinding(context);
                        }
                    };

                    if (bindingCredentialsPushedTimer != null) {
                        bindingCredentialsPushedTimer.schedule(timerTask, WAITING_TIME_AFTER_PUSHING_CREDENTIALS);
                    }
                }

                @Override
                public void onError(String error) {
                    moveToNextToProcessDueToAFail(context);
                }
            });
        } else {
            moveToNextToProcessDueToAFail(context);
        }
    }

    public void timeout(Context context) {
        moveToNextToProcessDueToAFail(context);
    }

    private void moveToNextToProcessDueToAFail(final Context context) {
        // Rotates the head to the tail so a failed fixture is retried after the others, e.g. queue
        // [A, B, C] with A failing becomes [B, C, A]. The process ends only once every fixture has
        // succeeded or binding is cancelled.
        if (fixturesToBind.size() > 0) {
            TelinkLight fixture = fixturesToBind.get(0);
            fixturesToBind.remove(fixture);
            fixturesToBind.add(fixture);

            mListener.didFailAddingFixture(fixture);
        }

        // Wait before retrying with the next fixture in the queue
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                prepareForNextBinding(context);
            }
        };

        if (bindingErrorTimer != null) {
            bindingErrorTimer.schedule(timerTask, WAITING_TIME_AFTER_FAILURE);
        }
    }

    /**
     * Cancels every round timer and the timeout task; the null assignments are what stop pending
     * callbacks from scheduling more work.
     */
    private void clearTimers() {
        if(timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        timeoutTimer = null;

        if (timeoutTask != null) {
            timeoutTask.cancel();
        }

        if (bindingLoginTimer != null) {
            bindingLoginTimer.cancel();
        }
        bindingLoginTimer = null;

        if (bindingCredentialsPushedTimer != null) {
            bindingCredentialsPushedTimer.cancel();
        }
        bindingCredentialsPushedTimer = null;

        if (bindingErrorTimer != null) {
            bindingErrorTimer.cancel();
        }
        bindingErrorTimer = null;
    }

    /**
     * Runs on a timer thread after each round; isBinding must be reset before bindNextFixture, or
     * that call would do nothing.
     */
    private void prepareForNextBinding(Context context) {
        isBinding = false;

        clearTimers();

        bindNextFixture(context);
    }

    /**
     * Reached only when the queue is empty.
     */
    private void finalizeBindingProcess() {
        finalizeBindingCleaning();

        mListener.didEndBinding();
    }

    private void finalizeBindingCleaning() {
        FixturesManager.disableFixturesBindingMode();

        clearTimers();
    }

    public int getTotalFixturesToAdd() {
        return totalFixturesToAdd;
    }

    /**
     * One-based index of the fixture being added: with 5 in total and 2 successes, remaining is 3
     * and this returns 3. Failures do not advance it.
     */
    public int getCurrentFixtureNumber() {
        return totalFixturesToAdd - remainingFixturesToAdd + 1;
    }

    /**
     * Dropping the instance lets the next getInstance start with empty state.
     */
    @Override
    public void cleanManager() {
        super.cleanManager();
        instance = null;
    }

    /**
     * Methods may be called on timer threads, and didFailAddingFixture can fire several times for
     * the same fixture as it is retried.
     */
    public interface BindFixturesListener {
        void didBeginBinding();
        void didCancelBinding();
        void didStartAddingFixture(TelinkLight fixture);
        void didFailAddingFixture(TelinkLight fixture);
        void didAddFixture(TelinkLight fixture);
        void didEndBinding();
    }
}
