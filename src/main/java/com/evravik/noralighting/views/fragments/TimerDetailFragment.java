/*
 * Edits one lighting timer and saves it through the presenter reached via mListener. onCreate
 * either starts a blank TelinkTimer or fetches one from the presenter, and every onResume redraws
 * the screen from that timer. The toolbar save button checks the typed name and the presenter's
 * zone selection, then writes the screen state into the timer and upserts it. Zones belong to the
 * presenter's current selection rather than to this screen, so they are read back from it whenever
 * the screen is redrawn or saved. Delete goes through a yes/no dialog to the presenter, and the
 * delete button is hidden only for NEW timers.
 */
package com.evravik.noralighting.views.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.evravik.noralighting.R;
import com.evravik.noralighting.adapters.DaysOfWeeksAdapter;
import com.evravik.noralighting.enums.TelinkStatus;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.NavigationHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.peripherals.telink.TelinkTimer;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.activities.BaseActivity;
import com.evravik.noralighting.views.fragments.bases.BaseFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.TimePickerDialogFragment;
import com.evravik.noralighting.widgets.CustomEditText;
import com.evravik.noralighting.widgets.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Edit screen for a single timer, new or existing. Switch, slider and picker state lives in fields
 * and is copied into mCurrentTimer by updateTimer, on save and before the zone picker opens. The
 * name is the exception: it is written on every keystroke.
 */
public class TimerDetailFragment extends BaseFragment {

    /**
     * Argument keys: NEWTIMER holds the TelinkStatus, and TIMER holds the int handed to the
     * presenter's getTimer when the status is not NEW.
     */
    private static final String NEWTIMER = "NEWTIMER";
    private static final String TIMER = "TIMER";

    private TelinkTimer mCurrentTimer;
    private TelinkStatus mIsNew;

    private DaysOfWeeksAdapter mDaysOfWeeksAdapter;

    /**
     * True means that side of the timer has a time. updateTimer turns these into the timer's on
     * and off flags, with a null time for a side that is off.
     */
    private boolean isTimerOnSelected = false;
    private boolean isTimerOffSelected = false;

    /**
     * Slider positions, set by the slider listeners and by setBrightnessAndTemperature. They start
     * at 0 and are saved unchanged, even while the sliders are hidden.
     */
    private int temperatureChoosed = 0;
    private int brightnessChoosed = 0;

    /**
     * Times the pickers open on. They start as the moment the fragment is built and are replaced
     * by stored times in fillTimerData or by picker results.
     */
    private DateTime mTimeOnSelected = DateTime.now();
    private DateTime mTimeOffSelected = DateTime.now();

    /**
     * View items
     */
    private CustomEditText mTimerName;
    private CustomTextView mNumberOfZones;
    private CustomTextView mZonesNames;
    private CustomTextView mTimeOn;
    private CustomTextView mTimeOff;
    private ImageView mSwitchOnSelector;
    private ImageView mSwitchOffSelector;
    private SeekBar mTemperatureSlider;
    private SeekBar mBrightnessSlider;
    private RecyclerView mDayOfWeeks;
    private View mAddZoneButton;
    private View mDeleteButton;
    private View mSeekBars;

    public TimerDetailFragment() {
        // Required empty public constructor
    }

    /**
     * For a NEW status the timer int is stored but never read, since onCreate builds an empty
     * TelinkTimer instead.
     */
    public static TimerDetailFragment newInstance(int timer, TelinkStatus isNew) {
        Bundle bundle = new Bundle();
        bundle.putInt(TIMER, timer);
        bundle.putSerializable(NEWTIMER, isNew);
        TimerDetailFragment fragment = new TimerDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, mIsNew and mCurrentTimer both stay null. fillTimerData then shows only
        // the placeholders and leaves the delete button visible.
        if (getArguments() != null) {
            mIsNew = (TelinkStatus) getArguments().getSerializable(NEWTIMER);
            if (mIsNew == TelinkStatus.NEW)
                mCurrentTimer = new TelinkTimer();
            else
                mCurrentTimer = mListener.getTimerPresenter().getTimer(getArguments().getInt(TIMER));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_timer, container, false);
        mTimerName = (CustomEditText) view.findViewById(R.id.device_name);
        mNumberOfZones = (CustomTextView) view.findViewById(R.id.number_of_lights);
        mZonesNames = (CustomTextView) view.findViewById(R.id.light_names);
        mTimeOn = (CustomTextView) view.findViewById(R.id.timer_on_text);
        mTimeOff = (CustomTextView) view.findViewById(R.id.timer_off_text);
        mSwitchOnSelector = (ImageView) view.findViewById(R.id.selector_switch_on);
        mSwitchOffSelector = (ImageView) view.findViewById(R.id.selector_switch_off);
        mTemperatureSlider = (SeekBar) view.findViewById(R.id.temperature_slider);
        mBrightnessSlider = (SeekBar) view.findViewById(R.id.brightness_slider);
        mDayOfWeeks = (RecyclerView) view.findViewById(R.id.list_timers_days);
        mAddZoneButton = view.findViewById(R.id.add_new_light_button);
        mDeleteButton = view.findViewById(R.id.delete_button);
        mSeekBars = view.findViewById(R.id.seek_bar_container);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter has to exist before onResume runs fillTimerData, which calls refreshList on
        // it.
        setupRecycler();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The right-hand toolbar button is labelled with the save string. Its click action is
        // registered in setupListeners.
        mListener.configToolbar(getString(R.string.title_timers), true, true, getString(R.string.save));
        mListener.showBottomTab();
        // This runs on every resume, so zones picked in AddZonesFragment show up on return. The
        // switches, times and sliders are also reloaded from mCurrentTimer, which updateTimer
        // fills on save and before the zone picker opens.
        fillTimerData();
    }

