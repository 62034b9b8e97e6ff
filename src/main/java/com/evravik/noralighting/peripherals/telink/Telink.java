/*
 * Static helpers for a mesh lighting device reached over BLE GATT. They hold the service and
 * characteristic UUIDs, the pairing opcodes, mesh names and passwords, and the vendor id.
 * loginData and getCredentials build pairing payloads; getCredentials encrypts the network name,
 * password and long-term key with one key and frames each behind its opcode. getSecIVM and
 * getCleanBuffer prepare a per-packet IV and a 20-byte header. CommandBuilder returns short
 * payloads, each led by an opcode byte. translateWYLevelsColor maps two levels through a lookup
 * table into two channel bytes.
 */
package com.evravik.noralighting.peripherals.telink;

import android.graphics.Color;

import com.evravik.noralighting.cryptos.CryptoPlugin;
import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.peripherals.Data;
import com.telink.cordova.crypto.AESArrays;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.json.JSONException;

public class Telink implements Serializable {
    /**
     * Each characteristic UUID is this prefix followed by four more hex digits, so SERVICE ends in
     * 1910 and MESH_LIGHT_PAIR ends in 1914.
     */
    public static String UUID_PREFIX = "4a425453-4720-4d65-7368-204c4544";
    public static String SERVICE = UUID_PREFIX + "1910";
    public static String MESH_LIGHT_STATUS = UUID_PREFIX + "1911";
    public static String MESH_LIGHT_COMMAND = UUID_PREFIX + "1912";
    public static String MESH_LIGHT_OTA = UUID_PREFIX + "1913";
    public static String MESH_LIGHT_PAIR = UUID_PREFIX + "1914";

    //Pair opcode
    public static int BLE_GATT_OP_PAIR_REQ = 1;
    public static int BLE_GATT_OP_PAIR_RSP = 2;
    public static int BLE_GATT_OP_PAIR_REJECT = 3;
    public static int BLE_GATT_OP_PAIR_NETWORK_NAME = 4;
    public static int BLE_GATT_OP_PAIR_PASS = 5;
    public static int BLE_GATT_OP_PAIR_LTK = 6;
    public static int BLE_GATT_OP_PAIR_CONFIRM = 7;
    public static int BLE_GATT_OP_PAIR_LTK_REQ = 8;
    public static int BLE_GATT_OP_PAIR_LTK_RSP = 9;
    public static int BLE_GATT_OP_PAIR_DELETE = 10;
    public static int BLE_GATT_OP_PAIR_DEL_RSP = 11;
    public static int BLE_GATT_OP_PAIR_ENC_REQ = 12;
    public static int BLE_GATT_OP_PAIR_ENC_RSP = 13;
    public static int BLE_GATT_OP_PAIR_ENC_FAIL = 14;

    public static String FACTORY_NAME = "smartlite";
    public static String FACTORY_PASSWORD = "123";
    public static String JBT_NAME = "jbt_mesh";
    public static String JBT_PASSWORD = "123";
    public static String NORA_NAME = "noraltg";
    public static String NORA_PASSWORD = "NORA_MESH_PASSWORD_PLACEHOLDER";
    public static int VENDOR_ID = 0x1102;

    public static byte REMOTE_ID = 0x40;
    public static byte REMOTE_ID_2 = 0x46;
    public static byte FIXTURE_ID = 0x43;
    public static int OP_CODE = 0xe4;

    // <----------------------------------------------------------------------> PUBLIC METHODS DECLARATION //

    public static byte[] stringToBytes(String str_input, int size) {

        // Each char is cast straight to a byte, keeping only its low 8 bits. The result is
        // zero-padded or truncated to size, and size 0 means the string's own length: "abc" with
        // size 5 gives a, b, c, 0, 0.
        int str_len = str_input.length();
        if (size == 0)
            size = str_len;

        byte[] bytes = new byte[size];

        for (int i = 0; i < size; i++) {
            if (i >= str_len) {
                bytes[i] = (byte) 0;
            } else {
                bytes[i] = (byte) str_input.charAt(i);
            }
        }


        return bytes;
    }
    public static byte[] loginData(byte[] random, byte[] name, byte[] password) {

        // The random bytes, name and password reach TelinkCrypto.pairLogin unchanged.
        return TelinkCrypto.pairLogin(random, name, password);

    }

