// Stand-in for the ColorPickerView library (com.skydoves.colorpickerview, 1.x): only the members this app uses.
package com.skydoves.colorpickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour wheel: hue goes round it (red at three o'clock, then clockwise yellow, green, cyan,
 * blue, magenta), saturation grows from white at the centre to full at the rim, at full
 * brightness. Touching or dragging puts the selector under the finger (kept inside the wheel)
 * and reports that colour to the listener, on every down, move and up. A size change puts the
 * selector back in the centre.
 */
public class ColorPickerView extends View {
    private final Paint mHuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSaturationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private float mSelectorX;
    private float mSelectorY;
    private ColorListener mColorListener;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mSelectorPaint.setStyle(Paint.Style.STROKE);
        mSelectorPaint.setStrokeWidth(3 * density);
        mSelectorPaint.setColor(Color.DKGRAY);
    }

    public void setColorListener(ColorListener colorListener) {
        mColorListener = colorListener;
    }

    /**
     * Moves the selector to (x, y) in view pixels without telling the listener.
     */
    public void setSelectorPoint(int x, int y) {
        mSelectorX = x;
        mSelectorY = y;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        mCenterX = getPaddingLeft() + innerWidth / 2f;
        mCenterY = getPaddingTop() + innerHeight / 2f;
        mRadius = Math.max(1f, Math.min(innerWidth, innerHeight) / 2f);
        mSelectorX = mCenterX;
        mSelectorY = mCenterY;
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[] {i * 60f, 1f, 1f});
        }
        mHuePaint.setShader(new SweepGradient(mCenterX, mCenterY, hues, null));
        mSaturationPaint.setShader(new RadialGradient(mCenterX, mCenterY, mRadius,
                Color.WHITE, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mHuePaint);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mSaturationPaint);
        canvas.drawCircle(mSelectorX, mSelectorY, mRadius / 12, mSelectorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Keeps scrolling parents (pagers, lists) from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);
        float dx = event.getX() - mCenterX;
        float dy = event.getY() - mCenterY;
        float distance = (float) Math.hypot(dx, dy);
        if (distance > mRadius) {
            dx = dx * mRadius / distance;
            dy = dy * mRadius / distance;
            distance = mRadius;
        }
        setSelectorPoint(Math.round(mCenterX + dx), Math.round(mCenterY + dy));
        float hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        int color = Color.HSVToColor(new float[] {hue, distance / mRadius, 1f});
        if (mColorListener != null) {
            mColorListener.onColorSelected(color);
        }
        return true;
    }
}
