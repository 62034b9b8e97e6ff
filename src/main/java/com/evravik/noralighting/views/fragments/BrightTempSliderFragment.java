/*
 * Lets the user pick a brightness percentage and one of four white temperatures for a scene, zone,
 * fixture or timer, chosen by the TELINK_TYPE argument, using two arc sliders or four preset
 * buttons. Starting values come from the arguments in onCreate, views are found in onCreateView,
 * and onViewCreated wires the sliders before the presets. Every slider move and preset click goes
 * through setBrightTempValues. That method keeps the shared fields, labels and preset highlight in
 * step and, unless mIsColorSet is true, sends the values to the matching presenter and writes them
 * into the arguments bundle handed to the OnBundleNeed listener. onPause writes the same state
 * back once more.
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
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.interfaces.OnBundleNeed;
import com.evravik.noralighting.widgets.AutoFitTextView;
import com.evravik.noralighting.widgets.CustomTextView;
import com.evravik.noralighting.widgets.PresetButtonView;
import com.triggertrap.seekarc.SeekArc;

import java.util.Locale;

public class BrightTempSliderFragment extends BaseFragment {

    private static final String TAG = "BrightTempSliderFragment";

    /**
     * Device-side brightness paired with the 100% default in setupSliders; setBrightTempValues
     * then replaces it with the helper's mapping of 100.
     */
    private static final int REAL_BRIGHTNESS_MAX = 140;

    /**
     * Four temperatures in kelvin (the label appends K), each paired with a temperature arc
     * progress value from 0 to 3; getTemperaturePosition maps kelvin to position and
     * setBrightTempValues maps position back to kelvin.
     */
    private static final int WARMTH_WARM_WHITE_VALUE = 2700;
    private static final int WARMTH_WARM_WHITE_POSITION = 0;
    private static final int WARMTH_SOFT_WHITE_VALUE = 3000;
    private static final int WARMTH_SOFT_WHITE_POSITION = 1;
    private static final int WARMTH_NATURAL_VALUE = 3500;
    private static final int WARMTH_NATURAL_POSITION = 2;
    private static final int WARMTH_COOL_VALUE = 4000;
    private static final int WARMTH_COOL_POSITION = 3;

    private SeekArc mBrightnessSlider;
    private SeekArc mTemperatureSlider;

    private AutoFitTextView mTemperatureValue;
    private CustomTextView mBrightnessValue;

    /**
     * Brightness is the percentage shown on screen and used as brightness arc progress, and
     * temperature is in kelvin; both are saved under BRIGHTNESS and TEMPERATURE.
     */
    private int mBrightnessChoosed;
    private int mTemperatureChoosed;

    /**
     * mBrightnessReal is what the presenters receive, derived from the percentage by the helper;
     * mActualTemperaturePosition is the 0-3 index shared by the temperature arc and the presets.
     */
    private int mBrightnessReal;
    private int mActualTemperaturePosition;

    private PresetButtonView mPresetWarmWhite;
    private PresetButtonView mPresetSoftWarm;
    private PresetButtonView mPresetNatural;
    private PresetButtonView mPresetCool;
    /**
     * Set after a preset click, and cleared whenever brightness moves away from the preset
     * brightness.
     */
    private boolean mPresetSelected = false;

    /**
     * While true, setBrightTempValues refreshes the screen but neither calls a presenter nor
     * rewrites the bundle, so a colour chosen elsewhere is not overwritten.
     */
    private boolean mIsColorSet = false;

    private OnBundleNeed mBundleListener;
    private TelinkType mTelinkType;

    /**
     * Used when the system re-creates the fragment; mBundleListener then stays null, so bundle
     * writes only update the arguments.
     */
    public BrightTempSliderFragment() {
    }

    @SuppressLint("ValidFragment")
    public BrightTempSliderFragment(OnBundleNeed bundleListener) {
        mBundleListener = bundleListener;
    }

    /**
     * The arguments are the listener's own bundle, so the fragment starts from whatever state the
     * host holds; onPause and updateBundle write into the arguments and hand them back through
     * setBundle.
     */
    public static BrightTempSliderFragment newInstance(OnBundleNeed listener) {
        BrightTempSliderFragment fragment = new BrightTempSliderFragment(listener);
        fragment.setArguments(listener.getBundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                mTelinkType = (TelinkType) getArguments().getSerializable("TELINK_TYPE");
                mTemperatureChoosed = getArguments().getInt("TEMPERATURE");
                mBrightnessChoosed = getArguments().getInt("BRIGHTNESS");
                mActualTemperaturePosition = getArguments().getInt("TEMPERATURE_POSITION");
                mPresetSelected = getArguments().getBoolean("PRESET_SELECTED");
                // A colour value of 0 counts as none, as in the colour pickers, which flag
                // IS_COLOR_SET as soon as they are shown.
                mIsColorSet = getArguments().getBoolean("IS_COLOR_SET") && getArguments().getInt("COLOR") != 0;
            } catch (Exception e) {
                // Any failure, such as a bad TELINK_TYPE cast, leaves the fields read after it at
                // 0 or false; setupSliders then fills in the default brightness and temperature.
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bright_temp_slider, container, false);
        mPresetWarmWhite = rootView.findViewById(R.id.preset_one);
        mPresetSoftWarm = rootView.findViewById(R.id.preset_two);
        mPresetNatural = rootView.findViewById(R.id.preset_three);
        mPresetCool = rootView.findViewById(R.id.preset_four);
        mBrightnessSlider = rootView.findViewById(R.id.brightnessSeekArc);
        mTemperatureSlider = rootView.findViewById(R.id.temperatureSeekArc);
        mTemperatureValue = rootView.findViewById(R.id.temperature_value);
        mBrightnessValue = rootView.findViewById(R.id.brightness_value);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sliders go first because their initial setBrightTempValues may set highlights;
        // setupPresets then clears all four and re-highlights one only at preset brightness.
        setupSliders();
        setupPresets();
    }

    @Override
    public void onPause() {
        // Saves the current state without clearing the colour keys or setting IS_BRIGHTEMP_SET,
        // unlike updateBundle.
        Bundle argument = getArguments();
        argument.putInt("BRIGHTNESS", mBrightnessChoosed);
        argument.putInt("TEMPERATURE", mTemperatureChoosed);
        argument.putInt("TEMPERATURE_POSITION", mActualTemperaturePosition);
        argument.putBoolean("PRESET_SELECTED", mPresetSelected);
        if (mBundleListener != null) {
            mBundleListener.setBundle(argument);
        }
        super.onPause();
    }

    private void setupPresets() {
        mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
        mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
        mPresetNatural.setUpSelectedItem(getActivity(), false);
        mPresetCool.setUpSelectedItem(getActivity(), false);

        // Presets always use 75% brightness
        if (mBrightnessChoosed == TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE) {
            setCurrentPresetSelected(mActualTemperaturePosition);
        }

        mPresetWarmWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each preset button highlights itself and clears mIsColorSet so the update below
                // reaches the presenter and bundle. It applies preset brightness with its own
                // position, then moves both arcs to match. mPresetSelected is set last, so the
                // bundle written inside setBrightTempValues still holds the earlier flag until the
                // next write or onPause.
                mPresetWarmWhite.setUpSelectedItem(getActivity(), true);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mIsColorSet = false;
                setBrightTempValues(TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE, WARMTH_WARM_WHITE_POSITION);
                setSlidersProgress();
                mPresetSelected = true;
            }
        });
        mPresetSoftWarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), true);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mIsColorSet = false;
                setBrightTempValues(TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE, WARMTH_SOFT_WHITE_POSITION);
                setSlidersProgress();
                mPresetSelected = true;
            }
        });
        mPresetNatural.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), true);
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mIsColorSet = false;
                setBrightTempValues(TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE, WARMTH_NATURAL_POSITION);
                setSlidersProgress();
                mPresetSelected = true;
            }
        });
        mPresetCool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetCool.setUpSelectedItem(getActivity(), true);
                mIsColorSet = false;
                setBrightTempValues(TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE, WARMTH_COOL_POSITION);
                setSlidersProgress();
                mPresetSelected = true;
            }
        });
    }

    private void setupSliders() {
        // Zero means nothing was saved, so the defaults are 100% brightness and soft white (3000K,
        // position 1).
        if (mBrightnessChoosed == 0) {
            mBrightnessChoosed = 100;
            mBrightnessReal = REAL_BRIGHTNESS_MAX;
        }
        if (mTemperatureChoosed == 0) {
            mTemperatureChoosed = WARMTH_SOFT_WHITE_VALUE;
            mActualTemperaturePosition = WARMTH_SOFT_WHITE_POSITION;
        }

        // Runs before the listeners are attached, so the arcs are positioned without feedback; if
        // mIsColorSet is false this also pushes the starting values to the presenter and bundle.
        // An unlisted saved temperature keeps the saved position.
        setBrightTempValues(mBrightnessChoosed, getTemperaturePosition(mTemperatureChoosed));
        setSlidersProgress();

        mBrightnessSlider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // A change not made by the user sets mIsColorSet, so that update refreshes the
                // screen without pushing, while a user drag clears it and the change is sent.
                // Brightness arc changes keep the current temperature position.
                mIsColorSet = !fromUser;
                setBrightTempValues(progress, mActualTemperaturePosition);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });
        mTemperatureSlider.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                mIsColorSet = !fromUser;
                // Temperature arc progress is the position index from 0 to 3, and brightness stays
                // as already chosen.
                setBrightTempValues(mBrightnessChoosed, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {
            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {
            }
        });
    }

    /**
     * Central update path for sliders and presets. It clamps brightness, refreshes both labels and
     * the preset highlight, then, unless a colour is set, pushes to the presenter and the bundle.
     * It runs on every slider change.
     */
    private void setBrightTempValues(int progress, int progressTemperature) {
        // The position is stored first because both the label switch and the preset highlight
        // below read it.
        mActualTemperaturePosition = progressTemperature;
        // Brightness never goes below 5%
        if (progress < 5) {
            mBrightnessReal = 5;
            mBrightnessChoosed = 5;
        } else {
            // At 5 or above the helper maps the percentage; below 5 both values are pinned to 5
            // without mapping, so progress 3 shows 5% and sends 5.
            mBrightnessChoosed = progress;
            mBrightnessReal = TelinkPresetBrighTempHelper.getRealBrightness(progress);
        }
        mBrightnessValue.setText(String.format(Locale.US, "%d%%", mBrightnessChoosed));
        // Position 2, for example, shows 3500K and sets 3500; a position outside 0-3 leaves the
        // label and the kelvin value unchanged.
        switch (mActualTemperaturePosition) {
            case WARMTH_WARM_WHITE_POSITION:
                mTemperatureValue.setText(String.format(Locale.US, "%dK", WARMTH_WARM_WHITE_VALUE));
                mTemperatureChoosed = WARMTH_WARM_WHITE_VALUE;
                break;
            case WARMTH_SOFT_WHITE_POSITION:
                mTemperatureValue.setText(String.format(Locale.US, "%dK", WARMTH_SOFT_WHITE_VALUE));
                mTemperatureChoosed = WARMTH_SOFT_WHITE_VALUE;
                break;
            case WARMTH_NATURAL_POSITION:
                mTemperatureValue.setText(String.format(Locale.US, "%dK", WARMTH_NATURAL_VALUE));
                mTemperatureChoosed = WARMTH_NATURAL_VALUE;
                break;
            case WARMTH_COOL_POSITION:
                mTemperatureValue.setText(String.format(Locale.US, "%dK", WARMTH_COOL_VALUE));
                mTemperatureChoosed = WARMTH_COOL_VALUE;
                break;
        }

        // At preset brightness the matching preset lights up; any other brightness clears all four
        // highlights and mPresetSelected.
        if (mBrightnessChoosed == TelinkPresetBrighTempHelper.PRESET_BRIGHTNESS_VALUE) {
            setCurrentPresetSelected(mActualTemperaturePosition);
        } else {
            mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
            mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
            mPresetNatural.setUpSelectedItem(getActivity(), false);
            mPresetCool.setUpSelectedItem(getActivity(), false);
            mPresetSelected = false;
        }

        // A colour set elsewhere stays until the user drags a slider or picks a preset.
        if (!mIsColorSet) {
            setBrightnessTemperatureToTelink();
            updateBundle();
        }
    }

    /**
     * Maps kelvin to position and stores it as a side effect; an unlisted value returns the
     * position already held.
     */
    private int getTemperaturePosition(int temperature) {
        switch (temperature) {
            case WARMTH_WARM_WHITE_VALUE:
                mActualTemperaturePosition = WARMTH_WARM_WHITE_POSITION;
                break;
            case WARMTH_SOFT_WHITE_VALUE:
                mActualTemperaturePosition = WARMTH_SOFT_WHITE_POSITION;
                break;
            case WARMTH_NATURAL_VALUE:
                mActualTemperaturePosition = WARMTH_NATURAL_POSITION;
                break;
            case WARMTH_COOL_VALUE:
                mActualTemperaturePosition = WARMTH_COOL_POSITION;
                break;
        }
        return mActualTemperaturePosition;
    }

    /**
     * Lights exactly one preset for positions 0-3; any other value leaves the highlights as they
     * are.
     */
    private void setCurrentPresetSelected(int position) {
        switch (position) {
            case WARMTH_WARM_WHITE_POSITION:
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetWarmWhite.setUpSelectedItem(getActivity(), true);
                break;
            case WARMTH_SOFT_WHITE_POSITION:
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), true);
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                break;
            case WARMTH_NATURAL_POSITION:
                mPresetCool.setUpSelectedItem(getActivity(), false);
                mPresetNatural.setUpSelectedItem(getActivity(), true);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                break;
            case WARMTH_COOL_POSITION:
                mPresetCool.setUpSelectedItem(getActivity(), true);
                mPresetNatural.setUpSelectedItem(getActivity(), false);
                mPresetSoftWarm.setUpSelectedItem(getActivity(), false);
                mPresetWarmWhite.setUpSelectedItem(getActivity(), false);
                break;
        }
    }

    private void setSlidersProgress() {
        // Both arcs take these values directly as progress; if SeekArc reports the change to the
        // listeners, it arrives with fromUser false.
        mTemperatureSlider.setProgress(mActualTemperaturePosition);
        mBrightnessSlider.setProgress(mBrightnessChoosed);
    }

    /**
     * Sends the mapped brightness, not the percentage, together with the kelvin value to the
     * presenter for the current type; a type outside the four cases sends nothing.
     */
    private void setBrightnessTemperatureToTelink() {
        switch (mTelinkType) {
            case SCENE:
                mListener.getScenePresenter().setEditionBrightTempToScene(mBrightnessReal, mTemperatureChoosed);
                break;
            case ZONE:
                mListener.getZonePresenter().setEditionBrightTempToZone(mBrightnessReal, mTemperatureChoosed);
                break;
            case FIXTURE:
                mListener.getFixturePresenter().setEditionBrightTempToFixture(mBrightnessReal, mTemperatureChoosed);
                break;
            case TIMER:
                mListener.getTimerPresenter().setEditionBrightTempToTimer(mBrightnessReal, mTemperatureChoosed);
                break;
        }
    }

    private void updateBundle() {
        // Clears every colour key and records IS_COLOR_SET false with IS_BRIGHTEMP_SET true, so
        // the saved state names brightness and temperature as the active setting.
        Bundle argument = getArguments();
        argument.remove("COLOR");
        argument.remove("IS_COLOR_PALETTE");
        argument.remove("IS_COLOR_SET");
        argument.remove("SELECTED_RGB");
        argument.remove("IS_COLOR_RGB");
        argument.putBoolean("IS_COLOR_SET", false);
        argument.putBoolean("IS_BRIGHTEMP_SET", true);
        argument.putInt("BRIGHTNESS", mBrightnessChoosed);
        argument.putInt("TEMPERATURE", mTemperatureChoosed);
        argument.putInt("TEMPERATURE_POSITION", mActualTemperaturePosition);
        argument.putBoolean("PRESET_SELECTED", mPresetSelected);
        if (mBundleListener != null) {
            mBundleListener.setBundle(argument);
        }
    }


}