    /**
     * Builds an 8-byte IV. The nonce is copied to the front, byte 4 is then set to 1, and bytes
     * 5..7 take three counter bytes. A nonce longer than 4 bytes loses its byte 4, and one longer
     * than 8 bytes makes arraycopy throw.
     */
    public static byte[] getSecIVM(byte[] nonce, int counter) {
        // ByteBuffer writes the counter most significant byte first before AESArrays.reverse is
        // applied. Only the first three bytes of the result are copied into the IV.
        byte[] counterbuf = AESArrays.reverse(ByteBuffer.allocate(4).putInt(counter).array());

        byte[] ivm = new byte[8];
        System.arraycopy(nonce, 0, ivm, 0, nonce.length);
        ivm[4] = (byte) 0x01;
        ivm[5] = counterbuf[0];
        ivm[6] = counterbuf[1];
        ivm[7] = counterbuf[2];

        return ivm;


    }

    /**
     * <b><i>getCleanBuffer</i></b> generates a zero value buffer for the standard command payload
     *
     * @param sequenceNumber An integer with the sequence number of the packet
     * @return A buffer with initial data
     */
    public static byte[] getCleanBuffer(int sequenceNumber) {
        // The sequence number keeps only its low 24 bits: 0x01020304 writes 04, 03, 02. Bytes 3..7
        // and 10..19 are left zero.
        byte[] buffer = new byte[20];
        for (int i = 1; i < 20; i++)
            buffer[i] = 0;
        // The sequence number goes into bytes 0..2 low byte first, but the vendor id goes into bytes
        // 8..9 high byte first: 0x1102 gives 0x11, 0x02.
        buffer[0] = (byte) (sequenceNumber & 0xFF);
        buffer[1] = (byte) ((sequenceNumber >> 8) & 0xFF);
        buffer[2] = (byte) ((sequenceNumber >> 16) & 0xFF);
        buffer[8] = (byte) (VENDOR_ID >> 8);
        buffer[9] = (byte) (VENDOR_ID & 0xFF);
        return buffer;
    }


