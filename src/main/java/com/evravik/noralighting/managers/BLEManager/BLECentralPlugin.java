package com.evravik.noralighting.managers.BLEManager;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.peripherals.CBPeripheral;
import com.evravik.noralighting.peripherals.Peripheral;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.peripherals.telink.TelinkLight;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Central BLE singleton: scans, keeps discovered fixtures keyed by device address, and routes
 * connect, read, write and notify calls to them.
 */
public class BLECentralPlugin implements BluetoothAdapter.LeScanCallback {
    public enum WriteType {
        _DEFAULT,
        WITHOUT_RESPONSE
    }

    private static final String TAG = "BLECentralPlugin";

    private static BLECentralPlugin instance = null;
    private BluetoothAdapter bluetoothAdapter;

    private Map<String, Peripheral> peripherals = new LinkedHashMap<String, Peripheral>();
    private Map<String, Peripheral> nonFixturesPeripherals = new LinkedHashMap<>();

    private boolean isScanning = false;


    private PublishSubject<ProcessItem<Peripheral>> mPeripheralScannerSubject;
    private static final String PERIPHERAL_FOUND_NOTIFICATION = "PERIPHERAL_FOUND_NOTIFICATION";
    private static final String PERIPHERAL_FAIL_CONNECTION_NOTIFICATION = "PERIPHERAL_FAIL_CONNECTION_NOTIFICATION";


    private static final int REQUEST_ENABLE_BLUETOOTH = 1;

    private Context context;


    private BLECentralPlugin() {

    }

    /**
     * Created lazily; startBluetoothManager runs only when the instance is first built.
     */
    public static BLECentralPlugin getInstance() {
        if (instance == null) {
            instance = new BLECentralPlugin();
            instance.startBluetoothManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    private void startBluetoothManager() {
        // Stays null when the device reports no Bluetooth adapter.
        if (bluetoothAdapter == null) {
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
        }

        /**
         * Initialize all callbacks Observables:
         */
        mPeripheralScannerSubject = PublishSubject.create();
    }

    /**
     * Swaps in a fresh subject: later discoveries go to the new one and observers of the old one
     * stop receiving items.
     */
    @SuppressLint("CheckResult")
    public void unsubscribeToScannerPublicSubject() {
        mPeripheralScannerSubject.unsubscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle());
        mPeripheralScannerSubject = PublishSubject.create();
    }

    /**
     * The scan starts before the observer subscribes, and a PublishSubject does not replay, so
     * only fixtures found after subscription reach the observer. Delivery is on the main thread.
     */
    public void performScan(Observer<ProcessItem<Peripheral>> observer, UUID[] serviceUUIDs){
        findLowEnergyDevices(serviceUUIDs, -1);
        mPeripheralScannerSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void performStopScan() {
        isScanning = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Flushes queued results to mScanCallback before stopping; onBatchScanResults ignores
            // them.
            bluetoothAdapter.getBluetoothLeScanner().flushPendingScanResults(mScanCallback);
            bluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallback);
            // A scan with service UUIDs, and any scan on API 22, runs through the legacy callback.
            bluetoothAdapter.stopLeScan(this);

        } else {
            bluetoothAdapter.stopLeScan(this);
        }
    }


    /**
     * Make the list of scanned peripherals public to start a communication.
     * @return List<Peripheral> containing the current list of known peripherals
     */
    public List<Peripheral> getPeripherals() {
        return listKnownDevices();
    }

    /**
     * Connect to a known peripheral.
     * @param uuid String containing the address of the device to be connected.
     */
    public void performConnect(String uuid, PeripheralCallback<BluetoothGatt> callback) {
        connect(uuid, callback);
    }

    /**
     * Disconnect to a known peripheral.
     * @param peripheral Process the endpoint to be disconnected.
     */
    public void performDisconnect(Peripheral peripheral) {
        disconnect(peripheral);
    }


    /**
     * Mark all known peripherals as not connected, disconnect them and reset the last connection.
     */
    public void performLogout() {
        // getPeripherals returns a snapshot, so disconnect can remove entries from the map while
        // this loop runs.
        for (Peripheral peripheral : getPeripherals()) {
            peripheral.setConnected(false);
            performDisconnect(peripheral);
        }
        TelinkEntity.resetLastConnection();
    }

