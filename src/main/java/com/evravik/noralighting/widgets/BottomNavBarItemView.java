/*
 * Bottom navigation item: a LinearLayout that inflates an icon-and-title layout into itself when
 * constructed and exposes both child views as public fields. Callers fill it with setUpItem or
 * with the selected or unselected variants, which also color the title blue or gray. The drawable
 * is shown as given, so the caller chooses matching artwork for each state.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;

public class BottomNavBarItemView extends LinearLayout {

    /**
     * Filled in by setUp from every constructor, so this is non-null once construction returns.
     */
    public ImageView menu_icon;
    public AutoFitTextView menu_title;

    public BottomNavBarItemView(Context context) { super(context); setUp(); }
    public BottomNavBarItemView(Context context, @Nullable AttributeSet attrs) { super(context, attrs);setUp(); }
    public BottomNavBarItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setUp(); }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passes this as the parent only so the layout params are resolved, then adds the inflated
        // root explicitly, because attachToRoot is false.
        addView(inflater.inflate(R.layout.view_bottom_tab_item, this, false));

        // The lookups run after addView because findViewById only searches descendants. A cast
        // fails at runtime if the layout uses these ids for other view types.
        menu_icon = (ImageView)findViewById(R.id.menu_icon);
        menu_title = (AutoFitTextView)findViewById(R.id.menu_title);
    }

    /**
     * Public wrappers over removeView and addView so outside code can swap child views.
     */
    public void removeCurrentView(View view) {
        removeView(view);
    }

    public void addNewView(View view) {
        addView(view);
    }

    /**
     * Does not touch the title color, so the color from the last selected or unselected call stays
     * in place.
     */
    public void setUpItem(Drawable iconMenu, String titleMenu)
    {
        menu_icon.setImageDrawable(iconMenu);
        menu_title.setText(titleMenu);
    }

    /**
     * Same as setUpItem, but also colors the title with colorBlueIcons from the given context's
     * resources.
     */
    public void setUpSelectedItem(Context context, Drawable iconMenu, String titleMenu)
    {
        menu_icon.setImageDrawable(iconMenu);
        menu_title.setText(titleMenu);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorBlueIcons));
    }

    /**
     * Like the selected variant, but uses colorGrayItemTab, so switching between the two flips the
     * title color.
     */
    public void setUpUnselectedItem(Context context, Drawable iconMenu, String titleMenu)
    {
        menu_icon.setImageDrawable(iconMenu);
        menu_title.setText(titleMenu);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorGrayItemTab));
    }
}
