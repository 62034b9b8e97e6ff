/*
 * Holds one timer in a converted form: on and off times as text, days as numeric IDs, brightness
 * as a fraction of the maximum and temperature as a value from 0 to 1, along with the zones it
 * applies to. The constructor does each conversion, and the getters undo them. They turn the
 * fraction back into a brightness level, the temperature value back into one of four kelvin values
 * and the time text into a 12-hour form.
 */
package com.evravik.noralighting.peripherals.telink;

import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TimerCognito extends EntityCognito {

    private int id;
    private String name;
    private boolean timerOn;
    private String timeOn;
    private List<Integer> days;
    private float brightness;
    private float temperature;
    private boolean timerOff;
    private String timeOff;
    private List<ZoneCognito> zones;

    public TimerCognito(int id, String name, boolean timerOn, DateTime timeOn, DaysOfWeeks[] days, float brightness, float temperature, boolean timerOff, DateTime timeOff) {
        this.id = id;
        this.name = name;
        if (timerOn)
            this.timeOn = timeOn.toString("h:mm a", Locale.US).toUpperCase();
        if (timerOff)
            this.timeOff = timeOff.toString("h:mm a", Locale.US).toUpperCase();
        this.days = new ArrayList<>();
        for (DaysOfWeeks day : days)
            this.days.add(day.getId());
        // The timer's light level (0-250) as a fraction; getBrightness gives the level back.
        this.brightness = (1.0f * brightness) / TelinkPresetBrighTempHelper.BRIGHTNESS_MAX;
        // Only 2700, 3000, 3500 and 4000 K are mapped. Any other value leaves the field at 0,
        // which getTemperature reads back as 4000.
        if (temperature == 2700f)
            this.temperature = 1.0f;
        else if (temperature == 3000f)
            this.temperature = 0.65f;
        else if (temperature == 3500f)
            this.temperature = 0.35f;
        else if (temperature == 4000f)
            this.temperature = 0.0f;
        this.timerOn = timerOn;
        this.timerOff = timerOff;
    }

    public List<ZoneCognito> getMembers() {
        return zones;
    }

    public void setMembers(List<ZoneCognito> members) {
        this.zones = members;
    }

    public int getId() {
        return id;
    }

    public String getTimerName() {
        return name;
    }

    public boolean isTimerOn() {
        return timerOn;
    }

    public String getTimeOn() {
        if (timeOn != null) {
            // The field is overwritten with its normalized form. Text made by the constructor with
            // Locale.US already holds AM or PM and is returned unchanged.
            timeOn = timeOn.toUpperCase();
            timeOn = timeOn.replace("P. M.", "PM");
            timeOn = timeOn.replace("A. M.", "AM");

            // Text without AM or PM is read as 24-hour H:mm: 18:30 gives 6:30 PM, 12:15 gives
            // 12:15 PM and 0:45 gives 12:45 AM. An hour that is not a number makes parseInt throw.
            if (!timeOn.contains("AM") && !timeOn.contains("PM")) {

                String[] times = timeOn.trim().split(":");

                if (times.length != 2)
                    return null;

                int tempTime = Integer.parseInt(times[0]);

                if (tempTime >= 12) {
                    if (tempTime == 12)
                        tempTime = 24;

                    tempTime = tempTime - 12;
                    return tempTime + ":" + times[1] + " PM";
                } else {
                    if (tempTime == 0) {
                        tempTime = 12;
                    }
                    return tempTime + ":" + times[1] + " AM";
                }
            }
            return timeOn;
        }
        return null;
    }

    public List<Integer> getDays() {
        return days;
    }

    public float getBrightness() {
        return (brightness * TelinkPresetBrighTempHelper.BRIGHTNESS_MAX);
    }

    public float getTemperature() {
        // Exact float comparisons match because the constructor stores these same literals; a
        // value above 0.1 that matches none of them falls back to 3000.
        if (temperature == 1.0f)
            return 2700f;
        else if (temperature == 0.65f)
            return 3000f;
        else if (temperature == 0.35f)
            return 3500f;
        else if (temperature <= 0.1f)
            return 4000f;
        else
            return 3000f;
    }

    public boolean isTimerOff() {
        return timerOff;
    }

    public String getTimeOff() {
        if (timeOff != null) {
            // Applies the same normalization and 24-hour conversion as getTimeOn to the off time.
            timeOff = timeOff.toUpperCase();
            timeOff = timeOff.replace("P. M.", "PM");
            timeOff = timeOff.replace("A. M.", "AM");

            if (!timeOff.contains("AM") && !timeOff.contains("PM")) {

                String[] times = timeOff.trim().split(":");

                if (times.length != 2)
                    return null;

                int tempTime = Integer.parseInt(times[0]);
                if (tempTime >= 12) {
                    if (tempTime == 12)
                        tempTime = 24;
                    tempTime = tempTime - 12;
                    return tempTime + ":" + times[1] + " PM";
                } else {
                    if (tempTime == 0) {
                        tempTime = 12;
                    }
                    return tempTime + ":" + times[1] + " AM";
                }
            }
            return timeOff;
        }
        return null;
    }

}
