package com.evravik.noralighting.peripherals;

import com.evravik.noralighting.peripherals.telink.Telink;

import java.util.Arrays;

/**
 * Tells mesh lights and remotes apart from any other advertiser, from the manufacturer specific
 * data of the advertisement. That data starts with the vendor id as company id, low byte first,
 * then holds the 2-byte mesh UUID (its second byte is the device kind, Telink.FIXTURE_ID or one
 * of the remote ids) and the 4 low bytes of the device address, least significant first.
 */
public class CBPeripheral {

    private static final int AD_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;

    private static final int MESH_UUID_OFFSET = 2;
    private static final int MESH_UUID_LENGTH = 2;
    private static final int ADDRESS_OFFSET = MESH_UUID_OFFSET + MESH_UUID_LENGTH;
    private static final int ADDRESS_LENGTH = 4;

    /**
     * Fills currentAddress and meshUUID and returns the same peripheral, or returns null when the
     * advertisement carries no such data or names another kind of device.
     */
    public static Peripheral filterPeripheral(Peripheral peripheral) {
        byte[] data = manufacturerData(peripheral.getAdvertisingData());
        if (data == null || data.length < ADDRESS_OFFSET + ADDRESS_LENGTH) {
            return null;
        }

        byte kind = data[MESH_UUID_OFFSET + 1];
        if (kind != Telink.FIXTURE_ID && kind != Telink.REMOTE_ID && kind != Telink.REMOTE_ID_2) {
            return null;
        }

        peripheral.meshUUID = Arrays.copyOfRange(data, MESH_UUID_OFFSET, MESH_UUID_OFFSET + MESH_UUID_LENGTH);
        peripheral.currentAddress = Arrays.copyOfRange(data, ADDRESS_OFFSET, ADDRESS_OFFSET + ADDRESS_LENGTH);
        return peripheral;
    }

    /**
     * Walks the advertisement's length-type-data structures and returns the data of the first
     * manufacturer specific structure whose company id is the vendor id, company id included. A
     * zero length ends the record, as in the zero padding after the last structure.
     */
    private static byte[] manufacturerData(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + 1 + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            int start = index + 2;
            int end = index + 1 + length;
            if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA && end - start >= 2
                    && scanRecord[start] == (byte) (Telink.VENDOR_ID & 0xFF)
                    && scanRecord[start + 1] == (byte) (Telink.VENDOR_ID >> 8)) {
                return Arrays.copyOfRange(scanRecord, start, end);
            }
            index = end;
        }
        return null;
    }
}
