/*
 * Edit text that applies a font named by the CustomTextView styleable at construction. It also
 * replaces the error popup with a plain right-side icon. There is no context-only constructor, so
 * every instance goes through the font lookup.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.utils.AppUtils;

public class CustomEditText extends AppCompatEditText {

    public CustomEditText (Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super so the AppCompat setup is done before the typeface is changed.
        setCustomFont(this, context, attrs);
    }

    public CustomEditText (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(tf, style);
    }

    /**
     * Takes the font name from styleable index 0, which is null when absent, and applies it
     * through AppUtils.setCustomFont. It then recycles the TypedArray so the pooled array is
     * returned.
     */
    public static void setCustomFont (TextView textView, Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = ta.getString(0);
        AppUtils.setCustomFont(textView, context, customFont);
        ta.recycle();
    }

    /**
     * Drops the error message and shows only the icon on the right. A null icon removes it, and
     * the icon needs bounds set beforehand because setCompoundDrawables draws it at its current
     * bounds.
     */
    @Override
    public void setError (CharSequence error, Drawable icon) {
        this.setCompoundDrawables(null, null, icon, null);
    }
}
