/*
 * Static helpers for byte arrays: one makes a reversed copy, the other builds a readable list
 * string.
 */
package com.telink.cordova.crypto;

public abstract class AESArrays {

    /**
     * Returns a new array and leaves the input unchanged, e.g. {1, 2, 3} becomes {3, 2, 1}; null
     * gives null.
     */
    public static byte[] reverse(byte[] array){
        if(array == null) return null;

        int j = 0;
        int len = array.length;
        byte[] res = new byte[len];
        for (int i = len - 1; i >= 0; i--) {
            res[i] = array[j++];
        }
        return res;
    }

    /**
     * Bytes print as signed decimals, e.g. {1, -1} gives [1, -1]; six characters per byte covers a
     * sign, three digits and the separator.
     */
    public static String toString(byte[] array) {
        if(array == null) {
            return "null";
        }

        if(array.length == 0) {
            return "[]";
        }

        StringBuilder sb = new StringBuilder(array.length * 6);
        sb.append('[');
        sb.append(array[0]);

        for(int i = 1; i < array.length; ++i) {
            sb.append(", ");
            sb.append(array[i]);
        }

        sb.append(']');
        return sb.toString();
    }
}
