/*
 * Shows a colour wheel and forwards each picked colour to the presenter for the scene, zone or
 * fixture named by TELINK_TYPE. The starting colour comes from the COLOR argument. Every pick, and
 * onPause, writes COLOR and IS_COLOR_PALETTE back into the arguments and passes them to the
 * OnBundleNeed listener when one exists.
 */
package com.evravik.noralighting.views.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.skydoves.colorpickerview.ColorListener;
import com.skydoves.colorpickerview.ColorPickerView;

public class ColorPickerFragment extends BaseFragment {

    private static final String TAG = "ColorPickerFragment";

    /**
     * Packed colour int, with 0 meaning none; mColorSelected becomes true only after a pick in
     * this view.
     */
    private int mColorChoosed;
    private ColorPickerView mColorPicker;

    private TelinkType mTelinkType;
    private boolean mColorSelected = false;

    private OnBundleNeed mBundleListener;

    public ColorPickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public ColorPickerFragment(OnBundleNeed bundleListener) {
        this.mBundleListener = bundleListener;
    }

    /**
     * The arguments are the listener's bundle, so the COLOR saved there becomes the starting
     * colour.
     */
    public static ColorPickerFragment newInstance(OnBundleNeed listener) {
        ColorPickerFragment fragment = new ColorPickerFragment(listener);
        fragment.setArguments(listener.getBundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
                mColorChoosed = getArguments().getInt("COLOR");
            } catch (Exception e) {
                // On failure mColorChoosed stays 0, so setupPicker writes nothing at start.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.row_palette, container, false);
        mColorPicker = rootView.findViewById(R.id.color_picker);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPicker();
    }

    @Override
    public void onPause() {
        Bundle argument = getArguments();
        argument.putInt("COLOR", mColorChoosed);
        argument.putBoolean("IS_COLOR_PALETTE", mColorSelected);
        // A fragment re-created through the no-argument constructor has no listener.
        if (mBundleListener != null) {
            mBundleListener.setBundle(argument);
        }
        super.onPause();
    }

    private void setupPicker() {
        mColorPicker.setColorListener(new ColorListener() {
            @Override
            public void onColorSelected(int color) {
                // SCENE, ZONE and FIXTURE go to their presenter; any other type only updates the
                // bundle.
                mColorChoosed = color;
                mColorSelected = true;
                switch (mTelinkType) {
                    case SCENE:
                        mListener.getScenePresenter().setEditionColorToScene(mColorChoosed);
                        break;
                    case ZONE:
                        mListener.getZonePresenter().setEditionColorToZone(mColorChoosed);
                        break;
                    case FIXTURE:
                        mListener.getFixturePresenter().setEditionColorToFixture(mColorChoosed);
                        break;
                }
                updateBundle();
            }
        });
        // A carried-over colour is written back at once, with IS_COLOR_PALETTE still false unless
        // a pick has already fired.
        if (mColorChoosed != 0) {
            updateBundle();
        }
    }

    private void updateBundle() {
        Bundle argument = getArguments();
        argument.putInt("COLOR", mColorChoosed);
        argument.putBoolean("IS_COLOR_PALETTE", mColorSelected);
        if (mBundleListener != null) {
            mBundleListener.setBundle(argument);
        }
    }

}
