/*
 * Groups zones into a scene and applies each light command to all of them. Every command builds
 * one packet, and sendCommandToScene sends it through sendChainedCommands to the address of each
 * member zone, in list order.
 */
package com.evravik.noralighting.peripherals.telink;

import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;

import java.util.ArrayList;
import java.util.List;

public class TelinkScene extends TelinkEntity {

  // Constructors
  public TelinkScene() {
    super.init();
    members = new ArrayList<>();
    parameters = new byte[] {0x00, 0x00, 0x00, 0x00, 0, 0, 0, 0};
  }

  public TelinkScene(String name, byte[] address) {
    super.init();
    this.name = name;
    this.address = address;
    members = new ArrayList<>();
    parameters = new byte[] {0x00, 0x00, 0x00, 0x00, 0, 0, 0, 0};
  }

  /**
   * The copy gets a fresh TelinkStatus, so later status changes on either scene stay separate. The
   * member list and address array are the same objects as in the source. Colour, brightness and
   * temperature pass through the int getters, so fractional values are truncated, and
   * colorXRelativePosition is not copied.
   */
  public static TelinkScene copy(TelinkScene scene) {
    TelinkScene newScene = new TelinkScene();
    newScene.setName(scene.getName());
    newScene.setAddress(scene.getAddress());
    newScene.setMembers(scene.getMembers());
    newScene.setStatus(
        new TelinkStatus(scene.getStatus().getMac(), scene.getStatus().isOnline(),
            scene.getStatus().isPower(), scene.getStatus().getRed(), scene.getStatus().getGreen(),
            scene.getStatus().getBlue(), scene.getStatus().getBrightness(),
            scene.getStatus().getTemperature(),scene.getStatus().isColorSet()));
    return newScene;
  }

  // Attributes
  private List<TelinkZone> members;
  private byte[] parameters;

  public List<TelinkZone> getMembers() {
    return members;
  }

  public void setMembers(List<TelinkZone> members) { this.members = members; }

  public int getNumberOfZones(){ return members.size(); }

  /**
   * Counts member zones whose status reports power on. An empty scene gives 0.
   */
  public int getNumberOfZonesOn() {
    int count = 0;
    for (TelinkZone tZone:members) {
      if(tZone.getStatus().isPower()){
        count++;
      }
    }
    return count;
  }


  // Logic
  @Override public void setBightnessAndTemperature(byte[] levels) {
    // levels must hold at least two values. Index 0 and index 1 go to the command in that order.
    byte[] buffer = Telink.CommandBuilder.setBrightnessAndTemperature(levels[0], levels[1]);
    sendCommandToScene(buffer);
  }

  @Override
  public void turnOnLastConfiguration() {
    // A stored colour is replayed as one packed RGB value. Otherwise the stored temperature and
    // brightness are converted and sent.
    if(getStatus().isColorSet()){
      byte[] buffer = Telink.CommandBuilder.setColor(ColorHelper.convertRGBtoInt(getStatus().getRed(),
              getStatus().getGreen(),getStatus().getBlue()));
      sendCommandToScene(buffer);
    }else {
      getStatus().setColorSet(false);
      // The stored brightness is on the 0-140 scale saveScene keeps; the helper takes a percentage.
      byte[] wy = Telink.translateWYLevelsColor(
              TelinkPresetBrighTempHelper.getRealTemperature(getStatus().getTemperature())
              ,TelinkPresetBrighTempHelper.getRealBrightness(getStatus().getBrightness() * 100 / 140));
      // The brightness percentage above uses integer division, so a stored 70 gives 70 * 100 / 140
      // = 50. The first two bytes of the converted levels form the command.
      byte[] buffer = Telink.CommandBuilder.setBrightnessAndTemperature(wy[0],wy[1]);
      sendCommandToScene(buffer);
    }
  }

  @Override public void turnOn() {
    byte[] buffer = Telink.CommandBuilder.turnOn();
    sendCommandToScene(buffer);
  }

  @Override public void turnOff() {
    byte[] buffer = Telink.CommandBuilder.turnOff();
    sendCommandToScene(buffer);
  }

  @Override
  public void setColor(int rgb) {
    byte[] buffer = Telink.CommandBuilder.setColor(rgb);
    sendCommandToScene(buffer);
  }

  private void sendCommandToScene(byte[] buffer) {
    // One destination per member zone, so an empty scene sends to no addresses.
    byte[][] destinationAddresses = new byte[members.size()][];
    for (int i = 0; i < destinationAddresses.length; i++) {
      destinationAddresses[i] = members.get(i).getAddress();
    }
    sendChainedCommands(buffer, destinationAddresses);
  }
}
