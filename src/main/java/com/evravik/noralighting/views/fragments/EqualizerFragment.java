/*
 * Drives an equalizer screen: a horizontal list of equalizer items, a play/stop toggle image, and
 * two buttons that choose music mode or party mode. onCreate reads the device type from the
 * arguments, onCreateView binds the views, and onViewCreated calls setupView. setupView picks the
 * first mode from the music presenter's party state and wires the two mode buttons. Each mode
 * change goes through setupMode, which rebuilds the adapter, restyles the buttons and rebinds the
 * toggle for that mode. startMusicMode sends start and stop calls to the fixture, zone or scene
 * presenter chosen by mType, and to the party or music call chosen by mMode.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.EqualizerAdapter;
import com.evravik.noralighting.enums.MusicMode;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.CustomButton;

public class EqualizerFragment extends BaseFragment {

    //region Constants
    private static final String MUSIC_MODE = "MUSIC_MODE";
    //endregion

    //region Variables
    private TelinkType mType;
    /**
     * Shared by the click handlers and startMusicMode, which reads it to choose between the party
     * call and the music call.
     */
    private MusicMode mMode;
    /**
     * Replaced with a new adapter on every setupMode call.
     */
    private EqualizerAdapter mEqualizerAdapter;
    //endregion

    //region Views
    private RecyclerView mEqualizerItems;
    /**
     * Play/stop toggle. setupMode replaces its click listener on every mode change.
     */
    private ImageView mSwitch;
    private CustomButton mPartySwitch;
    private CustomButton mMusicSwitch;
    //endregion

    //region Intents
    public static EqualizerFragment newInstance(OnBundleNeed onBundleNeed){
        EqualizerFragment fragment = new EqualizerFragment();
        fragment.setArguments(onBundleNeed.getBundle());
        return fragment;
    }

    /**
     * Android needs a public no-argument constructor to recreate the fragment. The type is
     * restored from the arguments in onCreate.
     */
    public EqualizerFragment(){
    }
    //endregion

    //region Lifecyle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            mType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);

        mEqualizerItems = v.findViewById(R.id.equalizer_items);
        mSwitch = v.findViewById(R.id.switch_music);
        mPartySwitch = v.findViewById(R.id.party_switch);
        mMusicSwitch = v.findViewById(R.id.music_switch);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView();
    }
    //endregion

    //region Init Methods
    private void setupView(){
        mEqualizerItems.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mEqualizerItems.setHasFixedSize(true);

        // Opens in party mode only when the presenter reports it enabled. Otherwise it opens in
        // music mode, even if nothing is running.
        if (mListener.getMusicPresenter().checkPartyModeEnabled()) {
            setupMode(MusicMode.PARTY_MODE);
        }else{
            setupMode(MusicMode.MUSIC_MODE);
        }

        mPartySwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.getMusicPresenter().checkAudioPermission();

                // If music mode is running, it is stopped first. startMusicMode(false) runs while
                // mMode still holds the old mode, so the music call is stopped. mMode must only
                // change after this call.
                if (mListener.getMusicPresenter().checkMusicModeEnabled()) {
                    startMusicMode(false);
                }
                mMode = MusicMode.PARTY_MODE;
                setupMode(mMode);
            }
        });

        mMusicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.getMusicPresenter().checkAudioPermission();

                // Mirror of the party button: a running party mode is stopped while mMode still
                // reads PARTY_MODE, then the mode changes.
                if (mListener.getMusicPresenter().checkPartyModeEnabled()) {
                    startMusicMode(false);
                }
                mMode = MusicMode.MUSIC_MODE;
                setupMode(mMode);
            }
        });
    }

    private void setupMode(MusicMode selectedMode){
        mMode = selectedMode;
        // The mode is given to the adapter at construction, so a mode change needs a fresh
        // adapter.
        mEqualizerAdapter = new EqualizerAdapter(getActivity(), mType, mMode, mListener);
        mEqualizerItems.setAdapter(mEqualizerAdapter);
        setupModeSwitch();

        if (mMode == MusicMode.MUSIC_MODE){

            // The icon shows the presenter's current state: stop while music mode runs, play while
            // it does not.
            if (mListener.getMusicPresenter().checkMusicModeEnabled()){
                mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.stop));
            }else {
                mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.play));
            }

            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Asks for audio permission, but only acts when isPermissionGranted already
                    // reports true. Otherwise the click changes nothing.
                    mListener.getMusicPresenter().checkAudioPermission();

                    if (mListener.getMusicPresenter().isPermissionGranted()) {
                        // A running mode is stopped and the icon goes back to play. A stopped mode
                        // is started and the icon shows stop. The icon is set before the presenter
                        // call.
                        if (mListener.getMusicPresenter().checkMusicModeEnabled()) {
                            mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.play));
                            startMusicMode(false);
                        } else {
                            mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.stop));
                            startMusicMode(true);
                        }
                    }
                }
            });
        }else {

            if (mListener.getMusicPresenter().checkPartyModeEnabled()){
                mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.stop));
            }else {
                mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.play));
            }

            mSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the music toggle, this listener does not call checkAudioPermission.
                    // It acts only if permission was already granted, for example after a mode
                    // button press, which does call it.
                    if (mListener.getMusicPresenter().isPermissionGranted()) {
                        if (mListener.getMusicPresenter().checkPartyModeEnabled()) {
                            mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.play));
                            startMusicMode(false);
                        } else {
                            mSwitch.setImageDrawable(getResources().getDrawable(R.mipmap.stop));
                            startMusicMode(true);
                        }
                    }
                }
            });
        }
    }

    private void startMusicMode(boolean activate){
        // For example, ZONE with PARTY_MODE and activate true calls
        // getZonePresenter().startsPartyMode(true). Any other type reaches default and does
        // nothing.
        switch (mType){
            case FIXTURE:
                if (mMode == MusicMode.PARTY_MODE){
                    mListener.getFixturePresenter().startsPartyMode(activate);
                }else {
                    mListener.getFixturePresenter().startsMusicMode(activate);
                }
                break;
            case ZONE:
                if (mMode == MusicMode.PARTY_MODE){
                    mListener.getZonePresenter().startsPartyMode(activate);
                }else {
                    mListener.getZonePresenter().startsMusicMode(activate);
                }
                break;
            case SCENE:
                if (mMode == MusicMode.PARTY_MODE){
                    mListener.getScenePresenter().startsPartyMode(activate);
                }else {
                    mListener.getScenePresenter().startsMusicMode(activate);
                }
                break;
            default:
                break;
        }
    }

    private void setupModeSwitch(){
        // Same styling rule as the color picker: the active button gets the selector and blue
        // text, and the other loses its background and turns gray.
        if (mMode == MusicMode.MUSIC_MODE) {
            mMusicSwitch.setBackground(getResources().getDrawable(R.mipmap.switch_selector));
            mMusicSwitch.setTextColor(getResources().getColor(R.color.colorBlueIcons));
            mPartySwitch.setBackground(null);
            mPartySwitch.setTextColor(getResources().getColor(R.color.colorGrayMedium));
        }else if (mMode == MusicMode.PARTY_MODE){
            mPartySwitch.setBackground(getResources().getDrawable(R.mipmap.switch_selector));
            mPartySwitch.setTextColor(getResources().getColor(R.color.colorBlueIcons));
            mMusicSwitch.setBackground(null);
            mMusicSwitch.setTextColor(getResources().getColor(R.color.colorGrayMedium));
        }
    }
    //endregion


}
