/*
 * Shows one light fixture for editing: its name, power, a color picker, brightness and temperature
 * sliders, three presets, a music-mode switch and a factory-reset action. The fixture is looked up
 * by the address in the arguments through the host's fixture presenter on each resume, and
 * fillFixtureData copies its status into the widgets. User edits land in the fields colorChoosed,
 * brightnessChoosed, temperatureChoosed, isFixtureOn and colorSetted, and color and slider changes
 * are sent straight to the fixture while it is on. saveLocalChanges then builds a new status
 * object from those fields and sets it on the fixture. The host activity must implement
 * BaseHomeMvp, which supplies the toolbar, presenters and loading view.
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
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.GradientView;
import com.evravik.noralighting.widgets.MusicSwitch;
import com.evravik.noralighting.widgets.PresetButtonView;

import java.util.Locale;

public class FixtureDetailFragment extends Fragment {
    // ArgumentsMVP
    private static final String FIXTURE = "FIXTURE";

    //Constants
    private static final int MAX_TEMPERATURE = 250;
    private static final int MIN_INTENSITY = 10;

    /**
     * Replaced with the presenter's object on each onResume; null before the first resume or when
     * the presenter no longer lists the address.
     */
    private TelinkLight mCurrentFixture;

    protected GradientView mGradientView;
    private CustomEditText mFixtureName;
    private ImageView mFixtureSwitchButton;
    private MusicSwitch mMusicSwitch;
    private View mResetToFactoryButton;

    private SeekBar mBrightnessSlider;
    private SeekBar mTemperatureSlider;

    private PresetButtonView mFirstPreset;
    private PresetButtonView mSecondPreset;
    private PresetButtonView mThirdPreset;

    /**
     * Local copy of the power state: read from the status in fillFixtureData, flipped by the
     * switch button and set by the music switch. It decides whether color and slider changes are
     * sent live to the device.
     */
    private boolean isFixtureOn = false;
    /**
     * Last color from the picker or from the stored status; only its red, green and blue channels
     * go into the saved status.
     */
    private int colorChoosed = Color.RED;
    /**
     * Both values are SeekBar progress positions, written by setBrightnessAndTemperature and the
     * slider listeners and stored unchanged in TelinkStatus.
     */
    private int temperatureChoosed = 0;
    private int brightnessChoosed = 0;

    /**
     * Lookup key for the fixture, read from the arguments in onCreate.
     */
    private byte[] fixtureAddress;
    private BaseHomeMvp mListener;

    /**
     * True when the last choice was a picker color and false after a preset or slider change. It
     * is saved in the status, and fillFixtureData uses it to decide whether to restore the picker
     * color.
     */
    private boolean colorSetted = false;

    /**
     * Puts the address in the arguments bundle so it survives re-creation of the fragment;
     * onCreate reads it back under the same key.
     */
    public static FixtureDetailFragment newInstance(byte[] fixtureAddress) {
        Bundle args = new Bundle();
        args.putByteArray(FIXTURE, fixtureAddress);
        FixtureDetailFragment fragment = new FixtureDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement BaseHomeMvp, the failed cast is only printed and
            // mListener stays null.
            mListener = (BaseHomeMvp) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments fixtureAddress stays null, and onResume passes that null to the
        // presenter.
        if (getArguments() != null) {
            fixtureAddress = getArguments().getByteArray(FIXTURE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fixture_detail, container, false);
        mGradientView = (GradientView) view.findViewById(R.id.color_picker);
        mFixtureName = (CustomEditText) view.findViewById(R.id.telink_name);
        mFixtureSwitchButton = (ImageView) view.findViewById(R.id.switch_button);
        mResetToFactoryButton = view.findViewById(R.id.delete_button);
        mBrightnessSlider = (SeekBar) view.findViewById(R.id.brightness_slider);
        mTemperatureSlider = (SeekBar) view.findViewById(R.id.temperature_slider);
        mFirstPreset = (PresetButtonView) view.findViewById(R.id.first_preset);
        mSecondPreset = (PresetButtonView) view.findViewById(R.id.second_preset);
        mThirdPreset = (PresetButtonView) view.findViewById(R.id.third_preset);
        mMusicSwitch = (MusicSwitch) view.findViewById(R.id.switch_music);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Presets start unselected, and the listeners are wired after that.
        setupPresets();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar gets a right-hand Save button; setupListeners already set its click handler.
        mListener.configToolbar(getString(R.string.title_fixtures), true, true, getString(R.string.save));
        // The fixture is re-fetched on each resume, so the screen shows the presenter's current
        // object; once a reset has removed it from the list, this gives null.
        mCurrentFixture = mListener.getFixturePresenter().getFixture(fixtureAddress);
        fillFixtureData();
    }

    private void setupPresets() {
        mFirstPreset.setUpSelectedItem(getActivity(), false);
        mSecondPreset.setUpSelectedItem(getActivity(), false);
        mThirdPreset.setUpSelectedItem(getActivity(), false);
    }

    private void setupListeners() {
        // Audio permission is checked before the music switch is set up with the presenter's
        // current music-mode state.
        mListener.getMusicPresenter().checkAudioPermission();

        mMusicSwitch.setupMusicSwitch(mListener.getMusicPresenter().checkMusicModeEnabled(),
                new MusicSwitch.OnStartMusicListener() {
                    @Override
                    public void onSwitchStateChanged(boolean isButtonClicked) {
                        // Turning music on also marks the fixture on and shows the on icon before
                        // the presenter drives mCurrentFixture. Turning it off only stops the
                        // listener and leaves isFixtureOn as it is.
                        if (isButtonClicked) {
                            isFixtureOn = true;
                            mFixtureSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                            mListener.getMusicPresenter().startsMusicListener(mCurrentFixture);
                        } else {
                            mListener.getMusicPresenter().stopsMusicListener();
                        }
                    }
                });

        mFixtureName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The fixture is null before the first onResume and once a reset removed it.
                if (mCurrentFixture != null) {
                    mCurrentFixture.setName(String.valueOf(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mGradientView.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView view, int color) {
                // The color reaches the device only while it is on, but it is always stored and
                // saved locally, so a color picked while off is kept in the status.
                if (isFixtureOn) {
                    mCurrentFixture.setColor(color);
                }

                colorChoosed = color;
                colorSetted = true;
                saveLocalChanges();
            }
        });

        mFirstPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one preset is highlighted. Index 0 of the preset array is the
                // temperature and index 1 the brightness, matching setBrightnessAndTemperature's
                // parameter order. Moving the sliders runs their listeners with fromUser false, so
                // the fixture is updated if it is on, but the preset is not saved locally.
                mFirstPreset.setUpSelectedItem(getActivity(), true);
                mSecondPreset.setUpSelectedItem(getActivity(), false);
                mThirdPreset.setUpSelectedItem(getActivity(), false);
                colorSetted = false;
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_1)[0],
                        TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_1)[1]);
            }
        });
        mSecondPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstPreset.setUpSelectedItem(getActivity(), false);
                mSecondPreset.setUpSelectedItem(getActivity(), true);
                mThirdPreset.setUpSelectedItem(getActivity(), false);
                colorSetted = false;
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_2)[0],
                        TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_2)[1]);
            }
        });
        mThirdPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstPreset.setUpSelectedItem(getActivity(), false);
                mSecondPreset.setUpSelectedItem(getActivity(), false);
                mThirdPreset.setUpSelectedItem(getActivity(), true);
                colorSetted = false;
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[0],
                        TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[1]);
            }
        });
        mFixtureSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends power to the device and flips isFixtureOn; the new power state goes into
                // the stored status only at the next saveLocalChanges.
                if (isFixtureOn) {
                    mCurrentFixture.turnOff();
                    isFixtureOn = false;
                    mFixtureSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
                } else {
                    mCurrentFixture.turnOn();
                    isFixtureOn = true;
                    mFixtureSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                }
            }
        });

        mTemperatureSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each slider sends the pair (temperature, brightness) through
                // Telink.translateWYLevelsColor, so each uses the other slider's last value.
                // Programmatic moves (fromUser false) still reach the device but are not saved
                // locally.
                temperatureChoosed = progress;
                if (isFixtureOn) {
                    mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
                }
                colorSetted = false;
                if (fromUser) {
                    saveLocalChanges();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mBrightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the temperature slider: any change clears colorSetted, and a change made
                // by the user also saves.
                brightnessChoosed = progress;
                if (isFixtureOn) {
                    mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
                }
                colorSetted = false;
                if (fromUser) {
                    saveLocalChanges();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mResetToFactoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fixture belongs to a zone, the returned name turns the prompt into a
                // warning that names that zone; a null result keeps the generic reset message.
                String zoneName = mListener.getFixturePresenter().checkIfFixtureIsAttachedToAZone(mCurrentFixture);
                MessageYesNoDialogFragment messageYesNoDialogFragment = new MessageYesNoDialogFragment(
                        getActivity(), getString(R.string.please_confirm),
                        zoneName != null ? String.format(Locale.US,
                                "Fixture is included in %s zone. Are you sure you want to reset to factory defaults anyway? The fixture will be removed from the zone",
                                zoneName)
                                : getString(R.string.reset_to_factory_default),
                        "No, cancel", "Yes, reset",
                        new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                            @Override
                            public void onDialogAction(MessageYesNoDialogFragment dialog) {
                                dialog.dismiss();
                                // The presenter resets this fixture, drops it from the list and
                                // leaves for Fixtures when no other fixture is left listed.
                                mListener.getFixturePresenter().resetFixtureToFactoryOnHome(mCurrentFixture);
                            }

                            @Override
                            public void onDialogCancel() {
                            }
                        });
                messageYesNoDialogFragment.show(getActivity().getSupportFragmentManager(), "RESET_TO_DEFAULT");
            }
        });

        mListener.setRightToolbarButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a fixture; once a reset removed it the button does nothing.
                if (mCurrentFixture != null) {
                    mListener.showLoadingView();
                    saveLocalChanges();
                }
            }
        });
    }

    private void fillFixtureData() {
        if (mCurrentFixture != null) {
            mCurrentFixture.getStatus().setOnline(true);
            // A missing or empty name falls back to a label built from the first byte of the
            // peripheral's current address.
            if (mCurrentFixture.getName() != null && !mCurrentFixture.getName().isEmpty()) {
                mFixtureName.setText(mCurrentFixture.getName());
            } else {
                mFixtureName.setText(StringsHelper.getUnsignedByteName(mCurrentFixture.getPeripheral().currentAddress[0]));
            }
            // The power icon follows the stored power flag.
            isFixtureOn = mCurrentFixture.getStatus().isPower();
            if (isFixtureOn) {
                isFixtureOn = true;
                mFixtureSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
            } else {
                isFixtureOn = false;
                mFixtureSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
            }
            // Moving the sliders here runs their listeners with fromUser false: restored values
            // are sent to the device if it is on, but they are not saved back.
            setBrightnessAndTemperature(mCurrentFixture.getStatus().getTemperature(),
                    mCurrentFixture.getStatus().getBrightness());
            // The picker is restored only when the status recorded a picker color; otherwise
            // colorChoosed keeps its last value.
            colorSetted = mCurrentFixture.getStatus().isColorSet();
            if (colorSetted) {
                colorChoosed = Color.argb(1, mCurrentFixture.getStatus().getRed(),
                        mCurrentFixture.getStatus().getGreen(), mCurrentFixture.getStatus().getBlue());
                mGradientView.setColor(colorChoosed);
            }
        }
    }

    /**
     * Records both values, then moves the sliders, with animation on Android N (API 24) and later,
     * where setProgress(int, boolean) exists.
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
     * Does nothing without a fixture. Otherwise it builds a new status that keeps only the MAC of
     * the old one and is always marked online. The color is split into channels; for example, the
     * default Color.RED gives r 255, g 0 and b 0.
     */
    private void saveLocalChanges() {
        if (mCurrentFixture != null) {
            int r = Color.red(colorChoosed);
            int g = Color.green(colorChoosed);
            int b = Color.blue(colorChoosed);
            TelinkStatus telinkStatus = new TelinkStatus(mCurrentFixture.getStatus().getMac(),
                    true, isFixtureOn, r, g, b, brightnessChoosed, temperatureChoosed, colorSetted);
            mCurrentFixture.setStatus(telinkStatus);
        }
    }
}
