/*
 * Shows a color picker in a RecyclerView, either as one palette row or as three vertical sliders
 * for red, green and blue. configPicker builds the rows and must run before the list binds,
 * because view creation, binding and item count all read mMode and mRows. Each color change goes
 * to the scene, zone or fixture presenter chosen by mTelinkType. It is also written into a bundle
 * shared through OnBundleNeed, with flags telling whether the palette or a slider set it. In
 * slider mode only one channel is active at a time: moving one slider resets the other two to 0.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.RGB;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.views.fragments.ColorPickersFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomColorPickerView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ColorPickerAdapter";
    /**
     * getItemViewType returns these values, but onCreateViewHolder ignores viewType and picks the
     * holder from mMode alone.
     */
    private static final int PALETTE_PICKER = 0;
    private static final int RGB_PICKER = 1;
    private Context mContext;
    private List<Object> mRows;
    private ColorPickersFragment.ColorMode mMode;
    /**
     * Channel of the slider last bound or touched, shared by all RGB holders; buildColor reads it
     * and it is stored in the bundle as SELECTED_RGB.
     */
    private RGB mComponent;
    private BaseHomeMvp mMvpListener;
    private OnBundleNeed mOnBundleNeedListener;
    /**
     * Decides which presenter receives every color change, for both palette and sliders.
     */
    private TelinkType mTelinkType;

    public ColorPickerAdapter(Context context, BaseHomeMvp mvpListener, OnBundleNeed bundleNeed, TelinkType telinkType) {
        mContext = context;
        mMvpListener = mvpListener;
        mOnBundleNeedListener = bundleNeed;
        mTelinkType = telinkType;
    }

    /**
     * Replaces all rows and rebinds them; the list holds one palette row or three slider rows in
     * red, green, blue order, and the slider code relies on that order.
     */
    public void configPicker(ColorPickersFragment.ColorMode mode, int colorChoosed) {
        mMode = mode;
        switch (mode) {
            case PALETTE_MODE:
                mRows = new ArrayList<>();
                mRows.add(new PaletteView(colorChoosed));
                break;
            case RGB_MODE:
                mRows = new ArrayList<>();
                // getColorChannel's result is compared with three distinct channels, so at most
                // one slider row starts as active.
                mRows.add(new RGBView(colorChoosed, ColorHelper.getColorChannel(colorChoosed) == RGB.RED, RGB.RED));
                mRows.add(new RGBView(colorChoosed, ColorHelper.getColorChannel(colorChoosed) == RGB.GREEN, RGB.GREEN));
                mRows.add(new RGBView(colorChoosed, ColorHelper.getColorChannel(colorChoosed) == RGB.BLUE, RGB.BLUE));
                break;
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because the holder type follows mMode, changing mMode without rebuilding mRows in
        // configPicker would mismatch holders and rows.
        if(mMode == ColorPickersFragment.ColorMode.PALETTE_MODE)
            return new PaletteViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_palette, parent, false));
        else
            return new RGBViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_rgbsliders, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mMode) {
            case PALETTE_MODE:
                final PaletteViewHolder paletteViewHolder = ((PaletteViewHolder)holder);
                // The picker is set up after a short delay
                final PaletteView paletteView = (PaletteView) mRows.get(position);
                // The Handler runs on the looper of the thread that binds, and 100 ms later it
                // sets up the picker with the row color captured at bind time.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paletteViewHolder.setupPicker(paletteView.getColor());
                    }
                }, 100);
                break;
            case RGB_MODE:
                ((RGBViewHolder)holder).setupView(position);
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Palette rows map to PALETTE_PICKER; every other row is a slider row.
        return mRows.get(position) instanceof PaletteView ? PALETTE_PICKER : RGB_PICKER;
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * State of one slider row: its channel, the whole color it came from, that channel's value as
     * slider progress, and whether this slider is the active one.
     */
    class RGBView {
        int color;
        int progress;
        boolean colorSet;
        RGB mChannel;

        public RGBView(int color, boolean colorSet, RGB channel) {
            this.color = color;
            this.colorSet = colorSet;
            // Progress is just this row's channel; for example color 0xFF3366CC on GREEN gives
            // 0x66, that is 102.
            switch (channel) {
                case RED:
                    progress = Color.red(color);
                    break;
                case GREEN:
                    progress = Color.green(color);
                    break;
                case BLUE:
                    progress = Color.blue(color);
                    break;
            }
            this.mChannel = channel;
        }

        public int getProgress() {
            return progress;
        }

        public void setProgress(int progress) {
            this.progress = progress;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public boolean isColorSet() {
            return colorSet;
        }

        void setColorSet(boolean colorSet) {
            this.colorSet = colorSet;
        }

        RGB getChannel() {
            return mChannel;
        }

        public void setChannel(RGB channel) {
            this.mChannel = channel;
        }
    }

    class PaletteView {
        int color;

        PaletteView(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * Wraps the palette picker and remembers the last color it reported in mColorChoosed.
     */
    public class PaletteViewHolder extends RecyclerView.ViewHolder {
        CustomColorPickerView mColorPicker;
        private int mColorChoosed;

        PaletteViewHolder(View itemView) {
            super(itemView);
            mColorPicker = (CustomColorPickerView) itemView.findViewById(R.id.color_picker);
            mColorPicker.setColorListener(new CustomColorPickerView.ColorPickerListener() {
                @Override
                public void onColorSelected(int color, boolean touchByUser) {
                    mColorChoosed = color;
                    switch (mTelinkType) {
                        case SCENE:
                            mMvpListener.getScenePresenter().setEditionColorToScene(mColorChoosed);
                            break;
                        case ZONE:
                            mMvpListener.getZonePresenter().setEditionColorToZone(mColorChoosed);
                            break;
                        case FIXTURE:
                            mMvpListener.getFixturePresenter().setEditionColorToFixture(mColorChoosed);
                            break;
                    }
                    updateBundle();
                }

                @Override
                public void onColorPreSelected(int color) {
                    mColorChoosed = color;
                    switch (mTelinkType) {
                        case SCENE:
                            mMvpListener.getScenePresenter().setEditionColorToScene(mColorChoosed);
                            break;
                        case ZONE:
                            mMvpListener.getZonePresenter().setEditionColorToZone(mColorChoosed);
                            break;
                        case FIXTURE:
                            mMvpListener.getFixturePresenter().setEditionColorToFixture(mColorChoosed);
                            break;
                    }
                }
            });
        }

        private void setupPicker(int colorChoosed) {
            // The cursor starts at the given color only when the bundle already marks the palette
            // as the source; Bundle.getBoolean gives false for a missing key, so otherwise the
            // cursor starts at color 0. updateBundle then stores that value with the palette flag
            // set.
            if (mOnBundleNeedListener.getBundle().getBoolean("IS_COLOR_PALETTE")) {
                mColorChoosed = colorChoosed;
            } else {
                mColorChoosed = 0;
            }

            mColorPicker.setCursorFromColor(mColorChoosed);
            updateBundle();
        }

        /**
         * Update cached bundle
         */
        private void updateBundle() {
            // Keys that are put again would be overwritten anyway; the removal that changes the
            // result is SELECTED_RGB, since a palette color carries no channel.
            Bundle bundle = mOnBundleNeedListener.getBundle();
            bundle.remove("IS_COLOR_RGB");
            bundle.remove("SELECTED_RGB");
            bundle.remove("COLOR");
            bundle.remove("IS_BRIGHTEMP_SET");
            bundle.remove("IS_COLOR_SET");
            bundle.putBoolean("IS_COLOR_SET", true);
            bundle.putBoolean("IS_BRIGHTEMP_SET", false);
            bundle.putBoolean("IS_COLOR_RGB", false);
            bundle.putInt("COLOR", mColorChoosed);
            bundle.putBoolean("IS_COLOR_PALETTE", true);
            mOnBundleNeedListener.setBundle(bundle);
        }
    }

    /**
     * All three channels share this layout; the one slider gets its channel and look from the row
     * it is bound to.
     */
    public class RGBViewHolder extends RecyclerView.ViewHolder {
        private VerticalSeekBar mSlider;

        RGBViewHolder(View itemView) {
            super(itemView);
            mSlider = (VerticalSeekBar)itemView.findViewById(R.id.red_slider);
        }

        /**
         * Set seek bar
         * @param position
         */
        public void setupView(final int position) {
            // Binding sets the shared mComponent to this row's channel, so after three binds it
            // holds the last bound row's channel, not the touched one.
            final RGBView color = (RGBView) mRows.get(position);
            // Starts from the unselected bar style; setup below replaces it for the active row.
            mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_unselected_style));
            mComponent = color.getChannel();
            // For the active row, the stored progress is restored and setColor runs. Each rebind
            // of that row sends the same color to the presenter and bundle again.
            if(color.isColorSet()) {
                mSlider.setProgress(color.getProgress());
                setColor(color.getProgress());
            }
            setup(position);
            // The listener is replaced on every bind and captures this position, so a recycled
            // holder always reports for the row it now shows.
            mSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Binding another row may have changed mComponent, so it is taken again
                        // from this row before the color is built.
                        mComponent = ((RGBView)mRows.get(position)).getChannel();
                        setColor(progress);
                        // Marks this row active with the new value and the other two inactive at
                        // 0, before the rebind below shows it.
                        refreshStates(position, progress);
                        // Positions 0, 1 and 2 are the three RGB rows, so every RGB row is
                        // rebound. The other sliders then show grayed and at 0.
                        notifyItemChanged(0);
                        notifyItemChanged(1);
                        notifyItemChanged(2);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Touching a slider makes its row active before it moves, with a placeholder
                    // progress of 1 that the first user change replaces. No rebind is asked for
                    // here, so the other sliders keep their look until the value changes.
                    refreshStates(position, 1);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        /**
         * Update sliders
         * @param position
         */
        private void setup(int position) {
            // RED falls into the default branch, as would any other channel. Inactive rows get a
            // grayed thumb and the unselected bar, and their progress goes back to 0.
            final RGBView actualColor = (RGBView)mRows.get(position);
            switch (actualColor.getChannel()) {
                default:
                    if(actualColor.isColorSet()) {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.r_colored_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_red_style));
                    } else {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.r_grayed_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_unselected_style));
                        mSlider.setProgress(0);
                    }
                    break;
                case GREEN:
                    if(actualColor.isColorSet()) {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.g_colored_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_green_style));
                    } else {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.g_grayed_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_unselected_style));
                        mSlider.setProgress(0);
                    }
                    break;
                case BLUE:
                    if(actualColor.isColorSet()) {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.b_colored_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_blue_style));
                    } else {
                        mSlider.setThumb(mContext.getResources().getDrawable(R.mipmap.b_grayed_shadowless));
                        mSlider.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.seekbar_unselected_style));
                        mSlider.setProgress(0);
                    }
                    break;
            }
        }

        /**
         * Update an RGB for others. This is a single change
         * @param position
         * @param progress
         */
        private void refreshStates(int position, int progress) {
            // For example, position 1 with progress 200 leaves rows 0 and 2 inactive at 0 and row
            // 1 active at 200.
            for(int i = 0; i < mRows.size(); i++) {
                if(i != position) {
                    ((RGBView)mRows.get(i)).setColorSet(false);
                    ((RGBView)mRows.get(i)).setProgress(0);
                }
                else {
                    ((RGBView)mRows.get(i)).setColorSet(true);
                    ((RGBView)mRows.get(i)).setProgress(progress);
                }
            }
        }

        /**
         * Get the integer with the structure given
         * @param red
         * @param green
         * @param blue
         * @return
         */
        private int getIntFromColor(int red, int green, int blue) {
            // Each channel is cut to 8 bits, so red 200 with zero green and blue gives 0xFFC80000,
            // and a value of 300 would keep only its low byte, 44.
            red = (red << 16) & 0x00FF0000; //Shift red 16-bits and mask out other stuff
            green = (green << 8) & 0x0000FF00; //Shift Green 8-bits and mask out other stuff
            blue = blue & 0x000000FF; //Mask out anything not blue.
            return 0xFF000000 | red | green | blue; //0xFF000000 for 100% Alpha. Bitwise OR everything together.
        }

        /**
         * Send color to the Presenter
         * @param progress
         */
        private void setColor(int progress) {
           // The color holds only the active channel; it goes to the bundle first, then to the
           // presenter picked by mTelinkType.
           int color = buildColor(progress);
            updateBundle(color);

            switch (mTelinkType) {
                case SCENE:
                    mMvpListener.getScenePresenter().setEditionColorToScene(color);
                    break;
                case ZONE:
                    mMvpListener.getZonePresenter().setEditionColorToZone(color);
                    break;
                case FIXTURE:
                    mMvpListener.getFixturePresenter().setEditionColorToFixture(color);
                    break;
            }
        }

        /**
         * Update cached bundle
         * @param color
         */
        private void updateBundle(int color) {
            // Marks the color as set by a slider and records its channel, so setupPicker later
            // starts the palette cursor at 0 instead of this color.
            Bundle bundle = mOnBundleNeedListener.getBundle();
            bundle.remove("COLOR");
            bundle.remove("IS_COLOR_PALETTE");
            bundle.remove("IS_COLOR_RGB");
            bundle.remove("IS_BRIGHTEMP_SET");
            bundle.remove("IS_COLOR_SET");
            bundle.putBoolean("IS_COLOR_SET", true);
            bundle.putBoolean("IS_BRIGHTEMP_SET", false);
            bundle.putSerializable("SELECTED_RGB", mComponent);
            bundle.putBoolean("IS_COLOR_RGB", true);
            bundle.putBoolean("IS_COLOR_PALETTE", false);
            bundle.putInt("COLOR", color);
            mOnBundleNeedListener.setBundle(bundle);
        }

        /**
         * Build the correct color to represent a change in the color chanel
         * @param progress
         * @return
         */
        private int buildColor(int progress) {
            // RED is covered by the default branch; for example mComponent BLUE with progress 128
            // gives 0xFF000080.
            int color = 0;
            switch (mComponent) {
                default:
                    color = getIntFromColor(progress,0,0);
                    break;
                case GREEN:
                    color = getIntFromColor(0,progress,0);
                    break;
                case BLUE:
                    color = getIntFromColor(0,0,progress);
                    break;
            }
            return color;
        }
    }
}
