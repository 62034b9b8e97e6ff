/*
 * Container that inflates the view_timer_widget layout in each constructor and adds it as its
 * child; it keeps no state and adds no methods to LinearLayout.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;

public class EqualizerView extends LinearLayout {

    public EqualizerView(Context context) {
        super(context);
        setUp();
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the inflated root is added once, by addView.
        addView(inflater.inflate(R.layout.view_timer_widget, this, false));
    }
}
