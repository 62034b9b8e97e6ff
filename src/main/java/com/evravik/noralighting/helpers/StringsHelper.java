/*
 * Builds Cognito storage keys from Telink address bytes and validates text typed by the user.
 */
package com.evravik.noralighting.helpers;

import android.text.Editable;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringsHelper {
    public static String buildCognitoEntityKey(byte[] address) {
        int[] addressArray = new int[address.length];
        int i = 0;
        for (byte value : address) {
            // Masking with 0xff reads each byte as unsigned, so {1, (byte) 200} becomes "[1,
            // 200]".
            addressArray[i++] = value & 0xff;
        }

        return Arrays.toString(addressArray);
    }

    public static String buildCognitoZoneInt32Key(byte[] address) {
        // The first byte is added as a signed value, so 5 gives "32773" and (byte) 200, which is
        // -56, gives "32712"; an empty array throws.
        return String.valueOf(address[0] + 32768);
    }

    public static String buildCognitoSceneInt32Key(byte[] address) {
        // Same as the zone key with a different base: 5 gives "40965".
        return String.valueOf(address[0] + 40960);
    }

    public static boolean validateField(Editable field) {
        if (field == null || field.length() == 0) {
            return false;
        }
        return true;
    }

    public static boolean equalStrings(Editable newPassword, Editable authPassword) {
        return String.valueOf(newPassword).equals(String.valueOf(authPassword));
    }

    public static String getUnsignedByteName(int value) {
        if (value < 0) {
            // Maps a signed byte value into 0–255, so -56 becomes "200".
            return String.valueOf(value + 256);
        }
        return String.valueOf(value);
    }

    public static boolean isEmailValid(String email) {
        Pattern pattern = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email.trim());
        return matcher.matches();
    }

    public static boolean checkUsername(String name) {
        // Accepts only ASCII letters and digits; the empty string passes because * allows zero
        // characters.
        if (!name.matches("[a-zA-Z0-9]*")) return false;
        return true;
    }
}
