/*
 * Button that applies a font named in its XML attributes, using the same CustomTextView styleable
 * as the text widgets.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.widget.Button;

import com.evravik.noralighting.R;
import com.evravik.noralighting.utils.AppUtils;

public class CustomButton extends AppCompatButton {

    /**
     * Unlike the other constructors, this one skips setCustomFont, so a button created in code
     * keeps its default typeface.
     */
    public CustomButton (Context context) {
        super(context);
    }

    public CustomButton (Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(this, context, attrs);
    }

    public CustomButton (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(this, context, attrs);
    }

    /**
     * Reads the font name at styleable index 0, which is null if the attribute is unset, and hands
     * it to AppUtils.setCustomFont. It then recycles the TypedArray, which must not be used after
     * that.
     */
    public static void setCustomFont (Button button, Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = ta.getString(0);
        AppUtils.setCustomFont(button, context, customFont);
        ta.recycle();
    }

}
