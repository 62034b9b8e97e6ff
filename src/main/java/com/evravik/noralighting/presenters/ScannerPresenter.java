/*
 * Runs a Bluetooth scan for light fixtures and remotes, keeps the scanned list that a fragment
 * shows, and binds the fixtures the user selects to the user's account. setScannerMvp stores the
 * fragment and subscribes to selection events. startScanning routes scan events through
 * processItemObserver into the discover, status and remove handlers, which change currentFixtures
 * under a one-permit semaphore and then push the list to the fragment. setFixtureCredentials hands
 * selectedFixtures to the binding manager, which reports progress through the listener methods.
 * After binding ends or is cancelled and a 2000 ms wait passes, finalizeSetCredentials clears
 * every list and restarts the scan.
 */
package com.evravik.noralighting.presenters;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.evravik.noralighting.AppSettings;
import com.evravik.noralighting.enums.PeripheralType;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.helpers.DelayedActionsHelper;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.BindFixturesToAccountManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.DuplicateBindedCallback;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;
import com.evravik.noralighting.views.interfaces.ScannerMvp;
import com.segment.analytics.Properties;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Implements the binding listener so BindFixturesToAccountManager can report each binding step
 * back to this presenter once setFixtureCredentials has registered it.
 */
public class ScannerPresenter extends BasePresenter<ScannerMvp> implements BindFixturesToAccountManager.BindFixturesListener {


    int loaderAmount = 0;
    /**
     * Request code sent with the enable-Bluetooth intent so the activity can match the result it
     * gets back.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 103;
    private static final String TAG = "ScannerPresenter";
    private ScannerFragmentMvp mScannerController;
    /**
     * Replaced as a whole by showSelectedFixtures on every selection event; it is read when
     * binding starts and when selected fixtures or remotes are counted.
     */
    private List<TelinkLight> selectedFixtures = new ArrayList<>();
    /**
     * Fixtures reported as bound during one binding run; it starts empty at didBeginBinding and is
     * passed to filterAddedFixtures when the run is finalized.
     */
    private List<TelinkLight> fixturesAdded = new ArrayList<>();
    /**
     * List the fragment displays; the add paths replace it with a name-sorted list, so the
     * reference changes after each sort.
     */
    private List<TelinkLight> currentFixtures = new ArrayList<>();
    private PublishSubject<Boolean> setCredentialsSubject = PublishSubject.create();
    /**
     * Single permit, so discovery, status and removal handlers never change currentFixtures at the
     * same time.
     */
    private Semaphore mFixturesDeDuplicationSemaphore = new Semaphore(1);
    /**
     * Decides only whether the tracking event counts selected remotes or selected fixtures.
     */
    private PeripheralType mPeripheralType;


    /**
     * <h>setScannerMvp</h>
     * <p>
     * This method sets the Mvp for this presenter
     * </p>
     *
     * @param scannerController - fragment that shows the scan results
     */
    public void setScannerMvp(ScannerFragmentMvp scannerController) {
        // Stored before subscribing because the selection consumer only acts once
        // mScannerController is non-null.
        mScannerController = scannerController;
        observeOnFixtureSelection();
    }

    public void setScanSettings(ScanType scanType, PeripheralType peripheralType) {
        // The scan type goes to the shared FixturesManager, while the peripheral type stays on
        // this presenter.
        mPeripheralType = peripheralType;

        /* Set the scan type for this session */
        FixturesManager.getInstance(this.view.getActivityContext()).setScanType(scanType);
    }

    /**
     * <h>startScanning</h>
     * <p>
     * Method to start the scanning process
     * </p>
     */
    public void startScanning() {
        subscribeToScan();
    }

