/*
 * Static AES helpers built on the Telink AES and AESArrays classes. encryptAES128 and
 * decryptPacket return their result directly and absorb failures by printing the stack trace:
 * encryptAES128 then yields an empty array and decryptPacket null. The other methods report
 * through a CallbackContext instead. They call sendResultData with the output on success, or
 * onError with the exception's message when anything in the try block throws.
 */
package com.evravik.noralighting.cryptos;

import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.telink.cordova.crypto.AES;
import com.telink.cordova.crypto.AESArrays;

import org.json.JSONException;

/**
 * Class for handling cryptography
 */
public class CryptoPlugin {

    private static final String TAG = "CryptoPlugin";

    /**
     * Both inputs are byte-reversed before encrypting, but the output is returned in the order
     * AES.encrypt gives it; TelinkCrypto reverses the slices it needs itself.
     */
    public static byte[] encryptAES128(byte[] reverseData, byte[] reverseKey) throws JSONException {
        // The zero-length default is what callers receive when encryption fails, rather than null.
        byte[] dstBytes = new byte[0];
        try {
            byte[] data = AESArrays.reverse(reverseData);
            byte[] key = AESArrays.reverse(reverseKey);
            dstBytes = AES.encrypt(data, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dstBytes;
    }

    public static void decryptAES128(byte[] data, byte[] key, CallbackContext<byte[]> callbackContext)throws JSONException {
        try {
            byte[] decryptedData = AES.decrypt(data, key);
            callbackContext.sendResultData(decryptedData);
        } catch (Exception e) {
            callbackContext.onError(e.getMessage());
        }
    }

    public static void encryptAESCCM(byte[] key,byte[] userAccess,byte[] data, CallbackContext<byte[]> callbackContext)throws JSONException {
        try {
            byte[] encryptedData = AES.encrypt(key,userAccess, data);
            callbackContext.sendResultData(encryptedData);
        } catch (Exception e) {
            callbackContext.onError(e.getMessage());
        }
    }

    public static void decryptAESCCM(byte[] key,byte[] checkTag,byte[] data, CallbackContext<byte[]> callbackContext) throws JSONException {
        try {
            byte[] decryptedData = AES.decrypt(key,checkTag, data);
            callbackContext.sendResultData(decryptedData);
        } catch (Exception e) {
            callbackContext.onError(e.getMessage());
        }
    }

    public static void encryptPacket(byte[] data, byte[] key, byte[] iv, CallbackContext<byte[]> callbackContext) throws JSONException {
        try {
            // The arguments are passed to AES.encrypt as data, iv, key, which differs from this
            // method's own parameter order of data, key, iv.
            byte[] encryptedData = AES.encrypt(data, iv, key);
            callbackContext.sendResultData(encryptedData);
        } catch (Exception e) {
            callbackContext.onError(e.getMessage());
        }
    }

    public static byte[] decryptPacket(byte[] data, byte[] key, byte[] iv) throws JSONException {
        byte[] decrypted = null;
        try {
            // decryptPacket uses the same data, iv, key order as encryptPacket, so the two match
            // as a pair.
            decrypted = AES.decrypt(data, iv, key);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return decrypted;
    }

}