    /**
     * Log out from all known peripherals and clear the known peripherals list.
     */
    public void performPeripheralsLogout(){
        logoutFromPeripherals();
    }

    /**
     * Remove an specific peripheral from the known peripherals list.
     * @param peripheral Process the peripheral desired to be removed.
     */
    public void removePeripheral(Peripheral peripheral) {
        // Removes only from fixtures; a peripheral seen again while scanning is filtered and
        // published anew.
        peripherals.remove(peripheral.getDevice().getAddress());
    }


    /**
     * Read values from a characteristic.
     * @param peripheralUUID String containing the UUID of the called process
     * @param serviceUUID String containing the service UUID to be read.
     * @param characteristicUUID String containing the characteristic UUID to be read.
     * @param callbackContext CallbackContext process to perform the call.
     */
    public void performRead(String peripheralUUID, String serviceUUID, String characteristicUUID, CallbackContext<byte[]> callbackContext){
        read(callbackContext, peripheralUUID, serviceUUID, characteristicUUID);
    }


    /**
     * Write data into a characteristic.
     * @param peripheralUUID String containing the UUID of the called process
     * @param serviceUUID String contianing the service UUID to be read.
     * @param characteristicUUID String containing the characteristic UUID to be read.
     * @param data Data to be written.
     * @param callbackContext CallbackContext process to perform the call.
     */
    public void performWrite(String peripheralUUID, String serviceUUID, String characteristicUUID, byte[] data, CallbackContext<byte[]> callbackContext){
        // WRITE_TYPE_DEFAULT waits for the peripheral's acknowledgement; the no-response variant
        // below does not.
        write(callbackContext, peripheralUUID, serviceUUID, characteristicUUID, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }

    /**
     * Write data into a characteristic, without using the ACK from the fixture.
     * @param peripheralUUID String containing the UUID of the called process
     * @param serviceUUID String contianing the service UUID to be read.
     * @param characteristicUUID String containing the characteristic UUID to be read.
     * @param data Data to be written.
     * @param callbackContext CallbackContext process to perform the call.
     */
    public void performWriteWithoutResponse(String peripheralUUID, String serviceUUID, String characteristicUUID, byte[] data, CallbackContext callbackContext){
        write(callbackContext, peripheralUUID, serviceUUID, characteristicUUID, data, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
    }


    /**
     * Register for notification from a particular characteristic.
     * @param peripheralUUID String containing the UUID of the called device.
     * @param serviceUUID String containing the service UUID to be read.
     * @param characteristicUUID String containing the characteristic UUID to be read.
     * @param callbackContext CallbackContext process to perform the call.
     */
    public void performStartNotify(String peripheralUUID, String serviceUUID, String characteristicUUID, CallbackContext callbackContext){
        registerNotifyCallback(callbackContext, peripheralUUID, serviceUUID, characteristicUUID);
    }


    /**
     * Unregister notifications for a particular characteristic.
     * @param peripheralUUID String containing the UUID of the called process
     * @param serviceUUID String containing the service UUID to be read.
     * @param characteristicUUID String containing the characteristic UUID to be read.
     * @param callbackContext CallbackContext process to perform the call.
     */
    public void performStopNotify(String peripheralUUID, String serviceUUID, String characteristicUUID, CallbackContext callbackContext){
        unregisterNotifyCallback(callbackContext, peripheralUUID, serviceUUID, characteristicUUID);
    }

    public void isEnabled(CallbackContext callbackContext){

        // Reports through onSuccess or onError only, never sendResultData.
        if(bluetoothAdapter.isEnabled()){
            callbackContext.onSuccess();
        } else {
            callbackContext.onError("PeripheralType is disabled.");
        }
    }

    /**
     * In case is needed, enable bluetooth for the device or the app
     */
    public void forceEnableBluetooth(){
        if(!bluetoothAdapter.isEnabled()){
            // enable() returns before the adapter is on; the state changes later.
            bluetoothAdapter.enable();
        }
    }

    /**
     * Only fixtures are logged out and cleared; nonFixturesPeripherals is kept, so those devices
     * stay filtered out on later scans.
     */
    private void logoutFromPeripherals(){
        for (Peripheral peripheral : getPeripherals()){
            new TelinkLight(peripheral).logout();
        }
        peripherals.clear();
        TelinkEntity.resetLastConnection();
    }


    private UUID[] parseServiceUUIDList(JSONArray jsonArray) throws JSONException {
        List<UUID> serviceUUIDs = new ArrayList<>();

        for(int i = 0; i < jsonArray.length(); i++){
            String uuidString = jsonArray.getString(i);
            serviceUUIDs.add(uuidFromString(uuidString));
        }

        return serviceUUIDs.toArray(new UUID[jsonArray.length()]);
    }

    /**
     * An unknown address reports onError(null) at once. On failure the wrapper passes back the
     * peripheral instead of the message, and onSuccess is dropped, so the connected BluetoothGatt
     * arrives only through sendResultData.
     */
    private void connect(String uuid, final PeripheralCallback<BluetoothGatt> callbackContext) {
        final Peripheral peripheral = peripherals.get(uuid);
        if (peripheral != null) {
            peripheral.connect(new CallbackContext<BluetoothGatt>() {
                @Override
                public void onSuccess() {}
                @Override
                public void onError(String message) {
                    callbackContext.onError(peripheral);
                }
                @Override
                public void sendResultData(BluetoothGatt bluetoothGatt) {
                    callbackContext.sendResultData(bluetoothGatt);
                }
            }, context);

        } else {
            callbackContext.onError(null);
        }
    }

    /**
     * Matches by currentAddress contents, not by map key, and disconnects every match. The map
     * entry is then removed under the passed peripheral's device address.
     */
    private void disconnect(Peripheral peripheral) {
        boolean found = false;
        String deviceUUIDString = null;
        for (Peripheral known : BLECentralPlugin.getInstance().getPeripherals()){
            if (Arrays.equals(
                    peripheral.currentAddress,
                    known.currentAddress)){
                known.disconnect();
                found = true;
                deviceUUIDString = peripheral.getDevice().getAddress();
            }

        }

        if (found) {
            peripherals.remove(deviceUUIDString);
        }
    }

    /**
     * Fails without queueing when the address is unknown or the peripheral is not connected.
     */
    private void read(CallbackContext callbackContext, String uuidString, String serviceUUIDString, String characteristicUUIDString) {
        Peripheral peripheral = peripherals.get(uuidString);

        if (peripheral == null) {
            callbackContext.onError("PeripheralType " + uuidString + " not found.");
            return;
        }

        if (!peripheral.isConnected()) {
            callbackContext.onError("PeripheralType " + uuidString + " is not connected.");
            return;
        }

        peripheral.queueRead(callbackContext, serviceUUIDString, characteristicUUIDString);
    }

    /**
     * Same checks as read. writeType is a BluetoothGattCharacteristic WRITE_TYPE_* value.
     */
    private void write(CallbackContext callbackContext,
                       String uuidString,
                       String serviceUUIDString,
                       String characteristicUUIDString,
                       byte[] data,
                       int writeType) {

        Peripheral peripheral = peripherals.get(uuidString);

        if (peripheral == null) {
            callbackContext.onError("PeripheralType " + uuidString + " not found.");
            return;
        }

        if (!peripheral.isConnected()) {
            callbackContext.onError("PeripheralType " + uuidString + " is not connected.");
            return;
        }

        peripheral.queueWrite(callbackContext, serviceUUIDString, characteristicUUIDString, data, writeType);
    }

    /**
     * Only checks presence, not connection state, before queueing.
     */
    private void registerNotifyCallback(CallbackContext callbackContext, String peripheralUUID, String serviceUUIDString, String characteristicUUID) {
        Peripheral peripheral = peripherals.get(peripheralUUID);
        if (peripheral != null) {
            peripheral.queueRegisterNotifyCallback(callbackContext, serviceUUIDString, characteristicUUID);
        } else {
            callbackContext.onError("PeripheralType " + peripheralUUID + " not found");
        }
    }


    private void unregisterNotifyCallback(CallbackContext callbackContext, String peripheralUUID, String serviceUUIDString, String characteristicUUID) {
        Peripheral peripheral = peripherals.get(peripheralUUID);
        if (peripheral != null) {
            peripheral.unregisterNotifyCallback(callbackContext, serviceUUIDString, characteristicUUID);
        } else {
            callbackContext.onError("PeripheralType " + peripheralUUID + " not found");
        }
    }

    /**
     * A non-empty UUID list always uses the legacy filtered startLeScan. An empty list picks by
     * API level: M and up scan with no filters in balanced mode, reporting every advertisement;
     * exactly LOLLIPOP uses default settings; every other level uses the legacy callback.
     */
    private void findLowEnergyDevices(UUID[] serviceUUIDs, int scanSeconds) {
        isScanning = true;

        if (serviceUUIDs.length > 0) {
            bluetoothAdapter.startLeScan(serviceUUIDs, this);
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<ScanFilter> filters = new ArrayList<>();
                ScanSettings scanSettings = null;
                // setLegacy(true) limits O and later to legacy advertisements.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    scanSettings = new ScanSettings.Builder()
                            .setLegacy(true)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();
                } else {
                    scanSettings = new ScanSettings.Builder()
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

                }
                bluetoothAdapter.getBluetoothLeScanner().startScan(filters, scanSettings, mScanCallback);
            } else {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                    bluetoothAdapter.getBluetoothLeScanner().startScan(mScanCallback);
                } else {
                    bluetoothAdapter.startLeScan(this);
                }
            }
        }

