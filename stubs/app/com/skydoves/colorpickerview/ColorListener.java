// Stand-in for the ColorPickerView library (com.skydoves.colorpickerview, 1.x): only the members this app uses.
package com.skydoves.colorpickerview;

/**
 * Told the colour the user picked on a ColorPickerView.
 */
public interface ColorListener {

    /**
     * color is opaque ARGB.
     */
    void onColorSelected(int color);
}
