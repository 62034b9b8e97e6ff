package com.telink.cordova.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 for the mesh lights: the plain block cipher used by pairing, and the packet cipher used
 * by commands and status notifications.
 *
 * Bytes go in and come out in the order given; callers that keep their values byte-reversed turn
 * them around themselves (see CryptoPlugin.encryptAES128).
 */
public abstract class AES {

    /**
     * Packet layout: bytes 0-2 hold the sequence number and stay in clear (it is also part of the
     * nonce), bytes 3-4 hold the MIC, and bytes 5 to the end are the encrypted payload.
     */
    private static final int MIC_OFFSET = 3;
    private static final int MIC_LENGTH = 2;
    private static final int PAYLOAD_OFFSET = MIC_OFFSET + MIC_LENGTH;

    private static final int BLOCK_SIZE = 16;

    /**
     * Encrypts content (16 bytes, a single block) with a 16-byte key.
     */
    public static byte[] encrypt(byte[] key, byte[] content) throws GeneralSecurityException {
        return getCipher(Cipher.ENCRYPT_MODE, key).doFinal(content);
    }

    /**
     * Reverses encrypt(key, content).
     */
    public static byte[] decrypt(byte[] key, byte[] content) throws GeneralSecurityException {
        return getCipher(Cipher.DECRYPT_MODE, key).doFinal(content);
    }

    /**
     * Returns a copy of the packet with the MIC of its payload in bytes 3-4 and the payload
     * encrypted in counter mode. Bytes 0-2 are kept as they are.
     *
     * @param key the 16-byte session key
     * @param nonce at most 15 bytes, 8 as the app builds it
     * @param data the packet, at least 5 bytes
     */
    public static byte[] encrypt(byte[] key, byte[] nonce, byte[] data) throws GeneralSecurityException {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
        byte[] packet = data.clone();
        byte[] mic = getMic(cipher, nonce, packet);
        System.arraycopy(mic, 0, packet, MIC_OFFSET, MIC_LENGTH);
        applyCounter(cipher, nonce, packet);
        return packet;
    }

    /**
     * Reverses encrypt(key, nonce, data): returns a copy of the packet with its payload decrypted,
     * or null when the MIC in bytes 3-4 does not match the decrypted payload.
     */
    public static byte[] decrypt(byte[] key, byte[] nonce, byte[] data) throws GeneralSecurityException {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, key);
        byte[] packet = data.clone();
        applyCounter(cipher, nonce, packet);
        byte[] mic = getMic(cipher, nonce, packet);
        for (int i = 0; i < MIC_LENGTH; i++) {
            if (mic[i] != packet[MIC_OFFSET + i]) {
                return null;
            }
        }
        return packet;
    }

    private static Cipher getCipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    /**
     * CBC-MAC of the payload: the first block is the nonce followed by the payload length, each
     * 16 payload bytes are then XOR-ed in and encrypted. The MIC is the first two bytes.
     */
    private static byte[] getMic(Cipher cipher, byte[] nonce, byte[] packet) throws GeneralSecurityException {
        int length = packet.length - PAYLOAD_OFFSET;
        byte[] block = new byte[BLOCK_SIZE];
        System.arraycopy(nonce, 0, block, 0, nonce.length);
        block[nonce.length] = (byte) length;
        block = cipher.doFinal(block);

        for (int i = 0; i < length; i++) {
            block[i % BLOCK_SIZE] ^= packet[PAYLOAD_OFFSET + i];
            if (i % BLOCK_SIZE == BLOCK_SIZE - 1 || i == length - 1) {
                block = cipher.doFinal(block);
            }
        }
        return block;
    }

    /**
     * XORs the payload in place with the key stream: block n of the stream is the encryption of
     * n in byte 0 followed by the nonce.
     */
    private static void applyCounter(Cipher cipher, byte[] nonce, byte[] packet) throws GeneralSecurityException {
        byte[] counter = new byte[BLOCK_SIZE];
        System.arraycopy(nonce, 0, counter, 1, nonce.length);
        byte[] stream = null;

        for (int i = 0; i < packet.length - PAYLOAD_OFFSET; i++) {
            if (i % BLOCK_SIZE == 0) {
                counter[0] = (byte) (i / BLOCK_SIZE);
                stream = cipher.doFinal(counter);
            }
            packet[PAYLOAD_OFFSET + i] ^= stream[i % BLOCK_SIZE];
        }
    }
}
