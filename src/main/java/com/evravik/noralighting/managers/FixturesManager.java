/*
 * Tracks the Telink lights found by Bluetooth scanning, keeps one of them logged in as the link to
 * the mesh, and reports scan, login and status events to the UI through two publish subjects. A
 * scan first picks the mesh credentials, then each scanner item goes through refreshFixture, which
 * merges saved cloud data and tracker status into a TelinkLight, updates the current list and
 * emits discovered, update, removed and refreshed events. When nothing is logged in and no login
 * is running, a matching fixture is logged into automatically. Connection losses and login
 * failures move the login to another fixture in the current list. Package-private binding and
 * restore switches hold off these automatic logins while fixtures are rebound or reset. Duplicate
 * fixed addresses are found and resolved by queueing address changes with
 * DuplicatesAddressManager, and the reset methods wipe fixtures and drop them from the saved list
 * and zones.
 */
package com.evravik.noralighting.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.evravik.noralighting.AppSettings;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.helpers.DelayedActionsHelper;
import com.evravik.noralighting.helpers.ListOperator;
import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.datacontainers.AddressChangeRequest;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.DuplicateBindedCallback;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.Peripheral;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Semaphore;

public class FixturesManager extends BaseManager{

    /**
     * The fixture the app is logged into; commands to other fixtures, such as the chained reset in
     * resetAllFixtures, are sent through it. Null means no login, which lets refreshFixture and
     * performLoginFixtures start one.
     */
    private TelinkLight mLoggedFixture;

    /**
     * Guards against starting a second login while one is running; refreshFixture and
     * performLoginFixtures check it before logging in automatically.
     */
    private boolean loggingIn = false;

    private Context context;

    /**
     * Carries scan events (discovered, update, removed, refreshed, login, status) to subscribers.
     * Because a PublishSubject does not replay, only events after subscription are seen.
     */
    private PublishSubject<ProcessItem<TelinkLight>> mScanPublicSubject;

    /**
     * Emits the whole selected-fixtures list each time a selection is added or a present one is
     * removed.
     */
    private PublishSubject<ProcessItem<List<TelinkLight>>> mFixturesSelectedPublicSubject;

    private static final String TAG = "FixturesManager";

    /**
     * Set on each scan from either the default credentials or the user name, and compared with
     * device names to decide which peripherals belong to the mesh.
     */
    private String meshName;
    private String meshPassword;

    /**
     * Allows one resolveDuplicates call at a time, so two fixtures cannot both be given the same
     * free address.
     */
    private Semaphore mFixturesDeDuplicationSemaphore = new Semaphore(1);
    /**
     * Serialises changes to mCurrentFixtures made from scanner callbacks in refreshFixture.
     */
    private Semaphore mFixturesRefreshSemaphore = new Semaphore(1);

    /**
     * Fixtures seen in the current scan session, sorted by name when one is added. Several methods
     * replace this list with a new object instead of changing it.
     */
    private List<TelinkLight> mCurrentFixtures = new ArrayList<>();

    /**
     * Fixtures picked by the user from scan results; cleared by finalizeSetCredentials.
     */
    private List<TelinkLight> mSelectedScannedFixtures = new ArrayList<>();

    /**
     * Fixtures saved in the cloud, loaded at start; used to restore name, address and status of
     * scanned fixtures and in the duplicate address checks.
     */
    private List<TelinkLight> mCognitoFixtures = new ArrayList<>();

    /**
     * Fixtures whose stored new address was already queued again in this scan session; emptied at
     * the start of every scan so each fixture is repushed at most once per session.
     */
    private List<TelinkLight> mAlreadyRepushedCredentialsFixtures = new ArrayList<>();

    /**
     * Selects which device type byte refreshFixture accepts: the fixture id, or either remote id.
     */
    private ScanType mScanType = ScanType.FIXTURE;

    private static FixturesManager instance;

    /**
     * Static flags, so they are not reset by cleanManager, unlike the instance fields.
     */
    private static boolean bindingFixturesMode = false;

    private static boolean restoreFixturesMode = false;

    public static final String FIXTURE_DISCOVERED = "FIXTURE_DISCOVERED";
    public static final String FIXTURE_REMOVED = "FIXTURE_REMOVED";
    public static final String FIXTURE_LOGIN = "FIXTURE_LOGIN";
    public static final String FIXTURE_REFRESHED = "FIXTURE_REFRESHED";
    public static final String FIXTURE_UPDATE = "FIXTURE_UPDATE";
    public static final String BLUETOOTH_DISABLED = "BLUETOOTH";
    public static final String FIXTURE_STATUS_UPDATE = "FIXTURE_STATUS_UPDATE";

