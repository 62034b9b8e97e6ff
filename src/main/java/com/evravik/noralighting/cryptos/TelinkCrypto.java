/*
 * Builds the Telink mesh pairing login request and derives a session key from the device's reply;
 * it also wraps packet encryption. pairLogin takes reverseName, reverseMacAddress and
 * reverseRandom and produces a 17-byte request. getSessionKey then takes the same three inputs
 * plus the reply. It recomputes the reply's check value, returns null on mismatch, and otherwise
 * encrypts again to yield the key. The packet methods pass through to AES, with encryptPacket
 * using only the first 16 bytes of its input.
 */
package com.evravik.noralighting.cryptos;

import com.telink.cordova.crypto.AES;
import com.telink.cordova.crypto.AESArrays;

import java.util.Arrays;

import org.json.JSONException;

/**
 * Telink mesh login and packet cryptography
 */
public class TelinkCrypto {

    private final static String TAG = "TelinkCrypto";
    private static final int BLE_GATT_OP_PAIR_ENC_REQ = 0x0C;

    /**
     * plain must hold at least 16 bytes: longer input is cut to 16, while shorter input makes
     * arraycopy throw, which is caught so the method returns null.
     */
    public static byte[] encryptPacket(byte[] plain, byte[] key, byte[] iv) throws JSONException {
        byte[] dstBytes = new byte[16];
        for (int i = 0; i < dstBytes.length; i++) {
            dstBytes[i] = 0;
        }

        byte[] encrypted = null;
        try {
            System.arraycopy(plain, 0, dstBytes, 0, 16);
            encrypted = AES.encrypt(dstBytes, iv, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static byte[] decryptPacket(byte[] data, byte[] key, byte[] iv) throws JSONException{
        return  CryptoPlugin.decryptPacket(data,key,iv);
    }

    /**
     * reverseMacAddress and reverseRandom are read for 16 bytes each, and reverseName may be up to
     * 16 bytes to fit combinedData.
     */
    public static byte[] pairLogin(byte[] reverseName, byte[] reverseMacAddress, byte[] reverseRandom){
        byte[] dstBytes = new byte[17];
        byte[] temp = new byte[16];
        byte[] combinedData = new byte[16];

        // reverseName, zero-padded to 16 bytes, is the plaintext; the key is reverseMacAddress XOR
        // reverseRandom, byte by byte.
        System.arraycopy(reverseName, 0, combinedData, 0, reverseName.length);

        for (int i = 0; i < 16; i++) {
            temp[i] = (byte) (reverseMacAddress[i] ^ reverseRandom[i]);
        }
        byte[] encryptionData = null;
        try {
            encryptionData = CryptoPlugin.encryptAES128(combinedData, temp);
        } catch (Exception e) {
            return null;
        }

        for (int i = 0; i < dstBytes.length; i++) {
            dstBytes[i] = 0;
        }

        // Reverse comparison
        byte[] comparisonData = Arrays.copyOfRange(encryptionData, 8, 16);
        byte[] reverseComparisonData = AESArrays.reverse(comparisonData);

        // Request layout: byte 0 is the opcode 0x0C, bytes 1 onward are reverseName, and bytes 9
        // to 16 are the check value. Because the check value is written last, only the first 8
        // name bytes survive.
        dstBytes[0] = BLE_GATT_OP_PAIR_ENC_REQ;
        System.arraycopy(reverseName, 0, dstBytes, 1, reverseName.length);
        System.arraycopy(reverseComparisonData, 0, dstBytes, 9, reverseComparisonData.length);
        return dstBytes;
    }

    /**
     * loginBackValue must hold at least 17 bytes: byte 0 is skipped, bytes 1 to 8 are the reply
     * value and bytes 9 to 16 its check value.
     */
    public static byte[] getSessionKey(byte[] reverseName, byte[] reverseMacAddress, byte[] reverseRandom, byte[] loginBackValue) {
        byte[] temp = new byte[16];
        byte[] combinedData = new byte[16];

        byte[] loginBackValueByte = Arrays.copyOfRange(loginBackValue, 1, 9);
        System.arraycopy(loginBackValueByte, 0, combinedData, 0, loginBackValueByte.length);

        // The verification key is reverseName XOR reverseMacAddress, so both must be at least 16
        // bytes long.
        for (int i = 0; i < 16; i++) {
            temp[i] = (byte) (reverseName[i] ^ reverseMacAddress[i]);
        }

        byte[] encryptionData = new byte[16];
        try {
            encryptionData = CryptoPlugin.encryptAES128(combinedData, temp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reverse comparison
        byte[] dstBytes = new byte[16];
        byte[] comparisonData = Arrays.copyOfRange(encryptionData, 8, 16);
        byte[] reverseComparisonData = AESArrays.reverse(comparisonData);

        // The expected 16 bytes are the reply value followed by the reversed ciphertext bytes 8 to
        // 15. Any difference from reply bytes 1 to 16 returns null before a key is derived.
        System.arraycopy(loginBackValueByte, 0, dstBytes, 0, loginBackValueByte.length);
        System.arraycopy(reverseComparisonData, 0, dstBytes, 8, reverseComparisonData.length);

        if (!Arrays.equals(dstBytes, Arrays.copyOfRange(loginBackValue, 1, 17))) {
            return null;
        }

        //Session Key
        System.arraycopy(reverseRandom, 0, combinedData, 0, reverseRandom.length);
        System.arraycopy(loginBackValueByte, 0, combinedData, 8, loginBackValueByte.length);
        byte[] sessionKey = new byte[16];
        try {
            // Here temp is the data and combinedData the key, swapped from the check above; the
            // result is reversed before return.
            sessionKey = CryptoPlugin.encryptAES128(temp, combinedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return AESArrays.reverse(sessionKey);
    }
}
