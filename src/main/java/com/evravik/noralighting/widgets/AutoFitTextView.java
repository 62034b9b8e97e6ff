/*
 * Text view that resizes its text to fit through the library base class. At inflation it applies a
 * font whose name comes from the CustomTextView styleable. Both constructors take an AttributeSet,
 * so every instance runs the font lookup.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.utils.AppUtils;

import me.grantland.widget.AutofitTextView;

public class AutoFitTextView extends AutofitTextView{

    public AutoFitTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super so the base view is fully set up before the typeface is replaced.
        setCustomFont(this, context, attrs);
    }

    public AutoFitTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }

    /**
     * Reads styleable index 0 as the font name, which is null when the attribute is absent, and
     * passes it to AppUtils.setCustomFont. The TypedArray is recycled afterwards because it is a
     * pooled object that must be returned.
     */
    public static void setCustomFont (TextView textView, Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = ta.getString(0);
        AppUtils.setCustomFont(textView, context, customFont);
        ta.recycle();
    }

    /**
     * Ignores the error text and only places the icon as the right compound drawable, so passing
     * null clears it. setCompoundDrawables uses the drawable's existing bounds, so an icon without
     * bounds set will not be drawn.
     */
    @Override
    public void setError (CharSequence error, Drawable icon) {
        this.setCompoundDrawables(null, null, icon, null);
    }
}
