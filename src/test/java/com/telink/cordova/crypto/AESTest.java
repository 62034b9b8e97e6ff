package com.telink.cordova.crypto;

import com.evravik.noralighting.cryptos.CryptoPlugin;
import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.peripherals.telink.Telink;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class AESTest {

    private static final byte[] SESSION_KEY = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16
    };

    /**
     * FIPS-197 appendix C.1. CryptoPlugin.encryptAES128 takes key and plain text byte-reversed
     * and reverses them back before AES, which works in the standard's byte order, so the vector
     * goes in reversed and the cipher text comes out as printed.
     */
    @Test
    public void encryptAES128MatchesFips197() throws Exception {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = hex("69c4e0d86a7b0430d8cdb78070b4c55a");

        assertArrayEquals(cipher, CryptoPlugin.encryptAES128(AESArrays.reverse(key), AESArrays.reverse(plain)));
        assertArrayEquals(plain, AES.decrypt(key, cipher));
    }

    /**
     * A command packet as the lights are sent it: the sequence number stays in clear, the payload
     * is hidden, and the light's side gets the command back.
     */
    @Test
    public void packetRoundTrip() throws Exception {
        byte[] command = command();
        byte[] iv = Telink.getSecIVM(new byte[]{0x11, 0x22, 0x33, 0x44}, 0x0102);

        byte[] packet = TelinkCrypto.encryptPacket(SESSION_KEY, command, iv);
        assertArrayEquals(Arrays.copyOfRange(command, 0, 3), Arrays.copyOfRange(packet, 0, 3));
        assertFalse(Arrays.equals(Arrays.copyOfRange(command, 5, 20), Arrays.copyOfRange(packet, 5, 20)));

        byte[] decrypted = TelinkCrypto.decryptPacket(SESSION_KEY, packet, iv);
        assertArrayEquals(Arrays.copyOfRange(command, 5, 20), Arrays.copyOfRange(decrypted, 5, 20));
    }

    @Test
    public void tamperedPacketFailsMic() throws Exception {
        byte[] iv = Telink.getSecIVM(new byte[]{0x11, 0x22, 0x33, 0x44}, 0x0102);
        byte[] packet = TelinkCrypto.encryptPacket(SESSION_KEY, command(), iv);

        packet[12] ^= 0x01;
        assertNull(TelinkCrypto.decryptPacket(SESSION_KEY, packet, iv));
    }

    /**
     * Turn-on command in the layout TelinkEntity.buildCommand writes: sequence 0x000102, MIC
     * slot, address, op code, vendor id, command.
     */
    private static byte[] command() {
        return new byte[]{0x02, 0x01, 0x00, 0x00, 0x00, 0x05, 0x00, (byte) 0xe4, 0x11, 0x02,
                0x00, 0x01, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    private static byte[] hex(String s) {
        byte[] bytes = new byte[s.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
