/*
 * Keeps the app's list of lighting zones, each a group of fixtures sharing one group address from
 * a pool of eight, and their combined status. startManager loads zones from CognitoManager and
 * subscribes to FixturesManager scans; each fixture refresh recomputes the zone statuses and emits
 * on a subject that UI code subscribes to. Fixture selection and zone editing act on mCurrentZone
 * and the mFixtures list and send group join or leave commands to fixtures. setZoneToRemote moves
 * a zone to another address through chained member updates, swapping with the zone that holds it,
 * then saves through saveZone to Cognito and updates scenes.
 */
package com.evravik.noralighting.managers;

import android.content.Context;
import android.util.Log;

import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkZone;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZonesManager extends BaseManager {

    private static final String TAG = ZonesManager.class.getSimpleName();
    private TelinkZone mCurrentZone;
    /**
     * Pool of eight group addresses a zone can use; the four not in unbindedAddresses equal
     * REMOTE_BUTTON_1 to REMOTE_BUTTON_4.
     */
    private int[] addresses = {0x8000, 0x8001, 0x8002, 0x8003, 0x8004, 0x8005, 0x8006, 0x8007};
    private int[] unbindedAddresses = {0x8000, 0x8005, 0x8006, 0x8007};
    /**
     * Replaced as a whole by a non-empty Cognito result, so callers holding the list from
     * getCurrentZones may keep an older list.
     */
    private List<TelinkZone> mCurrentZones = new ArrayList<>();
    /**
     * Fixtures picked for the zone being edited; resetSelectedFixtures swaps in a new list rather
     * than clearing this one.
     */
    private List<TelinkLight> mFixtures = new ArrayList<>();

    private static ZonesManager instance;

    /**
     * Created in startManager; refreshZonesStatus and subscribeToFetchZonesPublicSubject need that
     * call first or they hit a null subject.
     */
    private PublishSubject<ProcessItem<Boolean>> mFetchZonesPublicSubject;
    private Disposable mFetchZonesDisposable;

    private ZonesManager() {

    }

    /**
     * Builds the single instance on the first call; cleanManager sets it back to null so the next
     * call starts with empty state.
     */
    public static ZonesManager getInstance() {
        if (instance == null) {
            instance = new ZonesManager();
        }
        return instance;
    }

    /**
     * Each call makes a new subject, so subscriptions made before a second call stay on the old
     * one and get no further items.
     */
    public void startManager(final Context context) {
        mFetchZonesPublicSubject = PublishSubject.create();
        getZonesFromCognito(context);

        FixturesManager.getInstance(context).subscribeToScanPublicSubject(new Observer<ProcessItem<TelinkLight>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ProcessItem<TelinkLight> processItem) {
                // Only FIXTURE_REFRESHED items trigger a status recompute; other scan events are
                // ignored.
                if (processItem.getKey().equals(FixturesManager.FIXTURE_REFRESHED)) {
                    refreshZonesStatus(context);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void getZonesFromCognito(final Context context) {
        CognitoManager.getInstance().getZones(context, new CognitoManager.ProcessResponse<List<TelinkZone>>() {
            @Override
            public void onSuccess(List<TelinkZone> zones) {
                // A null or empty result keeps the zones already held, and onError is ignored, so
                // a failed fetch leaves the list unchanged.
                if (zones != null && !zones.isEmpty()) {
                    mCurrentZones = zones;
                    refreshZonesStatus(context);
                }
            }

            @Override
            public void onError(String error) {

            }
        });
    }

    /**
     * For each zone, copies the scanned status onto matching members by full address and counts
     * online and powered ones. The zone is online if any member is online and on if any member is
     * powered.
     */
    private void refreshZonesStatus(final Context context) {
        for (TelinkZone zone : mCurrentZones) {
            int onlineCount = 0;
            int onCount = 0;

            for (TelinkLight fixture : zone.getMembers()) {
                for (TelinkLight scannedFixture : FixturesManager.getInstance(context).getCurrentFixtures()) {
                    if (Arrays.equals(fixture.getFullAddress(), scannedFixture.getFullAddress())) {
                        fixture.setStatus(scannedFixture.getStatus());
                        if (fixture.getStatus().isOnline()) {
                            onlineCount += 1;
                        }
                        if (fixture.getStatus().isPower()) {
                            onCount += 1;
                        }
                        break;
                    }
                }

                // Once one online and one powered member are found the result cannot change, so
                // the remaining members are skipped and keep their previous status.
                if (onlineCount > 0 && onCount > 0) {
                    break;
                }
            }

            zone.getStatus().setOnline(onlineCount > 0);
            zone.getStatus().setPower(onCount > 0);

            // Sits inside the zone loop, so subscribers get one item per zone, and none when there
            // are no zones.
            mFetchZonesPublicSubject.onNext(new ProcessItem<>(true, null, null, true));
        }
    }

    /**
     * The consumer always runs on the Android main thread. unsubscribeToFetchZonesPublicSubject
     * ends the latest subscription made here.
     */
    public void subscribeToFetchZonesPublicSubject(Consumer<ProcessItem<Boolean>> consumer) {
        // The subject is a PublishSubject, so a consumer only sees items emitted after it
        // subscribes.
        mFetchZonesDisposable = mFetchZonesPublicSubject.subscribeOn(NoraSchedulersHelper.observeOnSchedulerIO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void unsubscribeToFetchZonesPublicSubject() {
        if (mFetchZonesDisposable != null) {
            mFetchZonesDisposable.dispose();
        }
    }

    /**
     * Picks the first pool address no stored zone uses. Example: with zones at 0x8000 and 0x8001
     * the list left is 0x8002 to 0x8007, so the zone gets 0x8002. With all eight taken, get(0)
     * throws IndexOutOfBoundsException.
     */
    private TelinkZone setFreeAddress(TelinkZone tempZone) {
        List<Integer> freeAddresses = new ArrayList<>();
        for (int address : addresses) {
            freeAddresses.add(address);
        }
        if (mCurrentZones.size() > 0) {
            for (TelinkZone zone : mCurrentZones) {
                for (int address : addresses) {
                    if (Arrays.equals(zone.getAddress(), Telink.intToByteArray(address))) {
                        // remove is given an index from indexOf, not the Integer value, so the
                        // entry equal to address is dropped.
                        freeAddresses.remove(freeAddresses.indexOf(address));
                    }
                }
            }
        }
        tempZone.setCurrentAddress(Telink.intToByteArray(freeAddresses.get(0)));
        return tempZone;
    }

    //BASIC ZONE MANIPULATION
    public List<TelinkZone> getCurrentZones() {
        return mCurrentZones;
    }

    public void addZone(TelinkZone zone) {
        mCurrentZones.add(zone);
    }

    public TelinkZone getCurrentZone() {
        return mCurrentZone;
    }

    /**
     * Clears the selected fixtures before switching, so a selection never carries over to another
     * zone.
     */
    public void setCurrentZone(TelinkZone currentZone) {
        resetSelectedFixtures();
        this.mCurrentZone = currentZone;
    }

    /**
     * Matches by array contents; returns null when no stored zone has that address.
     */
    public TelinkZone getZone(byte[] zoneAddress) {
        for (TelinkZone zone : mCurrentZones) {
            if (Arrays.equals(zone.getAddress(), zoneAddress)) {
                return zone;
            }
        }

        return null;
    }

    /**
     * Makes a new zone on the first free address and makes it current without adding it to
     * mCurrentZones; saveZone stores it later.
     */
    public TelinkZone setCurrentZone() {
        mCurrentZone = setFreeAddress(new TelinkZone());
        return mCurrentZone;
    }

    public List<TelinkLight> getFixtures() {
        return mFixtures;
    }

    /**
     * Returns the name of the first zone with a member of the same fixed address, or null when the
     * fixture is in no zone.
     */
    public String isAttachedToZone(TelinkLight fixture) {
        for (TelinkZone zone : mCurrentZones) {
            for (TelinkLight member : zone.getMembers()) {
                if (Arrays.equals(fixture.getFixedAddress(), member.getFixedAddress())) {
                    return zone.getName();
                }

            }
        }

        return null;
    }

    /**
     * Sends the group command with flag 1 for the current zone's address; getCurrentZone() must be
     * set beforehand.
     */
    private void addFixtureToGroup(TelinkLight fixture, ProcessResponse<Boolean> response) {
        fixture.addToGroup(getCurrentZone().getAddress(), 1, response);
    }

    private void removeFixtureFromGroup(TelinkLight fixture, final ProcessResponse<Boolean> listener) {
        // Same command with flag 0, which removeFixture and removeZone use to leave a group.
        fixture.addToGroup(getCurrentZone().getAddress(), 0, new ProcessResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                listener.onSuccess(data);
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Unlike selectFixture, this also sends the join command at once; its result is dropped.
     */
    public void addFixture(TelinkLight fixture) {
        if (!mFixtures.contains(fixture)) {
            mFixtures.add(fixture);
        }

        addFixtureToGroup(fixture, new ProcessResponse<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {

            }

            @Override
            public void onError(String error) {

            }
        });
    }

    public void selectFixture(TelinkLight fixture) {
        if (!mFixtures.contains(fixture)) {
            mFixtures.add(fixture);
        }
    }

    /**
     * When the flag is true, the stored zone with the same address is replaced and upserted.
     * Otherwise the zone is appended to mCurrentZones and upserted. In both cases the zone is sent
     * to Cognito once.
     */
    public void saveZone(Context context, TelinkZone zone) {
        // An address still in the free list means the zone is not stored yet
        boolean newZone = true;
        for (byte[] freeAddress : getFreeAddresses()) {
            if (Arrays.equals(freeAddress, zone.getAddress())) {
                newZone = false;
                break;
            }
        }

        if (newZone) {
            for (TelinkZone storedZone : mCurrentZones) {
                if (Arrays.equals(storedZone.getAddress(), zone.getAddress())) {
                    mCurrentZones.remove(storedZone);
                    mCurrentZones.add(zone);
                    CognitoManager.getInstance().upsertZone(context, zone);
                    return;
                }
            }
        } else {
            mCurrentZones.add(zone);
        }

        CognitoManager.getInstance().upsertZone(context, zone);
    }

    /**
     * Sends a join command for each selected fixture to the current zone's address without waiting
     * for replies; failures are not reported.
     */
    public void addFixturesToGroup() {
        for (TelinkLight fixture : mFixtures) {
            addFixtureToGroup(fixture, new ProcessResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {

                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Loops over a copy so mFixtures can be changed while going through the matches by fixed
     * address.
     */
    public void unselectFixture(TelinkLight fixture) {
        if (mFixtures.size() > 0) {
            for (TelinkLight light : new ArrayList<>(mFixtures)) {
                if (Arrays.equals(light.getFixedAddress(), fixture.getFixedAddress())) {
                    mFixtures.remove(fixture);
                }
            }
        }
    }

    /**
     * Acts only on a fixture in the current scan list, and drops it from the selection only after
     * the leave command succeeds.
     */
    public void removeFixture(Context context, final TelinkLight fixture) {
        if (FixturesManager.getInstance(context).getCurrentFixtures().contains(fixture)) {
            removeFixtureFromGroup(fixture, new ProcessResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    mFixtures.remove(fixture);
                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Drops a matching fixture from each zone's members, makes that zone current so
     * removeFixtureFromGroup uses its address, and sends the leave command.
     */
    public void removeFixtureFromZone(Context context, TelinkLight fixture) {
        for (TelinkZone zone : mCurrentZones) {
            for (TelinkLight light : new ArrayList<>(zone.getMembers())) {
                if (Arrays.equals(fixture.getFixedAddress(), light.getFixedAddress())) {
                    zone.getMembers().remove(fixture);
                    mCurrentZone = zone;
                    removeFixtureFromGroup(fixture, new ProcessResponse<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {

                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                }
                // Sits inside the member loop, so it runs once for each member checked in every
                // zone, matching or not.
                CognitoManager.getInstance().upsertZone(context, zone);
            }
        }
    }

    public void resetSelectedFixtures() {
        mFixtures = new ArrayList<>();
    }

    /**
     * Changes only the local list; no group command or Cognito call is made.
     */
    public void removeZone(TelinkZone zone) {
        mCurrentZones.remove(zone);
    }

    /**
     * Compares the array reference, not its contents, so the caller must pass the same array the
     * zone holds. On a match the zone is dropped, its members leave the group, and Cognito removes
     * it.
     */
    public void removeZone(Context context, byte[] zoneAddress) {
        for (TelinkZone zone : mCurrentZones) {
            if (zone.getAddress() == zoneAddress) {
                int index = mCurrentZones.indexOf(zone);
                mCurrentZones.remove(index);
                for (TelinkLight light : zone.getMembers()) {
                    light.addToGroup(zone.getAddress(), 0);
                }
                CognitoManager.getInstance().removeZone(context, zone);
                break;
            }
        }
    }

    /**
     * Drops the zone locally and from Cognito but sends no leave command to its members.
     */
    public void removeCognitoZone(Context context, TelinkZone zone) {
        mCurrentZones.remove(zone);
        CognitoManager.getInstance().removeZone(context, zone);
    }

    /**
     * True if any given fixture is in the current scan list; an empty list gives false.
     */
    public boolean checkZoneMembers(Context context, List<TelinkLight> fixtures) {
        for (TelinkLight zoneFixture : fixtures) {
            if (FixturesManager.getInstance(context).getCurrentFixtures().contains(zoneFixture)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one pool entry per zone. List.remove on byte[] matches by reference, which
     * works because the copy holds the same arrays as freeAddresses.
     */
    public List<byte[]> getFreeAddresses() {
        // Example: with zones at 0x8001 and 0x8003 this returns six arrays, for 0x8000, 0x8002 and
        // 0x8004 to 0x8007.
        List<byte[]> freeAddresses = new ArrayList<>();
        for (int address : addresses) {
            freeAddresses.add(Telink.intToByteArray(address));
        }

        for (TelinkZone zone : mCurrentZones) {
            for (byte[] address : new ArrayList<>(freeAddresses)) {
                if (Arrays.equals(address, zone.getAddress())) {
                    freeAddresses.remove(address);
                    break;
                }
            }
        }
        return freeAddresses;
    }

    /**
     * These four values are the pool entries missing from unbindedAddresses.
     */
    public static final int REMOTE_BUTTON_1 = 0x8001;
    public static final int REMOTE_BUTTON_2 = 0x8002;
    public static final int REMOTE_BUTTON_3 = 0x8003;
    public static final int REMOTE_BUTTON_4 = 0x8004;

    /**
     * Same filtering as getFreeAddresses, over the four unbound addresses only; example: zones at
     * 0x8000 and 0x8006 leave 0x8005 and 0x8007.
     */
    public List<byte[]> getFreeUnbindedAddresses() {
        List<byte[]> freeAddresses = new ArrayList<>();
        for (int address : unbindedAddresses) {
            freeAddresses.add(Telink.intToByteArray(address));
        }

        for (TelinkZone zone : mCurrentZones) {
            for (byte[] address : new ArrayList<>(freeAddresses)) {
                if (Arrays.equals(address, zone.getAddress())) {
                    freeAddresses.remove(address);
                    break;
                }
            }
        }
        return freeAddresses;
    }

    /**
     * All four unbound addresses, whether or not a zone holds them.
     */
    public List<byte[]> getUnbindedAddresses() {
        List<byte[]> addressList = new ArrayList<>();
        for (int address : unbindedAddresses) {
            addressList.add(Telink.intToByteArray(address));
        }

        return addressList;
    }


    /**
     * First unbound address no zone holds; example: zones at 0x8000 and 0x8005 give the array for
     * 0x8006.
     */
    public byte[] getNextUnbindedAddress() {
        List<byte[]> freeAddresses = new ArrayList<>();
        for (int address : unbindedAddresses) {
            freeAddresses.add(Telink.intToByteArray(address));
        }

        for (TelinkZone zone : mCurrentZones) {
            for (byte[] address : new ArrayList<>(freeAddresses)) {
                if (Arrays.equals(address, zone.getAddress())) {
                    freeAddresses.remove(address);
                    break;
                }
            }
        }
        // Null when all four unbound addresses are in use.
        return freeAddresses.isEmpty() ? null : freeAddresses.get(0);
    }

    /**
     * Moves members one at a time, starting at index: the member joins newAddress, then leaves
     * oldAddress, and the call repeats for index + 1 from inside the callback. After the last
     * member, or at once for an empty member list, the zone is saved and response fires.
     */
    private void changeZoneAddress(final Context context, final TelinkZone zone, final byte[] oldAddress, final byte[] newAddress,
                                   final int index, final ProcessSimpleResponse response) {
        if (index < zone.getMembers().size()) {
            final TelinkLight member = zone.getMembers().get(index);
            member.addToGroup(newAddress, 1, new ProcessResponse<Boolean>() {
                @Override
                public void onSuccess(Boolean data) {
                    // A null oldAddress skips the leave step, so members are only added to
                    // newAddress.
                    if (oldAddress != null) {
                        member.addToGroup(oldAddress, 0, new ProcessResponse<Boolean>() {
                            @Override
                            public void onSuccess(Boolean data) {
                                if ((index + 1) < zone.getMembers().size()) {
                                    changeZoneAddress(context, zone, oldAddress, newAddress, index + 1, response);
                                } else {
                                    saveZone(context, zone);
                                    response.onSuccess();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // On error the chain stops here: later members are not moved and
                                // response is never called.
                                Log.e(TAG, "Error removing old address to group");
                            }
                        });
                    } else {
                        if ((index + 1) < zone.getMembers().size()) {
                            changeZoneAddress(context, zone, null, newAddress, index + 1, response);
                        } else {
                            saveZone(context, zone);
                            response.onSuccess();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // Same as a failed leave: the chain ends and the caller's response is not
                    // called.
                    Log.e(TAG, "Error adding new address to group");
                }
            });
        } else {
            saveZone(context, zone);
            response.onSuccess();
        }
    }

    /**
     * Moves the zone to newAddress. If that address is free, the zone moves alone; if another zone
     * holds it, the two zones swap addresses. A zone that already holds newAddress is left as it
     * is.
     */
    public void setZoneToRemote(final Context context, final TelinkZone tempZone, final byte[] newAddress, final ProcessSimpleResponse response) {
        // Captured before any change, because both branches later overwrite tempZone's address and
        // still need the old one.
        final byte[] oldAddress = tempZone.getAddress();
        if (!Arrays.equals(newAddress, oldAddress)) {
            boolean freeAddress = false;
            // Checks the full eight-address pool, not only the unbound ones.
            for (byte[] candidate : getFreeAddresses()) {
                if (Arrays.equals(candidate, newAddress)) {
                    freeAddress = true;
                    break;
                }
            }
            if (!freeAddress) {
                // The target address is taken: swap addresses with the zone holding it
                TelinkZone tempReceiverZone = null;
                // Finds the zone holding newAddress; if none is found, the else branch logs and
                // still reports success.
                for (TelinkZone zone : mCurrentZones) {
                    if (Arrays.equals(zone.getAddress(), newAddress)) {
                        tempReceiverZone = zone;
                        tempReceiverZone.setAddress(oldAddress);
                        tempReceiverZone.getStatus().setMac(oldAddress);
                    }
                }

                if (tempZone != null && tempReceiverZone != null) {
                    // Both zones leave mCurrentZones here; the saveZone calls after each member
                    // chain add them back under their new addresses.
                    removeZone(tempZone);
                    removeZone(tempReceiverZone);

                    tempZone.setAddress(newAddress);
                    tempZone.getStatus().setMac(newAddress);
                    tempReceiverZone.setAddress(oldAddress);
                    tempReceiverZone.getStatus().setMac(oldAddress);

                    // Scenes keyed to either address are updated to match the swap before any
                    // member is moved.
                    ScenesManager.getInstance().swapZonesAddress(context, tempZone, oldAddress, tempReceiverZone, newAddress);

                    final TelinkZone receiverZone = tempReceiverZone;

                    // The member updates run one after another: first this zone's members join
                    // newAddress and leave oldAddress, then the receiver's members join
                    // oldAddress and leave newAddress. The caller's response fires only after both
                    // chains finish.
                    changeZoneAddress(context, tempZone, oldAddress, newAddress, 0, new ProcessSimpleResponse() {
                        @Override
                        public void onSuccess() {
                            // Runs after changeZoneAddress has already saved tempZone at its end,
                            // so this second save replaces that stored entry.
                            saveZone(context, tempZone);
                            changeZoneAddress(context, receiverZone, newAddress, oldAddress, 0, new ProcessSimpleResponse() {
                                @Override
                                public void onSuccess() {
                                    saveZone(context, receiverZone);
                                    TrackingManager.getInstance().trackEvent(context, TrackingManager.APP_EVENT_SET_REMOTE_BUTTON, null);
                                    response.onSuccess();
                                }
                            });
                        }
                    });


                } else {
                    Log.e(TAG, "Error binding");
                    response.onSuccess();
                }
            } else {
                // With oldAddress passed, each member joins newAddress and leaves oldAddress
                // before the zone entry itself changes.
                changeZoneAddress(context, tempZone, oldAddress, newAddress, 0, new ProcessSimpleResponse() {
                    @Override
                    public void onSuccess() {
                        // Must run while tempZone still holds oldAddress, because
                        // removeZone(Context, byte[]) matches by reference. It drops the stored
                        // entry and takes members out of the old group.
                        removeZone(context, oldAddress);

                        tempZone.setAddress(newAddress);
                        tempZone.getStatus().setMac(newAddress);

                        // Scenes that pointed at oldAddress are moved to the zone's new address
                        // before it is saved and the event tracked.
                        ScenesManager.getInstance().changeZoneAddress(context, tempZone, oldAddress);
                        saveZone(context, tempZone);
                        TrackingManager.getInstance().trackEvent(context, TrackingManager.APP_EVENT_SET_REMOTE_BUTTON, null);
                        response.onSuccess();
                    }
                });
            }
        } else {
            // Already on newAddress: nothing is sent, and the caller still gets onSuccess.
            response.onSuccess();
        }
    }

    @Override
    public void cleanManager() {
        super.cleanManager();

        instance = null;
    }
}
