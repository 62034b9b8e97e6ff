/*
 * Classifies ARGB color ints by which RGB channels are nonzero, and builds opaque colors from
 * three components.
 */
package com.evravik.noralighting.helpers;

import android.graphics.Color;

import com.evravik.noralighting.enums.RGB;

public class ColorHelper {
    public static int convertRGBtoInt(int red, int green, int blue) {
        return Color.rgb(red, green, blue);
    }

    /**
     * True only when exactly one of red, green and blue is above zero; alpha is ignored, so
     * 0x80FF0000 counts, while black and mixes such as 0xFF800080 do not.
     */
    public static boolean isSingleRGBChannelColor(int selectedColor) {
        return (Color.red(selectedColor) > 0 && Color.green(selectedColor) == 0 && Color.blue(selectedColor) == 0) ||
            (Color.red(selectedColor) == 0 && Color.green(selectedColor) > 0 && Color.blue(selectedColor) == 0) ||
            (Color.red(selectedColor) == 0 && Color.green(selectedColor) == 0 && Color.blue(selectedColor) > 0);
    }

    public static RGB getColorChannel(int selectedColor) {
        if (Color.red(selectedColor) > 0 && Color.green(selectedColor) == 0 && Color.blue(selectedColor) == 0) {
            return RGB.RED;
        } else if (Color.red(selectedColor) == 0 && Color.green(selectedColor) > 0 && Color.blue(selectedColor) == 0) {
            return RGB.GREEN;
        } else if (Color.red(selectedColor) == 0 && Color.green(selectedColor) == 0 && Color.blue(selectedColor) > 0) {
            return RGB.BLUE;
        }

        // Reached for black and for every mixed color, which are the same cases where
        // isSingleRGBChannelColor is false.
        return RGB.TRANSPARENT;
    }
}
