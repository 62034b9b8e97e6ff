/*
 * Wraps an inflated text view as a preset button whose label comes from an XML attribute and can
 * switch between a selected and an unselected look. No selection state is stored here. Each call
 * to setUpSelectedItem applies one of two background and text colour pairs.
 */
package com.evravik.noralighting.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evravik.noralighting.R;

public class PresetButtonView extends LinearLayout {
    private CustomTextView mButton;
    private String mPresetName;

    /**
     * Skips attribute reading, so the label stays as the layout defines it.
     */
    public PresetButtonView(Context context) {

        super(context);
        setUp();
    }

    public PresetButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
        setUp();
    }

    public PresetButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
        setUp();
    }

    /**
     * Index 0 of the PresetButtonView styleable is taken as the preset name; it has to be read
     * before setUp, which writes it into the button, and recycle in finally returns the TypedArray
     * even if reading fails.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.PresetButtonView,
                0, 0
        );

        try {
            mPresetName = a.getString(0);
        } finally {
            a.recycle();
        }
    }

    private void setUp() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.addView(inflater.inflate(R.layout.view_preset_button, this, false));

        mButton =  (CustomTextView) findViewById(R.id.preset);

        if (mPresetName != null) {
            mButton.setText(mPresetName);
        }
    }

    /**
     * Drawables and colours are looked up through the passed context rather than this view's own,
     * and each call replaces both the background and the text colour.
     */
    public void setUpSelectedItem(Context context, boolean selected) {
        if(selected) {
            mButton.setBackground(context.getResources().getDrawable(R.drawable.fixture_preset_selected_background));
            mButton.setTextColor(context.getResources().getColor(R.color.colorPrimaryLight));
        } else {
            mButton.setBackground(context.getResources().getDrawable(R.drawable.fixture_preset_unselected_background));
            mButton.setTextColor(context.getResources().getColor(R.color.colorBlueDark));
        }

    }
}
