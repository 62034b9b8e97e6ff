/*
 * Defines a repeating lighting schedule for a list of zones, with on and off times, repeat days,
 * brightness and colour temperature. Before the timer is sent, setCurrentTime builds a
 * current-time packet for every light in every zone and sends them as one chain. Only when that
 * chain succeeds does pushTimer hand the timer, with the addresses of all zones, to the first zone
 * to transmit. Ordering and equality use the numeric id only.
 */
package com.evravik.noralighting.peripherals.telink;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.evravik.noralighting.enums.DaysOfWeeks;
import com.evravik.noralighting.managers.TimersManager;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

public class TelinkTimer extends TelinkEntity implements Comparable<TelinkTimer> {

  // Constructors
  public TelinkTimer() {
    // Each timer built this way takes the next id handed out by TimersManager.
    id = TimersManager.getInstance().getNextId();
  }

  public TelinkTimer(int id, String timerName, boolean timerOn, String timeOn,
      List<Integer> selectedDays, float brightness, float colorTemp, boolean timerOff,
      String timeOff) {
    this.id = id;
    this.timerName = timerName;
    this.timerOn = timerOn;
    // Times arrive as text such as 7:30 PM. The parser fills only the time of day, so the date
    // part is the epoch day in the default time zone.
    SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
    // An on time is parsed only when the on flag is set. A parse failure is logged and leaves
    // timeOn null; the off time below follows the same rule.
    if (timerOn) {
      try {
        this.timeOn = new DateTime(format.parse(timeOn));
      } catch (Exception ex) {
        Log.d("TIMER ERROR", ex.getLocalizedMessage());
      }
    }
    // Unboxes the day list into an int array of the same size and order.
    int[] selectedDaysArray = new int[selectedDays.size()];
    int i = 0;
    for (int daysInt : selectedDays) {
      selectedDaysArray[i] = daysInt;
      i++;
    }
    this.repeatDays = this.buildDaysOfWeek(selectedDaysArray);
    this.brightness = brightness;
    this.colorTemp = colorTemp;
    this.timerOff = timerOff;
    if (timerOff) {
      try {
        this.timeOff = new DateTime(format.parse(timeOff));
      } catch (Exception ex) {
        Log.d("TIMER ERROR", ex.getLocalizedMessage());
      }
    }
  }

  /**
   * Maps day numbers to DaysOfWeeks, with 1 as Sunday through 6 as Friday. Any other value, such
   * as 7, 0 or anything out of range, becomes Saturday. The result keeps input length and order,
   * so [2, 7] gives MONDAY, SATURDAY, and duplicates stay duplicated.
   */
  private DaysOfWeeks[] buildDaysOfWeek(int[] daysArray) {
    DaysOfWeeks[] daysOfWeeks = new DaysOfWeeks[daysArray.length];
    int daysOfWeeksCount = 0;
    for (int day : daysArray) {
      switch (day) {
        case 1:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.SUNDAY;
          break;
        case 2:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.MONDAY;
          break;
        case 3:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.TUESDAY;
          break;
        case 4:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.WEDNESDAY;
          break;
        case 5:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.THURSDAY;
          break;
        case 6:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.FRIDAY;
          break;
        default:
          daysOfWeeks[daysOfWeeksCount] = DaysOfWeeks.SATURDAY;
          break;
      }
      daysOfWeeksCount++;
    }
    return daysOfWeeks;
  }

  // Attributes
  private int id;
  private List<TelinkZone> mZones;
  private DaysOfWeeks[] repeatDays;
  /**
   * Gson reads and writes this field under the key name.
   */
  @SerializedName("name") private String timerName;

  public int getId() { return id; }

  public void setId(int id) { this.id = id; }

  public List<TelinkZone> getZones() {
    return mZones;
  }

  public void setZones(List<TelinkZone> mZones) { this.mZones = mZones; }

  public DaysOfWeeks[] getRepeatDays() {
    return repeatDays;
  }

  public void setRepeatDays(DaysOfWeeks[] repeatDays) {
    this.repeatDays = repeatDays;
  }

  public String getTimerName() {
    return timerName;
  }

  public void setTimerName(String timerName) {
    this.timerName = timerName;
  }

  private boolean timerOn;

  public boolean isTimerOn() {
    return timerOn;
  }

  public void setTimerOn(boolean timerOn) {
    this.timerOn = timerOn;
  }

  private DateTime timeOn;

  public DateTime getTimeOn() {
    return timeOn;
  }

  public void setTimeOn(DateTime timeOn) {
    this.timeOn = timeOn;
  }

  private float brightness;

  /**
   * Brightness and colour temperature are stored as floats and truncated on read, so 55.9 gives
   * 55.
   */
  public int getBrightness() {
    return (int) brightness;
  }

  public void setBrightness(float brightness) {
    this.brightness = brightness;
  }

  private float colorTemp;

  public int getColorTemp() {
    return (int) colorTemp;
  }

  public void setColorTemp(float colorTemp) {
    this.colorTemp = colorTemp;
  }

  private boolean timerOff;

  public boolean isTimerOff() {
    return timerOff;
  }

  public void setTimerOff(boolean timerOff) {
    this.timerOff = timerOff;
  }

  private DateTime timeOff;

  public DateTime getTimeOff() {
    return timeOff;
  }

  public void setTimeOff(DateTime timeOff) {
    this.timeOff = timeOff;
  }


  // Logic
  public void setCurrentTime() {
    // The inherited security flag is switched on before any packet is built and stays on
    // afterwards.
    security = true;
    // Counts lights across all zones to size the packet array. A light listed in two zones is
    // counted, and sent a packet, twice. Two zones of 3 and 2 lights give 5 packets.
    int lightsCount = 0;
    for (TelinkZone zone : mZones) {
      lightsCount += zone.getMembers().size();
    }
    // Each 20-byte row allocated here is replaced by the array that buildCommand returns.
    byte[][] timePackets = new byte[lightsCount][20];
    int packetIndex = 0;
    for (TelinkZone zone : mZones) {
      for (TelinkLight light : zone.getMembers()) {
        byte[] buffer = Telink.CommandBuilder.setCurrentTime();
        timePackets[packetIndex] = light.buildCommand(Telink.OP_CODE, buffer);
        packetIndex++;
      }
    }
    // The timer is pushed only after all time packets go out. On error it is not pushed, and the
    // error is logged.
    sendChainedPackets(timePackets, new ProcessResponse<Boolean>() {
      @Override
      public void onSuccess(Boolean data) {
        pushTimer();
      }

      @Override
      public void onError(String errorMessage) {
        Log.d("TIMER ERROR", errorMessage);
      }
    });
  }

  public void pushTimer() {
    // Needs at least one zone. The first zone in the list sends the timer, addressed to every zone
    // in list order.
    byte[][] destinationAddresses = new byte[mZones.size()][];
    int i = 0;
    for (TelinkZone zone : mZones) {
      destinationAddresses[i] = zone.getAddress();
      i++;
    }
    TelinkZone mainZone = mZones.get(0);
    mainZone.setTimer(this,destinationAddresses);
  }

  // Overrides
  @Override
  public int compareTo(@NonNull TelinkTimer another) {
    // Timers sort by ascending id.
    return Integer.compare(this.id, another.id);
  }

  @Override
  public boolean equals(Object obj) {
    TelinkTimer another = (TelinkTimer) obj;
    return this.id == another.id;
  }
}
