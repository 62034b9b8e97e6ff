/*
 * Keeps one shared list of mesh light statuses and reports changes to it as ProcessItem events on
 * a PublishSubject. startTracking turns on notifications for the status characteristic of the
 * peripheral last recorded in TelinkEntity. Each notification is decrypted with the stored session
 * key unless security is off; notifyFilter then checks the vendor ID, and lightStatusFilter splits
 * the payload into per-light entries that are added to or updated in the list. The updateStatus
 * methods change the same list from outside, and stopTracking writes a zero byte before stopping
 * notifications. Observers must subscribe before events are sent, since a PublishSubject does not
 * replay earlier ones.
 */
package com.evravik.noralighting.peripherals.telink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.evravik.noralighting.cryptos.TelinkCrypto;
import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.BLEManager.BLECentralPlugin;
import com.evravik.noralighting.managers.BLEManager.CallbackContext;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.peripherals.Peripheral;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class TelinkTracker {

    private static final String TAG = TelinkTracker.class.getSimpleName();
    /**
     * Created lazily by getInstance; every caller shares this instance and its statuses list.
     */
    private static TelinkTracker instance = null;

    /**
     * Entries are matched by comparing MAC arrays by content; entries added by lightStatusFilter
     * carry a two-byte MAC made of the mesh address followed by zero.
     */
    private List<TelinkStatus> statuses = new ArrayList<>();
    private PublishSubject<ProcessItem<TelinkStatus>> mTrackingPublicSubject = PublishSubject.create();
    /**
     * Set by startTracking and read again for every packet; when false, notifications skip
     * decryption.
     */
    private boolean mSecurity = true;

    public static final String FIXTURE_STATUS_EVENT = "FIXTURE_STATUS_EVENT";
    public static final String TRACKING_ERROR = "TRACKING_ERROR";

    public static TelinkTracker getInstance() {
        if (instance == null)
            instance = new TelinkTracker();
        return instance;
    }

    private TelinkTracker() {
    }

    /**
     * Returns the stored entry whose MAC matches by content; otherwise returns a new status built
     * from mac with false and true, which is not added to the list.
     */
    public TelinkStatus devicesStatus(byte[] mac) {
        for (TelinkStatus ts : statuses) {
            if (Arrays.equals(mac, ts.getMac()))
                return ts;
        }
        return new TelinkStatus(mac, false, true);
    }

    public void subscribeToTrackingPublishSubject(Observer<ProcessItem<TelinkStatus>> observer) {
        // observeOn moves every observer callback to the Android main thread; events sent before
        // this call are not seen by the observer.
        mTrackingPublicSubject
                .subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @SuppressLint("CheckResult")
    public void unsubscribeToTrackingPublicSubject() {
        // The observable returned by unsubscribeOn is not kept. Swapping in a new subject is what
        // cuts off current observers: later events go to the new subject, which has no observers
        // until subscribeToTrackingPublishSubject runs again, and the old observers get no
        // completion signal.
        mTrackingPublicSubject.unsubscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle());
        mTrackingPublicSubject = PublishSubject.create();
    }

    public void updateStatus(Context activity, TelinkLight light, TelinkStatus status) {
        boolean isAdd = true;
        // The light's own entry is replaced. A light with no entry gets the status added once,
        // after the loop.
        for(TelinkStatus ts : new ArrayList<>(statuses)) {
            if(Arrays.equals(light.getFixedAddress(), ts.getMac())) {
                statuses.set(statuses.indexOf(ts), status);
                FixturesManager.getInstance(activity).refreshStatusDefault(status);
                isAdd = false;
            }
        }
        if(isAdd) {
            statuses.add(status);
            FixturesManager.getInstance(activity).refreshStatusDefault(status);
        }
        // The event is sent whether the status was added or replaced, and it carries the status
        // object passed in.
        mTrackingPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_STATUS_EVENT, null, status));
    }

    public void updateStatus(TelinkStatus status, Boolean online) {
        boolean flag = false;
        int index = 0;
        // If several entries match, index ends at the last one; with no match the list is left
        // unchanged and no event is sent.
        for (TelinkStatus ts : statuses) {
            if (Arrays.equals(status.getMac(), ts.getMac())) {
                flag = true;
                index = statuses.indexOf(ts);
            }
        }

        if(flag) {
            statuses.get(index).setOnline(online);
        }
    }

    //region Start and Stop Tracking
    public void startTracking(boolean security) {

        // Both values come from statics in TelinkEntity; if either is null, tracking silently does
        // nothing, though mSecurity has already been set.
        final Peripheral peripheral = TelinkEntity.mLastPeripheralConnected;
        final byte[] sessionKey = TelinkEntity.mLastSessionKeyConnected;
        mSecurity = security;

        if(peripheral == null || sessionKey == null) {
            return;
        }

        BLECentralPlugin.getInstance().performStartNotify(peripheral.getDevice().getAddress(),
                Telink.SERVICE, Telink.MESH_LIGHT_STATUS,
        new CallbackContext<byte[]>() {
            @Override
            public void sendResultData(byte[] data) {
                if(!mSecurity){
                    notifyFilter(data);
                } else {
                    if (data == null || data.length < 3) {
                        return;
                    }
                    // The 8-byte IV is the first three bytes of the peripheral's current address,
                    // then the first three bytes of the packet, then two zero bytes.
                    byte[] iv = getSecIVS(peripheral.currentAddress);
                    iv[3] = data[0];
                    iv[4] = data[1];
                    iv[5] = data[2];
                    byte[] decryptedPacket = new byte[16];
                    // If decryptPacket throws JSONException, the zeroed 16-byte buffer is passed
                    // on to notifyFilter.
                    try {
                        decryptedPacket = TelinkCrypto.decryptPacket(sessionKey, data, iv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A packet whose MIC fails decrypts to null and is dropped.
                    if (decryptedPacket != null) {
                        notifyFilter(decryptedPacket);
                    }
                }
            }

            @Override
            public void onError(String err) {
                // A failure to start notifications reaches observers as a failed TRACKING_ERROR
                // event, not as an exception.
                mTrackingPublicSubject.onNext(new ProcessItem<>(false, TRACKING_ERROR, "START NOTIFY ERROR " + err, null));
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public void stopTracking(Peripheral peripheral, CallbackContext<TelinkStatus> callbackContext) {
        disableNotifyTelink(peripheral, callbackContext);
    }

    /**
     * A single zero byte is written to the status characteristic first. Notifications are stopped
     * only after that write succeeds. On a write error, callbackContext gets onError.
     */
    private void disableNotifyTelink(final Peripheral peripheral, final CallbackContext<TelinkStatus> callbackContext) {
        byte[] data = { 0 };

        BLECentralPlugin.getInstance().performWrite(peripheral.getDevice().getAddress(),
                Telink.SERVICE,
                Telink.MESH_LIGHT_STATUS, data,
                new CallbackContext<byte[]>() {
                    @Override
                    public void sendResultData(byte[] data) {

                    }

                    @Override
                    public void onError(String err) {
                        callbackContext.onError(err);
                    }

                    @Override
                    public void onSuccess() {
                        // callbackContext is handed on, so it receives the result of stopping
                        // notifications.
                        BLECentralPlugin.getInstance().performStopNotify(peripheral.getDevice().getAddress(),
                                Telink.SERVICE,
                                Telink.MESH_LIGHT_STATUS, callbackContext
                        );
                    }
                });
    }
    //endregion

    //region getSecIVS
    private byte[] getSecIVS(byte[] mac) {
        // Only bytes 0 to 2 are set here; startTracking fills 3 to 5 and leaves 6 and 7 zero. mac
        // must hold at least three bytes.
        byte iv[] = new byte[8];
        iv[0] = mac[0];
        iv[1] = mac[1];
        iv[2] = mac[2];
        return iv;
    }
    //endregion

    //region notifyFilter
    /*
        Splits a (decrypted) notification packet into
        statuses and saves them to tracking
    */

    private void notifyFilter(byte[] data) {
        // Packets of 14 to 19 bytes pass this check, but lightStatusFilter then returns without
        // reading entries because it needs at least 20.
        if(data.length < 14){ // minimum size of status packet
            return;
        }

        int opcode;
        byte sendAddress = data[3];
        // sendAddress is a byte, so += narrows the sum to eight bits; the multiple of 256 drops
        // out and the value equals data[3].
        sendAddress += data[4] * 256;
        opcode = data[7];
        byte vidHigh = data[8];
        byte vidLow = data[9];
        // Bytes 8 and 9 must equal the high and low bytes of Telink.VENDOR_ID; any other packet is
        // dropped without an event.
        byte vidHighTarget = (byte) (Telink.VENDOR_ID >> 8);
        byte vidLowTarget = (byte) (Telink.VENDOR_ID & 0xFF);
        int stAddress = 10; // the start address of status packet

        if(vidHighTarget ==  vidHigh && vidLowTarget == vidLow) {
            // Both filters see every vendor-matched packet, so a packet with any other opcode
            // still makes lightStatusFilter send a TRACKING_ERROR event.
            lightStatusFilter(opcode, data, stAddress, sendAddress);
            lightGroupFilter(opcode, data, stAddress, sendAddress);
        }
    }
    //endregion

    private void lightStatusFilter(int opcode, byte[] data, int stAddress,  int sendAddress){
        // opcode holds a sign-extended byte, so it is compared against (byte) 0xdc, which is
        // -36.
        if(opcode != (byte) 0xdc) { // notify status packet id
            mTrackingPublicSubject.onNext(new ProcessItem<>(false, TRACKING_ERROR,"Error getting device status", null));
            return;
        }
        int mode = 0;
        int mesh_pid_select = 0;
        // Check packet length
        int len;

        // With stAddress at 10, packets shorter than 20 bytes are ignored, because bytes 15 to 19
        // are checked next.
        if (stAddress + 5 + 4 >= data.length) {
            return;
        }

        // Five-byte entries are assumed when bytes 15 to 19 are all zero or when bytes 18 and 19
        // are both nonzero; otherwise entries are four bytes.
        if( ( data[stAddress + 5] == 0 && data[stAddress + 5 + 1] == 0 &&
         data[stAddress + 5 + 2] == 0 && data[stAddress + 5 + 3] == 0 && data[stAddress + 5 + 4] == 0)||
            (data[stAddress + 5 + 3] != 0 && data[stAddress + 5 + 4] != 0)){
            len = 5;
        } else {
            len = 4;
        }

        //Iterate through status packets
        do{
            // Each pass reads exactly four bytes whichever width was chosen; len only sets how
            // many bytes must remain before an entry is read. For a 20-byte packet with len 5,
            // entries start at 10 and 14, and the one at 18 fails this check.
            if(stAddress + len <= data.length) {

                int mesh_addr = data[stAddress++];

                // A zero mesh address ends the list.
                if(mesh_addr == 0){
                    break;
                }

                mode = data[stAddress++];

                // Bytes are signed, so -1 is 0xFF; 0xFF and 0 give mode 0, and any other value
                // gives mode 1.
                if(mode == -1 || mode == 0){
                    mode = 0;
                }else {
                    mode = 1;
                }

                // Values 0x80 to 0xFF are negative and count as off.
                boolean onOffValue = data[stAddress++] > 0;

                // Address 0xFF with the on flag set also ends the list.
                if(mesh_addr == -1 && onOffValue){
                    break;
                }

                if(len == 4){
                    stAddress++;
                    Log.d(TAG, "short packet" + data[stAddress-1]);
                }else {
                    mesh_pid_select = data[stAddress++];
                    if(mesh_pid_select == 0){
                        if(mSecurity ){
                        }
                    }
                }
                // Entries advance stAddress from 10 to 14, 18 and 22, so the second entry is the
                // one that ends at 18; it is parsed but not recorded.
                if(stAddress != 18 ){
                    int newStatus = 0;
                    //this only has the light address in position 0
                    TelinkStatus status = new TelinkStatus(new byte[] {(byte) mesh_addr, 0}, onOffValue, mode != 0);
                    // Whether an entry already exists depends on TelinkStatus.equals. A changed
                    // entry is updated in place, but the event carries the newly built status, not
                    // the stored one.
                    if (!statuses.contains(status)) {
                        statuses.add(status);
                        newStatus = 1;
                    } else {
                        if(statuses.get(statuses.indexOf(status)).isOnline() != status.isOnline()) {
                            statuses.get(statuses.indexOf(status)).setOnline(status.isOnline());
                            newStatus = 1;
                        }
                        if(statuses.get(statuses.indexOf(status)).isPower() != status.isPower()) {
                            statuses.get(statuses.indexOf(status)).setPower(status.isPower());
                            newStatus = 1;
                        }
                    }
                    // An event is sent only for a new entry or for one whose online or power flag
                    // changed, so repeated identical notifications stay silent.
                    if (newStatus == 1)
                        mTrackingPublicSubject.onNext(new ProcessItem<>(true, FIXTURE_STATUS_EVENT, null, status));
                }
            } else {
                break;
            }
        } while (true);
    }

    private void lightGroupFilter(int opcode, byte[] data, int stAddress, int sendAddress){
        if( opcode == 0xd4 ){
            byte[] m = Arrays.copyOfRange(data, 10, 20);
            byte[] notify = new byte[2];
            notify[0] = (byte) opcode;
            notify[1] = (byte) sendAddress;
            System.arraycopy(m, 0, notify, notify.length, m.length);
        }
    }

    /**
     * Returns the live list itself, so changes made by callers are seen by the tracker.
     */
    public List<TelinkStatus> getStatuses() {
        return statuses;
    }
}
