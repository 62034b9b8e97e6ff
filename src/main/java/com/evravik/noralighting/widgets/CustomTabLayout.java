/*
 * TabLayout whose four addTab overloads each pass the newly added tab to setUpTabFont. This gives
 * one styling hook no matter how or where a tab is inserted.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class CustomTabLayout extends TabLayout {
    private Typeface mTypeface;

    public CustomTabLayout(Context context) {
        super(context);

    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * super runs first so the tab is already attached when setUpTabFont receives it.
     */
    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        setUpTabFont(tab);
    }

    @Override
    public void addTab(Tab tab, boolean setSelected) {
        super.addTab(tab, setSelected);
        setUpTabFont(tab);
    }

    @Override
    public void addTab(Tab tab, int position) {
        // The position-based overloads insert at the given index, and setUpTabFont still receives
        // the tab object itself, not an index.
        super.addTab(tab, position);
        setUpTabFont(tab);
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        setUpTabFont(tab);
    }

    /**
     * Public and not final, so a subclass can override it to style each tab as it is added.
     */
    public void setUpTabFont(Tab tab)
    {
    }


}
