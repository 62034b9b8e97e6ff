package com.evravik.noralighting.peripherals;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.BLEManager.UUIDHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A scanned BLE device and its GATT connection. Reads, writes and notification changes are queued
 * and run one at a time: the next one starts only when the GATT callback of the previous one
 * arrives.
 */
public class Peripheral extends BluetoothGattCallback {

    private static final String TAG = "Peripheral";

    private static final String PERIPHERAL_DISCONNECTED_NOTIFICATION = "PERIPHERAL_DISCONNECTED_NOTIFICATION";

    /**
     * Client Characteristic Configuration descriptor, written to switch notifications on and off.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUIDHelper.uuidFromString("2902");

    /**
     * Set by CBPeripheral from the advertisement: the device address bytes, least significant
     * first, and the mesh UUID whose second byte tells a light from a remote.
     */
    public byte[] currentAddress;
    public byte[] meshUUID;

    private BluetoothDevice device;
    private byte[] advertisingData;
    private int advertisingRSSI;

    private BluetoothGatt gatt;
    private boolean connected = false;
    private CallbackContext<BluetoothGatt> connectCallback;

    private final Queue<BLECommand> commandQueue = new ConcurrentLinkedQueue<>();
    private BLECommand currentCommand;
    private boolean bleProcessing = false;

    // Notification callbacks, keyed by service and characteristic UUID
    private final Map<String, CallbackContext<byte[]>> notificationCallbacks = new HashMap<>();

    private PublishSubject<ProcessItem<Peripheral>> mPeripheralConnectionSubject;

