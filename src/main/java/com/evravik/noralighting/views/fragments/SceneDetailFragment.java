/*
 * Shows and edits a single lighting scene: its name, zone membership, on/off state, colour,
 * brightness/temperature presets and sliders, and music mode. onCreate resolves the scene from the
 * argument MAC, or creates a new one, and copies its members into the scene presenter's zone
 * selection. The screen reads that shared selection back on every resume and when deciding whether
 * edits may be pushed to the scene. UI changes are sent live to the scene only while it has
 * members or zones are selected, and are also kept in local fields. The toolbar Save button hands
 * those fields to the presenter's saveScene. The host activity must implement BaseHomeMvp, since
 * every presenter is reached through it.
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
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTextView;
import com.evravik.noralighting.widgets.GradientView;
import com.evravik.noralighting.widgets.MusicSwitch;
import com.evravik.noralighting.widgets.PresetButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SceneDetailFragment extends Fragment{

    private static final int MAX_TEMPERATURE = 250;
    private static final int MIN_INTENSITY = 10;
    private boolean isSceneOn = false;
    private int colorChoosed = Color.RED;
    private int temperatureChoosed = 0;
    private int brightnessChoosed = 0;
    /**
     * Marks whether the last lighting choice was a colour from the gradient. Presets and either
     * slider reset it to false, so whichever input the user touched last decides the mode that
     * Save sends.
     */
    private boolean colorSetted = false;

    protected GradientView mGradientView;
    private MusicSwitch mMusicSwitch;

    private CustomEditText mSceneName;

    private ImageView mSceneSwitchButton;
    private CustomTextView mNumberOfZones;
    private CustomTextView mZonesNames;
    private View mEditZoneButton;
    private View mAddZoneButton;
    private View mDeleteButton;

    private SeekBar mTemperatureSlider;
    private SeekBar mBrightnessSlider;

    private PresetButtonView mFirstPreset;
    private PresetButtonView mSecondPreset;
    private PresetButtonView mThirdPreset;

    private static final String SCENE = "SCENE";
    private static final String NEWSCENE = "NEWSCENE";

    private TelinkScene mCurrentScene;
    private BaseHomeMvp mListener;


    /**
     * The scene is passed as its MAC bytes and looked up again in onCreate. A status of
     * TelinkStatus.NEW makes onCreate create a fresh scene instead.
     */
    public static SceneDetailFragment newInstance(byte[] sceneMac, TelinkStatus status) {
        Bundle args = new Bundle();
        args.putByteArray(SCENE, sceneMac);
        args.putSerializable(NEWSCENE, status);
        SceneDetailFragment fragment = new SceneDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SceneDetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            // onAttach runs before onCreate, so the listener is set before onCreate uses it. If
            // the cast fails, only the stack trace is printed and mListener stays null.
            mListener = (BaseHomeMvp) context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // The lookup result is replaced when the status is NEW, so a new scene never uses
            // whatever the MAC lookup returned.
            mCurrentScene = mListener.getScenePresenter().getScene(getArguments().getByteArray(SCENE));
            if (getArguments().getSerializable(NEWSCENE) == TelinkStatus.NEW) {
                mCurrentScene = mListener.getScenePresenter().createNewScene();
            }

            // The presenter's shared selection is cleared and then rebuilt from the scene's own
            // members. fillSceneData and checkIfHasSelectedZones read this selection later, so it
            // must hold the scene's zones before the view shows.
            mListener.getScenePresenter().cleanSelectedZones();
            if (mCurrentScene.getMembers() != null && !mCurrentScene.getMembers().isEmpty()){
                for (TelinkZone zone : mCurrentScene.getMembers()){
                    mListener.getScenePresenter().selectZone(zone);
                }
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        mGradientView = (GradientView) view.findViewById(R.id.color_picker);
        mSceneName = (CustomEditText) view.findViewById(R.id.device_name);
        mNumberOfZones = (CustomTextView) view.findViewById(R.id.number_of_lights);
        mZonesNames = (CustomTextView) view.findViewById(R.id.light_names);
        mEditZoneButton = view.findViewById(R.id.edit_zone_button);
        mAddZoneButton = view.findViewById(R.id.add_new_light_button);
        mSceneSwitchButton = (ImageView) view.findViewById(R.id.switch_button);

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

        setupPresets();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        mListener.configToolbar(getString(R.string.title_scenes), true, true,getString(R.string.save));
        mListener.showBottomTab();

        // Runs on every resume, so coming back from AddZonesFragment redraws the zone count and
        // names from the updated selection.
        fillSceneData();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void setupPresets(){
        mFirstPreset.setUpSelectedItem(getActivity(), false);
        mSecondPreset.setUpSelectedItem(getActivity(), false);
        mThirdPreset.setUpSelectedItem(getActivity(), false);
    }

    private void setupListeners(){

        mListener.getMusicPresenter().checkAudioPermission();
        mMusicSwitch.setupMusicSwitch(mListener.getMusicPresenter().checkMusicModeEnabled(), new MusicSwitch.OnStartMusicListener() {
            @Override
            public void onSwitchStateChanged(boolean state) {
                // Turning music on also marks the scene on and swaps in the on icon. Turning it
                // off only stops the listener and leaves isSceneOn and the icon unchanged.
                if (state){
                    isSceneOn = true;
                    mSceneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                    mListener.getMusicPresenter().startsMusicListener(mCurrentScene);
                }else {
                    mListener.getMusicPresenter().stopsMusicListener();
                }
            }
        });

        mGradientView.setOnColorChangedListener(new GradientView.OnColorChangedListener() {
            @Override
            public void onColorChanged(GradientView gradient, int color) {
                // The colour is pushed to the scene only when zones exist. Otherwise neither the
                // colour nor the colour flag is recorded, and Save keeps the previous colour mode.
                if (checkIfHasSelectedZones()) {
                    mCurrentScene.setColor(color);
                    colorChoosed = color;
                    colorSetted = true;
                }
            }
        });

        mFirstPreset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirstPreset.setUpSelectedItem(getActivity(), true);
                mSecondPreset.setUpSelectedItem(getActivity(), false);
                mThirdPreset.setUpSelectedItem(getActivity(), false);
                colorSetted = false;
                // Element 0 of the preset array goes in as temperature and element 1 as
                // brightness, matching the parameter order of setBrightnessAndTemperature.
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
                setBrightnessAndTemperature(TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[0], TelinkPresetBrighTempHelper.getTelinkPreset(Presets.PRESET_3)[1]);
            }
        });


        mSceneName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence chars, int start, int before, int count) {
                if (mCurrentScene != null) {
                    // The name is copied on every keystroke, while there is a scene.
                    mCurrentScene.setName(String.valueOf(chars));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSceneSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local state and icon always toggle, but turnOn/turnOff reach the scene only
                // when it has members or zones are selected.
                if (isSceneOn) {
                    isSceneOn = false;
                    mSceneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
                    if (checkIfHasSelectedZones()) {
                        mCurrentScene.turnOff();
                    }
                } else {
                    isSceneOn = true;
                    mSceneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
                    if (checkIfHasSelectedZones()) {
                        mCurrentScene.turnOn();
                    }
                }
            }
        });

        mBrightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Android also calls this for programmatic setProgress calls, so presets and
                // fillSceneData push values here too. Each change combines this slider's new value
                // with the other slider's last stored value through translateWYLevelsColor. For
                // example, with temperature stored as 40 and brightness moved to 80, the scene
                // receives translateWYLevelsColor(40, 80).
                brightnessChoosed = progress;
                if (checkIfHasSelectedZones()) {
                    mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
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
                if (checkIfHasSelectedZones()) {
                    mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(temperatureChoosed, brightnessChoosed));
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

        mAddZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zones are added on a separate screen; the updated selection is read back by
                // fillSceneData on the next resume.
                NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, AddZonesFragment.newInstance(TelinkType.SCENE), true);
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter asks first, removes the scene and goes back to the Scenes list.
                mListener.getScenePresenter().removeSceneOnDetail();
            }
        });

        mListener.setRightToolbarButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving needs a scene and a non-empty name, then at least one selected zone. Each
                // missing requirement shows its own message and nothing is saved.
                if (mCurrentScene != null && String.valueOf(mSceneName.getText()) != null && !String.valueOf(mSceneName.getText()).isEmpty()) {
                    if (mListener.getScenePresenter().getSelectedZones() != null && mListener.getScenePresenter().getSelectedZones().size() > 0) {
                        mListener.showLoadingView();
                        // In colour mode, brightness and temperature are sent as 0. In white mode
                        // the stored slider values are sent, while colorChoosed is passed either
                        // way. For example, if colour was picked last with brightness 80 and
                        // temperature 40, the call carries (color, 0, 0, true). If a slider was
                        // moved last, it carries (color, 80, 40, false).
                        mListener.getScenePresenter().saveScene(mCurrentScene,
                                String.valueOf(mSceneName.getText()),
                                isSceneOn,
                                colorChoosed,
                                (colorSetted ? 0 : brightnessChoosed),
                                (!colorSetted ? temperatureChoosed : 0),
                                colorSetted);
                    }else{
                        mListener.showMessageByString(getString(R.string.no_zone_selected_failure));
                    }
                }else{
                    mListener.showMessageByString(getString(R.string.error_scene_name_failure));

                }
            }
        });

    }

    private void fillSceneData() {

        // The placeholder texts are set first and stay when there is no scene or no selected zone.
        mNumberOfZones.setText(R.string.no_zones_selected);
        mZonesNames.setText(R.string.no_zones_selected_holder);

        List<TelinkZone> zones = new ArrayList<>();

        if (mCurrentScene != null) {
            mSceneName.setText(mCurrentScene.getName());

            // Zones come from the presenter's selection, not from the scene's members, so
            // additions made on AddZonesFragment show up here.
            zones = mListener.getScenePresenter().getSelectedZones();

            if (mCurrentScene.getStatus() != null) {
                isSceneOn = mCurrentScene.getStatus().isPower();
                // The stored status supplies the power state and the slider positions. The colour
                // is restored into the gradient only when the status says a colour was set.
                setBrightnessAndTemperature(mCurrentScene.getStatus().getTemperature(), mCurrentScene.getStatus().getBrightness());


                if (mCurrentScene.getStatus().isColorSet()){
                    colorChoosed = ColorHelper.convertRGBtoInt(mCurrentScene.getStatus().getRed(), mCurrentScene.getStatus().getGreen(), mCurrentScene.getStatus().getBlue());
                    mGradientView.setColor(colorChoosed);
                }

            }
        }
        // Both branches only sync the switch icon with isSceneOn, which the status above may have
        // just changed.
        if (isSceneOn) {
            isSceneOn = true;
            mSceneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.on_zone));
        } else {
            isSceneOn = false;
            mSceneSwitchButton.setImageDrawable(getResources().getDrawable(R.mipmap.off_zone));
        }

        if (zones != null && !zones.isEmpty()) {
            mNumberOfZones.setText(String.format(Locale.US, "%d Zones", zones.size()));

            // Zone names joined with "; ", falling back to the zone address when unnamed
            String zonesNames = "";
            for (TelinkZone zone : zones) {
                // The last element is found with indexOf, and it gets no "; " separator. An
                // unnamed zone is shown by the first byte of its address. For example, zones
                // "Hall" and "Desk" produce "Hall; Desk" and then "Hall; Desk." after the period
                // below.
                if (zones.indexOf(zone) == zones.size() - 1) {
                    if (zone.getName() != null && !zone.getName().isEmpty()) {
                        zonesNames += zone.getName();
                    } else {
                        zonesNames += (StringsHelper.getUnsignedByteName(zone.getAddress()[0]));
                    }
                } else {
                    if (zone.getName() != null && !zone.getName().isEmpty()) {
                        zonesNames += (zone.getName() + "; ");
                    } else {
                        zonesNames += (StringsHelper.getUnsignedByteName(zone.getAddress()[0])) + "; ";
                    }
                }

                mZonesNames.setText(zonesNames);
            }

            zonesNames += ".";
            mZonesNames.setText(zonesNames);

            // The scene's members are overwritten with the current selection, so zones picked
            // elsewhere become members as soon as the screen resumes.
            mCurrentScene.setMembers(mListener.getScenePresenter().getSelectedZones());
        }
    }

    /**
     * Both fields are stored before moving the sliders, because each slider's listener combines
     * its own progress with the other field. Storing both first lets the first listener call
     * already see the new partner value.
     */
    private void setBrightnessAndTemperature(int temperature, int bright){
        temperatureChoosed = temperature;
        brightnessChoosed = bright;

        // Animated setProgress exists only from API 24 (N); older devices jump to the value
        // without animation.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBrightnessSlider.setProgress(brightnessChoosed, true);
            mTemperatureSlider.setProgress(temperatureChoosed, true);
        }else{
            mBrightnessSlider.setProgress(brightnessChoosed);
            mTemperatureSlider.setProgress(temperatureChoosed);
        }
    }

    private boolean checkIfHasSelectedZones() {
        // Returns true when the scene exists and either already has members or the presenter has a
        // non-empty zone selection; either one is enough to allow live changes.
        return mCurrentScene != null && ((mCurrentScene.getMembers() != null && !mCurrentScene.getMembers().isEmpty()) || (mListener.getScenePresenter().getSelectedZones() != null && mListener.getScenePresenter().getSelectedZones().size() > 0));
    }
}
