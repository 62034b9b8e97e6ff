// Stand-in for a mesh LED light or mesh remote (a Bluetooth LE device) for tests and the start command.
package fakedevice;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.telink.cordova.crypto.AES;
import com.telink.cordova.crypto.AESArrays;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Stand-in for a mesh LED light or a mesh remote (a device, not code of the app), run on
 * Robolectric's Bluetooth shadows. It advertises, answers the pairing login on the pair
 * characteristic, takes new mesh credentials there, decrypts and applies the commands written to
 * the command characteristic (passing them on to the powered devices of its mesh) and notifies
 * the status of its mesh on the status characteristic, all in the packet formats the app's Telink
 * classes write and read.
 *
 * Advertisement: flags, the mesh name as complete local name, and manufacturer specific data
 * with company id Telink.VENDOR_ID (low byte first), the mesh UUID {MESH_UUID_LOW,
 * Telink.FIXTURE_ID or Telink.REMOTE_ID} and the 4 low bytes of the device address, least
 * significant first. It goes out every ADVERTISING_INTERVAL_MS on the main looper, handed straight
 * to every active scan callback: the shadow scanner matches the app's empty filter list against
 * nothing, where Android reads it as no filter. The factory mesh address is the last byte of the
 * device address.
 *
 * Connection events and status notifications are posted to the main looper; writes and reads
 * are answered inside the app's GATT call, as the shadows do.
 */
public class FakeLight {

    public static final String FACTORY_NAME = "noraltg";
    public static final String FACTORY_PASSWORD = "NORA_MESH_PASSWORD";

    public static final long ADVERTISING_INTERVAL_MS = 1000;
    private static final int RSSI = -50;
    private static final byte MESH_UUID_LOW = 0x01;
    private static final int BROADCAST_ADDRESS = 0xFFFF;
    private static final int STATUS_OPCODE = 0xDC;
    private static final int GATT_ERROR = 133;

    private static final UUID SERVICE = UUID.fromString(Telink.SERVICE);
    private static final UUID STATUS = UUID.fromString(Telink.MESH_LIGHT_STATUS);
    private static final UUID COMMAND = UUID.fromString(Telink.MESH_LIGHT_COMMAND);
    private static final UUID OTA = UUID.fromString(Telink.MESH_LIGHT_OTA);
    private static final UUID PAIR = UUID.fromString(Telink.MESH_LIGHT_PAIR);
    private static final UUID CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Powered devices, all in radio range of each other. Devices left over from an earlier test
     * (another adapter) are dropped when the first one of a new test powers on.
     */
    private static final List<FakeLight> POWERED = new ArrayList<>();

    public final String macAddress;
    public final boolean isRemote;

    // Mesh state
    public String meshName;
    public String meshPassword;
    public byte[] ltk;
    public int meshAddress;
    public final Set<Integer> groups = new TreeSet<>();