    public Peripheral(BluetoothDevice device, int advertisingRSSI, byte[] scanRecord) {
        this.device = device;
        this.advertisingRSSI = advertisingRSSI;
        this.advertisingData = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Raw advertisement bytes as the scan delivered them.
     */
    public byte[] getAdvertisingData() {
        return advertisingData;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void updateRssi(int rssi) {
        advertisingRSSI = rssi;
    }

    /**
     * Opens the GATT connection. Once connected the services are discovered, and only then the
     * callback gets the BluetoothGatt through sendResultData. A failure before that point reaches
     * onError; later connection losses go to the connection subject instead.
     */
    public void connect(CallbackContext<BluetoothGatt> callbackContext, Context context) {
        connectCallback = callbackContext;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        gatt = device.connectGatt(context, false, this);
    }

    /**
     * Disconnect asked for by the app: queued commands fail and the connection subject is not
     * told.
     */
    public void disconnect() {
        connectCallback = null;
        connected = false;
        BluetoothGatt closing = gatt;
        gatt = null;
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
        queueCleanup();
    }

    /**
     * Each call replaces the subject, so consumers subscribed earlier get no more events.
     */
    public void createPeripheralConnectionSubject() {
        mPeripheralConnectionSubject = PublishSubject.create();
    }

    /**
     * The consumer gets this peripheral, on the main thread, whenever its connection drops
     * without the app asking for it.
     */
    @SuppressLint("CheckResult")
    public void subscribeToPeripheralConnection(Consumer<ProcessItem<Peripheral>> consumer) {
        mPeripheralConnectionSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void queueRead(CallbackContext<byte[]> callbackContext, String serviceUUID, String characteristicUUID) {
        queueCommand(new BLECommand(callbackContext, serviceUUID, characteristicUUID, null, BLECommand.READ));
    }

    /**
     * writeType is a BluetoothGattCharacteristic WRITE_TYPE_* value. Both types wait for
     * onCharacteristicWrite before the next command runs.
     */
    public void queueWrite(CallbackContext<byte[]> callbackContext, String serviceUUID, String characteristicUUID, byte[] data, int writeType) {
        queueCommand(new BLECommand(callbackContext, serviceUUID, characteristicUUID, data, writeType));
    }

    /**
     * onSuccess once notifications are on; every notification then arrives through sendResultData.
     */
    public void queueRegisterNotifyCallback(CallbackContext<byte[]> callbackContext, String serviceUUID, String characteristicUUID) {
        queueCommand(new BLECommand(callbackContext, serviceUUID, characteristicUUID, null, BLECommand.REGISTER_NOTIFY));
    }

    /**
     * Queued like the other commands, since switching notifications off is a descriptor write.
     */
    public void unregisterNotifyCallback(CallbackContext<byte[]> callbackContext, String serviceUUID, String characteristicUUID) {
        queueCommand(new BLECommand(callbackContext, serviceUUID, characteristicUUID, null, BLECommand.REMOVE_NOTIFY));
    }

    // <----------------------------------------------------------------------> GATT CALLBACKS //

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Outside a connect attempt, a callback from a connection this peripheral no longer holds
        // (dropped by disconnect or replaced by a new connect) is ignored.
        if (gatt != this.gatt && connectCallback == null) {
            return;
        }
        this.gatt = gatt;

        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            connected = true;
            gatt.discoverServices();
        } else {
            Log.d(TAG, "Disconnected from " + device.getAddress() + " status " + status);
            connected = false;
            this.gatt = null;
            gatt.close();
            queueCleanup();
            if (connectCallback != null) {
                CallbackContext<BluetoothGatt> callback = connectCallback;
                connectCallback = null;
                callback.onError("Peripheral " + device.getAddress() + " disconnected");
            } else if (mPeripheralConnectionSubject != null) {
                mPeripheralConnectionSubject.onNext(new ProcessItem<>(true, PERIPHERAL_DISCONNECTED_NOTIFICATION, null, this));
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        CallbackContext<BluetoothGatt> callback = connectCallback;
        connectCallback = null;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (callback != null) {
                callback.sendResultData(gatt);
            }
        } else {
            if (callback != null) {
                callback.onError("Service discovery failed, status " + status);
            }
            disconnect();
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        CallbackContext<byte[]> callback = notificationCallbacks.get(
                generateHashKey(characteristic.getService().getUuid(), characteristic.getUuid()));
        if (callback != null) {
            callback.sendResultData(characteristic.getValue());
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BLECommand command = takeCurrentCommand();
        if (command != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                command.callbackContext.sendResultData(characteristic.getValue());
            } else {
                command.callbackContext.onError("Error reading " + characteristic.getUuid() + " status " + status);
            }
        }
        commandCompleted();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        BLECommand command = takeCurrentCommand();
        if (command != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                command.callbackContext.onSuccess();
            } else {
                command.callbackContext.onError("Error writing " + characteristic.getUuid() + " status " + status);
            }
        }
        commandCompleted();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        BLECommand command = takeCurrentCommand();
        if (command != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                command.callbackContext.onSuccess();
            } else {
                command.callbackContext.onError("Error writing descriptor of " + descriptor.getCharacteristic().getUuid() + " status " + status);
            }
        }
        commandCompleted();
    }

    // <----------------------------------------------------------------------> COMMAND QUEUE //

    private void queueCommand(BLECommand command) {
        commandQueue.add(command);
        if (!bleProcessing) {
            processCommands();
        }
    }

    /**
     * Starts the next command unless one is outstanding. A command that cannot start fails at once
     * and the next one is tried. The GATT callback may run inside the GATT call itself, so nothing
     * here touches the started command after the call returns true.
     */
    private void processCommands() {
        while (!bleProcessing) {
            BLECommand command = commandQueue.poll();
            if (command == null) {
                return;
            }
            bleProcessing = true;
            currentCommand = command;
            String error = startCommand(command);
            if (error != null) {
                currentCommand = null;
                bleProcessing = false;
                command.callbackContext.onError(error);
            }
        }
    }

    /**
     * Returns null when the GATT operation started, or why it did not.
     */
    private String startCommand(BLECommand command) {
        if (gatt == null) {
            return "Peripheral " + device.getAddress() + " is not connected.";
        }
        BluetoothGattService service = gatt.getService(UUIDHelper.uuidFromString(command.serviceUUID));
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(UUIDHelper.uuidFromString(command.characteristicUUID));
        if (characteristic == null) {
            return "Characteristic " + command.characteristicUUID + " not found.";
        }

        switch (command.type) {
            case BLECommand.READ:
                return gatt.readCharacteristic(characteristic) ? null : "Read failed";
            case BLECommand.REGISTER_NOTIFY:
                return setNotification(characteristic, command, true);
            case BLECommand.REMOVE_NOTIFY:
                return setNotification(characteristic, command, false);
            default:
                characteristic.setWriteType(command.type);
                characteristic.setValue(command.data);
                return gatt.writeCharacteristic(characteristic) ? null : "Write failed";
        }
    }

    private String setNotification(BluetoothGattCharacteristic characteristic, BLECommand command, boolean enable) {
        String key = generateHashKey(characteristic.getService().getUuid(), characteristic.getUuid());
        if (enable) {
            notificationCallbacks.put(key, command.callbackContext);
        } else {
            notificationCallbacks.remove(key);
        }
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            return "Failed to set client characteristic notification for " + characteristic.getUuid();
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION);
        if (descriptor == null) {
            return "Set notification failed for " + characteristic.getUuid();
        }
        if (!enable) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        }
        return gatt.writeDescriptor(descriptor) ? null : "Writing the notification descriptor failed";
    }

    private BLECommand takeCurrentCommand() {
        BLECommand command = currentCommand;
        currentCommand = null;
        return command;
    }

    private void commandCompleted() {
        bleProcessing = false;
        processCommands();
    }

    /**
     * Fails every command still waiting, and the outstanding one, once the connection is gone.
     */
    private void queueCleanup() {
        bleProcessing = false;
        BLECommand command = takeCurrentCommand();
        if (command != null) {
            command.callbackContext.onError("Peripheral " + device.getAddress() + " disconnected");
        }
        while ((command = commandQueue.poll()) != null) {
            command.callbackContext.onError("Peripheral " + device.getAddress() + " disconnected");
        }
    }

    private String generateHashKey(UUID serviceUUID, UUID characteristicUUID) {
        return serviceUUID + "|" + characteristicUUID;
    }

    /**
     * One queued GATT operation. type is a WRITE_TYPE_* value for writes, or one of the constants
     * below.
     */
    private static class BLECommand {
        static final int READ = 10000;
        static final int REGISTER_NOTIFY = 10001;
        static final int REMOVE_NOTIFY = 10002;

        final CallbackContext<byte[]> callbackContext;
        final String serviceUUID;
        final String characteristicUUID;
        final byte[] data;
        final int type;

        BLECommand(CallbackContext<byte[]> callbackContext, String serviceUUID, String characteristicUUID, byte[] data, int type) {
            this.callbackContext = callbackContext;
            this.serviceUUID = serviceUUID;
            this.characteristicUUID = characteristicUUID;
            this.data = data;
            this.type = type;
        }
    }
}
