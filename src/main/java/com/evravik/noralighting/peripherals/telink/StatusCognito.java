/*
 * Converts a light status between TelinkStatus and a normalised form. The constructor scales raw
 * channel values into fractions and shifts the mac by a zone or scene base. parseToTelinkStatus
 * undoes both steps for a given TelinkType, so the same type must be passed in both directions or
 * the mac comes back offset. Temperature converts only for four fixed values in each direction.
 */
package com.evravik.noralighting.peripherals.telink;

import com.google.gson.annotations.SerializedName;
import com.evravik.noralighting.enums.TelinkType;

public class StatusCognito {
    /**
     * Red, green and blue are fractions of MAX_COLOR, so a raw 255 becomes 1.0.
     */
    public float red = 0f;

    public float green = 0f;

    public float blue = 0f;

    private static final int MAX_COLOR = 255;

    /**
     * Fraction of MAX_BRIGHTNESS, so a raw 70 becomes 0.5.
     */
    public float brightness = 0f;

    private static final int MAX_BRIGHTNESS = 140;

    /**
     * 1 stands for raw 2700 and 0 for raw 4000, with 0.65 and 0.35 in between.
     */
    public float temperature = 0f;

    private static final int MAX_TEMPERATURE = 250;

    /**
     * For zones and scenes this holds the raw first byte plus the matching base; for other types
     * it holds the byte alone.
     */
    private int mac = 0;

    private boolean power = false;

    /**
     * Gson reads and writes this field under the JSON key colorSetted rather than the field name.
     */
    @SerializedName("colorSetted")
    private boolean colorSet = false;

    /**
     * The constructor sets this to true whatever the source reports.
     */
    private boolean online = false;

    public double colorXRelativePosition = 0.0;

    // <----------------------------------------------------------------------> CONSTRUCTORS DECLARATION //

    public StatusCognito(TelinkStatus telinkStatus, TelinkType telinkType) {
        // A zone mac byte 3 becomes 3 + COGNITO_ZONE_MIN. A scene mac byte 5 becomes 40965. Any
        // other type keeps the byte unchanged.
        switch (telinkType) {
            case ZONE:
                this.mac = (telinkStatus.getMac()[0] & 0xFF) + ZoneCognito.COGNITO_ZONE_MIN;
                break;
            case SCENE:
                this.mac = (telinkStatus.getMac()[0] & 0xFF) + SceneCognito.COGNITO_SCENE_MIN;
                break;
            default:
                this.mac = telinkStatus.getMac()[0] & 0xFF;
                break;
        }
        this.power = telinkStatus.isPower();
        this.colorSet = telinkStatus.isColorSet();
        this.online = true;
        this.red = (float) telinkStatus.getRed() / MAX_COLOR;
        this.green = (float) telinkStatus.getGreen() / MAX_COLOR;
        this.blue = (float) telinkStatus.getBlue() / MAX_COLOR;
        // The multiply and divide by 100 cancel, so this is raw / 140: 70 gives 0.5, and 140 gives
        // 1.0.
        this.brightness = ((((float) telinkStatus.getBrightness() * 100.0f) / MAX_BRIGHTNESS) / 100.0f);
        // Only these four raw values are recognised. Any other value leaves temperature at its
        // initial 0.
        if (telinkStatus.getTemperature() == 2700) {
            this.temperature = 1f;
        } else if (telinkStatus.getTemperature() == 3000) {
            this.temperature = 0.65f;
        } else if (telinkStatus.getTemperature() == 3500) {
            this.temperature = 0.35f;
        } else if (telinkStatus.getTemperature() == 4000) {
            this.temperature = 0f;
        }
        this.colorXRelativePosition = telinkStatus.getColorXRelativePosition();
    }

    // <----------------------------------------------------------------------> PUBLIC METHODS DECLARATION //

    public TelinkStatus parseToTelinkStatus(TelinkType telinkType) {
        TelinkStatus status = new TelinkStatus();
        switch (telinkType) {
            case ZONE:
                // Subtracting the base undoes the constructor, and a zero second byte is added: a
                // scene mac of 40965 gives bytes 5, 0.
                status.setMac(EntityCognito.toByteArray(new int[]{this.mac - ZoneCognito.COGNITO_ZONE_MIN, 0}));
                break;
            case SCENE:
                status.setMac(EntityCognito.toByteArray(new int[]{this.mac - SceneCognito.COGNITO_SCENE_MIN, 0}));
                break;
            default:
                // getMac already appends the zero second byte, so the mac goes out unshifted as
                // two bytes.
                status.setMac(EntityCognito.toByteArray(this.getMac()));
                break;
        }
        status.setOnline(true);
        status.setPower(this.power);
        status.setColorSet(this.colorSet);
        // The products stay floats, so 0.5 red becomes 127.5 with no rounding here.
        status.setRed(this.red * MAX_COLOR);
        status.setGreen(this.green * MAX_COLOR);
        status.setBlue(this.blue * MAX_COLOR);
        // Rounded, so a brightness the constructor divided comes back whole: 0.5 gives 70, and 0.999
        // gives 140.
        status.setBrightness(Math.round(this.brightness * MAX_BRIGHTNESS));
        // The exact comparisons match because the constructor stores these same literals. A value
        // above 0.1 that equals none of them, such as 0.5, leaves the status temperature unset.
        if (this.temperature == 1f) {
            status.setTemperature(2700);
        } else if (this.temperature == 0.65f) {
            status.setTemperature(3000);
        } else if (this.temperature == 0.35f) {
            status.setTemperature(3500);
        } else if (this.temperature <= 0.1f) {
            status.setTemperature(4000);
        }
        return status;
    }

    // <----------------------------------------------------------------------> GETTERS AND SETTERS DECLARATION //

    public int[] getMac() {
        // Returns a new two-element array with a zero second slot, the two-slot layout that
        // parseToTelinkStatus turns into bytes.
        return new int[]{this.mac, 0};
    }

    public void setMac(int mac) {
        this.mac = mac;
    }

    public boolean isPower() {
        return power;
    }

    public void setPower(boolean power) {
        this.power = power;
    }

    public boolean isColorSet() {
        return this.colorSet;
    }

    public void setColorSet(boolean colorSet) {
        this.colorSet = colorSet;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public float getRed() {
        return this.red;
    }

    public void setRed(float red) {
        this.red = red;
    }

    public float getGreen() {
        return this.green;
    }

    public void setGreen(float green) {
        this.green = green;
    }

    public float getBlue() {
        return this.blue;
    }

    public void setBlue(float blue) {
        this.blue = blue;
    }

    public float getBrightness() {
        return this.brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getTemperature() {
        return this.temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public double getColorXRelativePosition() {
        return colorXRelativePosition;
    }

    public void setColorXRelativePosition(double colorXRelativePosition) {
        this.colorXRelativePosition = colorXRelativePosition;
    }
}
