/*
 * Title-only tab item for a scrollable detail tab row. It inflates its layout into itself when
 * constructed and exposes the title view as a public field. Callers set the title with setUpItem,
 * or with the selected or unselected variants, which also color it blue or medium gray.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;

public class DetailItemTabScrolleableView extends LinearLayout {

    /**
     * Assigned in setUp from every constructor, so it is available as soon as construction
     * returns.
     */
    public CustomTextView menu_title;

    public DetailItemTabScrolleableView(Context context) { super(context); setUp(); }
    public DetailItemTabScrolleableView(Context context, @Nullable AttributeSet attrs) { super(context, attrs);setUp(); }
    public DetailItemTabScrolleableView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); setUp(); }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this as the parent for layout params but not attached by inflate, then
        // added explicitly as the only child.
        addView(inflater.inflate(R.layout.view_detail_tab_item_scrolleable, this, false));

        // Looked up after addView so the search can reach the inflated layout. The cast fails if
        // menu_title in that layout is not a CustomTextView.
        menu_title = (CustomTextView)findViewById(R.id.menu_title);
    }

    /**
     * Public wrappers over removeView and addView for outside code that swaps this item's
     * children.
     */
    public void removeCurrentView(View view) {
        removeView(view);
    }

    public void addNewView(View view) {
        addView(view);
    }

    /**
     * Changes only the text and leaves the title color from the last selected or unselected call.
     */
    public void setUpItem(String titleMenu)
    {
        menu_title.setText(titleMenu);
    }

    /**
     * Sets the text and colors it with colorBlueIcons, resolved through the given context's
     * resources.
     */
    public void setUpSelectedItem(Context context, String titleMenu)
    {
        menu_title.setText(titleMenu);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorBlueIcons));
    }

    /**
     * Same as the selected variant but with colorGrayMedium, so calling the two in turn toggles
     * the title color.
     */
    public void setUpUnselectedItem(Context context, String titleMenu)
    {
        menu_title.setText(titleMenu);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorGrayMedium));
    }
}
