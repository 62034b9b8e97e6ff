package com.evravik.noralighting.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.skydoves.colorpickerview.ColorListener;
import com.skydoves.colorpickerview.ColorPickerView;

/**
 * Colour wheel of the palette row. While the finger moves the colour is reported as pre-selected,
 * and when it is lifted as selected. The cursor can also be placed from a colour.
 */
public class CustomColorPickerView extends ColorPickerView {

    private ColorPickerListener mColorPickerListener;

    /**
     * Colour under the cursor, kept so the cursor can be placed again when the wheel is resized.
     */
    private int mColor;

    public interface ColorPickerListener {
        void onColorSelected(int color, boolean touchByUser);

        void onColorPreSelected(int color);
    }

    public CustomColorPickerView(Context context) {
        super(context);
        setUp();
    }

    public CustomColorPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    private void setUp() {
        // The wheel reports the colour under the finger on every touch event; it is only kept
        // here and passed on from onTouchEvent, which knows whether the finger was lifted.
        super.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color) {
                mColor = color;
            }
        });
    }

    public void setColorListener(ColorPickerListener listener) {
        mColorPickerListener = listener;
    }

    /**
     * Puts the cursor on the given colour: its hue gives the angle and its saturation the distance
     * from the centre. The listener is not told.
     */
    public void setCursorFromColor(int color) {
        mColor = color;
        placeCursor();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // The wheel puts the cursor back in the centre when its size changes.
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        placeCursor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (mColorPickerListener != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    mColorPickerListener.onColorPreSelected(mColor);
                    break;
                case MotionEvent.ACTION_UP:
                    mColorPickerListener.onColorSelected(mColor, true);
                    break;
            }
        }
        return handled;
    }

    /**
     * Does nothing until the view has a size; onSizeChanged places the cursor then.
     */
    private void placeCursor() {
        int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (innerWidth <= 0 || innerHeight <= 0) {
            return;
        }
        float radius = Math.min(innerWidth, innerHeight) / 2f;
        float[] hsv = new float[3];
        Color.colorToHSV(mColor, hsv);
        double angle = Math.toRadians(hsv[0]);
        float distance = hsv[1] * radius;
        setSelectorPoint(
                (int) (getPaddingLeft() + innerWidth / 2f + Math.cos(angle) * distance),
                (int) (getPaddingTop() + innerHeight / 2f + Math.sin(angle) * distance));
    }
}
