/*
 * Edits one lighting zone. onCreate looks the zone up through the zone presenter from the
 * byte-array argument, or creates a new zone when the status argument is NEW, and marks each
 * member light as selected. onViewCreated wires the widgets, and every onResume reloads the name,
 * remote button, power, sliders, color and selected-light list into the views. User input is kept
 * in fields such as isZoneOn, temperatureChoosed and brightnessChoosed, and reaches the zone only
 * while it is on and some fixture is selected. Every stage after onAttach calls mListener, so the
 * host activity is expected to implement BaseHomeMvp.
 */
package com.evravik.noralighting.views.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.Presets;
import com.evravik.noralighting.enums.TelinkStatus;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.dialogs.RemotesPickerDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTextView;
import com.evravik.noralighting.widgets.GradientView;
import com.evravik.noralighting.widgets.MusicSwitch;
import com.evravik.noralighting.widgets.PresetButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ZoneDetailFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private final static String ZONE = "ZONE";
    private final static String NEWZONE = "NEWZONE";

    private final static int MIN_INTENSITY = 10;
    private final static int MAX_TEMPERATURE = 250;

    private BaseHomeMvp mListener;
    private CustomEditText mZoneName;
    private CustomTextView mLightNames;
    private CustomTextView mNumberOfLights;
    private CustomTextView mControlButtonSelected;
    private View mEditZoneButton;
    private View mAddLightButton;
    private View mSelectControl;
    private View mDeleteButton;
    private ImageView mZoneSwitchButton;
    private ImageView mControlButton;
    private SeekBar mTemperatureSlider;
    private SeekBar mBrightnessSlider;
    private PresetButtonView mFirstPreset;
    private PresetButtonView mSecondPreset;
    private PresetButtonView mThirdPreset;
    private MusicSwitch mMusicSwitch;

    /**
     * Local power state: it picks the switch icon and gates every color, brightness and
     * temperature command sent to the zone.
     */
    private boolean isZoneOn = false;
    private int colorChoosed = Color.RED;
    /**
     * Both values are always sent together, so moving one slider also resends the last stored
     * value of the other.
     */
    private int temperatureChoosed = 0;
    private int brightnessChoosed = 0;
    /**
     * Remote button number shown beside the control icon; 0 means no button, which hides the
     * label.
     */
    private int controlButtonSelected = 0;
    /**
     * True only while the latest input came from the color picker; presets and both sliders reset
     * it to false.
     */
    private boolean colorSetted = false;
    private boolean buttonAssigned = false;
    protected GradientView mGradientView;

    /**
     * Current zone to control
     */
    private TelinkZone mCurrentZone;

    /**
     * Packs the zone's identifying bytes and its TelinkStatus into the arguments; onCreate uses
     * NEW to decide between looking up a zone and creating one.
     */
    public static ZoneDetailFragment newInstance(byte[] zone, TelinkStatus isNew) {

        Bundle args = new Bundle();
        args.putByteArray(ZONE, zone);
        args.putSerializable(NEWZONE, isNew);

        ZoneDetailFragment fragment = new ZoneDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * If the context is not a BaseHomeMvp, the cast failure is only printed and mListener stays
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // The lookup runs even for a NEW zone, but in that case its result is replaced on the
            // next branch and setCurrentZone is not called here.
            mCurrentZone = mListener.getZonePresenter().getZone(getArguments().getByteArray(ZONE));
            if (getArguments().getSerializable(NEWZONE) == TelinkStatus.NEW) {
                mCurrentZone = mListener.getZonePresenter().createNewZone();
            } else {
                mListener.getZonePresenter().setCurrentZone(mCurrentZone);
            }
            // Preselecting the members fills the presenter's selected-light list, which
            // fillZoneData displays and checkIfHasFixtureSelected tests; a zone with null or empty
            // members starts with nothing selected.
            if (mCurrentZone != null && mCurrentZone.getMembers() != null && !mCurrentZone.getMembers().isEmpty()) {
                for (TelinkLight telinkLight : mCurrentZone.getMembers()) {
                    mListener.getZonePresenter().selectFixture(telinkLight);
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views here; listeners are attached in onViewCreated once every widget
        // reference is set.
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        mGradientView = (GradientView) view.findViewById(R.id.color_picker);
        mZoneName = (CustomEditText) view.findViewById(R.id.device_name);
        mNumberOfLights = (CustomTextView) view.findViewById(R.id.number_of_lights);
        mLightNames = (CustomTextView) view.findViewById(R.id.light_names);
        mControlButtonSelected = (CustomTextView) view.findViewById(R.id.number_of_controls);
        mEditZoneButton = view.findViewById(R.id.edit_zone_button);
        mAddLightButton = view.findViewById(R.id.add_new_light_button);
        mSelectControl = view.findViewById(R.id.select_control);
        mZoneSwitchButton = (ImageView) view.findViewById(R.id.switch_button);
        mControlButton = (ImageView) view.findViewById(R.id.control_icon);
        mDeleteButton = view.findViewById(R.id.delete_button);
        mTemperatureSlider = (SeekBar) view.findViewById(R.id.temperature_slider);
        mBrightnessSlider = (SeekBar) view.findViewById(R.id.brightness_slider);
        mFirstPreset = (PresetButtonView) view.findViewById(R.id.first_preset);
        mSecondPreset = (PresetButtonView) view.findViewById(R.id.second_preset);
        mThirdPreset = (PresetButtonView) view.findViewById(R.id.third_preset);
        mMusicSwitch = (MusicSwitch) view.findViewById(R.id.switch_music);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presets are reset to unselected before any listener exists, so the reset cannot trigger
        // a preset action.
        setupPresets();
        setupListeners();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the toolbar's right button label to Save; its click handler is installed in
        // setupListeners through setRightToolbarButton.
        mListener.configToolbar(getString(R.string.title_zones), true, true, getString(R.string.save));
        mListener.showBottomTab();
        // Runs on every resume, so returning from AddFixturesToZoneFragment refreshes the light
        // count and names from the presenter.
        fillZoneData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setupPresets() {
        mFirstPreset.setUpSelectedItem(getActivity(), false);
        mSecondPreset.setUpSelectedItem(getActivity(), false);
        mThirdPreset.setUpSelectedItem(getActivity(), false);
    }

    private void setupListeners() {

        mListener.getMusicPresenter().checkAudioPermission();
        // Turning music on also forces the zone to count as on and shows the on icon before the
        // music listener starts with this zone; turning it off only stops the listener and leaves
        // power state and icon unchanged.
        mMusicSwitch.setupMusicSwitch(mListener.getMusicPresenter().checkMusicModeEnabled(), new MusicSwitch.OnStartMusicListener() {
            @Override
            public void onSwitchStateChanged(boolean isChecked) {
                if (isChecked) {
                    isZoneOn = true;
                    mZoneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                    mListener.getMusicPresenter().startsMusicListener(mCurrentZone);
                } else {
                    mListener.getMusicPresenter().stopsMusicListener();
                }
            }
        });

        mSelectControl.setVisibility(View.VISIBLE);

        mSelectControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens with the current button preselected. The choice is only stored
                // in fields and shown in the views here; nothing is sent to the zone.
                new RemotesPickerDialogFragment(controlButtonSelected, new RemotesPickerDialogFragment.RemoteButtonsSelectedListener() {
                    @Override
                    public void onButtonSelected(int buttonSelected) {
                        buttonAssigned = true;
                        controlButtonSelected = buttonSelected;

                        // A choice of 0 means no button: the number label is hidden and the
                        // control_off icon is shown.
                        if (buttonSelected != 0) {
                            mControlButtonSelected.setVisibility(View.VISIBLE);
                            mControlButtonSelected.setText(String.valueOf(controlButtonSelected));
                            mControlButton.setImageDrawable(getResources().getDrawable(R.mipmap.control_only));
                        } else {
                            mControlButtonSelected.setVisibility(View.GONE);
                            mControlButtonSelected.setText(String.valueOf(controlButtonSelected));
                            mControlButton.setImageDrawable(getResources().getDrawable(R.mipmap.control_off));
                        }
                    }
                }).show(getActivity().getSupportFragmentManager(), "REMOTES_DIALOG");

            }
        });

        mGradientView.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView view, int color) {
                // Every picked color is stored, but it is sent to the zone only while the zone is
                // on and some fixture is selected.
                if (checkIfHasFixtureSelected() && isZoneOn) {
                    mCurrentZone.setColor(color);
                }
                colorChoosed = color;
                colorSetted = true;
            }
        });

        mFirstPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirstPreset.setUpSelectedItem(getActivity(), true);
                mSecondPreset.setUpSelectedItem(getActivity(), false);
                mThirdPreset.setUpSelectedItem(getActivity(), false);

                colorSetted = false;

                // Index 0 of the preset array is passed as temperature and index 1 as brightness.
                // Moving the sliders fires their change listeners, which send the new levels to
                // the zone if it is on.
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_1)[0], TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_1)[1]);
            }
        });

        mSecondPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirstPreset.setUpSelectedItem(getActivity(), false);
                mSecondPreset.setUpSelectedItem(getActivity(), true);
                mThirdPreset.setUpSelectedItem(getActivity(), false);

                colorSetted = false;

                // Same as the first preset, using the PRESET_2 values.
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_2)[0], TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_2)[1]);

            }
        });

        mThirdPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mFirstPreset.setUpSelectedItem(getActivity(), false);
                mSecondPreset.setUpSelectedItem(getActivity(), false);
                mThirdPreset.setUpSelectedItem(getActivity(), true);

                colorSetted = false;

                // Same as the first preset, using the PRESET_3 values.
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[0], TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[1]);

            }
        });

        mZoneName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The zone name follows every keystroke, including the setText call in
                // fillZoneData, so the zone object always holds the field's current text.
                if (mCurrentZone != null) {
                    mCurrentZone.setName(String.valueOf(charSequence));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mZoneSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and icon always toggle, even with no fixture selected; only the turnOn
                // or turnOff command depends on the fixture check.
                if (isZoneOn) {
                    isZoneOn = false;
                    mZoneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
                    if (checkIfHasFixtureSelected()) {
                        mCurrentZone.turnOff();
                    }
                } else {
                    isZoneOn = true;
                    mZoneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                    if (checkIfHasFixtureSelected()) {
                        mCurrentZone.turnOn();
                    }
                }
            }
        });

        mBrightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so progress set by code (presets, fillZoneData) also sends
                // the combined level to the zone.
                brightnessChoosed = progress;

                if (checkIfHasFixtureSelected() && isZoneOn) {
                    // Both sliders send the single value built by translateWYLevelsColor from the
                    // stored temperature and brightness, never one level alone.
                    mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
                }

                colorSetted = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mTemperatureSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                temperatureChoosed = progress;

                if (checkIfHasFixtureSelected() && isZoneOn) {
                    // Uses the same combined temperature and brightness value as the brightness
                    // slider.
                    mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
                }
                colorSetted = false;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mAddLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds the light picker to the back stack; returning from it runs onResume, which
                // redraws the selected lights.
                NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, new AddFixturesToZoneFragment(), true);
            }
        });

        mListener.setRightToolbarButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler only reports validation errors: an empty name is reported first,
                // and the missing-light message appears only when a name is present.
                if (String.valueOf(mZoneName.getText()) == null || String.valueOf(mZoneName.getText()).isEmpty()) {
                    mListener.showMessageByString(getString(R.string.error_zone_name_failure));
                } else {
                    if (mListener.getZonePresenter().getSelectedTelinkLights() == null || (mListener.getZonePresenter().getSelectedTelinkLights().size() <= 0)) {
                        mListener.showMessageByString(getString(R.string.no_light_selected_failure));
                    }
                }

            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter asks first, removes the zone and goes back to the Zones list.
                mListener.getZonePresenter().removeZoneOnDetail();
            }
        });
    }

    /**
     * Starts from the "no lights" placeholders and then overwrites them from the current zone and
     * the presenter's selected lights.
     */
    private void fillZoneData() {
        mNumberOfLights.setText(R.string.no_lights_selected);
        mLightNames.setText(R.string.no_lights_selected_holder);
        List<TelinkLight> selectedLights = new ArrayList<>();

        if (mCurrentZone != null) {

            // Check if it has Binded remote
            if (mListener.getZonePresenter().checkIfIsRemoteIsBinded(mCurrentZone)) {
                // The bound remote's button number is the first byte of the zone address;
                // setRemotesView, called just below, sets the same value and also updates
                // visibility and the icon.
                controlButtonSelected = mCurrentZone.getAddress()[0];
                mControlButtonSelected.setText(String.valueOf(controlButtonSelected));
            } else {
                controlButtonSelected = 0;
                mControlButtonSelected.setVisibility(View.GONE);
            }

            mZoneName.setText(mCurrentZone.getName());
            selectedLights = mListener.getZonePresenter().getSelectedTelinkLights();

            setRemotesView();

            // isZoneOn is set before the sliders move, so restoring a powered zone's levels also
            // sends them back through the slider listeners.
            if (mCurrentZone.getStatus() != null) {
                isZoneOn = mCurrentZone.getStatus().isPower();
                setBrightnessAndTemperature(mCurrentZone.getStatus().getTemperature(), mCurrentZone.getStatus().getBrightness());
                if (mCurrentZone.getStatus().isColorSet()) {
                    // The color picker is restored only when the status says a color was set;
                    // otherwise it keeps its previous color.
                    colorChoosed = ColorHelper.convertRGBtoInt(mCurrentZone.getStatus().getRed(), mCurrentZone.getStatus().getGreen(), mCurrentZone.getStatus().getBlue());
                    mGradientView.setColor(colorChoosed);
                }
            }
        }

        // Makes the switch icon match isZoneOn, which comes from the zone status when there is
        // one, and otherwise keeps its previous value.
        if (isZoneOn) {
            isZoneOn = true;
            mZoneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
        } else {
            isZoneOn = false;
            mZoneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
        }

        // Builds a list such as "Desk; Hall; Porch." for three lights. A light without a name is
        // shown by the text StringsHelper builds from its first address byte.
        if (selectedLights != null && !selectedLights.isEmpty()) {
            // The count uses "Lights" even for a single light, and Locale.US keeps the digits
            // Western.
            mNumberOfLights.setText(String.format(Locale.US, "%d Lights", selectedLights.size()));
            String textToAppend = "";
            for (TelinkLight telinkLight : selectedLights) {
                // indexOf returns the first equal element, so a light is treated as the last one
                // only when no equal entry comes before it in the list.
                if (selectedLights.indexOf(telinkLight) == selectedLights.size() - 1) {
                    if (telinkLight.getName() != null && !telinkLight.getName().isEmpty()) {
                        textToAppend += telinkLight.getName();
                    } else {
                        textToAppend += StringsHelper.getUnsignedByteName(telinkLight.getAddress()[0]);
                    }
                } else {
                    if (telinkLight.getName() != null && !telinkLight.getName().isEmpty()) {
                        textToAppend += telinkLight.getName() + "; ";
                    } else {
                        textToAppend += StringsHelper.getUnsignedByteName(telinkLight.getAddress()[0]) + "; ";
                    }
                }
                mLightNames.setText(textToAppend);
            }
            textToAppend += ".";
            // The label is rewritten inside the loop and once more here with the closing period
            // added.
            mLightNames.setText(textToAppend);
        }
    }

    /**
     * Shows the bound remote's button number with the control_only icon, or hides the number and
     * shows control_off when no remote is bound.
     */
    private void setRemotesView() {
        if (mListener.getZonePresenter().checkIfIsRemoteIsBinded(mCurrentZone)) {
            controlButtonSelected = mCurrentZone.getAddress()[0];
            mControlButtonSelected.setVisibility(View.VISIBLE);
            mControlButtonSelected.setText(String.valueOf(controlButtonSelected));
            mControlButton.setImageDrawable(getResources().getDrawable(R.mipmap.control_only));
        } else {
            controlButtonSelected = 0;
            mControlButtonSelected.setVisibility(View.GONE);
            mControlButtonSelected.setText(String.valueOf(controlButtonSelected));
            mControlButton.setImageDrawable(getResources().getDrawable(R.mipmap.control_off));
        }
    }

    /**
     * Stores both levels first so the slider listeners fired by setProgress send these values.
     * Example: a preset array {a, b} sets temperature a and brightness b. The animated setProgress
     * overload exists only from API 24.
     */
    private void setBrightnessAndTemperature(int temperature, int brightness) {
        temperatureChoosed = temperature;
        brightnessChoosed = brightness;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBrightnessSlider.setProgress(brightnessChoosed, true);
            mTemperatureSlider.setProgress(temperatureChoosed, true);
        } else {
            mBrightnessSlider.setProgress(brightnessChoosed);
            mTemperatureSlider.setProgress(temperatureChoosed);
        }
    }

    /**
     * True when the zone has members or the presenter has selected lights. It dereferences
     * mCurrentZone, so callers need a non-null zone.
     */
    private boolean checkIfHasFixtureSelected() {
        return (mCurrentZone.getMembers() != null && !mCurrentZone.getMembers().isEmpty()) || (mListener.getZonePresenter().getSelectedTelinkLights() != null && mListener.getZonePresenter().getSelectedTelinkLights().size() > 0);
    }
}
