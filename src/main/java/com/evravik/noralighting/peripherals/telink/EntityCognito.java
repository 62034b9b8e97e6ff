/*
 * Converts between signed bytes and unsigned 0..255 ints in both directions. Both methods return
 * null for null input and keep the array length.
 */
package com.evravik.noralighting.peripherals.telink;

public abstract class EntityCognito {
    public static int[] toIntArray(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else {
            int[] integers = new int[bytes.length];
            int index = 0;
            for (byte b : bytes) {
                // Masking stops sign extension, so byte -1 becomes 255 rather than -1.
                integers[index++] = b & 0xFF;
            }
            return integers;
        }
    }

    public static byte[] toByteArray(int[] integers) {
        if (integers == null) {
            return null;
        } else {
            byte[] bytes = new byte[integers.length];
            int index = 0;
            for (int b : integers) {
                // The cast keeps only the low 8 bits: 300 becomes 44.
                bytes[index++] = (byte) b;
            }
            return bytes;
        }
    }
}
