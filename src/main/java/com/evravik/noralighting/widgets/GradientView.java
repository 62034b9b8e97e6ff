package com.evravik.noralighting.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour bar: the hues run from left to right (red, yellow, green, cyan, blue, magenta and back to
 * red) at full saturation and brightness. A vertical cursor marks the current hue. Touching or
 * dragging moves the cursor; the colour under it is reported when the finger is lifted.
 */
public class GradientView extends View {

    private final Paint mGradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mHue = 0f;
    private OnColorChangedListener mOnColorChangedListener;

    public interface OnColorChangedListener {
        void onColorChanged(GradientView view, int color);
    }

    public GradientView(Context context) {
        super(context);
        setUp();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public GradientView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        mCursorPaint.setStyle(Paint.Style.STROKE);
        mCursorPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mCursorPaint.setColor(Color.WHITE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mOnColorChangedListener = listener;
    }

    /**
     * Moves the cursor to the hue of the given colour; alpha, saturation and brightness are
     * ignored. The listener is not told.
     */
    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mHue = hsv[0];
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            hues[i] = Color.HSVToColor(new float[]{i * 60f, 1f, 1f});
        }
        mGradientPaint.setShader(new LinearGradient(0, 0, width, 0, hues, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mGradientPaint);
        float cursorX = mHue / 360f * getWidth();
        canvas.drawLine(cursorX, 0, cursorX, getHeight(), mCursorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        // Keeps scrolling parents from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(action != MotionEvent.ACTION_UP);

        float x = Math.max(0f, Math.min(event.getX(), getWidth()));
        mHue = x / Math.max(1, getWidth()) * 360f;
        invalidate();

        if (action == MotionEvent.ACTION_UP && mOnColorChangedListener != null) {
            mOnColorChangedListener.onColorChanged(this, Color.HSVToColor(new float[]{mHue, 1f, 1f}));
        }
        return true;
    }
}