    /**
     * The context is only used when the singleton is first built; later calls return the existing
     * instance and ignore the argument.
     */
    public static FixturesManager getInstance(Context context){
        if(instance == null) {
            instance = new FixturesManager();
            instance.createPublicSubjects();
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * These package-private switches set the static mode flag and the instance's loggingIn, so
     * getInstance must have run first. Setting loggingIn to true stops refreshFixture from
     * starting automatic logins while the mode is on; turning a mode off clears loggingIn even if
     * a login was running.
     */
    static void enableFixturesBindingMode(){
        bindingFixturesMode = true;
        instance.loggingIn = true;
    }

    static void disableFixturesBindingMode(){
        bindingFixturesMode = false;
        instance.loggingIn = false;
    }

    static void enableFixturesRestoreMode(){
        restoreFixturesMode = true;
        instance.loggingIn = true;
    }

    static void disableFixturesRestoreMode(){
        restoreFixturesMode = false;
        instance.loggingIn = false;
    }

    /**
     * Passes the context on to the BLE plugin as well, because scanning and connecting go through
     * it.
     */
    public void setContext(Context context) {
        this.context = context;
        BLECentralPlugin.getInstance().setContext(context);
    }

    /**
     * Loads the saved fixtures asynchronously; scans that run before the reply arrives match
     * against an empty saved list.
     */
    public void startManager() {
        // check if the user has already saved fixtures on cognito
        updateCognitoStatuses(this.context);
    }

    public void setScanType(ScanType scanType) {
        this.mScanType = scanType;
    }

    /**
     * An empty or null reply keeps the previous saved list instead of clearing it.
     */
    private void updateCognitoStatuses(Context context){
        // get saved fixtures
        CognitoManager.getInstance().getSavedFixtures(context, new ProcessResponse<List<TelinkLight>>() {
            @Override
            public void onSuccess(List<TelinkLight> data) {
                if(data == null || data.isEmpty()) return;
                mCognitoFixtures = data;
            }

            @Override
            public void onError(String message) {
                Log.e(TAG, message);
            }
        });
    }

    /**
     * Called once from getInstance, before any subscriber can attach.
     */
    private void createPublicSubjects(){
        mScanPublicSubject = PublishSubject.create();
        mFixturesSelectedPublicSubject = PublishSubject.create();
    }

    /**
     * The observer is subscribed before scanning starts so that discovery events from the new scan
     * reach it. The tracking observer is attached afterwards to forward status events into the
     * same subject.
     */
    public void scanForFixtures(Boolean scanFactoryDefault, Observer<ProcessItem<TelinkLight>> observer){
        subscribeToScanPublicSubject(observer);
        scanFixtures(scanFactoryDefault);
        TelinkTracker.getInstance().subscribeToTrackingPublishSubject(trackingObserver);
    }

    @SuppressLint("CheckResult")
    public void subscribeToScanPublicSubject(Observer<ProcessItem<TelinkLight>> observer) {
        // Subscription work runs on the helper's single scheduler, and every callback of the
        // observer is delivered on the Android main thread.
        mScanPublicSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @SuppressLint("CheckResult")
    public void subscribeToFixtureSelectionPublicSubject(Consumer<ProcessItem<List<TelinkLight>>> consumer){
        mFixturesSelectedPublicSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(consumer);
    }

    @SuppressLint("CheckResult")
    public void unsubscribeToScanPublicSubject(){
        // Completes the current subject so that its subscribers get onComplete, then swaps in a
        // fresh subject so later subscriptions and events start clean. Observers that are still
        // attached to the old subject receive nothing more.
        mScanPublicSubject.unsubscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle());
        mScanPublicSubject.onComplete();
        mScanPublicSubject = PublishSubject.create();
        BLECentralPlugin.getInstance().unsubscribeToScannerPublicSubject();
    }

    @SuppressLint("CheckResult")
    public void unsubscribeToFixturesSelection(){
        mFixturesSelectedPublicSubject.unsubscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle());
        mFixturesSelectedPublicSubject.onComplete();
        mFixturesSelectedPublicSubject = PublishSubject.create();
    }

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    /**
     * Everything runs only after the plugin reports Bluetooth as enabled; otherwise the error
     * branch handles it.
     */
    private void scanFixtures(final Boolean scanFactoryDefault){
        BLECentralPlugin.getInstance().isEnabled(new CallbackContext() {
            @Override
            public void sendResultData(Object response) {

            }

            @Override
            public void onSuccess() {
                // Any running scan is stopped before the new credentials are chosen, and loggingIn
                // is cleared so the new scan can log in automatically.
                BLECentralPlugin.getInstance().performStopScan();
                // Stop scanning and reset the login state.
                loggingIn = false;
                mAlreadyRepushedCredentialsFixtures = new ArrayList<>();
                String previousName = meshName;
                // Factory default scans use the default credentials; otherwise the password is the
                // user name reversed, for example "abc" gives "cba".
                if (scanFactoryDefault) {
                    meshName = DefaultCredentialsManager.getInstance().getUsername();
                    meshPassword = DefaultCredentialsManager.getInstance().getPassword();
                } else {
                    meshName = AppSettings.getUserInfo(context).getUsername();
                    meshPassword = new StringBuilder(meshName).reverse().toString();
                }
                // When the mesh name changes, for example from the user name to the default name,
                // every peripheral is logged out and the current list is dropped, because fixtures
                // of the old mesh no longer match. On the first scan previousName is null, so
                // nothing is reset.
                if (previousName != null) {
                    if (!meshName.equals(previousName)) {
                        BLECentralPlugin.getInstance().performPeripheralsLogout();
                        resetLoginStatus();
                        mCurrentFixtures = new ArrayList<>();
                    }
                }
                // An empty UUID array is passed as the service filter, and results arrive in
                // scannerObserver.
                BLECentralPlugin.getInstance().performScan(scannerObserver, new UUID[0]);
            }

            @Override
            public void onError(String error) {
                // send error if the device has bluetooth disabled
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    // On Android 5.0 and lower a failed item with the BLUETOOTH_DISABLED error is
                    // sent to the scan subscribers; newer versions ask the plugin to turn
                    // Bluetooth on instead.
                    mScanPublicSubject.onNext(new ProcessItem<>(false, FIXTURE_DISCOVERED, BLUETOOTH_DISABLED, null));
                } else {
                    BLECentralPlugin.getInstance().forceEnableBluetooth();
                }
            }
        });
    }

