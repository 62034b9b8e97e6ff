package com.evravik.noralighting.peripherals.telink;

import android.util.Log;

import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.DelayedActionsHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.Peripheral;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;
import org.json.JSONException;

public abstract class TelinkEntity {
    private static final String TAG = "TelinkEntity";
    /**
     * nextInt(32000) gives 0..31999, so the first sequence number starts between 1 and 32000.
     * Math.floor does not change this whole value.
     */
    private static int sequenceNumber = (int) Math.floor(new Random().nextInt(32000) + 1.0);
    public static Peripheral mLastPeripheralConnected;
    public static byte[] mLastSessionKeyConnected;
    protected String name;
    protected byte[] address;
    public TelinkStatus status;
    protected boolean security;
    protected byte[] newAddress;

    public static Peripheral getLastPeripheralConnected() {
        return mLastPeripheralConnected;
    }

    public static byte[] getLastSessionKeyConnected() {
        return mLastSessionKeyConnected;
    }

    /**
     * The connection and key are static, so clearing them stops sending for every entity until a
     * new connection is recorded.
     */
    public static void resetLastConnection() {
        mLastPeripheralConnected = null;
        mLastSessionKeyConnected = null;
        /** restart the packet sequence number at a random value */
        sequenceNumber = (int) Math.floor(new Random().nextInt(32000) + 1.0);
    }

    protected void init() {
        this.name = "";
        this.address = new byte[]{0x0, 0x0};
        this.status = new TelinkStatus(new byte[]{0x0, 0x0}, false, false);
        this.security = true;
    }

    public void fill(String name, TelinkStatus status) {
        this.name = name;
        this.status = status;
    }


