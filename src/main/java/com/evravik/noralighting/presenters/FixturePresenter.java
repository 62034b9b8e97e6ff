/*
 * Drives the fixture list and the fixture detail editor. It starts Bluetooth scans through
 * FixturesManager, reacts to scan results by refreshing the list or switching the main section,
 * and pushes live color, brightness, temperature and music changes to the fixture being edited. On
 * the detail path getFixtureBundle must run first, because it sets mCurrentFixture, which the
 * edit, save, reset and music methods read. The isScanning flag keeps subscribeToProcess from
 * starting a second scan while one is marked in progress, and it is cleared when results arrive,
 * after saves and resets, and on unsubscribe.
 */
package com.evravik.noralighting.presenters;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.MusicMode;
import com.evravik.noralighting.enums.Permissions;
import com.evravik.noralighting.enums.ScanType;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.DelayedActionsHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.views.fragments.FixturesEmptyListFragment;
import com.evravik.noralighting.views.fragments.FixturesFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.FixtureMvpBase;
import com.evravik.noralighting.views.interfaces.OnEqualizerListener;
import com.segment.analytics.Properties;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FixturePresenter extends BasePresenter<FixtureMvpBase> {

    private static final String TAG = FixturePresenter.class.getSimpleName();

    /**
     * Request code sent with the enable-Bluetooth intent, so the activity result can be matched to
     * this request.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 103;

    /**
     * Callback the fixture list screen registers to receive the current fixtures after each
     * refresh.
     */
    public interface FixturesFragmentMvp{
        void refreshList(List<TelinkLight> list);
    }

    private OnEqualizerListener onEqualizerListener;
    /**
     * Fixture list copied from FixturesManager by update and trimmed locally after a reset from
     * the home list.
     */
    private List<TelinkLight> mCurrentFixtures = new ArrayList<>();
    private TelinkLight mCurrentFixture;
    private FixturesFragmentMvp mViewController;

    /**
     * Debounce timer for color edits. It is replaced rather than reused after cancel, because a
     * cancelled java.util.Timer cannot schedule further tasks.
     */
    private Timer mColorTimer = new Timer();
    /**
     * Most recent color requested; the scheduled task reads this field when it fires, not the
     * value it was scheduled with.
     */
    private int lastColor = 0;

    /**
     * True while a factory reset started from the detail screen is running; saveFixtureInCognito
     * skips the upload while it is set.
     */
    private boolean isReseting = false;
    private boolean isScanning = false;

    /**
     * Registers the list callback and applies the scan type to the manager, so it must run before
     * a scan starts.
     */
    public void setFixturesViewController(FixturesFragmentMvp viewController, ScanType scanType){

        mViewController = viewController;

        setScanSettings(scanType);
    }

    public void setScanSettings(ScanType scanType){
        FixturesManager.getInstance(view.getContext()).setScanType(scanType);
    }

    /**
     * Clears the scanning flag first, so that a later subscribeToProcess starts a fresh scan after
     * the manager drops its subscription.
     */
    public void unSuscribeFromSubject(){
        setScanningOff();
        FixturesManager.getInstance(view.getContext()).unsubscribeToScanPublicSubject();
    }

    private void setScanningOn(){
        isScanning = true;
    }

    private void setScanningOff(){
        isScanning = false;
    }

    /**
     * Checks location services first, then starts a scan only if none is marked in progress.
     * Repeated calls while a scan runs therefore do nothing beyond the location check.
     */
    public void subscribeToProcess(){

        checkIfLocationIsEnabled();

        if(!isScanning){
            setScanningOn();
            subscribeToScan();
        }
    }

    private void subscribeToScan(){
        FixturesManager.getInstance(view.getContext()).scanForFixtures(false, processItemObserver);
    }

    /**
     * Receives scan process events. A null key is only logged. A failure whose error is BLUETOOTH
     * asks the user to turn Bluetooth on, and any other failure text is shown as a message. A
     * success refreshes the fixtures for the two known keys, and any successful key clears the
     * scanning flag.
     */
    private Observer<ProcessItem<TelinkLight>> processItemObserver = new Observer<ProcessItem<TelinkLight>>() {
        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(ProcessItem<TelinkLight> processItem) {

            if(processItem.getKey() != null) {
                if (!processItem.isSuccess()) {
                    if(!processItem.getError().equals("BLUETOOTH"))
                        view.showMessageByString(processItem.getError());
                    else {
                        // The enable request is posted through a Handler bound to the current
                        // thread's looper, so it runs after this callback returns.
                        new Handler().post( new Runnable() {
                            public void run() {
                                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                view.getContext().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                            }
                        });
                    }
                }

                else{
                    switch (processItem.getKey()) {
                        case "FIXTURE_STATUS_UPDATE":
                            update();
                        case "FIXTURE_REFRESHED":
                            update();
                            break;
                    }

                    setScanningOff();
                }
            }
            else{
                Log.e(TAG, "PROCESS ITEM RESPONSE HAS NULL KEY");
            }
        }

        @Override
        public void onError(Throwable e) {

            Log.e(TAG, e.getMessage());
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Pulls the manager's current fixtures and acts on what the main container shows. With
     * fixtures found, an empty-list screen is swapped for the fixtures section, and a list screen
     * is refreshed through the callback if one is registered. With none found, a list screen
     * triggers openSectionOutside(FIXTURES). In every case the scanning flag is cleared.
     */
    private void update(){
        mCurrentFixtures = FixturesManager.getInstance(view.getContext()).getCurrentFixtures();

        if(mCurrentFixtures.size() > 0) {

            Fragment currentSection = view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container);

            if (currentSection instanceof FixturesEmptyListFragment)
                view.openSectionOutside(BottomTabs.FIXTURES);

            else if(currentSection instanceof  FixturesFragment){
                if(mViewController != null)
                    mViewController.refreshList(mCurrentFixtures);
            }
        }

        else{

            if(view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof FixturesFragment)
                view.openSectionOutside(BottomTabs.FIXTURES);
        }

        setScanningOff();
    }

    /**
     * Asks the manager to stop tracking only when the last update found fixtures; with an empty
     * list nothing is sent.
     */
    public void stopFixtureStatusTracking(){

        if(mCurrentFixtures.size() > 0)
            FixturesManager.getInstance(view.getContext()).stopStatusTracking();
    }

    /**
     * Asks for confirmation, then resets mCurrentFixture. isReseting stays true from confirmation
     * until 2000 ms after the manager reports the reset, so saves made in that window skip the
     * upload. The loading view covers the same window, and the screen ends on the fixtures
     * section.
     */
    public void resetFixtureToFactoryOnDetail(){

        MessageYesNoDialogFragment resetDialog = new MessageYesNoDialogFragment(view.getContext(),
                "",
                view.getContext().getResources().getString(R.string.delete_fixture),
                view.getContext().getResources().getString(R.string.no_cancel),
                view.getContext().getResources().getString(R.string.yes_reset),
                new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                    @Override
                    public void onDialogAction(MessageYesNoDialogFragment fragment) {
                        fragment.dismiss();
                        view.showLoadingView();
                        isReseting = true;
                        FixturesManager.getInstance(view.getContext()).resetFixtureToDefault(view.getContext(), mCurrentFixture, new Consumer<TelinkLight>() {
                            @Override
                            public void accept(TelinkLight object) throws Exception {

                                DelayedActionsHelper.waitsForBluetoothRestart(2000, new ProcessSimpleResponse() {
                                    @Override
                                    public void onSuccess() {
                                        view.hideLoadingView();
                                        isReseting = false;
                                        setScanningOff();
                                        view.openSectionOutside(BottomTabs.FIXTURES);
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onDialogCancel() {

                    }
                });

        resetDialog.show(view.getContext().getSupportFragmentManager(), "DELETE_SCENE_DIALOG");
    }

    /**
     * Resets a fixture chosen from the list, with no confirmation step. When the reset completes,
     * the fixture is dropped from the local list. The rest of the list goes to the callback if
     * fixtures remain and a callback is set; otherwise the fixtures section is reopened.
     */
    public void resetFixtureToFactoryOnHome(final TelinkLight fixture){

        view.showLoadingView();

        FixturesManager.getInstance(view.getContext()).resetFixtureToDefault(view.getContext(), fixture, new Consumer<TelinkLight>() {
            @Override
            public void accept(TelinkLight object) throws Exception {

                mCurrentFixtures.remove(fixture);

                setScanningOff();

                if(mViewController != null && mCurrentFixtures.size() > 0)
                    mViewController.refreshList(mCurrentFixtures);
                else
                    view.openSectionOutside(BottomTabs.FIXTURES);

                view.hideLoadingView();
            }
        });
    }

    /**
     * Fills the fixture with the new name and a status built from the edit, records an analytics
     * event, and uploads unless a reset is in progress. Brightness is multiplied by 140 and
     * divided by 100 with integer math, so 50 becomes 70 and 33 becomes 46. The loading view
     * appears in both cases, but only the upload path hides it, after 3000 ms, and then returns to
     * the fixtures section.
     */
    public void saveFixtureInCognito(TelinkLight fixture, String name, boolean isOn, int rgb, int brightness, int warmth, boolean isColorSet){

        // Splits the packed color int into its 0–255 red, green and blue channels; alpha is
        // dropped.
        int red = Color.red(rgb);
        int green = Color.green(rgb);
        int blue = Color.blue(rgb);

        TelinkStatus status = new TelinkStatus(fixture.getFixedAddress(), true, isOn,
                red, green, blue, ((brightness * 140) / 100), warmth, isColorSet);

        fixture.fill(name, status);

        Properties properties = new Properties();
        properties.put("rgb", new String[]{String.valueOf(red), String.valueOf(green), String.valueOf(blue)});
        properties.put("dim", String.valueOf(status.getBrightness()));
        properties.put("warmth", String.valueOf(status.getTemperature()));

        TrackingManager.getInstance().trackEvent(view.getContext(), "app_lighting_fixture_save", properties);

        view.showLoadingView();

        if(!isReseting) {
            FixturesManager.getInstance(view.getContext()).upsertFixtureToCognito(view.getContext(), fixture);
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    view.hideLoadingView();
                    view.openSectionOutside(BottomTabs.FIXTURES);
                    setScanningOff();
                }
            }, 3000);
        }
    }

    /**
     * Reads the edit bundle keys and always saves the fixture as switched on.
     */
    public void saveFixture(Bundle data){

        saveFixtureInCognito(mCurrentFixture, data.getString("NAME"),true,
                data.getInt("COLOR"), data.getInt("BRIGHTNESS"), data.getInt("TEMPERATURE"), data.getBoolean("IS_COLOR_SET"));
    }

    /**
     * Finds the scanned fixture whose fixed address matches, makes it the current fixture, and
     * packs its name, type, brightness, temperature and mode flags into a bundle. Returns null
     * when no fixture matches. It also registers a back handler that calls turnOnLastConfiguration
     * on the current fixture when the user leaves the detail screen.
     */
    public Bundle getFixtureBundle(byte[] address){

        view.subscribeToBackFromDetailHandler(new Consumer<ProcessItem<String>>() {
            @Override
            public void accept(ProcessItem<String> item) throws Exception {
                mCurrentFixture.turnOnLastConfiguration();
            }
        });

        List<TelinkLight> currentScannedFixtures = FixturesManager.getInstance(view.getContext()).getCurrentFixtures();
        for(TelinkLight fixture : currentScannedFixtures){
            // Arrays.equals compares the address bytes; == would compare array references and fail
            // for equal contents.
            if(Arrays.equals(address, fixture.getFixedAddress())){

                mCurrentFixture = fixture;
                Bundle bundle = new Bundle();
                bundle.putString("NAME", mCurrentFixture.getName());
                bundle.putSerializable("TELINK_TYPE", TelinkType.FIXTURE);
                bundle.putInt("BRIGHTNESS", mCurrentFixture.getStatus().getBrightness());
                bundle.putInt("TEMPERATURE", mCurrentFixture.getStatus().getTemperature());
                // The two mode flags are always opposites, so the detail screen opens in either
                // color mode or brightness/temperature mode.
                bundle.putBoolean("IS_BRIGHTEMP_SET", !mCurrentFixture.getStatus().isColorSet());
                bundle.putBoolean("IS_COLOR_SET", mCurrentFixture.getStatus().isColorSet());

                if(mCurrentFixture.getStatus().isColorSet()){

                    int color = ColorHelper.convertRGBtoInt(mCurrentFixture.getStatus().getRed(), mCurrentFixture.getStatus().getGreen(), mCurrentFixture.getStatus().getBlue());

                    bundle.putInt("COLOR", color);

                    // A color that uses a single RGB channel opens on the RGB picker with that
                    // channel selected, and any other color opens on the palette. COLOR and these
                    // flags are set only in color mode.
                    if (ColorHelper.isSingleRGBChannelColor(color)) {
                        bundle.putBoolean("IS_COLOR_RGB", true);
                        bundle.putBoolean("IS_COLOR_PALETTE", false);
                        bundle.putSerializable("SELECTED_RGB", ColorHelper.getColorChannel(color));
                    }
                    else{
                        bundle.putBoolean("IS_COLOR_PALETTE", true);
                        bundle.putBoolean("IS_COLOR_RGB", false);
                    }
                }
                return bundle;
            }
        }

        return null;
    }

    public List<TelinkLight> getCurrentFixtures(){
        return mCurrentFixtures;
    }

    /**
     * Uses the same byte-wise address match as getFixtureBundle but leaves the current fixture
     * unchanged; returns null when nothing matches.
     */
    public TelinkLight getFixture(byte[] address){

        List<TelinkLight> currentScannedFixtures = FixturesManager.getInstance(view.getContext()).getCurrentFixtures();
        for(TelinkLight fixture : currentScannedFixtures){
            if(Arrays.equals(address, fixture.getFixedAddress())){

                return fixture;
            }
        }
        return null;
    }

    /**
     * Once permission is granted, the flag is forced off and a scan starts unconditionally, unlike
     * subscribeToProcess, which skips the scan when one is marked as running.
     */
    public void permissionsGranted(boolean granted){

        if(granted){
            setScanningOff();
            subscribeToScan();
        }
    }

    public void checkPermissions(){
        view.checkPermissions(Permissions.LOCATION_PERMISSION);
    }

    private void checkIfLocationIsEnabled(){

        // Checked only on API 24 and later. Any exception from the provider query is logged and
        // treated as GPS off, so the dialog still appears. Dismissing the dialog opens the system
        // location settings.
        if (Build.VERSION.SDK_INT >= 24) {
            final LocationManager manager = (LocationManager) view.getContext().getSystemService( Context.LOCATION_SERVICE );
            boolean gps_enabled = false;

            try {
                if(manager != null)
                    gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch(Exception ex) {
                Log.e(TAG, ex.getMessage());
            }

            if(!gps_enabled) {
                MessageDialogFragment messageDialog = new MessageDialogFragment(view.getContext(), view.getContext().getString(R.string.location_request_message), new MessageDialogFragment.MessageDialogActions() {
                    @Override
                    public void onDialogDismiss(MessageDialogFragment fragment) {

                        fragment.dismiss();

                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        view.getContext().startActivity(intent);
                    }
                });

                messageDialog.show(view.getContext().getSupportFragmentManager(), "LOCATION_DIALOG");
            }
        }
    }

    /**
     * Debounces color edits by 200 ms. A new color cancels pending sends by replacing the timer,
     * so dragging quickly through several colors sends only the last one. The task reads lastColor
     * when it runs. Nothing happens until getFixtureBundle has set a current fixture.
     */
    public void setEditionColorToFixture(int color) {

        if (mCurrentFixture != null) {

            if (color != lastColor){
                mColorTimer.cancel();
                mColorTimer = null;
                mColorTimer = new Timer();
            }

            lastColor = color;

            mColorTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    mCurrentFixture.setColor(lastColor);
                }
            }, 200);
        }
    }

    /**
     * Maps temperature to one of four presets: 2700–2849 warm, 3000–3249 soft, 3250–3749 natural,
     * and any other value cool. For example, 3100 with brightness 80 uses the soft preset, and
     * 2900 uses cool.
     */
    public void setEditionBrightTempToFixture(int brightness, int temperature) {

        if (mCurrentFixture != null) {

            if (temperature < 2850 && temperature >= 2700)
                mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_WARM, brightness));

            else if (temperature < 3250 && temperature >= 3000)
                mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_SOFT, brightness));

            else if(temperature < 3750 && temperature >= 3250)
                mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_NATURAL, brightness));

            else
                mCurrentFixture.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_COOL, brightness));
        }
    }

    /**
     * Enabling targets mCurrentFixture, so the detail fixture must already be set; disabling needs
     * only the context.
     */
    public void startsMusicMode(boolean isEnabled){

        if(isEnabled){
            MusicManager.getInstance().enableMusicMode(view.getContext(), mCurrentFixture);
        }else{
            MusicManager.getInstance().disableMusicMode(view.getContext());
        }
    }

    public void startsPartyMode(boolean isEnabled){

        if(isEnabled){
            MusicManager.getInstance().enablePartyMode(mCurrentFixture);
        }else{
            MusicManager.getInstance().disablePartyMode(view.getContext());
        }
    }

    /**
     * Stores the listener and subscribes to either the music or the party band stream, passing
     * each emission's float array to the matching callback. Any mode other than MUSIC_MODE uses
     * the party stream.
     */
    public void setEqualizerListener(MusicMode mode, OnEqualizerListener listener){

        onEqualizerListener = listener;

        if(mode == MusicMode.MUSIC_MODE)
            MusicManager.getInstance().subscribeToMusicSubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> item) throws Exception {
                    onEqualizerListener.onMusicBandRefresh(item.getData());
                }
            });
        else
            MusicManager.getInstance().subscribeToPartySubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> item) throws Exception {
                    onEqualizerListener.onPartyBandRefresh(item.getData());
                }
            });
    }

    public String checkIfFixtureIsAttachedToAZone(TelinkLight fixture){

        return ZonesManager.getInstance().isAttachedToZone(fixture);
    }
}
