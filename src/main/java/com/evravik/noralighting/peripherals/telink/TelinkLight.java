/*
 * Represents one Telink mesh device reached over Bluetooth LE, built either from a scanned
 * Peripheral or from stored fields. login runs a connect, write and read handshake. It keeps the
 * derived session key and the connected peripheral in state inherited from TelinkEntity.
 * setCredentials uses that key when security is set, and logout clears the connection record.
 * Login results reach the caller only through the mLoginCallback field, so stopLoginCallback
 * silences any handshake still in flight. Ordering and equality both compare the text form of the
 * full address.
 */
package com.evravik.noralighting.peripherals.telink;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.helpers.DelayedActionsHelper;
import com.evravik.noralighting.helpers.StringsHelper;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.interfaces.PeripheralCallback;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.Data;
import com.evravik.noralighting.peripherals.Peripheral;

import java.security.SecureRandom;
import java.util.Arrays;

public class TelinkLight extends TelinkEntity implements Comparable {

  private final static String TAG = "TelinkLight";

  // Constructors
  public TelinkLight(Peripheral peripheral) {
    // Only this constructor sets the peripheral, which getType, login, setCredentials and logout
    // all read.
    this.peripheral = peripheral;
    init();
    this.fullAddress = this.peripheral.currentAddress;
    // The short address is two bytes: the first byte of the current address, then zero, so a
    // first byte of 0x2A gives {0x2A, 0x00}.
    this.address = new byte[] {this.peripheral.currentAddress[0], 0x00};
    // Argument order here is (mac, power, online), so the light starts both powered and online.
    this.status = new TelinkStatus(this.address, true, true);
  }

  /**
   * Restores a light from stored values without calling init(). The peripheral stays null, so
   * getType reports FIXTURE and logout does nothing.
   */
  public TelinkLight(String name, byte[] address, byte[] fullAddress, byte[] newAddress,
      TelinkStatus status) {
    this.name = name;
    this.address = address;
    this.fullAddress = fullAddress;
    this.newAddress = newAddress;
    this.status = status;
  }

  // Attributes
  private Peripheral peripheral;
  /**
   * Holds the caller's login listener. Every asynchronous handshake callback reads this field at
   * call time, so nulling it through stopLoginCallback drops later results.
   */
  private PeripheralCallback<Boolean> mLoginCallback;
  private byte[] fullAddress;
  /**
   * Last login packet built by the handshake, from the random bytes and the username and password
   * arrays.
   */
  private byte[] buffer;

  public Peripheral getPeripheral() {
    return peripheral;
  }

  // Logic

  @Override public String getName() {
    // A stored non-empty name wins. Otherwise the name is built from the first byte of
    // getFixedAddress(), with a prefix chosen by getType.
    if (name != null && !name.isEmpty()) {
      return name;
    }
    return getType() == ScanType.FIXTURE
        ? "Prism " + StringsHelper.getUnsignedByteName(this.getFixedAddress()[0])
        : "Remote " + StringsHelper.getUnsignedByteName(this.getFixedAddress()[0]);
  }

  public byte[] getFullAddress() {
    return fullAddress;
  }

  public ScanType getType() {

    // A device is a remote only when byte 1 of its mesh UUID matches either remote id. A missing
    // peripheral, a missing UUID, or a UUID shorter than two bytes all fall back to FIXTURE.
    return peripheral != null
            && peripheral.meshUUID != null
            && peripheral.meshUUID.length > 1
            && (peripheral.meshUUID[1] == Telink.REMOTE_ID || peripheral.meshUUID[1] == Telink.REMOTE_ID_2)
            ? ScanType.REMOTE
            : ScanType.FIXTURE;
  }