        // Only a positive value schedules an automatic stop, e.g. 10 gives 10000 ms. performScan
        // passes -1, so that scan runs until performStopScan.
        if (scanSeconds > 0) {
            // Bound to the calling thread's Looper, so this must run on a thread that has one.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    performStopScan();
                }
            }, scanSeconds * 1000);
        }
    }

    /**
     * New list in insertion order, i.e. discovery order; changing it does not change the map.
     */
    private List<Peripheral> listKnownDevices() {
        List<Peripheral> list = new ArrayList<>();
        Iterator<Map.Entry<String, Peripheral>> iterator = peripherals.entrySet().iterator();
        while(iterator.hasNext()){
            Map.Entry<String, Peripheral> entry = iterator.next();
            list.add(entry.getValue());
        }
        return list;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        processScanning(device, rssi, scanRecord);
    }

    /**
     * Each address is filtered once. Fixtures go to peripherals and are published; rejected
     * devices go to nonFixturesPeripherals so later advertisements skip the filter. Repeats only
     * refresh RSSI of fixtures. Results that arrive while isScanning is false are dropped.
     */
    private void processScanning(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (isScanning) {
            String address = device.getAddress();
            if (!peripherals.containsKey(address) && !nonFixturesPeripherals.containsKey(address)) {
                Peripheral peripheral = new Peripheral(device, rssi, scanRecord);
                Peripheral fixture = CBPeripheral.filterPeripheral(peripheral);
                if (fixture != null) {
                    Log.d("SCANNER", "DISCOVERED ->" + fixture.getDevice().getAddress());
                    peripherals.put(device.getAddress(), fixture);
                    ProcessItem<Peripheral> result = new ProcessItem<>(true,PERIPHERAL_FOUND_NOTIFICATION, null, fixture);
                    mPeripheralScannerSubject.onNext(result);
                } else {
                    Log.d("SCANNER", "FILTERED ->" + peripheral.getDevice().getAddress());
                    nonFixturesPeripherals.put(device.getAddress(), peripheral);
                }

            } else {
                Peripheral peripheral = peripherals.get(address);
                if (peripheral != null) {
                    peripheral.updateRssi(rssi);
                }
            }

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private ScanCallback mScanCallback = new ScanCallback() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);

            // Results without a scan record are skipped because processScanning needs its bytes.
            if(result.getScanRecord() != null) {
                processScanning(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            Log.e(TAG, "Scanning error code: " + errorCode);
        }
    };

    private UUID uuidFromString (String uuid) {
        return UUIDHelper.uuidFromString(uuid);
    }
}
