/*
 * Builds a tab item around one text label inflated from view_detail_tab_item. Every constructor
 * runs setUp, so menu_title is bound before any setter is called. Callers set the label text and
 * switch its color between a blue for the selected tab and a gray for unselected tabs; extra child
 * views can be added beside the inflated row or removed.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;

public class DetailItemTabView extends LinearLayout {

    public CustomTextView menu_title;

    public DetailItemTabView(Context context) {
        super(context);
        setUp();
    }

    public DetailItemTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public DetailItemTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates without attaching to this layout, so the returned root is added exactly once,
        // by addView.
        addView(inflater.inflate(R.layout.view_detail_tab_item, this, false));
        menu_title = (CustomTextView) findViewById(R.id.menu_title);
    }

    public void removeCurrentView(View v){
        removeView(v);
    }

    public void addNewView(View v){
        addView(v);
    }

    /**
     * Changes only the text and keeps whichever color was applied last.
     */
    public void setUpItem(String title){
        menu_title.setText(title);
    }

    public void setUpSelectedItem(Context context, String title){
        menu_title.setText(title);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorBlueIcons));
    }

    public void setUpUnselectedItem(Context context, String title){
        menu_title.setText(title);
        menu_title.setTextColor(context.getResources().getColor(R.color.colorGrayMedium));
    }
}
