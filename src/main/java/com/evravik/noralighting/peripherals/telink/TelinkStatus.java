/*
 * Holds the last known state of one light, zone or scene: power, online flag, whether a colour is
 * set, and colour, brightness and temperature values. Values are stored as floats but read back
 * through int getters. Identity for sorting and equality comes from the text form of the mac
 * bytes.
 */
package com.evravik.noralighting.peripherals.telink;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Arrays;

public class TelinkStatus implements Serializable,Comparable{

  // Constructors
  public TelinkStatus() {
  }

  /**
   * Leaves power and online at false.
   */
  public TelinkStatus(byte[] mac, int red, int green, int blue, int brightness, int temperature,boolean colorSet) {
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.brightness = brightness;
    this.temperature = temperature;
    this.colorSet = colorSet;
    this.mac = mac;
  }

  /**
   * Parameter order is power then online, the reverse of the nine-argument constructor below.
   */
  public TelinkStatus(byte[] mac, boolean power, boolean online) {
    this.mac = mac;
    this.power = power;
    this.online = online;
  }

  public TelinkStatus(byte[] mac, boolean online, boolean power, int red, int green, int blue,
      int brightness, int temperature,boolean colorSet) {
    this.power = power;
    this.red = red;
    this.green = green;
    this.blue = blue;
    this.brightness = brightness;
    this.temperature = temperature;
    this.colorSet = colorSet;
    this.mac = mac;
    this.online = online;
  }

  // Attributes
  private byte[] mac = new byte[] {0x00, 0x00};
  private boolean power = false;
  private boolean colorSet = false;
  private boolean online = false;

  /**
   * These public fields can be written directly, bypassing the setters. Each int getter truncates
   * toward zero, so a red of 12.7 reads as 12.
   */
  public float red = 0, green = 0, blue = 0, brightness = 0, temperature = 0;
  public double colorXRelativePosition = 0;

  // Getters
  public byte[] getMac() {
    return mac;
  }

  public boolean isPower() {
    return power;
  }

  public int getRed() {
    return (int)red;
  }

  public int getGreen() {
    return (int)green;
  }

  public int getBlue() {
    return (int)blue;
  }

  public int getBrightness() {
    return (int) brightness;
  }

  public int getTemperature() {
    return (int)temperature;
  }

  public boolean isColorSet() { return colorSet; }

  public boolean isOnline() { return online; }

  // Setters
  public void setColorSet(boolean colorSet) {this.colorSet = colorSet;  }

  public void setPower(boolean power) {
    this.power = power;
  }

  public void setOnline(boolean online) { this.online = online; }

  public void setRed(int red) {
    this.red = red;
  }

  public void setGreen(int green) {
    this.green = green;
  }

  public void setBlue(int blue) {
    this.blue = blue;
  }

  public void setRed(float red) {
    this.red = red;
  }

  public void setGreen(float green) {
    this.green = green;
  }

  public void setBlue(float blue) {
    this.blue = blue;
  }

  public void setMac(byte[] mac) { this.mac = mac; }

  public void setBrightness(int brightness) {
    this.brightness = brightness;
  }

  public void setTemperature(int temperature) {
    this.temperature = temperature;
  }

  public double getColorXRelativePosition() {
    return colorXRelativePosition;
  }

  public void setColorXRelativePosition(double colorXRelativePosition) {
    this.colorXRelativePosition = colorXRelativePosition;
  }

  @Override
  public int compareTo(@NonNull Object another) {
    // Ordering compares Arrays.toString text. For example, [5, 0] against [12, 0]: '5' follows
    // '1', so the first sorts after the second.
    return Arrays.toString(this.getMac()).compareTo(
            Arrays.toString(((TelinkStatus) another).getMac()));
  }

  @Override
  public boolean equals(Object obj) {
    return Arrays.toString(this.getMac()).equals(
            Arrays.toString(((TelinkStatus) obj).getMac()));
  }
}