    /**
     * Interpolates bilinearly in a table of 6 rows and 12 columns. Rows step W by 62.5 and columns
     * step Y by 25, and each cell holds a pair of values, index 0 feeding r_int and index 1
     * feeding g_int. A W near either end skips the table. The result holds g_int first, then
     * r_int.
     */
    public static byte[] translateWYLevelsColor(float W, float Y)
    {
        float[][][] intensity_R_mixer = new float[][][]{
                {{0, 5}, {0, 20}, {0, 41}, {0, 61}, {0, 88}, {0, 110}, {0, 139}, {0, 169}, {0, 196}, {0, 224}, {0, 250}, {0, 250}},
                {{5, 5}, {5, 5}, {5, 20}, {6, 45}, {7, 70}, {11, 90}, {13, 116}, {14, 140}, {17, 168}, {20, 195}, {21, 221}, {21, 221}},
                {{5, 5}, {8, 8}, {15, 15}, {25, 24}, {42, 40}, {57, 53}, {71, 68}, {84, 80}, {98, 92}, {114, 109}, {126, 121}, {126, 121}},
                {{5, 5}, {5, 5}, {25, 6}, {45, 10}, {62, 13}, {92, 17}, {110, 20}, {135, 23}, {153, 27}, {175, 31}, {205, 36}, {205, 36}},
                {{5, 0}, {21, 0}, {38, 0}, {66, 0}, {90, 0}, {114, 0}, {143, 0}, {170, 0}, {202, 0}, {233, 0}, {250, 0}, {250, 0}},
                {{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}}
        };



        float r_int, g_int;

        // At W of 10 or below only g_int is set, taken from Y with a floor of 5. At 240 and above
        // the two swap roles. In both cases the upper clamp below does not apply.
        if(W <= 10)
        {
            r_int = 0;

            g_int = Y < 5? 5 : Y;

        }
        else if(W >= 240)
        {
            r_int = Y < 5? 5 : Y;
            g_int = 0;
        }

        else
        {
            // red_row is the row W falls in and red_v is how far W lies past that row's start.
            // green_col and green_v do the same for Y. W 125 and Y 50 give row 2 and column 2,
            // with both remainders 0.
            int red_row = (int)Math.floor(4*W/250);
            int red_v = (int) (W - (red_row*250)/4);

            int green_col = (int) Math.floor(10*Y/250);
            int green_v = (int) (Y - 25*green_col);


            try {
                // The code first interpolates along Y within red_row, then blends toward red_row +
                // 1 by red_v * 4 / 250. With W 125 and Y 50 both weights are 0, so g_int and r_int
                // both equal cell [2][2], 15 and 15.
                g_int = intensity_R_mixer[red_row][green_col + 1][1] - intensity_R_mixer[red_row][green_col][1];
                g_int = intensity_R_mixer[red_row][green_col][1] + (g_int * green_v * 10 / 250);
                g_int = g_int + ((intensity_R_mixer[red_row + 1][green_col + 1][1] - intensity_R_mixer[red_row + 1][green_col][1]) * green_v * 10 / 250 + intensity_R_mixer[red_row + 1][green_col][1] - g_int) * (red_v * 4) / 250;

                r_int = intensity_R_mixer[red_row][green_col + 1][0] - intensity_R_mixer[red_row][green_col][0];
                r_int = intensity_R_mixer[red_row][green_col][0] + r_int * (green_v * 10) / 250;
                r_int = r_int + (((intensity_R_mixer[red_row + 1][green_col + 1][0] - intensity_R_mixer[red_row + 1][green_col][0]) * (green_v * 10) / 250) + intensity_R_mixer[red_row + 1][green_col][0] - r_int) * (red_v * 4) / 250;
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                // This path runs when an index leaves the table: Y of 275 or more makes green_col
                // + 1 reach 12. The same blend then runs on columns 10 and 11 of rows 4 and 5,
                // with the remainders already computed.
                g_int = intensity_R_mixer[4][11][1] - intensity_R_mixer[4][10][1];
                g_int = intensity_R_mixer[4][10][1] + (g_int * green_v * 10 / 250);
                g_int = g_int + ((intensity_R_mixer[5][11][1] - intensity_R_mixer[5][10][1]) * green_v * 10 / 250 + intensity_R_mixer[5][10][1] - g_int) * (red_v * 4) / 250;

                r_int = intensity_R_mixer[4][11][0] - intensity_R_mixer[4][10][0];
                r_int = intensity_R_mixer[4][10][0] + r_int * (green_v * 10) / 250;
                r_int = r_int + (((intensity_R_mixer[5][11][0] - intensity_R_mixer[5][10][0]) * (green_v * 10) / 250) + intensity_R_mixer[5][10][0] - r_int) * (red_v * 4) / 250;
            }

            // In the table branch both results are clamped to 5..255.
            if(r_int > 255) r_int = 255;
            if(r_int < 5) r_int = 5;

            if(g_int > 255) g_int = 255;
            if(g_int < 5) g_int = 5;
        }

        // floor and then the byte cast: 255 is stored as -1 and reads back as 255 once masked with
        // 0xFF.
        return new byte[]{(byte)Math.floor(g_int), (byte)Math.floor(r_int)};
    }

    public static Data getCredentials(byte[] privateKey, byte[] pN, byte[] pass, byte[] ltk)
    {
        // The three payloads are built with the same key and passed to Data in this order: network
        // name, password, long-term key.
        byte[] nn = networkNameData(privateKey, pN);
        byte[] psw = passwordData(privateKey, pass);
        byte[] lg = ltkData(privateKey, ltk);

        return new Data(nn, psw, lg);
    }