    // Light state, as the commands name the levels
    public boolean on;
    public int brightness;
    public int temperature;
    public int red;
    public int green;
    public int blue;
    public Calendar time;
    /** Timer entries by slot (the timer id without its top bit). */
    public final Map<Integer, Alarm> timers = new TreeMap<>();

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final byte[] address;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean powered = false;
    private Connection connection;

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!powered) {
                return;
            }
            advertise();
            mainHandler.postDelayed(this, ADVERTISING_INTERVAL_MS);
        }
    };

    /**
     * macAddress as BluetoothAdapter.getRemoteDevice takes it; its last byte must be 0x01..0xFE
     * to make a usable factory mesh address.
     */
    public FakeLight(BluetoothAdapter adapter, String macAddress, boolean isRemote) {
        this.adapter = adapter;
        this.macAddress = macAddress;
        this.isRemote = isRemote;
        this.device = adapter.getRemoteDevice(macAddress);
        String[] parts = macAddress.split(":");
        this.address = new byte[4];
        for (int i = 0; i < address.length; i++) {
            address[i] = (byte) Integer.parseInt(parts[parts.length - 1 - i], 16);
        }
        factoryReset();
    }

    /**
     * Starts advertising (the first advertisement goes out when the main looper next runs) and
     * accepting connections.
     */
    public FakeLight powerOn() {
        synchronized (POWERED) {
            if (!POWERED.isEmpty() && POWERED.get(0).adapter != adapter) {
                POWERED.clear();
            }
            POWERED.add(this);
        }
        powered = true;
        shadowOf(device).setName(meshName);
        shadowOf(device).setGattConnectionInterceptor(this::onNewConnection);
        mainHandler.post(advertising);
        return this;
    }

    /**
     * Stops advertising and drops the connection; later connection attempts fail.
     */
    public void powerOff() {
        synchronized (POWERED) {
            POWERED.remove(this);
        }
        powered = false;
        mainHandler.removeCallbacks(advertising);
        final Connection dropped = connection;
        if (dropped != null) {
            mainHandler.post(() -> shadowOf(dropped.gatt).notifyDisconnection(macAddress));
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    /**
     * True while the connected app holds a session key from a successful pairing login.
     */
    public boolean isLoggedIn() {
        Connection current = connection;
        return current != null && current.sessionKey != null;
    }

    // <----------------------------------------------------------------------> ADVERTISING //

    private void advertise() {
        byte[] name = meshName.getBytes();
        byte[] record = new byte[3 + 2 + name.length + 10];
        int i = 0;
        record[i++] = 0x02;
        record[i++] = 0x01;
        record[i++] = 0x06;
        record[i++] = (byte) (name.length + 1);
        record[i++] = 0x09;
        System.arraycopy(name, 0, record, i, name.length);
        i += name.length;
        record[i++] = 0x09;
        record[i++] = (byte) 0xFF;
        record[i++] = (byte) (Telink.VENDOR_ID & 0xFF);
        record[i++] = (byte) (Telink.VENDOR_ID >> 8);
        record[i++] = MESH_UUID_LOW;
        record[i++] = isRemote ? Telink.REMOTE_ID : Telink.FIXTURE_ID;
        System.arraycopy(address, 0, record, i, address.length);

        // No scanner while the phone's Bluetooth is off: nobody hears the advertisement.
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return;
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), RSSI, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = Shadow.extract(leScanner);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    // <----------------------------------------------------------------------> GATT SERVER //

    /**
     * Runs inside the app's connectGatt: installs the GATT table and this light's side of the
     * callback, then connects on the main looper.
     */
    private void onNewConnection(final BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        if (!powered) {
            mainHandler.post(() -> shadowGatt.getGattCallback().onConnectionStateChange(gatt, GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED));
            return;
        }
        Connection newConnection = new Connection(gatt, shadowGatt.getGattCallback());
        shadowGatt.addDiscoverableService(newConnection.service);
        shadowGatt.allowCharacteristicNotification(newConnection.status);
        shadowGatt.setGattCallback(newConnection);
        connection = newConnection;
        mainHandler.post(() -> shadowGatt.notifyConnection(macAddress));
    }

    /**
     * One connection of the app: the GATT table it sees, its session, and its callback, which
     * this wraps to see each write before the app hears of it.
     */
    private class Connection extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic status = new BluetoothGattCharacteristic(STATUS,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattCharacteristic pair = new BluetoothGattCharacteristic(PAIR,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        byte[] sessionKey;
        boolean notifying;
        int notifySequence;
        byte[] newName;
        byte[] newPassword;

        Connection(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
            int readWrite = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
            status.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION, readWrite));
            service.addCharacteristic(status);
            service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, readWrite));
            service.addCharacteristic(new BluetoothGattCharacteristic(OTA,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, readWrite));
            service.addCharacteristic(pair);
            pair.setValue(new byte[17]);
            status.setValue(new byte[1]);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && connection == this) {
                connection = null;
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            synchronized (POWERED) {
                byte[] value = characteristic.getValue();
                if (PAIR.equals(characteristic.getUuid())) {
                    onPairWrite(value);
                } else if (COMMAND.equals(characteristic.getUuid())) {
                    onCommandWrite(value);
                } else if (STATUS.equals(characteristic.getUuid())) {
                    setNotifying(value.length > 0 && value[0] != 0);
                }
            }
            app.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            synchronized (POWERED) {
                if (descriptor.getCharacteristic() == this.status) {
                    setNotifying(!Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE));
                }
            }
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        /**
         * 0x0C login request: the app's check bytes must match this light's mesh name and
         * password, then the reply carries this light's random and check bytes and both sides
         * derive the same session key. Any other request gets 0x0E and no session. Name,
         * password and long-term key frames (0x04, 0x05, 0x06) need a session; the long-term key
         * completes the change and is confirmed with 0x07.
         */
        private void onPairWrite(byte[] value) {
            byte[] name = Telink.stringToBytes(meshName, 16);
            byte[] password = Telink.stringToBytes(meshPassword, 16);
            int opcode = value[0];
            if (opcode == Telink.BLE_GATT_OP_PAIR_ENC_REQ) {
                byte[] appRandom = Arrays.copyOfRange(value, 1, 9);
                byte[] expected = TelinkCrypto.pairLogin(appRandom, name, password);
                if (Arrays.equals(Arrays.copyOfRange(expected, 9, 17), Arrays.copyOfRange(value, 9, 17))) {
                    byte[] lightRandom = new byte[8];
                    new SecureRandom().nextBytes(lightRandom);
                    byte[] reply = TelinkCrypto.pairLogin(lightRandom, name, password);
                    reply[0] = (byte) Telink.BLE_GATT_OP_PAIR_ENC_RSP;
                    sessionKey = TelinkCrypto.getSessionKey(name, password, appRandom, reply);
                    pair.setValue(reply);
                } else {
                    sessionKey = null;
                    byte[] reply = new byte[17];
                    reply[0] = (byte) Telink.BLE_GATT_OP_PAIR_ENC_FAIL;
                    pair.setValue(reply);
                }
            } else if (sessionKey != null && opcode == Telink.BLE_GATT_OP_PAIR_NETWORK_NAME) {
                newName = decryptCredential(value);
            } else if (sessionKey != null && opcode == Telink.BLE_GATT_OP_PAIR_PASS) {
                newPassword = decryptCredential(value);
            } else if (sessionKey != null && opcode == Telink.BLE_GATT_OP_PAIR_LTK && newName != null && newPassword != null) {
                ltk = decryptCredential(value);
                meshName = bytesToString(newName);
                meshPassword = bytesToString(newPassword);
                shadowOf(device).setName(meshName);
                pair.setValue(new byte[] {(byte) Telink.BLE_GATT_OP_PAIR_CONFIRM});
            }
        }

        /**
         * The frame holds, byte-reversed, the value encrypted with the byte-reversed session key.
         */
        private byte[] decryptCredential(byte[] frame) {
            try {
                byte[] encrypted = AESArrays.reverse(Arrays.copyOfRange(frame, 1, 17));
                return AESArrays.reverse(AES.decrypt(AESArrays.reverse(sessionKey), encrypted));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * The nonce is built from this light's address and the sequence number in the clear
         * bytes 0-2; a packet whose MIC does not match is dropped.
         */
        private void onCommandWrite(byte[] value) {
            if (sessionKey == null || value.length < 10) {
                return;
            }
            int sequence = (value[0] & 0xFF) | (value[1] & 0xFF) << 8 | (value[2] & 0xFF) << 16;
            byte[] packet;
            try {
                packet = TelinkCrypto.decryptPacket(sessionKey, value, Telink.getSecIVM(address, sequence));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            if (packet == null) {
                return;
            }
            for (FakeLight light : new ArrayList<>(POWERED)) {
                if (light.inMeshWith(FakeLight.this)) {
                    light.receive(packet, light == FakeLight.this);
                }
            }
        }

        /**
         * Turning notifications on sends the status of every light of the mesh.
         */
        private void setNotifying(boolean enable) {
            notifying = enable;
            if (enable) {
                for (FakeLight light : new ArrayList<>(POWERED)) {
                    if (light.inMeshWith(FakeLight.this) && !light.isRemote) {
                        notifyStatus(light.statusRecord());
                    }
                }
            }
        }

        /**
         * Status packet, before encryption: bytes 0-2 sequence number, 5-6 this light's mesh
         * address, 7 the status opcode, 8-9 the vendor id high byte first, 10-13 one light's
         * record. Encrypted with the nonce the app's tracker builds: address bytes 0-2, then the
         * sequence number.
         */
        private void notifyStatus(byte[] record) {
            notifySequence++;
            byte[] packet = new byte[20];
            packet[0] = (byte) (notifySequence & 0xFF);
            packet[1] = (byte) ((notifySequence >> 8) & 0xFF);
            packet[2] = (byte) ((notifySequence >> 16) & 0xFF);
            packet[5] = (byte) (meshAddress & 0xFF);
            packet[6] = (byte) ((meshAddress >> 8) & 0xFF);
            packet[7] = (byte) STATUS_OPCODE;
            packet[8] = (byte) (Telink.VENDOR_ID >> 8);
            packet[9] = (byte) (Telink.VENDOR_ID & 0xFF);
            System.arraycopy(record, 0, packet, 10, record.length);
            byte[] nonce = new byte[8];
            System.arraycopy(address, 0, nonce, 0, 3);
            System.arraycopy(packet, 0, nonce, 3, 3);
            final byte[] encrypted;
            try {
                encrypted = TelinkCrypto.encryptPacket(sessionKey, packet, nonce);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            mainHandler.post(() -> {
                if (connection == this && notifying) {
                    status.setValue(encrypted);
                    app.onCharacteristicChanged(gatt, status, encrypted);
                }
            });
        }
    }

    // <----------------------------------------------------------------------> MESH //

    private boolean inMeshWith(FakeLight other) {
        return other == this || (meshName.equals(other.meshName) && meshPassword.equals(other.meshPassword));
    }

    /**
     * Applies a decrypted command packet when it is addressed to this device (its mesh address,
     * one of its groups or everyone) and tells the mesh when its status changed. Command bytes
     * start at 10; the levels command carries brightness, temperature, red, green and blue, and
     * any level above zero switches the light on. A new
     * mesh address is taken only by the light the app is connected to (direct), so lights that
     * share an address can be told apart.
     */
    private void receive(byte[] packet, boolean direct) {
        int destination = (packet[5] & 0xFF) | (packet[6] & 0xFF) << 8;
        if ((packet[7] & 0xFF) != (Telink.OP_CODE | 0xC0)
                || packet[8] != (byte) (Telink.VENDOR_ID >> 8) || packet[9] != (byte) (Telink.VENDOR_ID & 0xFF)
                || (destination != meshAddress && destination != BROADCAST_ADDRESS && !groups.contains(destination))) {
            return;
        }
        byte[] before = statusRecord();
        byte[] c = Arrays.copyOfRange(packet, 10, 20);
        switch (c[0] & 0xFF) {
            case 0x00:
                on = c[1] != 0;
                break;
            case 0x01:
                brightness = c[2] & 0xFF;
                temperature = c[3] & 0xFF;
                red = c[4] & 0xFF;
                green = c[5] & 0xFF;
                blue = c[6] & 0xFF;
                on = (brightness | temperature | red | green | blue) != 0;
                break;
            case 0x02:
                time = Calendar.getInstance();
                time.clear();
                time.set(2000 + (c[1] & 0xFF), c[2], (c[3] & 0xFF) + 1, c[4], c[5], c[6]);
                break;
            case 0x03:
                if ((c[1] & 0x80) != 0) {
                    timers.put(c[1] & 0x7F, new Alarm(c));
                } else {
                    timers.remove(c[1] & 0x7F);
                }
                break;
            case 0x09:
                int group = (c[2] & 0xFF) | (c[3] & 0xFF) << 8;
                if (c[1] != 0) {
                    groups.add(group);
                } else {
                    groups.remove(group);
                }
                break;
            case 0x0A:
                if (direct) {
                    meshAddress = (c[1] & 0xFF) | (c[2] & 0xFF) << 8;
                }
                break;
            case 0xC0:
                factoryReset();
                break;
            default:
                break;
        }
        if (!isRemote && !Arrays.equals(before, statusRecord())) {
            for (FakeLight light : new ArrayList<>(POWERED)) {
                Connection current = light.connection;
                if (current != null && current.sessionKey != null && current.notifying && light.inMeshWith(this)) {
                    current.notifyStatus(statusRecord());
                }
            }
        }
    }

    /**
     * Mesh address, online flag, luminance in percent (0 when off) and a reserved byte.
     */
    private byte[] statusRecord() {
        return new byte[] {(byte) meshAddress, 0x01, (byte) (on ? 100 : 0), 0x00};
    }

    private void factoryReset() {
        meshName = FACTORY_NAME;
        meshPassword = FACTORY_PASSWORD;
        ltk = null;
        meshAddress = address[0] & 0xFF;
        groups.clear();
        timers.clear();
        on = true;
        brightness = 0;
        temperature = 0;
        red = 0;
        green = 0;
        blue = 0;
        time = null;
        if (powered) {
            shadowOf(device).setName(meshName);
        }
    }

    private static String bytesToString(byte[] bytes) {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length);
    }

    /**
     * One timer entry as the timer command sets it.
     */
    public static class Alarm {
        /** Top bit of the mode byte: set for the switch-on time, clear for switch-off. */
        public final boolean switchOn;
        /** Low bits of the mode byte: 1 every day, 2 chosen days, 7 once. */
        public final int repeatMode;
        public final int days;
        public final int hour;
        public final int minute;
        public final int brightness;
        public final int temperature;

        Alarm(byte[] command) {
            switchOn = (command[2] & 0x80) != 0;
            repeatMode = command[2] & 0x7F;
            days = command[3] & 0xFF;
            hour = command[4] & 0xFF;
            minute = command[5] & 0xFF;
            brightness = command[7] & 0xFF;
            temperature = command[8] & 0xFF;
        }
    }
}
