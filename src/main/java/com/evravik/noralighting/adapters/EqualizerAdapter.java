/*
 * Shows sixteen equalizer bars in a RecyclerView and repaints them from frequency data pushed by a
 * zone, scene or fixture presenter. The constructor builds sixteen BandView rows and registers the
 * adapter as that presenter's equalizer listener for the given mode. Music refreshes sample fixed
 * positions of a long array and paint the bars blue, while party refreshes take one value per bar
 * and give each bar a random palette color. Each refresh writes a level and color into the shared
 * BandView rows and then has that row rebound, where the level is truncated to an int and painted.
 */
package com.evravik.noralighting.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.MusicMode;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.OnEqualizerListener;
import com.evravik.noralighting.widgets.EqualizerBandView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EqualizerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnEqualizerListener {
    private static final String TAG = "EqualizerAdapter";
    private BaseHomeMvp mMvpListener;
    private Context mContext;
    /**
     * Row models indexed by band position; positions 0 to 15 are filled once in the constructor
     * and afterwards only updated in place.
     */
    private List<Object> mRows = new ArrayList<>();
    private MusicMode mMode;

    //region CONSTRUCTOR

    public EqualizerAdapter(Context context, TelinkType parentType, MusicMode mode, BaseHomeMvp basePresenter) {
        this.mContext = context;
        this.mMvpListener = basePresenter;
        this.mMode = mode;

        // Every band starts at level 0 with the blue icon color, so the bars paint empty until the
        // first refresh arrives.
        mRows.add(new BandView(0, 0));
        mRows.add(new BandView(1, 0));
        mRows.add(new BandView(2, 0));
        mRows.add(new BandView(3, 0));
        mRows.add(new BandView(4, 0));
        mRows.add(new BandView(5, 0));
        mRows.add(new BandView(6, 0));
        mRows.add(new BandView(7, 0));
        mRows.add(new BandView(8, 0));
        mRows.add(new BandView(9, 0));
        mRows.add(new BandView(10, 0));
        mRows.add(new BandView(11, 0));
        mRows.add(new BandView(12, 0));
        mRows.add(new BandView(13, 0));
        mRows.add(new BandView(14, 0));
        mRows.add(new BandView(15, 0));


        // Registration decides which presenter will call onMusicBandRefresh or onPartyBandRefresh;
        // for any other parent type no listener is set and the bars keep their starting values.
        switch (parentType) {
            case ZONE:
                mMvpListener.getZonePresenter().setEqualizerListener(mode, this);
                break;
            case SCENE:
                mMvpListener.getScenePresenter().setEqualizerListener(mode, this);
                break;
            case FIXTURE:
                mMvpListener.getFixturePresenter().setEqualizerListener(mode, this);
                break;
            default:
                break;
        }
    }

    //endregion CONSTRUCTOR

    //region UPDATE BANDS

    @Override
    public void onMusicBandRefresh(float[] freq) {
        setMusicFrequency(freq);
    }

    @Override
    public void onPartyBandRefresh(float[] freq) {
        setPartyFrequency(freq);
    }

    private void setMusicFrequency(float[] fftData) {

        List<Float> bands = new ArrayList<>();

        // Null or empty input leaves every bar unchanged.
        if (fftData != null && fftData.length > 0) {

            // Samples every 128th value, with the last band reading index 2047 rather than 2048,
            // so the array must hold at least 2048 values. Each sample is scaled by 100 and made
            // positive, so -0.347 becomes 34.7.
            bands.add(Math.abs(fftData[128] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[256] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[384] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[512] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[640] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[768] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[896] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1024] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1152] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1280] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1408] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1536] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1664] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1792] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[1920] * FREQUENCY_CONSTANT));
            bands.add(Math.abs(fftData[2047] * FREQUENCY_CONSTANT));


            // count walks bands and mRows together, so band i updates row i and only that row is
            // rebound.
            int count = 0;
            for (Float c : bands) {
                ((BandView) mRows.get(count)).setColor(mContext.getResources().getColor(R.color.colorBlueIcons));
                ((BandView) mRows.get(count)).setFreq(c);
                notifyItemChanged(count);
                count++;
            }
        }
    }

    private void setPartyFrequency(float[] fftData) {
        List<Float> bands = new ArrayList<>();

        // One bar per input value, so the array may hold at most sixteen values, the number of
        // rows; a shorter array updates only the first bars and leaves the rest as they were.
        for (float fftMag : fftData) {
            bands.add(Math.abs(fftMag * FREQUENCY_CONSTANT));
        }

        int count = 0;
        // Each bar's color is taken from one of the first eight entries of the palette array,
        // chosen by a new Random for every bar, so bars and successive refreshes vary
        // independently.
        for (Float c : bands) {
            ((BandView) mRows.get(count)).setColor(mContext.getResources().getIntArray(R.array.palette)[Math.abs(new Random().nextInt(8))]);
            ((BandView) mRows.get(count)).setFreq(c);
            notifyItemChanged(count);
            count++;
        }

    }

    //endregion UPDATE BANDS

    private static final int FREQUENCY_CONSTANT = 100;
    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int BAND = 101;
    private static final int FOOTER = 102;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than FOOTER gets the band layout, whose holder looks up the eq_band view.
        if (viewType == FOOTER) {
            viewHolder = new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.row_home_footer, parent, false));
        } else {
            return new EqualizerBandViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_equalizer_widget, parent, false));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int currentPosition) {
        switch (getItemViewType(currentPosition)) {
            case BAND:
                // The stored level is truncated to an int before painting, so 34.7 paints as 34
                // and any level below 1 paints as 0.
                BandView view = ((BandView) mRows.get(currentPosition));
                ((EqualizerBandViewHolder) holder).paintBand((int) view.getFreq(), view.getColor());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Rows are typed by their model class: a FooterView gives FOOTER and anything else gives
        // BAND.
        if (mRows.get(position) instanceof FooterView)
            return FOOTER;
        else
            return BAND;
    }

    //region VIEW HOLDERS

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View view) {
            super(view);
        }
    }

    private class EqualizerBandViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when the holder is created, so each bind only forwards the level and
         * color.
         */
        private EqualizerBandView band;

        EqualizerBandViewHolder(View view) {
            super(view);
            band = (EqualizerBandView) view.findViewById(R.id.eq_band);
        }

        void paintBand(int freq, int color) {
            band.paint(freq, color);
        }
    }

    //endregion VIEW HOLDERS

    private class FooterView { }

    private class BandView {

        int id;
        float freq;
        int color;

        /**
         * The starting color is read through the outer adapter's context, which is why BandView is
         * an inner class.
         */
        BandView(int id, float freq) {
            this.id = id;
            this.freq = freq;
            this.color = mContext.getResources().getColor(R.color.colorBlueIcons);
        }

        float getFreq() {
            return freq;
        }

        public int getColor() {
            return color;
        }

        public void setFreq(float freq) {
            this.freq = freq;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