    /**
     * Frames one pairing field as 17 bytes, with the opcode in byte 0 and the AES output, passed
     * through AESArrays.reverse, from byte 1 on. If encryption throws JSONException, the trace is
     * printed and the preset pdata is copied instead. An output longer than 16 bytes makes
     * arraycopy throw.
     */
    private static byte[] networkNameData(byte[] privateKey, byte[] pN) {
        byte[] ret = new byte[17];
        byte[] pdata = new byte[6];
        try {
            pdata = CryptoPlugin.encryptAES128(privateKey, pN);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int i;

        for(i = 0; i < ret.length; i++){
            ret[i] = (byte) 0;
        }

        ret[0] = (byte)BLE_GATT_OP_PAIR_NETWORK_NAME;
        System.arraycopy(AESArrays.reverse(pdata),  0, ret,1, pdata.length );

        return ret;
    }

    /**
     * Uses the same framing as networkNameData, with opcode BLE_GATT_OP_PAIR_PASS.
     */
    private static byte[] passwordData(byte[] privateKey, byte[] pass) {
        byte[] ret = new byte[17];
        byte[] pdata = new byte[16];
        try {
            pdata = CryptoPlugin.encryptAES128(privateKey, pass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int i;

        for(i = 0; i < ret.length; i++){
            ret[i] = (byte) 0;
        }

        ret[0] = (byte)BLE_GATT_OP_PAIR_PASS;
        System.arraycopy(AESArrays.reverse(pdata),  0, ret,1, pdata.length );

        return ret;
    }

    /**
     * Uses the same framing as networkNameData, with opcode BLE_GATT_OP_PAIR_LTK.
     */
    private static byte[] ltkData(byte[] privateKey, byte[] ltkText) {
        byte[] ret = new byte[17];
        byte[] ltk = new byte[16];
        try {
            ltk = CryptoPlugin.encryptAES128(privateKey, ltkText);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int i;

        for(i = 0; i < ret.length; i++){
            ret[i] = (byte) 0;
        }

        ret[0] = (byte)BLE_GATT_OP_PAIR_LTK;
        System.arraycopy(AESArrays.reverse(ltk), 0, ret,1, ltk.length );

        return ret;
    }

    /**
     * Keeps only the low 16 bits, low byte first: 40965 (0xA005) gives 0x05, 0xA0. Higher bits are
     * dropped.
     */
    public static byte[] intToByteArray(int myInteger) {
        ByteBuffer lBuff = ByteBuffer.allocate(4);
        lBuff.order(ByteOrder.LITTLE_ENDIAN);
        lBuff.putInt(myInteger);

        return new byte[] {lBuff.array()[0], lBuff.array()[1]};
    }

    /**
     * The low bits of the timer's mode byte. setTimer ORs in 0x80 when repeat is true.
     */
    private enum RepeatMode {
        everyday(0x01),
        workday(0x02),
        noRepeat(0x07);

        private final int id;

        RepeatMode(int id) { this.id = id; }
        public int rowValue() { return id; }
    }

    // <----------------------------------------------------------------------> INNER CLASS DECLARATION //

    public static class CommandBuilder {
        public static byte[] setMeshAddress(byte[] meshAddress) {
            // Opcode 0x0A followed by the first two address bytes, so meshAddress needs at least
            // two bytes.
            return new byte[]{(byte) 0x0A, meshAddress[0], meshAddress[1]};
        }

        public static byte[] turnOn() {
            // Opcode 0 followed by 1 for on; turnOff sends 0 instead.
            return new byte[]{(byte) 0x00, (byte) 0x01};
        }

        public static byte[] turnOff() {
            return new byte[]{(byte) 0x00, (byte) 0x00};
        }

        public static byte[] setColor(int color) {
            // Shares opcode 0x01 and subtype 0x01 with setBrightnessAndTemperature. Here bytes
            // 2..3 are zero and the colour's red, green and blue components fill bytes 4..6.
            return new byte[]{(byte) 0x01, (byte) 0x01, (byte) 0, (byte) 0, (byte) (Color.red(color) & 0xFF), (byte) (Color.green(color) & 0xFF), (byte) (Color.blue(color) & 0xFF)};
        }

        public static byte[] setCurrentTime() {
            // Encodes the current local time as year minus 2000, Calendar's zero-based month, and
            // day of month minus one, so the first day is 0. Hour, minute, second and a trailing
            // zero byte follow.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            return new byte[]{
                    (byte) 0x02,
                    (byte) ((calendar.get(Calendar.YEAR) - 2000) & 0xFF),
                    (byte) (calendar.get(Calendar.MONTH) & 0xFF),
                    (byte) ((calendar.get(Calendar.DAY_OF_MONTH) - 1) & 0xFF),
                    (byte) (calendar.get(Calendar.HOUR_OF_DAY) & 0xFF),
                    (byte) (calendar.get(Calendar.MINUTE) & 0xFF),
                    (byte) (calendar.get(Calendar.SECOND) & 0xFF),
                    (byte) 0
            };
        }

        public static byte[] setTimer(int id, DaysOfWeeks[] daysOfWeek, boolean repeat, DateTime time, float brightness, float temperature) {
            // Setting bit 7 marks the timer id, so 5 becomes 0x85. clearTimer sends the id with
            // that bit cleared.
            id = (0x80 | (id & 0xFF));
            RepeatMode repeatMode = RepeatMode.noRepeat;
            // An empty array gives noRepeat, all seven days give everyday, and any other count
            // gives workday.
            switch (daysOfWeek.length) {
                case 0:
                    repeatMode = RepeatMode.noRepeat;
                    break;
                case 7:
                    repeatMode = RepeatMode.everyday;
                    break;
                default:
                    repeatMode = RepeatMode.workday;
                    break;
            }
            byte weekMap[] = new byte[]{0x01, 0x01, 0x02, 0x04, 0x08, 0x10, 0x20, 0x40};
            byte sum = 0;

            // Bits are mirrored: the day mapped to 0x40 ends up as 0x01 and vice versa
            for (DaysOfWeeks curWeekday : daysOfWeek) {
                // A day whose getId is 7 adds 0x40 / 0x40 = 0x01, and getId 2 adds 0x40 / 0x02 =
                // 0x20. A day listed twice is added twice.
                sum += 0x40 / weekMap[curWeekday.getId()];
            }
            byte[] dayByte = new byte[]{sum};

            // Payload layout: opcode 0x03, id, mode byte, day bitmap, hour, minute, a zero byte,
            // then brightness and temperature truncated to ints and then to their low 8 bits.
            return new byte[]{
                    (byte) 0x03,
                    (byte) id,
                    (byte) ((repeatMode.rowValue() | ((repeat) ? 0x80 : 0x00)) & 0xFF),  // REPEAT + ENABLED
                    dayByte[0],
                    (byte) (time.getHourOfDay() & 0xFF),
                    (byte) (time.getMinuteOfHour() & 0xFF),
                    (byte) (0x00 & 0xFF),
                    (byte) ((int) brightness & 0xFF),
                    (byte) ((int) temperature & 0xFF)
            };
        }

        public static byte[] clearTimer(int id) {
            // Uses the same 9-byte layout as setTimer, with every field after the id zeroed. The
            // id's bit 7 is cleared, so 0x85 and 5 both send 5.
            id = ((id) & 0xFF);

            return new byte[]{
                    (byte) 0x03,
                    (byte) (id & 0x7F),
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            };
        }

        public static byte[] setBrightnessAndTemperature(int brightness, int temperature) {
            // Only the low 8 bits of each value are sent: 300 becomes 44.
            return new byte[]{
                    (byte) 0x01,
                    (byte) 0x01,
                    (byte) (brightness & 0xFF),
                    (byte) (temperature & 0xFF),
                    (byte) 0x00,
                    (byte) 0x00,
                    (byte) 0x00
            };
        }

        public static byte[] setGroup(byte[] meshAddress, int groupId) {
            // Opcode 0x09, the group id truncated to a byte, then the first two mesh address
            // bytes.
            return new byte[]{(byte) 0x09, (byte) groupId, meshAddress[0], meshAddress[1]};
        }

        public static byte[] reset() {
            // A single opcode byte, 0xC0, with no arguments.
            return new byte[]{(byte) 0xC0};
        };
    }
}