    private void setupRecycler() {
        // A horizontal row of days. updateTimer reads the chosen days back with getSelectedDays.
        mDayOfWeeks.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mDayOfWeeks.setHasFixedSize(true);

        mDaysOfWeeksAdapter = new DaysOfWeeksAdapter(getActivity(), DaysOfWeeksAdapter.DayAdapterType.DETAILED);
        mDayOfWeeks.setAdapter(mDaysOfWeeksAdapter);
    }

    private void setupListeners() {
        mTimerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The name goes straight into mCurrentTimer, because updateTimer never sets it.
                // The setText in fillTimerData fires this too and writes the same name back.
                mCurrentTimer.setTimerName(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mSwitchOnSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the on side shows the slider block, so brightness and temperature are
                // visible only while an on time is set. Switching off keeps mTimeOnSelected, so
                // switching on again reopens the picker on the same time.
                if (isTimerOnSelected) {
                    isTimerOnSelected = false;
                    mTimeOn.setVisibility(View.GONE);
                    mSeekBars.setVisibility(View.GONE);
                    mSwitchOnSelector.setImageDrawable(getResources().getDrawable(R.mipmap.unselected));
                } else {
                    isTimerOnSelected = true;
                    mTimeOn.setVisibility(View.VISIBLE);
                    mSeekBars.setVisibility(View.VISIBLE);
                    mSwitchOnSelector.setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                    TimePickerDialogFragment timePicker =
                            new TimePickerDialogFragment(mTimeOnSelected, mTimerOnListener);
                    // The chosen time comes back through mTimerOnListener, which sets both the
                    // label and mTimeOnSelected.
                    timePicker.show(getActivity().getSupportFragmentManager(), "TIMER-ON-PICKER");
                }
            }
        });
        mSwitchOffSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as the on side, but without the slider block.
                if (isTimerOffSelected) {
                    isTimerOffSelected = false;
                    mTimeOff.setVisibility(View.GONE);
                    mSwitchOffSelector.setImageDrawable(getResources().getDrawable(R.mipmap.unselected));
                } else {
                    isTimerOffSelected = true;
                    mTimeOff.setVisibility(View.VISIBLE);
                    mSwitchOffSelector.setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                    TimePickerDialogFragment timePicker =
                            new TimePickerDialogFragment(mTimeOffSelected, mTimerOffListener);
                    timePicker.show(getActivity().getSupportFragmentManager(), "TIMER-OFF-PICKER");
                }
            }
        });
        // The time label is visible only while its switch is on, so this re-picks a time that is
        // already set.
        mTimeOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialogFragment timePicker =
                        new TimePickerDialogFragment(mTimeOnSelected, mTimerOnListener);
                timePicker.show(getActivity().getSupportFragmentManager(), "TIMER-ON-PICKER");
            }
        });
        mTimeOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimePickerDialogFragment timePicker =
                        new TimePickerDialogFragment(mTimeOffSelected, mTimerOffListener);
                timePicker.show(getActivity().getSupportFragmentManager(), "TIMER-OFF-PICKER");
            }
        });

        // Leaving and returning rebuilds the screen from the timer and the presenter's zone list.
        mAddZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zones are chosen in another fragment and read back through the presenter in
                // fillTimerData and updateTimer. The edits so far go into the timer first, since
                // fillTimerData reloads the screen from it on return.
                updateTimer();
                NavigationHelper.replaceFragment((BaseActivity) getActivity(), R.id.main_container, AddZonesFragment.newInstance(TelinkType.TIMER), true);
            }
        });

        mBrightnessSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including the setProgress calls in
                // setBrightnessAndTemperature, so the field always follows the slider.
                brightnessChoosed = progress;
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
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Checks run in order: name, then zones, and only then the write and upsert. For example,
        // the name "Evening" with an empty presenter selection shows the no-light message and
        // saves nothing.
        mListener.setRightToolbarButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read from the field on screen, not from mCurrentTimer.
                if (String.valueOf(mTimerName.getText()) == null || String.valueOf(mTimerName.getText()).isEmpty())
                    mListener.showMessageByString(getString(R.string.error_timer_name_failure));
                else if (checkIfHasSelectedZones()) {
                    updateTimer();
                    // The same call handles both new and existing timers, because mCurrentTimer is
                    // either the fresh object or the fetched one.
                    mListener.getTimerPresenter().upsertTimer(mCurrentTimer);
                } else {
                    mListener.showMessageByString(getString(R.string.no_light_selected_failure));
                }
            }
        });

        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title and button captions are fixed English text. Only the timer name is
                // formatted into the question.
                new MessageYesNoDialogFragment(getActivity(), "Warning",
                        String.format(Locale.US, "Are you sure you want to delete %s?", mCurrentTimer.getTimerName()),
                        "No, cancel.", "Yes, delete.", new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                    @Override
                    public void onDialogCancel() {

                    }

                    @Override
                    public void onDialogAction(MessageYesNoDialogFragment fragment) {
                        // The presenter asks again, removes the timer and goes back to the list;
                        // until then this screen keeps its timer.
                        mListener.getTimerPresenter().removeTimerOnDetail();
                        fragment.dismiss();
                    }
                }).show(getActivity().getSupportFragmentManager(), "DELETE-TIMER-DIALOG");
            }
        });
    }


    /**
     * Populate the data inside the view depending on the timer type (Existence)
     */
    private void fillTimerData() {
        // Placeholders go in first, so they stay when there is no timer or the zone list is null
        // or empty.
        mNumberOfZones.setText(R.string.no_zones_selected);
        mZonesNames.setText(R.string.no_zones_selected_holder);

        List<TelinkZone> list = new ArrayList<>();
        if (mCurrentTimer != null) {
            mTimerName.setText(mCurrentTimer.getTimerName());
            // Zones shown come from the presenter's selection, not from the timer's own zone list.
            list = mListener.getTimerPresenter().getSelectedZones();
            mDaysOfWeeksAdapter.refreshList(mCurrentTimer.getRepeatDays());

            // A side counts as on only when its stored time is non-null. The timer's on/off flags
            // are not read here.
            isTimerOnSelected = mCurrentTimer.getTimeOn() != null;
            isTimerOffSelected = mCurrentTimer.getTimeOff() != null;

            // A side with no stored time keeps the held time (now() at first), so its picker
            // always opens on a time.
            if (isTimerOnSelected)
                mTimeOnSelected = mCurrentTimer.getTimeOn();
            if (isTimerOffSelected)
                mTimeOffSelected = mCurrentTimer.getTimeOff();

            if (isTimerOnSelected) {
                mTimeOn.setVisibility(View.VISIBLE);
                // Printed as a 12-hour clock with an AM/PM marker. For example, 18:05 becomes
                // "6:05 PM".
                mTimeOn.setText(DateTimeFormat.forPattern("h:mm a").print(mCurrentTimer.getTimeOn()));
                mSwitchOnSelector.setImageDrawable(getResources().getDrawable(R.mipmap.selected));
                mSeekBars.setVisibility(View.VISIBLE);
            } else {
                mSwitchOnSelector.setImageDrawable(getResources().getDrawable(R.mipmap.unselected));
                mTimeOn.setVisibility(View.GONE);
                mSeekBars.setVisibility(View.GONE);
            }

            if (isTimerOffSelected) {
                mTimeOff.setVisibility(View.VISIBLE);
                mTimeOff.setText(DateTimeFormat.forPattern("h:mm a").print(mCurrentTimer.getTimeOff()));
                mSwitchOffSelector.setImageDrawable(getResources().getDrawable(R.mipmap.selected));
            } else {
                mTimeOff.setVisibility(View.GONE);
                mSwitchOffSelector.setImageDrawable(getResources().getDrawable(R.mipmap.unselected));
            }

            // The sliders are set when either value is positive. Both calls pass both values, so
            // with both positive the same values are applied twice. With both at 0 the sliders and
            // fields keep their current values.
            if (mCurrentTimer.getBrightness() > 0)
                setBrightnessAndTemperature(mCurrentTimer.getColorTemp(), mCurrentTimer.getBrightness());

            if (mCurrentTimer.getColorTemp() > 0)
                setBrightnessAndTemperature(mCurrentTimer.getColorTemp(), mCurrentTimer.getBrightness());
        }


        // Builds the count and a "; "-separated name list ending in a period. For example, zones
        // "Kitchen" and "Hall" give "2 Zones" and "Kitchen; Hall.".
        if (list != null && !list.isEmpty()) {
            mNumberOfZones.setText(String.format(Locale.US, "%d Zones", list.size()));

            String names = "";
            for (TelinkZone item : list) {
                // The item at the last index gets no separator. A zone with a null or empty name
                // is labelled through StringsHelper from the first byte of its address.
                if (list.indexOf(item) == (list.size() - 1)) {
                    if (item.getName() != null && !item.getName().isEmpty())
                        names += item.getName();
                    else
                        names += StringsHelper.getUnsignedByteName(item.getAddress()[0]);
                } else {
                    if (item.getName() != null && !item.getName().isEmpty())
                        names += (item.getName() + "; ");
                    else
                        names += (StringsHelper.getUnsignedByteName(item.getAddress()[0]) + "; ");
                }


                mZonesNames.setText(names);

            }
            // The period is added after the loop, and the setText that follows is what finally
            // shows it.
            names += ".";
            mZonesNames.setText(names);
        }
        // A null status from missing arguments also shows the delete button.
        if(mIsNew == TelinkStatus.NEW){
            mDeleteButton.setVisibility(View.GONE);
        }else{
            mDeleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If statements to save all the data inside teh TelinkTimer object
     */
    private void updateTimer() {
        // An unselected side is saved as a false flag with a null time, which fillTimerData reads
        // back as off.
        if (isTimerOnSelected) {
            mCurrentTimer.setTimerOn(true);
            mCurrentTimer.setTimeOn(mTimeOnSelected);
        } else {
            mCurrentTimer.setTimerOn(false);
            mCurrentTimer.setTimeOn(null);
        }
        if (isTimerOffSelected) {
            mCurrentTimer.setTimerOff(true);
            mCurrentTimer.setTimeOff(mTimeOffSelected);
        } else {
            mCurrentTimer.setTimerOff(false);
            mCurrentTimer.setTimeOff(null);
        }

        // Values are copied as they stand, so a hidden slider still saves its last position.
        mCurrentTimer.setBrightness(brightnessChoosed);
        mCurrentTimer.setColorTemp(temperatureChoosed);
        mCurrentTimer.setRepeatDays(mDaysOfWeeksAdapter.getSelectedDays());
        // Takes the presenter's selection at this moment, after checkIfHasSelectedZones has passed
        // when called from save.
        mCurrentTimer.setZones(mListener.getTimerPresenter().getSelectedZones());
    }


    /**
     * Shared by the switch and the label click. It stores the picked time for updateTimer and for
     * the next picker, and shows the dialog's own formatted text.
     */
    private TimePickerDialogFragment.TimerDatePickerActions mTimerOnListener =
            new TimePickerDialogFragment.TimerDatePickerActions() {
                @Override
                public void onStartSelected(DateTime time, String formattedTime) {
                    mTimeOn.setText(formattedTime);
                    mTimeOnSelected = time;
                }
            };

    private TimePickerDialogFragment.TimerDatePickerActions mTimerOffListener =
            new TimePickerDialogFragment.TimerDatePickerActions() {
                @Override
                public void onStartSelected(DateTime time, String formattedTime) {
                    mTimeOff.setText(formattedTime);
                    mTimeOffSelected = time;
                }
            };

    /**
     * Method to set the values on the brightness and temperature sliders
     */
    private void setBrightnessAndTemperature(int temperature, int brightness) {
        // The fields are set directly as well, so they match the requested values even if
        // setProgress leaves the bar unchanged.
        temperatureChoosed = temperature;
        brightnessChoosed = brightness;

        // The animated two-argument setProgress exists only from API 24 (N). Older devices jump
        // straight to the value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mBrightnessSlider.setProgress(brightnessChoosed, true);
            mTemperatureSlider.setProgress(temperatureChoosed, true);
        } else {
            mBrightnessSlider.setProgress(brightnessChoosed);
            mTemperatureSlider.setProgress(temperatureChoosed);
        }
    }


    /**
     * True only when the presenter's selection is non-null and has at least one zone.
     */
    private boolean checkIfHasSelectedZones() {
        return mListener.getTimerPresenter().getSelectedZones() != null && !mListener.getTimerPresenter().getSelectedZones().isEmpty();
    }


}