    public void stopFixtureScanning(){
        BLECentralPlugin.getInstance().performStopScan();
    }

    /**
     * Receives scanner items from the BLE plugin; only onNext has behaviour, and it hands each
     * item to refreshFixture.
     */
    private Observer<ProcessItem<Peripheral>> scannerObserver = new Observer<ProcessItem<Peripheral>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(ProcessItem<Peripheral> processItem) {
            refreshFixture(processItem);
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Each scanned peripheral is sorted into one of three cases. A peripheral whose device name
     * equals meshName and whose type byte matches mScanType is added to or updated in the current
     * list. One whose name is missing or different is removed. One with the right name but the
     * wrong type, or too short a meshUUID, is ignored. One FIXTURE_REFRESHED event closes every
     * call, even when no peripheral matched.
     */
    private void refreshFixture(ProcessItem<Peripheral> processItem) {
        List<Peripheral> newPeripherals;
        // An item carrying one peripheral is handled alone; an empty item makes the whole known
        // peripheral list from the plugin be processed again.
        if (processItem.getData() != null) {
            newPeripherals = new ArrayList<>();
            newPeripherals.add(processItem.getData());
        } else {
            newPeripherals = BLECentralPlugin.getInstance().getPeripherals();
        }

        for (Peripheral peripheral : newPeripherals) {
            if(peripheral.getDevice() != null && peripheral.getDevice().getName() != null && peripheral.getDevice().getName().equals(meshName)) {
                // Index 1 of meshUUID holds the device type, so at least two bytes are needed
                // before it is read.
                if(peripheral.meshUUID.length > 1) {
                    if((mScanType == ScanType.FIXTURE && peripheral.meshUUID[1] == Telink.FIXTURE_ID)
                            || (mScanType == ScanType.REMOTE && (peripheral.meshUUID[1] == Telink.REMOTE_ID || peripheral.meshUUID[1] == Telink.REMOTE_ID_2))){
                        TelinkLight fixture = new TelinkLight(peripheral);

                        try {
                            mFixturesRefreshSemaphore.acquire();

                            // Values saved in the cloud for the same full address override the
                            // defaults of a freshly scanned fixture: its name, its assigned
                            // address and its status.
                            for (TelinkLight cognitoFixture : mCognitoFixtures) {
                                if (Arrays.equals(cognitoFixture.getFullAddress(), fixture.getFullAddress())) {
                                    fixture.setName(cognitoFixture.getName());
                                    fixture.setNewAddress(cognitoFixture.getNewAddress());
                                    fixture.setStatus(cognitoFixture.getStatus());
                                    break;
                                }
                            }

                            boolean exists = false;

                            // Live power and MAC from the tracker, looked up by fixed address, are
                            // copied onto the status taken above.
                            if (TelinkTracker.getInstance().devicesStatus(fixture.getFixedAddress()) != null) {
                                TelinkStatus telinkStatus = TelinkTracker.getInstance().devicesStatus(fixture.getFixedAddress());
                                fixture.getStatus().setPower(telinkStatus.isPower());
                                fixture.getStatus().setMac(telinkStatus.getMac());
                            }

                            // Seeing the peripheral in a scan is what marks the fixture online.
                            fixture.getStatus().setOnline(true);

                            // The loop runs over a copy so that the list can be changed while it
                            // is being walked. An entry is replaced when the full addresses match,
                            // and exists decides between a DISCOVERED event and an UPDATE event.
                            for (TelinkLight current : new ArrayList<>(mCurrentFixtures)) {
                                if (Arrays.equals(fixture.getFullAddress(), current.getFullAddress())) {
                                    mCurrentFixtures.set(mCurrentFixtures.indexOf(fixture), fixture);
                                    exists = true;
                                }
                            }

                            // A new fixture is appended and the list is then reassigned with the
                            // name-sorted result.
                            if (!exists) {
                                mCurrentFixtures.add(fixture);
                                mCurrentFixtures = ListOperator.sortFixturesByName(mCurrentFixtures);
                                mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_DISCOVERED, null, fixture));
                            } else {
                                mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_UPDATE, null, fixture));
                            }

                            mFixturesRefreshSemaphore.release();

                            // The semaphore is released before logging in, so that login callbacks
                            // that touch the list do not wait on it. Auto-login fires only if
                            // nothing is logged in and no login is already running.
                            if (mLoggedFixture == null && !loggingIn) {
                                loginToFixture(fixture, true);
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                }
            } else {
                // A peripheral that doesn't belong to the mesh is removed from the current list by
                // full address, and a FIXTURE_REMOVED event is emitted even if it was never
                // listed.
                TelinkLight fixture = new TelinkLight(peripheral);
                try {
                    mFixturesRefreshSemaphore.acquire();

                    for (TelinkLight current : new ArrayList<>(mCurrentFixtures)) {
                        if(Arrays.equals(fixture.getFullAddress(), current.getFullAddress())){
                            mCurrentFixtures.remove(fixture);
                        }
                    }

                    mFixturesRefreshSemaphore.release();
                    mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_REMOVED, null, fixture));
                } catch (InterruptedException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        // Tells subscribers that this batch is done so they can redraw the whole list.
        mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_REFRESHED, null, null));
    }

    /**
     * Handles a connection change for a peripheral, matched by current address. If it is the
     * logged fixture, login moves to another fixture and the logged fixture is cleared. Then every
     * listed fixture with that address is marked offline and disconnected, and the tracker is
     * told.
     */
    private void reconnectToFixture(Peripheral peripheral){
        if(bindingFixturesMode) return;
        boolean logout = false;
        // loginToADifferentFixtureThan runs before mLoggedFixture is cleared, so the fixture that
        // dropped is skipped as a candidate.
        if (mLoggedFixture != null &&
                Arrays.equals(mLoggedFixture.getPeripheral().currentAddress,
                        peripheral.currentAddress)) {
            loginToADifferentFixtureThan(mLoggedFixture);
            mLoggedFixture = null;
            logout = true;
        }
        for (TelinkLight fixture : new ArrayList<>(mCurrentFixtures)) {
            if (Arrays.equals(fixture.getPeripheral().currentAddress,
                    peripheral.currentAddress)) {
                fixture.getStatus().setOnline(false);
                fixture.getPeripheral().setConnected(false);

                TelinkTracker.getInstance().updateStatus(fixture.getStatus(), false);

                // The !logout check stops a second login attempt when the branch above has already
                // started one.
                if(!bindingFixturesMode && fixture == mLoggedFixture && !logout) {
                    loginToADifferentFixtureThan(null);
                }
            }
        }
    }

    /**
     * Clears loggingIn before disconnecting, so that an interrupted login does not block later
     * automatic logins.
     */
    public void disconnectSinglePeripheral(TelinkLight fixture){
        // perform a disconnect event
        loggingIn = false;
        BLECentralPlugin.getInstance().performDisconnect(fixture.getPeripheral());
    }

    public void disconnectAllPeripherals(){
        // perform a logout event
        loggingIn = false;
        BLECentralPlugin.getInstance().performPeripheralsLogout();
    }

    /**
     * Ends a credentials session: logs out through the plugin, empties the selection and forgets
     * the logged fixture, so the next scan can log in again.
     */
    public void finalizeSetCredentials(){
        BLECentralPlugin.getInstance().performLogout();
        mSelectedScannedFixtures = new ArrayList<>();
        mLoggedFixture = null;
    }

    public void filterAddedFixtures(final List<TelinkLight> fixtures) {
        // Works by List.contains, so it uses TelinkLight equality. Example: current [A,B,C] with
        // given [A,C]; A is moved to the end giving [B,C,A], B is dropped giving [C,A], C is moved
        // giving [A,C]. The kept fixtures end in their original order.
        Predicate<TelinkLight> found = fixtures::contains;
        // keep the fixtures that are in the given list, re-adding them at the end,
        // and drop the rest
        for(TelinkLight fixture : new ArrayList<TelinkLight>(mCurrentFixtures)){
            try {
                if (found.test(fixture)) {
                    mCurrentFixtures.remove(fixture);
                    mCurrentFixtures.add(fixture);
                } else {
                    mCurrentFixtures.remove(fixture);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Does nothing if the fixture's full address already equals the logged fixture's. Otherwise it
     * logs out the previous fixture and starts an asynchronous login with the current mesh
     * credentials.
     */
    private void loginToFixture(final TelinkLight fixture, final boolean andStartTracking) {
        Log.d(TAG, "LOGIN!");
        if (isConnectedToFixture(fixture)) return;

        loggingIn = true;

        if (mLoggedFixture != null) {
            mLoggedFixture.logout();
        }

        // On success this fixture becomes the logged one, its connection changes are watched,
        // FIXTURE_LOGIN is emitted and status tracking optionally starts. On failure the next
        // candidate is tried, excluding this fixture.
        fixture.login(context, meshName, meshPassword, new PeripheralCallback<Boolean>() {
            @Override
            public void sendResultData(Boolean status) {
                loggingIn = false;
                mLoggedFixture = fixture;
                Log.d(TAG, "LOGIN! SUCCESS: " + mLoggedFixture.getName());
                setupLoggedFixture();
                mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_LOGIN, null, mLoggedFixture));
                if(andStartTracking) {
                    TelinkTracker.getInstance().startTracking(true);
                }
            }

            @Override
            public void onError(Peripheral peripheral) {
                loggingIn = false;
                Log.d(TAG, "LOGIN! ERROR");
                loginToADifferentFixtureThan(fixture);
            }
        });
    }

    /**
     * Compares by full address, not by object, so a newly scanned copy of the logged fixture also
     * counts as connected.
     */
    public boolean isConnectedToFixture(final TelinkLight fixture){
        return (mLoggedFixture != null && Arrays.equals(fixture.getFullAddress(), mLoggedFixture.getFullAddress()));
    }

    /**
     * Picks the first fixture, in list order, that is neither the logged one nor the excluded one,
     * and starts logging into it. Example: with [A,B,C], A logged and B excluded, C is chosen.
     * When no fixture qualifies, nothing happens.
     */
    private void loginToADifferentFixtureThan(TelinkLight fixture){
        for(TelinkLight candidate : new ArrayList<TelinkLight>(mCurrentFixtures)){
            if(candidate != mLoggedFixture && candidate != fixture) {
                loginToFixture(candidate, true);
                break;
            }
        }
    }

    /**
     * Must run after mLoggedFixture is set. Connection events from its peripheral reach
     * onConnectionChangedConsumer, which leads to reconnectToFixture.
     */
    private void setupLoggedFixture(){
        // Create the peripheral connection subject.
        mLoggedFixture.getPeripheral().createPeripheralConnectionSubject();
        // Subscribe to the peripheral connection observer.
        // Whenever a fixture disconnects, reconnectToFixture
        // is called to log in to a different fixture.
        mLoggedFixture.getPeripheral().subscribeToPeripheralConnection(onConnectionChangedConsumer);
    }

    /**
     * Logs into the first listed fixture, but only when the list is not empty, nothing is logged
     * in and no login is running.
     */
    private void performLoginFixtures(){
        if (mCurrentFixtures.size() > 0 && mLoggedFixture == null
                && !loggingIn) {
            loginToFixture(mCurrentFixtures.get(0), true);
        }
    }

    /**
     * Stops tracking through the logged fixture's peripheral; the result callbacks are ignored,
     * and without a logged fixture nothing is done.
     */
    public void stopStatusTracking() {
        if(mLoggedFixture != null){
            TelinkTracker.getInstance().stopTracking(mLoggedFixture.getPeripheral(),
                new CallbackContext<TelinkStatus>() {
                    @Override
                    public void sendResultData(TelinkStatus response) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
        }
    }

    /**
     * Any entry with the same full address is removed from both the saved list and the current
     * list, and the given fixture is appended to each. That leaves one entry per address, placed
     * at the end and not sorted, before the cloud upsert.
     */
    public void upsertFixtureToCognito(final Context context, final TelinkLight fixture) {
        mCognitoFixtures = (List<TelinkLight>) ListOperator.filter(mCognitoFixtures, new ListOperator.IPredicate<TelinkLight>() {
            @Override
            public boolean apply(TelinkLight other) {
                return !Arrays.equals(other.getFullAddress(), fixture.getFullAddress());
            }
        });
        mCognitoFixtures.add(fixture);

        mCurrentFixtures = (List<TelinkLight>) ListOperator.filter(mCurrentFixtures, new ListOperator.IPredicate<TelinkLight>() {
            @Override
            public boolean apply(TelinkLight other) {
                return !Arrays.equals(other.getFullAddress(), fixture.getFullAddress());
            }
        });
        mCurrentFixtures.add(fixture);

        // actually upsert fixture
        CognitoManager.getInstance().upsertFixture(context, fixture);
    }

    /**
     * Turns tracker events into scan subject events: tracking errors become failed
     * FIXTURE_STATUS_UPDATE items, and status events refresh matching fixtures.
     */
    private Observer<ProcessItem<TelinkStatus>> trackingObserver = new Observer<ProcessItem<TelinkStatus>>() {
        @Override
        public void onSubscribe(Disposable disposable) {

        }

        @Override
        public void onNext(ProcessItem<TelinkStatus> processItem) {
            // Compares the key with equals, so an item without a key would throw here.
            if(processItem.getKey().equals(TelinkTracker.TRACKING_ERROR)){
                mScanPublicSubject.onNext(new ProcessItem<>(false, FIXTURE_STATUS_UPDATE, processItem.getError(), null));
            } else if(processItem.getKey().equals(TelinkTracker.FIXTURE_STATUS_EVENT)) {
                // For each current fixture, every tracker status whose MAC equals the fixture's
                // fixed address copies online and power, and one update is emitted per match. The
                // tracker list is copied for each fixture. Any exception, such as the fixture list
                // changing during the walk, is logged and the rest of the event is skipped.
                try {
                for (TelinkLight fixture : getCurrentFixtures()) {
                    List<TelinkStatus> devicesStatuses = new ArrayList<>(TelinkTracker.getInstance().getStatuses());
                    for (TelinkStatus status : devicesStatuses) {
                        // check if the status is in the current devices and update them
                            if(Arrays.equals(fixture.getFixedAddress(), status.getMac())){
                                // refresh status
                                fixture.getStatus().setOnline(status.isOnline());
                                fixture.getStatus().setPower(status.isPower());
                                mScanPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_STATUS_UPDATE, null, fixture));
                            }
                        }
                    }
                } catch (Exception e){
                    Log.e(TAG, "Statuses list Current modification error " + e.getMessage());
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Replaces the whole status object of every current fixture whose fixed address equals the
     * status MAC.
     */
    public void refreshStatusDefault(final TelinkStatus status){
        for (TelinkLight fixture : mCurrentFixtures ) {
            if(Arrays.equals(fixture.getFixedAddress(), status.getMac())){
                fixture.setStatus(status);
            }
        }
    }

    /**
     * Marks a fixture as logged in from outside the login flow. Unlike the success path of
     * loginToFixture, it sets up no connection subscription and emits no FIXTURE_LOGIN event.
     */
    public void updateLoggedInFixture(TelinkLight fixture, boolean softTracking){
        // set logged in fixture
        mLoggedFixture = fixture;
        mLoggedFixture.getPeripheral().setConnected(true);
        loggingIn = false;
        if (softTracking) {
            // start tracking
            TelinkTracker.getInstance().startTracking(true);
        }
    }

    /**
     * Renames every current fixture with the same full address, not only the first one.
     */
    public void setNameToDefault(String name, final TelinkLight fixture){
        for(TelinkLight current : mCurrentFixtures){
            if(Arrays.equals(fixture.getFullAddress(), current.getFullAddress())){
                current.setName(name);
            }
        }
    }

    /**
     * Stops at the first matching fixture, so only one entry gets the new address.
     */
    public void setNewAddressToDefault(byte[] address, final TelinkLight fixture){
        for (TelinkLight current : mCurrentFixtures) {
            if(Arrays.equals(current.getFullAddress(), fixture.getFullAddress())) {
                current.setNewAddress(address);
                break;
            }
        }
    }

    /**
     * Returns the live list, so callers see later changes. Methods that reassign mCurrentFixtures
     * leave an older reference pointing at the replaced list.
     */
    public List<TelinkLight> getCurrentFixtures(){
        return mCurrentFixtures;
    }

    /**
     * Both branches add the fixture only when it is absent, using equals. The full list is emitted
     * even when nothing was added.
     */
    public void selectScannedFixture(TelinkLight fixture){
        if (mSelectedScannedFixtures.size() > 0) {
            if (!mSelectedScannedFixtures.contains(fixture)) {
                mSelectedScannedFixtures.add(fixture);
            }
        } else {
            mSelectedScannedFixtures.add(fixture);
        }
        mFixturesSelectedPublicSubject.onNext(new ProcessItem<List<TelinkLight>>(true, null, null, mSelectedScannedFixtures));
    }

    /**
     * Emits only when the fixture was present and got removed.
     */
    public void removeScannedFixture(TelinkLight fixture){
        if (mSelectedScannedFixtures.contains(fixture)) {
            mSelectedScannedFixtures.remove(fixture);
            mFixturesSelectedPublicSubject.onNext(new ProcessItem<List<TelinkLight>>(true, null, null, mSelectedScannedFixtures));
        }
    }

    private void resetLoginStatus(){
        mLoggedFixture = null;
    }

    public List<TelinkLight> getSelectedScannedFixtures() {
        return mSelectedScannedFixtures;
    }

    /**
     * Removes by equality from the current list only; the saved cloud list is left unchanged.
     */
    public void removeFixture(TelinkLight fixture) {
        // make this a failsafe because theres a chance that by the time
        // the fixture is removed, the login process will be in progress
        // but unfinished
        loggingIn = false;
        mCurrentFixtures.remove(fixture);
    }

    /**
     * Drops every entry with the fixture's full address from both lists before asking the cloud to
     * remove it.
     */
    public void removeCognitoFixture(Context context, TelinkLight fixture) {
        mCognitoFixtures = (List<TelinkLight>) ListOperator.filter(mCognitoFixtures, new ListOperator.IPredicate<TelinkLight>() {
            @Override
            public boolean apply(TelinkLight other) {
                return !Arrays.equals(other.getFullAddress(), fixture.getFullAddress());
            }
        });

        mCurrentFixtures = (List<TelinkLight>) ListOperator.filter(mCurrentFixtures, new ListOperator.IPredicate<TelinkLight>() {
            @Override
            public boolean apply(TelinkLight other) {
                return !Arrays.equals(other.getFullAddress(), fixture.getFullAddress());
            }
        });
        CognitoManager.getInstance().removeFixture(context, fixture);
    }

    /**
     * Restore mode is switched on first so that no automatic login starts during the reset. The
     * work runs on the io scheduler, and the consumer gets the fixture on the main thread once
     * cleanup is done.
     */
    @SuppressLint("CheckResult")
    public void resetFixtureToDefault(final Context context, final TelinkLight fixture, Consumer<TelinkLight> consumer) {
        // We're going to restore to factory settings,
        // so scanning is stopped first
        enableFixturesRestoreMode();
        // Scanning stops before the reset command, so the fixture isn't rediscovered while it
        // restarts.
        Observable.create((ObservableEmitter<TelinkLight> emitter) -> {
            stopFixtureScanning();
            fixture.resetToDefault(new ProcessSimpleResponse() {
                @Override
                public void onSuccess() {
                    // Waits 2000 ms for Bluetooth to restart after the reset, then removes the
                    // fixture from the cloud and its zone and disconnects it.
                    DelayedActionsHelper.waitsForBluetoothRestart(2000, new ProcessSimpleResponse() {
                        @Override
                        public void onSuccess() {
                            removeCognitoFixture(context, fixture);
                            if (ZonesManager.getInstance().isAttachedToZone(fixture) != null) {
                                ZonesManager.getInstance().removeFixtureFromZone(context, fixture);
                            }
                            // force disconnect
                            disconnectSinglePeripheral(fixture);
                            // Restore mode is turned off before logging in elsewhere, because
                            // turning it off clears loggingIn, which loginToFixture then sets
                            // again.
                            disableFixturesRestoreMode();
                            loginToADifferentFixtureThan(fixture);
                            emitter.onNext(fixture);
                        }
                    });
                }
            });
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    /**
     * Same cleanup as resetFixtureToDefault but without the delay or the restore mode. It ends by
     * turning binding mode off, which also clears loggingIn.
     */
    public void resetFixture(final Context context, final TelinkLight fixture) {
        stopFixtureScanning();

        fixture.resetToDefault(new ProcessSimpleResponse() {
            @Override
            public void onSuccess() {
                removeCognitoFixture(context, fixture);
                if (ZonesManager.getInstance().isAttachedToZone(fixture) != null) {
                    ZonesManager.getInstance().removeFixtureFromZone(context, fixture);
                }
                // force disconnect
                disconnectSinglePeripheral(fixture);
                FixturesManager.disableFixturesBindingMode();
            }
        });
    }

    /**
     * The semaphore makes concurrent calls run one after another. Three outcomes: a duplicate
     * fixed address queues a new free address; a stored new address not yet repushed is queued
     * again; otherwise the callback runs at once. A fixture with a pending address update returns
     * without calling the callback.
     */
    public void resolveDuplicates(final Context context, final TelinkLight fixture, final DuplicateBindedCallback callback) throws InterruptedException {
        mFixturesDeDuplicationSemaphore.acquire();

        if(DuplicatesAddressManager.getInstance().fixtureHasAPendingAddressUpdate(fixture)){
            mFixturesDeDuplicationSemaphore.release();
            return;
        }

        if (isDuplicate(fixture)) {
            changeAddress(context, fixture, callback);
        }
        else if(needsAddressUpdateOnBinding(fixture)) {
            repushAddress(context, fixture, callback);
        } else {
            callback.callback();
        }
        mFixturesDeDuplicationSemaphore.release();
    }

    /**
     * A duplicate is another entry in the current or saved list with a different full address but
     * the same fixed address. The same fixture present in both lists shares its full address, so
     * it doesn't count.
     */
    private boolean isDuplicate(TelinkLight fixture) {
        List<TelinkLight> searchList = new ArrayList<>();
        searchList.addAll(mCurrentFixtures);
        searchList.addAll(mCognitoFixtures);

        for (TelinkLight other : searchList) {
            if (!Arrays.equals(fixture.getFullAddress(), other.getFullAddress())) {
                if (Arrays.equals(fixture.getFixedAddress(), other.getFixedAddress())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True only when a new address is stored and the fixture is not yet in the repushed list,
     * which is matched by equality.
     */
    private boolean needsAddressUpdateOnBinding(TelinkLight fixture) {
        if(fixture.getNewAddress() == null) return false;
        return !mAlreadyRepushedCredentialsFixtures.contains(fixture);
    }

    private void repushAddress(Context context, TelinkLight fixture, DuplicateBindedCallback callback) {
        DuplicatesAddressManager.getInstance().addFixtureToBindQueue(context, new AddressChangeRequest(fixture, fixture.getNewAddress(), callback));
    }

    /**
     * The free address is derived from the fixture's own fixed address, so the search starts just
     * above its current value.
     */
    private void changeAddress(final Context context, final TelinkLight fixture, final DuplicateBindedCallback callback) {
        byte[] newAddress = findNextFreeAddress(fixture.getFixedAddress());
        DuplicatesAddressManager.getInstance().addFixtureToBindQueue(context, new AddressChangeRequest(fixture, newAddress, callback));
    }

    public void addAlreadyRepushedCredentialsFixtures(TelinkLight fixture) {
        // adds the fixture to the already repushed list
        mAlreadyRepushedCredentialsFixtures.add(fixture);
    }

    /**
     * Searches for a two-byte address by changing only the first byte and keeping the second. The
     * loop ends only when a value is found that is neither pending in DuplicatesAddressManager nor
     * used as a fixed address in the current or saved lists.
     */
    private byte[] findNextFreeAddress(byte[] address) {
        byte[] newAddress = new byte[2];
        List<TelinkLight> totalFixtures = new ArrayList<>();
        totalFixtures.addAll(mCurrentFixtures);
        totalFixtures.addAll(mCognitoFixtures);

        // Only the first two bytes of the given address are read, so it must hold at least two.
        newAddress[0] = address[0];
        newAddress[1] = address[1];

        boolean addressFound = false;

        while (!addressFound) {
            // Example: starting at 0x05 the first try is 0x06. From 0xFE the increment gives 0xFF,
            // which exceeds 0xFE after masking, so the byte wraps to 0x01. Only values 0x01 to
            // 0xFE are produced.
            newAddress[0]++;
            if ((newAddress[0] & 0xFF) > 0xFE) {
                newAddress[0] = 0x01;
            }
            addressFound = !DuplicatesAddressManager.getInstance().addressIsPendingToBeUsed(newAddress);
            if (addressFound) {
                // check that is not already in use
                for (TelinkLight current : totalFixtures) {
                    if (Arrays.equals(current.getFixedAddress(), newAddress)) {
                        addressFound = false;
                        break;
                    }
                }
            }
        }

        return newAddress;
    }

    /**
     * Needs a logged fixture, because the other fixtures are reset by commands sent through it;
     * without one the call returns and response is never called.
     */
    public void resetAllFixtures(final Context context, final ProcessSimpleResponse response) {
        if (mLoggedFixture == null) return;

        // Reset all but the logged Fixture.
        List<byte[]> fixedAddresses = new ArrayList<>();

        // Every fixture except the logged one is reset locally and removed from its zone, and its
        // fixed address is collected for the chained command.
        for (TelinkLight fixture : mCurrentFixtures) {
            if (!Arrays.equals(fixture.getFixedAddress(), mLoggedFixture.getFixedAddress())) {
                fixedAddresses.add(fixture.getFixedAddress());
                resetFixture(context, fixture);
                ZonesManager.getInstance().removeFixtureFromZone(context, fixture);
            }
        }

        // Each row is replaced by a fixed address array, so the size given for the rows only sets
        // the initial arrays.
        byte[][] addresses = new byte[fixedAddresses.size()][4];

        int index = 0;
        for (byte[] fixedAddress : fixedAddresses) {
            addresses[index++] = fixedAddress;
        }

        // One chained reset command is sent through the logged fixture to all the collected
        // addresses. The logged fixture is reset only after that, so the mesh can still reach the
        // others.
        mLoggedFixture.sendChainedCommands(Telink.CommandBuilder.reset(), addresses);

        resetFixture(context, mLoggedFixture);
        ZonesManager.getInstance().removeFixtureFromZone(context, mLoggedFixture);

        // After 4000 ms the logged fixture, if any, is logged out. The response below also fires
        // after 4000 ms, once Bluetooth has restarted.
        DelayedActionsHelper.performDelayedAction(4000, new ProcessSimpleResponse() {
            @Override
            public void onSuccess() {
                if (mLoggedFixture != null) {
                    mLoggedFixture.logout();
                }
            }
        });

        // in order to only allow the user to login
        // to reseted fixtures after the bluetooth
        // has refreshed, we set up a time window of 4 seconds
        DelayedActionsHelper.waitsForBluetoothRestart(4000, new ProcessSimpleResponse() {
            @Override
            public void onSuccess() {
                response.onSuccess();
            }
        });
    }

    /**
     * Receives connection events from the logged fixture's peripheral, set up in
     * setupLoggedFixture.
     */
    private Consumer<ProcessItem<Peripheral>> onConnectionChangedConsumer = new Consumer<ProcessItem<Peripheral>>() {
        @Override
        public void accept(ProcessItem<Peripheral> connectionItem) {
            // In binding mode connection changes are ignored so the rebinding flow keeps its
            // connection. Only successful items lead to reconnectToFixture.
            if(bindingFixturesMode) return;
            // check if the peripheral to which the app is connected
            // is among the current Fixtures, if it's not, then connect
            // to a different fixture
            if(connectionItem.isSuccess()){
                reconnectToFixture(connectionItem.getData());
            }
        }
    };

    /**
     * Swaps in a new empty list; the logged fixture and saved list are kept.
     */
    public void cleanCurrent(){
        mCurrentFixtures = new ArrayList<>();
    }

    public TelinkLight getLoggedFixture(){
        return mLoggedFixture;
    }

    /**
     * Clearing the singleton makes the next getInstance build a new manager with fresh subjects
     * and empty lists.
     */
    @Override
    public void cleanManager() {
        super.cleanManager();
        instance = null;
    }
}
