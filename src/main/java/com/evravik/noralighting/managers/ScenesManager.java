/*
 * Keeps the app's in-memory list of lighting scenes, loads it through CognitoManager when started,
 * and sends scene edits back through the same manager. startManager must run first: it creates the
 * subject that refreshZonesStatus and subscribeToFetchScenesPublicSubject use, and it registers
 * with ZonesManager so that each zones fetch recomputes every scene's online and power flags from
 * the current zone list and notifies the current subscriber. A new scene takes the first unused
 * address from a fixed pool. When a zone's address changes, the two address methods rewrite scene
 * membership and group assignments. A separate selected-zones list holds the zones picked while a
 * scene is edited.
 */
package com.evravik.noralighting.managers;

import android.content.Context;
import android.util.Log;

import com.evravik.noralighting.helpers.NoraSchedulersHelper;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkZone;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScenesManager extends BaseManager {
    private final static String TAG = ScenesManager.class.getSimpleName();

    /**
     * Set lazily by getInstance and cleared by cleanManager, after which the next getInstance
     * builds an empty manager.
     */
    private static ScenesManager instance;
    /**
     * Replaced whole by a non-empty fetch result and otherwise changed in place; getCurrentScenes
     * hands out this same list.
     */
    private List<TelinkScene> mCurrentScenes;
    private List<TelinkZone> mSelectedZones;
    /**
     * Created anew by each startManager call and null before the first one, so subscribing or
     * refreshing earlier fails on a null subject.
     */
    private PublishSubject<ProcessItem<Boolean>> mFetchScenesPublicSubject;
    private Disposable mFetchScenesDisposable;

    /**
     * Pool of twenty scene addresses; setFreeAddress hands out the first one that no current scene
     * holds.
     */
    private int[] addresses = new int[] { 0xA001, 0xA002, 0xA003, 0xA004, 0xA005, 0xA006, 0xA007, 0xA008,
            0xA009, 0xA00A, 0xA00B, 0xA00C, 0xA00D, 0xA00E, 0xA00F, 0xA010, 0xA011, 0xA012, 0xA013, 0xA014 };

    private ScenesManager () {
        mCurrentScenes = new ArrayList<>();
        mSelectedZones = new ArrayList<>();
    }

    public static ScenesManager getInstance() {
        if (instance == null) {
            instance = new ScenesManager();
        }
        return instance;
    }

    public void startManager(Context context) {
        this.mFetchScenesPublicSubject = PublishSubject.create();
        getScenesFromCognito(context);

        // Every emission of the zones subject triggers a full recompute of scene status; the
        // event's payload is not read.
        ZonesManager.getInstance().subscribeToFetchZonesPublicSubject(new Consumer<ProcessItem<Boolean>>() {
            @Override
            public void accept(ProcessItem<Boolean> booleanProcessItem) throws Exception {
                refreshZonesStatus();
            }
        });
    }

    /**
     * For each scene, walks the members, copies each one's latest status from the ZonesManager
     * zone with equal address bytes, and counts online and powered members. The scene is online if
     * any counted member is online and on if any is powered. Example: members A (online, off) and
     * B (online, on) give online true and power true.
     */
    private void refreshZonesStatus() {
        for (TelinkScene scene : mCurrentScenes) {
            int onlineCount = 0;
            int onCount = 0;

            for (TelinkZone zone : scene.getMembers()) {

                // The search stops at the first zone with equal address bytes; a member with no
                // match keeps its old status and adds nothing to either count.
                for (TelinkZone updatedZone : ZonesManager.getInstance().getCurrentZones()) {
                    if(Arrays.equals(zone.getAddress(), updatedZone.getAddress())) {
                        zone.setStatus(updatedZone.getStatus());
                        if(zone.getStatus().isOnline()) {
                            onlineCount++;
                        }
                        if(zone.getStatus().isPower()) {
                            onCount++;
                        }
                        break;
                    }
                }

                // Both flags are settled once each count is above zero, so the remaining members
                // are skipped and their stored status is left as it was.
                if(onlineCount > 0 && onCount > 0) {
                    break;
                }
            }

            scene.getStatus().setOnline(onlineCount > 0);
            scene.getStatus().setPower(onCount > 0);

            // One event is emitted per scene, so a refresh over three scenes sends three
            // notifications.
            mFetchScenesPublicSubject.onNext(new ProcessItem<>(true, null, null, true));
        }
    }

    /**
     * Each call ends the subscription made by the call before; consumers run on the Android main
     * thread.
     */
    public void subscribeToFetchScenesPublicSubject(Consumer<ProcessItem<Boolean>> consumer) {
        // Disposing the earlier subscription first leaves a single active consumer on the subject.
        unsubscribeToFetchScenesPublicSubject();
        mFetchScenesDisposable = mFetchScenesPublicSubject
                .subscribeOn(NoraSchedulersHelper.observeOnSchedulerSingle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer);
    }

    public void unsubscribeToFetchScenesPublicSubject() {
        // The disposable is kept after dispose, so repeated calls only dispose the same
        // subscription again.
        if (mFetchScenesDisposable != null) {
            mFetchScenesDisposable.dispose();
        }
    }

    private  void getScenesFromCognito(Context context) {
        CognitoManager.getInstance().getScenes(context, new CognitoManager.ProcessResponse<List<TelinkScene>>() {
            @Override
            public void onSuccess(List<TelinkScene> result) {
                // A null or empty result leaves the current list untouched, so scenes added
                // locally keep their place; an error is only logged.
                if (result != null && !result.isEmpty()) {
                    ScenesManager.this.mCurrentScenes = result;
                }
            }

            @Override
            public void onError(String error) {
                Log.e(TAG, "An error occurred trying to get scenes from cognito");
            }
        });
    }

    /**
     * Starts from the full pool, drops every address some current scene already uses, and gives
     * the scene the first that remains. Example: with scenes at 0xA001 and 0xA003, the pool's
     * first remaining value is 0xA002, so the scene gets Telink.intToByteArray(0xA002).
     */
    private TelinkScene setFreeAddress(TelinkScene scene) {
        List<Integer> currentAddresses = new ArrayList<>();

        for (int address : this.addresses) {
            currentAddresses.add(address);
        }

        if(mCurrentScenes.size() > 0) {
            for (TelinkScene currentScene : mCurrentScenes) {

                for (int address : this.addresses) {
                    if(Arrays.equals(currentScene.getAddress(), Telink.intToByteArray(address))) {
                        // remove gets the position from indexOf, so the int overload removes by
                        // index instead of treating the address as an index.
                        currentAddresses.remove(currentAddresses.indexOf(address));
                    }
                }
            }
        }

        scene.setAddress(Telink.intToByteArray(currentAddresses.get(0)));
        return scene;
    }

    public void addScene(TelinkScene scene) {
        // Local only: unlike removeCognitoScene, nothing is sent to CognitoManager here.
        this.mCurrentScenes.add(scene);
    }

    public void removeScene(TelinkScene scene) {
        // Removes the first stored scene equal to the argument under TelinkScene's equals.
        this.mCurrentScenes.remove(scene);
    }

    public void removeCognitoScene(Context context, TelinkScene scene) {
        this.mCurrentScenes.remove(scene);
        CognitoManager.getInstance().removeScene(context, scene);
    }

    /**
     * Returns true as soon as any given zone is contained in ZonesManager's current zones; an
     * empty list gives false.
     */
    public boolean checkSceneMembers(List<TelinkZone> zones) {
        for (TelinkZone zone : zones) {
            if(ZonesManager.getInstance().getCurrentZones().contains(zone)) {
                return true;
            }
        }
        return false;
    }

    public TelinkScene newScene() {
        // The new scene is not added to the list; until addScene stores it, another newScene call
        // can get the same address.
        return setFreeAddress(new TelinkScene());
    }

    public List<TelinkScene> getCurrentScenes() {
        // Returns the live list, so changes made by callers change the manager's own state.
        return mCurrentScenes;
    }

    public List<TelinkZone> getSelectedZones() {
        return mSelectedZones;
    }

    /**
     * Adding does not check for duplicates, and removing drops only the first equal entry.
     */
    public void setZoneAsSelected(TelinkZone zone, boolean selected) {
        if(selected) {
            this.mSelectedZones.add(zone);
        } else {
            this.mSelectedZones.remove(zone);
        }
    }

    /**
     * Installs a new list rather than clearing, so a list returned earlier by getSelectedZones keeps its
     * old contents.
     */
    public void resetSelectedZones() {
        this.mSelectedZones = new ArrayList<>();
    }

    @Override
    public void cleanManager() {
        super.cleanManager();

        // Clearing the static lets the next getInstance start fresh; references already held still
        // point to this object.
        instance = null;
    }

    /**
     * Replaces each member whose address equals targetAddress with zone, moves the scene group
     * from the old object to the new one, and upserts every scene to Cognito whether or not it
     * changed.
     */
    public void changeZoneAddress(Context context, TelinkZone zone, byte[] targetAddress) {
        for(TelinkScene scene : mCurrentScenes) {
            // Iterating a copy lets the loop remove from and append to the real member list
            // without a ConcurrentModificationException.
            for(TelinkZone sceneZone : new ArrayList<>(scene.getMembers())) {
                if(Arrays.equals(targetAddress, sceneZone.getAddress())) {
                    int position = scene.getMembers().indexOf(sceneZone);
                    scene.getMembers().remove(position);
                    // The replacement is appended, so it moves to the end of the member order.
                    scene.getMembers().add(zone);

                    // Move the scene group from the old zone to the new one
                    sceneZone.addToGroup(scene.getAddress(), 0);
                    zone.addToGroup(scene.getAddress(), 1);
                }
            }
            CognitoManager.getInstance().upsertScene(context, scene);
        }
    }

    /**
     * Same replacement as changeZoneAddress for two addresses at once: members at sourceAddress
     * become source and members at targetAddress become target.
     */
    public void swapZonesAddress(Context context, TelinkZone  source, byte[] sourceAddress, TelinkZone target, byte[] targetAddress) {
        for(TelinkScene scene : mCurrentScenes) {
            for(TelinkZone sceneZone : new ArrayList<>(scene.getMembers())) {
                if(Arrays.equals(sourceAddress, sceneZone.getAddress())) {
                    int position = scene.getMembers().indexOf(sceneZone);
                    scene.getMembers().remove(position);
                    scene.getMembers().add(source);
                    // Move the scene group from the old zone to the new one
                    sceneZone.addToGroup(scene.getAddress(), 0);
                    source.addToGroup(scene.getAddress(), 1);
                } else if(Arrays.equals(targetAddress, sceneZone.getAddress())) {
                    int position = scene.getMembers().indexOf(sceneZone);
                    scene.getMembers().remove(position);
                    scene.getMembers().add(target);
                    // Move the scene group from the old zone to the new one
                    sceneZone.addToGroup(scene.getAddress(), 0);
                    target.addToGroup(scene.getAddress(), 1);
                }
            }
            CognitoManager.getInstance().upsertScene(context, scene);
        }
    }
}