  /**
   * Request user handshake security from TelinkLight
   */
  public void login(
      final Context context,final  String username, final String password,
      PeripheralCallback<Boolean> loginCallback) {
    // Stored first so that the asynchronous callbacks below report through the field rather than
    // through the parameter.
    this.mLoginCallback = loginCallback;

    //if connected and logged in do nothing
    if (FixturesManager.getInstance(context).isConnectedToFixture(this)) {
      if (loginCallback != null) {
        loginCallback.sendResultData(true);
      }
      return;
    }

    // When this device's address matches the peripheral kept by the last successful login, success
    // is reported without reconnecting. logout clears that record.
    if (getPeripheral() != null
        && getPeripheral().getDevice() != null
        && getPeripheral().getDevice().getAddress() != null
        && mLastPeripheralConnected != null
        && mLastPeripheralConnected.getDevice() != null
        && getPeripheral().getDevice().getAddress().equals(mLastPeripheralConnected.getDevice().getAddress())) {
      if (loginCallback != null) {
        loginCallback.sendResultData(true);
      }
      return;
    }

    // Handshake order: connect, write the login packet to the pair characteristic, then read the
    // reply from that same characteristic. A connect, write or read failure reports onError.
    BLECentralPlugin.getInstance().performConnect(peripheral.getDevice().getAddress(),new PeripheralCallback<BluetoothGatt>() {
      @Override
      public void onError(Peripheral peripheral) {
        if(peripheral != null){
          Log.d(TAG, peripheral.getDevice().getAddress());
        }

        if (TelinkLight.this.mLoginCallback != null) {
          TelinkLight.this.mLoginCallback.onError(peripheral);
        }


      }

      @Override
      public void sendResultData(BluetoothGatt data) {
        Log.d(TAG, "Perform Connect data");
        peripheral.setConnected(true);
        // Username, password and the eight random bytes are kept as finals because the read
        // callback must derive the session key from exactly the values sent.
        final byte[] user = Telink.stringToBytes(username, 16);
        final byte[] pwd = Telink.stringToBytes(password, 16);
        final byte[] randm = new byte[8];
        new SecureRandom().nextBytes(randm);
        buffer = Telink.loginData(randm, user, pwd);

        // The write's sendResultData is empty. The handshake continues only from onSuccess, which
        // starts the read of the device reply.
        BLECentralPlugin.getInstance().performWrite(peripheral.getDevice().getAddress(), Telink.SERVICE,
            Telink.MESH_LIGHT_PAIR, buffer, new CallbackContext<byte[]>() {
              @Override
              public void sendResultData(byte[] result) {
              }

              @Override
              public void onError(String errorMessage) {
                if (TelinkLight.this.mLoginCallback != null) {
                  TelinkLight.this.mLoginCallback.onError(peripheral);
                }
              }

              @Override
              public void onSuccess() {
                BLECentralPlugin.getInstance().performRead(peripheral.getDevice().getAddress(), Telink.SERVICE,
                    Telink.MESH_LIGHT_PAIR, new CallbackContext<byte[]>() {
                      @Override public void onError(String errorMessage) {
                        if (TelinkLight.this.mLoginCallback != null) {
                          TelinkLight.this.mLoginCallback.onError(peripheral);
                        }
                      }

                      @Override public void sendResultData(byte[] result) {
                        // Byte 0 of the reply decides the outcome. Any value other than the
                        // encryption-failure code goes on to key derivation.
                        if (result[0] == Telink.BLE_GATT_OP_PAIR_ENC_FAIL) {
                          //encryption failed
                          if (TelinkLight.this.mLoginCallback != null) {
                            TelinkLight.this.mLoginCallback.onError(peripheral);
                          }
                        } else {
                          //get sessionKey
                          mLastSessionKeyConnected = TelinkCrypto.getSessionKey(user, pwd, randm, result);
                          if (mLastSessionKeyConnected != null) {
                            // Recording the peripheral here is what lets the address check at the
                            // top of login skip the handshake next time.
                            mLastPeripheralConnected = peripheral;
                            if (TelinkLight.this.mLoginCallback != null) {
                              TelinkLight.this.mLoginCallback.sendResultData(true);
                            }
                          } else {
                            if (TelinkLight.this.mLoginCallback != null) {
                              TelinkLight.this.mLoginCallback.onError(peripheral);
                            }
                          }
                        }
                      }

                      @Override public void onSuccess() {
                      }
                    });
              }
            });

      }
    });

  }