    /**
     * <h>setFixtureCredentials</h>
     * <p>
     * This method binds the selected fixtures to the users account
     * </p>
     */
    public void setFixtureCredentials() {

        // The loading view's click handler cancels binding and then hides this view;
        // cancelBindingProcess shows its own 3-second loader.
        view.showBindingLoadingView(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelBindingProcess();

                /* Hide the view modal view */
                ScannerPresenter.this.view.hideBindingLoadingView();
            }
        });

        // Example: with three fixtures and one remote selected and mPeripheralType REMOTE, "1" is
        // sent; with any other type, "3". The event is tracked even when nothing is selected.
        Properties properties = new Properties();
        properties.put("total_fixtures_added", String.valueOf(mPeripheralType == PeripheralType.REMOTE ? getAmountSelectedScannedRemotes() : getAmountSelectedScannedFixtures()));
        TrackingManager.getInstance().trackEvent(view.getActivityContext(), "app_event_fixtures_add", properties);

        // With an empty selection the binding manager is never started. The fixtures and the
        // listener are set before startBindingProcess so callbacks reach this presenter.
        if (selectedFixtures.size() > 0) {
            BindFixturesToAccountManager.getInstance().setFixturesToBind(selectedFixtures);
            BindFixturesToAccountManager.getInstance().setBindingListener(this);
            BindFixturesToAccountManager.getInstance().startBindingProcess(this.view.getActivityContext());
        }
    }

    /**
     * <h>stopObservingFixtureSelection</h>
     * <p>
     * This method stops the presenter form listening to fixture selection observables
     * </p>
     */
    public void stopObservingFixtureSelection() {
        FixturesManager.getInstance(view.getActivityContext()).unsubscribeToFixturesSelection();
    }

    /**
     * <h>unSuscribeFromSubject</h>
     * <p>
     * This method stops the presenter form listening to the fixture scan subject
     * </p>
     */
    public void unSuscribeFromSubject() {
        FixturesManager.getInstance(view.getActivityContext()).unsubscribeToScanPublicSubject();
    }

    /**
     * <h>resetLastMeshName</h>
     * <p>
     * This method resets the mesh name to the username of the current user
     * </p>
     */
    public void resetLastMeshName() {
        FixturesManager.getInstance(this.view.getActivityContext()).setMeshName(AppSettings.getUserInfo(this.view.getActivityContext()).getUsername());
    }

    /**
     * <h>stopDefaultFixtureStatusTracking</h>
     * <p>
     * This method tells the tracker to stop tracking the status of the first
     * current fixture
     * </p>
     */
    public void stopDefaultFixtureStatusTracking() {
        // Guards the get(0) below, so nothing is stopped when the manager holds no current
        // fixtures.
        if (FixturesManager.getInstance(this.view.getActivityContext()).getCurrentFixtures().size() > 0) {
            // Only errors are surfaced, as a message on the view; status data and success are
            // ignored.
            TelinkTracker.getInstance().stopTracking(FixturesManager.getInstance(this.view.getActivityContext()).getCurrentFixtures().get(0).getPeripheral(), new CallbackContext<TelinkStatus>() {
                @Override
                public void sendResultData(TelinkStatus telinkStatus) {

                }

                @Override
                public void onError(String errorInfo) {
                    view.showMessageByString(errorInfo);
                }

                @Override
                public void onSuccess() {

                }
            });
        }
    }

    /**
     * <h>subscribeToScan</h>
     * <p>
     * This method subscribes to the apps fixture scan to start scanning for
     * fixtures and tracking their status
     * </p>
     */
    private void subscribeToScan() {
        // Scan events are delivered to processItemObserver, which is set up when the presenter is
        // constructed.
        FixturesManager.getInstance(this.view.getActivityContext()).scanForFixtures(true, processItemObserver);
    }

    // PROCESSOR ITEM RESPONSE ACTION - START
    private Observer<ProcessItem<TelinkLight>> processItemObserver = new Observer<ProcessItem<TelinkLight>>() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onNext(final ProcessItem<TelinkLight> processItem) {

            // Events with a null key are only logged and otherwise dropped.
            if (processItem.getKey() != null) {

                if (!processItem.isSuccess()) {

                    // A "BLUETOOTH" error is the only failure that asks the user to turn Bluetooth
                    // on; every other error text is shown as a message.
                    if (processItem.getError().equals("BLUETOOTH")) {

                        // A Handler created here uses the calling thread's Looper, so the intent
                        // starts on a later turn of that thread's message loop.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                view.getActivityContext().startActivityForResult(enableBT, REQUEST_ENABLE_BLUETOOTH);

                            }
                        });

                    } else {
                        view.showMessageByString(processItem.getError());
                    }

                } else {

                    // FIXTURE_LOGIN and any unknown key do nothing; FIXTURE_REFRESHED resends the
                    // current list unchanged.
                    switch (processItem.getKey()) {

                        case "FIXTURE_DISCOVERED":
                            fixtureDiscovered(processItem.getData());
                            break;

                        case "FIXTURE_STATUS_UPDATE":
                            statusUpdate(processItem.getData());
                            break;

                        case "FIXTURE_REMOVED":
                            fixtureRemoved(processItem.getData());
                            break;

                        case "FIXTURE_LOGIN":
                            break;

                        case "FIXTURE_REFRESHED":
                            mScannerController.refreshList(currentFixtures);
                            break;

                    }
                }

            } else {
                Log.e(TAG, "PROCESS ITEM RESPONSE HAS NULL KEY");
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.e(TAG, e.getMessage());
        }

        @Override
        public void onComplete() {

        }
    };
    // PROCESSOR ITEM RESPONSE ACTION - END


    /**
     * <h> fixtureDiscovered </h>
     * <p>
     * This method handles the discovery of a new fixture and verify that its not already listed
     * </p>
     *
     * @param fixture - discovered fixture, or null to only refresh the list
     */
    public void fixtureDiscovered(final TelinkLight fixture) {

        // A null fixture skips duplicate handling and only redraws the list.
        if (fixture != null) {
            try {

                // The fixture is added only inside the callback, after FixturesManager has
                // finished resolving duplicates; an InterruptedException from that call is logged
                // and the fixture is not added.
                FixturesManager.getInstance(this.view.getActivityContext()).resolveDuplicates(this.view.getActivityContext(), fixture, new DuplicateBindedCallback() {
                    @Override
                    public void callback() {
                        try {
                            mFixturesDeDuplicationSemaphore.acquire();

                            /* Add found fixture to the current list */
                            currentFixtures.remove(fixture);
                            currentFixtures.add(fixture);
                            currentFixtures = ListOperator.sortFixturesByName(currentFixtures);
                            // The permit is released before refreshList, so the fragment call does
                            // not run while the list is locked.
                            mFixturesDeDuplicationSemaphore.release();
                            mScannerController.refreshList(currentFixtures);
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                });

            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }

        } else {
            mScannerController.refreshList(currentFixtures);
        }

    }

    /**
     * <h>statusUpdate</h>
     * <p>
     * This method is called when the state (on/off/brightness/color) of a fixture changes
     * </p>
     *
     * @param fixture - TelinkLight instance
     */
    public void statusUpdate(TelinkLight fixture) {
        try {
            mFixturesDeDuplicationSemaphore.acquire();
            boolean hasToRefresh = true;

            // Online status decides whether the fixture is added or updated, or only checked.
            boolean isOnline = (fixture.getStatus().isOnline());

            /* Update Online Fixtures List */
            if (!isOnline) {

                // An offline fixture that is not listed causes no redraw. An offline fixture that
                // is listed stays in the list, and the list is redrawn.
                if (!ListOperator.containsByFixedAddress(currentFixtures, fixture)) {
                    hasToRefresh = false;
                }

            } else {

                /* verify that the fixture is not already in the list */
                if (!ListOperator.containsByFixedAddress(currentFixtures, fixture)) {
                    currentFixtures.add(fixture);
                    currentFixtures = ListOperator.sortFixturesByName(currentFixtures);
                } else {
                    int fixtureIndex = ListOperator.getFixtureIndexOf(currentFixtures, fixture);
                    currentFixtures.set(fixtureIndex, fixture);
                }
            }

            mFixturesDeDuplicationSemaphore.release();

            if (hasToRefresh) {
                mScannerController.refreshList(currentFixtures);
            }


        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }

    }

    /**
     * Removes the entry that equals the given fixture and then redraws; if no entry matches, the
     * list is unchanged but still sent again.
     */
    public void fixtureRemoved(TelinkLight fixture) {
        try {
            mFixturesDeDuplicationSemaphore.acquire();

            /* Remove the fixture from the current list */
            currentFixtures.remove(fixture);
            mFixturesDeDuplicationSemaphore.release();
            mScannerController.refreshList(currentFixtures);
        } catch (InterruptedException e) {
            Log.e(TAG, e.getMessage());
        }

    }


    /* LISTENERS SUBSCRIPTIONS */

    /**
     * <h>observeOnFixtureSelection</h>
     * <p>
     * This method handles the list of selected fixtures by user
     * </p>
     */
    private void observeOnFixtureSelection() {

        // Each selection event carries the full current selection, not a change.
        FixturesManager.getInstance(this.view.getActivityContext()).subscribeToFixtureSelectionPublicSubject(new Consumer<ProcessItem<List<TelinkLight>>>() {

            @Override
            public void accept(ProcessItem<List<TelinkLight>> listProcessItem) throws Exception {

                // Events that arrive before a fragment is attached are dropped.
                if (mScannerController != null) {
                    showSelectedFixtures(listProcessItem.getData());
                }
            }
        });
    }


    /**
     * <h>showSelectedFixtures</h>
     * <p>
     * This method shows the list of selected fixtures by user
     * </p>
     *
     * @param selection - fixtures selected by the user
     */
    private void showSelectedFixtures(List<TelinkLight> selection) {
        // Only the reference is stored; the fragment is told only the count, on the activity's UI
        // thread.
        selectedFixtures = selection;
        view.getActivityContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScannerController.onFixtureSelected(selectedFixtures.size());
            }
        });
    }

    /**
     * <h>getCurrentFixtures</h>
     * <p>
     * This method returns the list of current fixtures
     * </p>
     *
     * @return current fixtures list
     */
    public List<TelinkLight> getCurrentFixtures() {
        return currentFixtures;
    }

    /**
     * <h>getRemotesSize</h>
     * <p>
     * This method holds the logic to get the amount of remotes in the current fixtures
     * <p>
     *
     * @return integer with amount of current remotes
     */
    public int getRemotesSize() {
        int remotesSize = 0;

        // Counts over a copy of the current list, so a later reassignment of currentFixtures does
        // not change this loop.
        List<TelinkLight> tmpCurrentFixtures = new ArrayList<>(getCurrentFixtures());
        for (TelinkLight fixture : tmpCurrentFixtures) {
            if (fixture.getType() == ScanType.REMOTE) ++remotesSize;
        }

        return remotesSize;
    }

    @Override
    public void didStartAddingFixture(TelinkLight fixture) {
        Log.d(TAG, "did start adding fixture");
        // Passes the fixture name and the manager's current position and total to the loading
        // view, for example item 2 of 5.
        view.updateBindingLoadingView(fixture.getName(), BindFixturesToAccountManager.getInstance().getCurrentFixtureNumber(), BindFixturesToAccountManager.getInstance().getTotalFixturesToAdd());
    }

    @Override
    public void didFailAddingFixture(TelinkLight fixture) {
        Log.d(TAG, "did fail adding fixture");
    }

    @Override
    public void didAddFixture(TelinkLight fixture) {
        Log.d(TAG, "did add fixture");

        // Each bound fixture leaves the scanned list, matched by equals, and is kept for filtering
        // at finalize time.
        fixturesAdded.add(fixture);
        currentFixtures.remove(fixture);
    }

    @Override
    public void didBeginBinding() {
        Log.d(TAG, "did begin binding fixture");
        // A new list for each run, so fixtures from an earlier run are not filtered again.
        fixturesAdded = new ArrayList<>();

    }

    @Override
    public void didEndBinding() {
        Log.d(TAG, "did end binding fixture");

        // Waits 2000 ms for Bluetooth to restart, then finalizes and hides the binding view;
        // didCancelBinding runs the same steps.
        DelayedActionsHelper.waitsForBluetoothRestart(2000, new ProcessSimpleResponse() {
            @Override
            public void onSuccess() {
                finalizeSetCredentials();
                view.hideBindingLoadingView();
            }
        });
    }

    @Override
    public void didCancelBinding() {
        Log.d(TAG, "did cancel fixture");

        DelayedActionsHelper.waitsForBluetoothRestart(2000, new ProcessSimpleResponse() {
            @Override
            public void onSuccess() {
                finalizeSetCredentials();
                view.hideBindingLoadingView();
            }
        });

    }

    /**
     * Order matters: the manager finalizes and filters using fixturesAdded before the local lists
     * are replaced. New lists are created rather than cleared, so lists already handed to the
     * fragment or the binding manager are not emptied.
     */
    public void finalizeSetCredentials() {
        FixturesManager.getInstance(view.getActivityContext()).finalizeSetCredentials();
        FixturesManager.getInstance(view.getActivityContext()).filterAddedFixtures(fixturesAdded);

        selectedFixtures = new ArrayList<>();
        currentFixtures = new ArrayList<>();
        fixturesAdded = new ArrayList<>();

        // Sends a selection count of zero to the fragment, then starts a new scan from an empty
        // list.
        showSelectedFixtures(selectedFixtures);
        startScanning();
    }

    /**
     * Counts only items of type FIXTURE in the selection; remotes are counted separately, and an
     * empty selection gives zero.
     */
    public int getAmountSelectedScannedFixtures() {

        int amountOfScannedFixtures = 0;

        for (TelinkLight current : selectedFixtures) {
            if (current.getType() == ScanType.FIXTURE) {
                amountOfScannedFixtures++;
            }
        }

        return amountOfScannedFixtures;
    }

    public int getAmountSelectedScannedRemotes() {

        int amountOfScannedRemotes = 0;

        for (TelinkLight current : selectedFixtures) {
            if (current.getType() == ScanType.REMOTE) {
                amountOfScannedRemotes++;
            }
        }

        return amountOfScannedRemotes;
    }

    /**
     * <h>cancelBindingProcess</h>
     * <p>
     * This method handles the process of canceling fixture binding
     * </p>
     */
    public void cancelBindingProcess() {
        // Shows a generic loader after cancelling and hides it on a fixed 3000 ms timer, whether
        // or not cancelling has finished.
        BindFixturesToAccountManager.getInstance().cancelBindingProcess();
        view.showLoadingView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
            }
        }, 3000);
    }

    public void resetFixturesOnManager() {
        // Clears the shared manager's current fixtures; this presenter's own lists are left as
        // they are.
        FixturesManager.getInstance(this.view.getActivityContext()).cleanCurrent();
    }

    /* INTERFACE TO HANDLE FRAGMENTS */
    public interface ScannerFragmentMvp {

        void refreshList(List<TelinkLight> currentFixtures);

        void onFixtureSelected(int amount);

    }
}
