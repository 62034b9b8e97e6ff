/*
 * Maps presets, percent brightness and kelvin values to the Telink device's brightness and
 * temperature values.
 */
package com.evravik.noralighting.helpers;

import com.evravik.noralighting.enums.Presets;

public class TelinkPresetBrighTempHelper {
    public static final int BRIGHTNESS_MAX = 250;
    public static final int PRESET_BRIGHTNESS_VALUE = 75;
    public static final int TEMPERATURE_COOL = 64;
    public static final int TEMPERATURE_NATURAL = 128;
    public static final int TEMPERATURE_SOFT = 192;
    public static final int TEMPERATURE_WARM = 255;

    public static int[] getTelinkPreset(Presets selectedPreset) {
        // Any preset other than PRESET_2 and PRESET_3 falls to the default pair; a null preset
        // throws NullPointerException.
        switch (selectedPreset) {
            case PRESET_2:
                return new int[]{125, 70};
            case PRESET_3:
                return new int[]{63, 70};
            default:
                return new int[]{186, 70};
        }
    }

    public static int getRealBrightness(int brightness) {
        // Converts a percentage to 0–250 with truncation: 50 gives 125, and 75 gives 187.
        return (brightness * BRIGHTNESS_MAX) / 100;
    }

    public static int getRealTemperature(int kelvin) {
        // Only 2700, 3000 and 3500 K are matched exactly; any other kelvin value, including 4000,
        // gives TEMPERATURE_COOL.
        return kelvin == 2700 ? TEMPERATURE_WARM :
            kelvin == 3000 ? TEMPERATURE_SOFT :
            kelvin == 3500 ? TEMPERATURE_NATURAL : TEMPERATURE_COOL;
    }
}