  /**
   * Pushes network credentials as three writes to the pair characteristic: name, then password,
   * then long-term key. Each write starts only after the previous one succeeds. Any failed write
   * reports the same error message and stops the chain, and onSuccess(true) fires only after the
   * third write.
   */
  public void setCredentials(String username, String password,
      final ProcessResponse<Boolean> listener) {
    //setting new name
    byte[] user = Telink.stringToBytes(username, 16);
    byte[] pwd = Telink.stringToBytes(password, 16);
    // placeholder default long-term key
    byte[] defaultKey = {
        (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        , (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
        , (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    byte[] pairLtk;
    byte[] pairUsername;
    byte[] pairPassword;
    // With security set, the packets come from Telink.getCredentials using the session key saved
    // by the last login, so login must have succeeded first.
    if (security) {
      Data data = Telink.getCredentials(mLastSessionKeyConnected, user, pwd, defaultKey);
      pairLtk = data.getPairLtk();
      pairUsername = data.getPairUsername();
      pairPassword = data.getPairPassword();
    } else {
      //setting new key
      pairLtk = new byte[17];
      pairUsername = new byte[17];
      pairPassword = new byte[17];
      pairLtk[0] = (byte) Telink.BLE_GATT_OP_PAIR_LTK;
      System.arraycopy(defaultKey, 0, pairLtk, 1, 16);
      pairUsername[0] = (byte) Telink.BLE_GATT_OP_PAIR_NETWORK_NAME;
      System.arraycopy(user, 0, pairUsername, 1, 16);
      pairPassword[0] = (byte) Telink.BLE_GATT_OP_PAIR_PASS;
      System.arraycopy(pwd, 0, pairPassword, 1, 16);
    }

    // Finals let the nested callbacks reach the second and third packets.
    final byte[] finalPwdData = pairPassword;
    final byte[] finalLtkData = pairLtk;
    BLECentralPlugin.getInstance()
        .performWrite(peripheral.getDevice().getAddress(), Telink.SERVICE, Telink.MESH_LIGHT_PAIR,
            pairUsername, new CallbackContext<byte[]>() {
              @Override public void sendResultData(byte[] result) {

              }

              @Override public void onError(String errorMessage) {
                listener.onError("ERROR PUSHING CREDENTIALS");
              }

              @Override public void onSuccess() {
                BLECentralPlugin.getInstance().performWrite(peripheral.getDevice().getAddress(),
                    Telink.SERVICE, Telink.MESH_LIGHT_PAIR, finalPwdData,
                    new CallbackContext<byte[]>() {
                      @Override public void sendResultData(byte[] result) {

                      }

                      @Override public void onError(String errorMessage) {
                        listener.onError("ERROR PUSHING CREDENTIALS");
                      }

                      @Override public void onSuccess() {
                        BLECentralPlugin.getInstance()
                            .performWrite(peripheral.getDevice().getAddress(), Telink.SERVICE,
                                Telink.MESH_LIGHT_PAIR, finalLtkData,
                                new CallbackContext<byte[]>() {
                                  @Override public void sendResultData(byte[] result) {
                                  }

                                  @Override public void onError(String errorMessage) {
                                    listener.onError("ERROR PUSHING CREDENTIALS");
                                  }

                                  @Override public void onSuccess() {
                                    listener.onSuccess(true);
                                  }
                                });
                      }
                    });
              }
            });
  }

  public void stopLoginCallback() {
    mLoginCallback = null;
  }

  /**
   * The listener's callback is scheduled with a 6000 delay before colorSet is cleared and reset()
   * runs, and nothing here cancels it.
   */
  public void resetToDefault(ProcessSimpleResponse listener) {
    //reset to default state
    DelayedActionsHelper.performDelayedAction(6000, new ProcessSimpleResponse() {
      @Override
      public void onSuccess() {
        listener.onSuccess();

      }
    });
    this.status.setColorSet(false);
    this.reset();
  }

  /**
   * Log out from TelinkLight
   */
  public void logout() {
    // A light without a peripheral is left untouched.
    if (peripheral != null) {
      BLECentralPlugin.getInstance().performDisconnect(peripheral);
      peripheral.setConnected(false);
      // This is an identity comparison. The shared last-connection record is cleared only when it
      // holds this exact peripheral object, which stops login from short-cutting on this address.
      if(peripheral == TelinkEntity.getLastPeripheralConnected()){
        resetLastConnection();
      }

    }
  }

  @Override
  public int compareTo(@NonNull Object another) {
    // Comparison is on Arrays.toString text, so it is lexicographic by character, not numeric. For
    // example, [10, 0] sorts before [9, 0] because '1' precedes '9'. A null full address yields
    // the text null.
    return Arrays.toString(this.getFullAddress()).compareTo(
        Arrays.toString(((TelinkLight) another).getFullAddress()));
  }

  @Override
  public boolean equals(Object obj) {
    // Two lights are equal when their full addresses print the same text element by element.
    return Arrays.toString(this.getFullAddress()).equals(
        Arrays.toString(((TelinkLight) obj).getFullAddress()));
  }
}