    public byte[] getFixedAddress() {
        // A pending new mesh address takes precedence over the current one once it is set.
        return newAddress != null ? newAddress : address;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte[] getAddress() {
        return address;
    }

    public void setAddress(byte[] address) {
        this.address = address;
    }

    public TelinkStatus getStatus() {
        return status;
    }

    public void setStatus(TelinkStatus status) {
        this.status = status;
    }

    public boolean isSecurity() {
        return security;
    }


    public byte[] getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(byte[] newAddress) {
        this.newAddress = newAddress;
    }

    private int getSequenceNumber() {
        // The counter is shared by all entities. It wraps to 0 once it passes 32000 and is then
        // pre-incremented, so values run from 1 to 32001 and 0 is never returned.
        if (sequenceNumber > 32000) {
            sequenceNumber = 0;
        }
        return ++sequenceNumber;
    }

    public void turnOnLastConfiguration() {
        // A stored colour takes precedence over any stored brightness and temperature.
        if (this.getStatus().isColorSet()) { /*turn on the last configured color*/
            this.setColor(ColorHelper.convertRGBtoInt(this.getStatus().getRed(), this.getStatus().getGreen(), this.getStatus().getBlue()));
        } else {

            // A stored brightness of 0 would turn the light on dark, so 250 is sent instead,
            // keeping the stored temperature.
            if (this.getStatus().getBrightness() == 0) { /*turn on with max light*/
                this.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.getRealTemperature(this.getStatus().getTemperature()), TelinkPresetBrighTempHelper.BRIGHTNESS_MAX));
            } else {   /*turn on the last configured brightness (stored on the 0-140 scale) and temperature*/
                this.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.getRealTemperature(this.getStatus().getTemperature()), TelinkPresetBrighTempHelper.getRealBrightness(this.getStatus().getBrightness() * 100 / 140)));
            }
        }

    }

    /**
     * Send turn on command to this light
     */
    public void turnOn() {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.turnOn(), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    /**
     * Send turn off command to this light
     */
    public void turnOff() {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.turnOff(), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    /**
     * Set RGB color to this light
     *
     * @param rgbColor int representing a rgb color
     */
    public void setColor(int rgbColor) {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.setColor(rgbColor), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    /**
     * Set brightness and temperature to this light
     *
     * @param bAndT byte array with brightness and temperature set
     */
    public void setBightnessAndTemperature(byte[] bAndT) {
        // The array must hold at least two bytes. Only the first two are sent.
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.setBrightnessAndTemperature(bAndT[0], bAndT[1]), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    public void setMeshAddress(byte[] newAddress) {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.setMeshAddress(newAddress), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    /**
     * reset the current light
     */
    protected void reset() {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.reset(), BLECentralPlugin.WriteType.WITHOUT_RESPONSE);
    }

    /**
     * Set a selected light to a given group
     */
    public void addToGroup(byte[] address, int group, ProcessResponse<Boolean> listener) {
        // The default write type is used so the listener receives the write result.
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.setGroup(address, group), BLECentralPlugin.WriteType._DEFAULT, listener);
    }

    /**
     * Set a selected light to a given group
     */
    public void addToGroup(byte[] address, int group) {
        this.sendCommand(Telink.OP_CODE, Telink.CommandBuilder.setGroup(address, group), BLECentralPlugin.WriteType._DEFAULT);
    }

    /**
     * Set a timer to this light
     *
     * @param timer     the timer object to set
     * @param addresses array of addresses byte[]
     */
    public void setTimer(TelinkTimer timer, byte[][] addresses) {
        List<byte[]> commands = new ArrayList<>();
        // Each timer id uses two device slots: 2*id for switching on and 2*id+1 for switching off.
        // Id 3 uses slots 6 and 7.
        int idTimeOn = (timer.getId() * 2);
        int idTimeOff = idTimeOn + 1;
        // The same brightness and temperature levels are sent with both the on and the off entry.
        byte[] levels = Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.getRealTemperature(timer.getColorTemp()), timer.getBrightness());
        // Both slots are cleared first, so a time left null ends up removed from the device
        // instead of keeping an older setting.
        commands.add(Telink.CommandBuilder.clearTimer(idTimeOn));
        commands.add(Telink.CommandBuilder.clearTimer(idTimeOff));
        if (timer.getTimeOn() != null) {
            DateTime time = timer.getTimeOn();
            commands.add(Telink.CommandBuilder.setTimer(idTimeOn, timer.getRepeatDays(), true, time, levels[0], levels[1]));
        }
        if (timer.getTimeOff() != null) {
            DateTime time = timer.getTimeOff();
            commands.add(Telink.CommandBuilder.setTimer(idTimeOff, timer.getRepeatDays(), false, time, levels[0], levels[1]));
        }
        this.sendMultipleChainedCommands(commands, addresses);
    }

    /**
     * Clear timer by Slot
     *
     * @param timerSlot int timer slot
     */
    public void clearTimer(int timerSlot) {
        List<byte[]> commands = new ArrayList<>();
        // This uses the same two-slot numbering as setTimer, so slot 3 clears ids 6 and 7.
        int idTimeOn = (timerSlot * 2);
        int idTimeOff = idTimeOn + 1;
        commands.add(Telink.CommandBuilder.clearTimer(idTimeOn));
        commands.add(Telink.CommandBuilder.clearTimer(idTimeOff));
        this.sendChainedCommands(commands);
    }

    /**
     * Method used to build a 20 bytes packet with sequence number, address, op code,
     * vendor id and command
     * @param customOpCode int the operation code
     * @param command byte[] commands to send
     * @return byte[] a 20 long bytes packet to send to a light
     */
    public byte[] buildCommand(int customOpCode, byte[] command) {
        // Packet layout: bytes 0-2 hold the sequence number low byte first, 3-4 are zero, 5-6 hold
        // the target address, 7 holds the op code, 8-9 hold the vendor id high byte first, and
        // 10-19 hold the command. A command longer than 10 bytes makes the array copy throw.
        byte[] buffer = new byte[20];
        int sequenceNumber = this.getSequenceNumber();
        buffer[0] = (byte) (sequenceNumber & 0xFF);
        buffer[1] = (byte) ((sequenceNumber >> 8) & 0xFF);
        buffer[2] = (byte) ((sequenceNumber >> 16) & 0xFF);
        buffer[3] = 0x00;
        buffer[4] = 0x00;
        buffer[5] = (byte) (this.getFixedAddress()[0] & 0xFF);
        buffer[6] = (byte) (this.getFixedAddress()[1] & 0xFF);
        // OR-ing with 0xC0 always sets the two top bits of the op code byte.
        buffer[7] = (byte) (customOpCode | 0xC0);
        buffer[8] = (byte) (Telink.VENDOR_ID >> 8);
        buffer[9] = (byte) (Telink.VENDOR_ID & 0xFF);
        // from byte 10 on: command
        System.arraycopy(command, 0, buffer, 10, command.length);
        return buffer;
    }


    /***
     * method used to send custom command
     * @param customOpCode int the op code @see Telink.OP_CODE for standard op codes
     * @param customCommand byte[] command to send
     */

    private void sendCommand(int customOpCode, byte[] customCommand, BLECentralPlugin.WriteType type, ProcessResponse<Boolean> listener) {
        byte[] command = this.buildCommand(customOpCode, customCommand);
        this.sendPacket(command, type, listener);
    }

    /***
     * method used to send custom command
     * @param customOpCode int the op code @see Telink.OP_CODE for standard op codes
     * @param customCommand byte[] command to send
     */

    private void sendCommand(int customOpCode, byte[] customCommand, BLECentralPlugin.WriteType type) {
        this.sendPacket(this.buildCommand(customOpCode, customCommand), type, new ProcessResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean finalResult) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * send the packet to a light
     * @param command a byte array
     */
    private void sendPacket(byte[] command, BLECentralPlugin.WriteType writeType, ProcessResponse<Boolean> listener) {
        // Nothing is sent, and no listener is called, until both a peripheral and a session key
        // have been recorded.
        if (getLastPeripheralConnected() == null) return;
        if (TelinkLight.getLastSessionKeyConnected() == null) return;

        Peripheral p = getLastPeripheralConnected();
        byte[] sessionKey = TelinkLight.getLastSessionKeyConnected();
        byte[] buffer = null;
        byte[] value = command;
        // Security is forced on here, so every single packet is encrypted whatever the field held
        // before.
        this.security = true;
        if (this.security) {
            // The IV uses the shared counter as it stands. That matches this packet only because
            // buildCommand drew the last number just before this call.
            byte[] ivm = Telink.getSecIVM(p.currentAddress, sequenceNumber);
            try {
                value = TelinkCrypto.encryptPacket(sessionKey, command, ivm);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            buffer = value;
        } else {
            buffer = value;
        }

        if (buffer != null) {

            // Writes without response never reach the listener. Only the default write type
            // reports success or error back to it.
            if (writeType == BLECentralPlugin.WriteType.WITHOUT_RESPONSE) {
                BLECentralPlugin.getInstance().performWriteWithoutResponse(p.getDevice().getAddress(), Telink.SERVICE, Telink.MESH_LIGHT_COMMAND, buffer
                        , new CallbackContext<byte[]>() {
                            @Override
                            public void onError(String errorMessage) {
                                Log.d(TAG, errorMessage);
                            }

                            @Override
                            public void onSuccess() {
                                Log.d(TAG, "Write on success");
                            }

                            @Override
                            public void sendResultData(byte[] data) {
                                Log.d(TAG, "characteristic value: " + Arrays.toString(data));
                            }
                        });
            } else {
                BLECentralPlugin.getInstance().performWrite(p.getDevice().getAddress(), Telink.SERVICE, Telink.MESH_LIGHT_COMMAND, buffer
                        , new CallbackContext<byte[]>() {
                            @Override
                            public void onError(String errorMessage) {
                                Log.d(TAG, errorMessage);
                                listener.onError(errorMessage);
                            }

                            @Override
                            public void onSuccess() {
                                listener.onSuccess(true);
                            }

                            @Override
                            public void sendResultData(byte[] data) {
                                Log.d(TAG, Arrays.toString(data));
                                listener.onSuccess(true);
                            }
                        });
            }


        }
    }

    /**
     * Build a completeData for a list of new commands
     *
     * @param newCommands the list of commands to send
     */
    public void sendChainedCommands(List<byte[]> newCommands) {
        // Every packet goes to this entity's own address, not to getFixedAddress.
        byte[][] finalNewCommands = new byte[newCommands.size()][20];
        int x = 0;
        int y = 0;
        for (byte[] cmd : newCommands) {
            byte[] tempBuffer = Telink.getCleanBuffer(getSequenceNumber());
            // An address shorter than two bytes has its missing bytes sent as 0x00.
            tempBuffer[5] = this.address.length > 0 ? this.address[0] : 0x00;
            tempBuffer[6] = this.address.length > 1 ? this.address[1] : 0x00;
            tempBuffer[7] = (byte) (Telink.OP_CODE | 0xC0);
            y = 10;
            for (byte bytes : cmd) {
                tempBuffer[y] = bytes;
                y++;
            }
            y = 0;
            for (byte bytes : tempBuffer) {
                finalNewCommands[x][y] = bytes;
                y++;
            }
            x++;
        }
        this.sendChainedPackets(finalNewCommands, null);
    }


    /**
     * To send a completeData
     *
     * @param newCommand a byte array containing the new command
     * @param addresses  a list of byte arrays with a list of addresses to send
     */
    public void sendChainedCommands(byte[] newCommand, byte[][] addresses) {
        byte[][] finalNewCommands = new byte[addresses.length][20];
        int x = 0;
        int y = 0;
        for (byte[] a : addresses) {
            byte[] tempBuffer = Telink.getCleanBuffer(getSequenceNumber());
            tempBuffer[5] = a.length > 0 ? a[0] : 0x00;
            tempBuffer[6] = a.length > 1 ? a[1] : 0x00;
            tempBuffer[7] = (byte) (Telink.OP_CODE | 0xC0);
            y = 10;
            for (byte bytes : newCommand) {
                tempBuffer[y] = bytes;
                y++;
            }
            y = 0;
            for (byte bytes : tempBuffer) {
                finalNewCommands[x][y] = bytes;
                y++;
            }
            x++;
        }
        this.sendChainedPackets(finalNewCommands, null);
    }

    /**
     * Send a list of commands to several clients
     *
     * @param newCommands list of byte array commands
     * @param addresses   list of byte arrays of addresses
     */
    public void sendMultipleChainedCommands(List<byte[]> newCommands, byte[][] addresses) {
        // one packet per command and address
        byte[][] finalNewCommands = new byte[newCommands.size() * addresses.length][20];
        int x = 0;
        int y = 0;
        // Packets are ordered by address first: every command for the first address, then every
        // command for the next. Two commands for three addresses give six packets.
        for (byte[] a : addresses) {
            for (byte[] c : newCommands) {
                byte[] tempBuffer = Telink.getCleanBuffer(getSequenceNumber());
                tempBuffer[5] = a.length > 0 ? a[0] : 0x00;
                tempBuffer[6] = a.length > 1 ? a[1] : 0x00;
                tempBuffer[7] = (byte) (Telink.OP_CODE | 0xC0);
                y = 10;
                for (byte bytes : c) {
                    tempBuffer[y] = bytes;
                    y++;
                }
                y = 0;
                for (byte bytes : tempBuffer) {
                    finalNewCommands[x][y] = bytes;
                    y++;
                }
                x++;
            }
        }
        this.sendChainedPackets(finalNewCommands, null);
    }


    /**
     * Send a list of completeData
     *
     * @param newCommands a list of bytes arrays with commands
     */
    public void sendChainedPackets(byte[][] newCommands, ProcessResponse<Boolean> listener) {
        if (getLastPeripheralConnected() == null) return;
        if (TelinkLight.getLastSessionKeyConnected() == null) return;

        Peripheral p = getLastPeripheralConnected();
        byte[] sessionKey = getLastSessionKeyConnected();
        // A null or empty array sends nothing and never calls the listener.
        if (newCommands != null && newCommands.length > 0) {
            byte[] command = newCommands[0];
            final byte[][] finalNewCommands = Arrays.copyOfRange(newCommands, 1, newCommands.length);
            // The nonce takes the sequence number the packet carries in bytes 0-2, so chains sent
            // at the same time (a timer cleared on two zones) each keep their own.
            byte[] ivm = Telink.getSecIVM(p.currentAddress, (command[0] & 0xFF) | (command[1] & 0xFF) << 8 | (command[2] & 0xFF) << 16);
            try {
                command = TelinkCrypto.encryptPacket(sessionKey, command, ivm);
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }

            BLECentralPlugin.getInstance().performWrite(p.getDevice().getAddress(), Telink.SERVICE, Telink.MESH_LIGHT_COMMAND, command
                    , new CallbackContext<byte[]>() {

                        @Override
                        public void onError(String errorMessage) {
                            Log.d(TAG, "Write chained commands failure");
                            if (listener != null) {
                                listener.onError(errorMessage);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            // Each packet is written only after the previous write succeeds, and
                            // then only after a 100 ms delay. The listener is told of success only
                            // after the last packet. A failed write ends the chain with its onError.
                            if (finalNewCommands.length > 0) {
                                /*send the remaining packets after a short delay*/
                                DelayedActionsHelper.performDelayedAction(100, new ProcessSimpleResponse() {
                                    @Override
                                    public void onSuccess() {
                                        sendChainedPackets(finalNewCommands, listener);
                                    }
                                });
                            } else if (listener != null) {
                                listener.onSuccess(true);
                            }

                        }

                        @Override
                        public void sendResultData(byte[] data) {
                        }
                    });

        }
    }


}
