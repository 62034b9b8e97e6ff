/*
 * Presenter for the zone screens. It refreshes the zone list, deletes zones, edits and saves one
 * zone, binds a zone to a remote button and drives music and party modes. ZonesManager's singleton
 * is the shared state: it holds the current zones, the fixture selection and the free and unbound
 * addresses. mCurrentZone is the zone under edit and must be set by getZoneBundle or createZone
 * first, because saveZone, setRemoteToZone and the music methods use it unchecked. Saving builds a
 * status, syncs the fixture selection, optionally rebinds a remote, then stores the zone, upserts
 * a copy to Cognito and returns to the zones tab.
 */
package com.evravik.noralighting.presenters;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.MusicMode;
import com.evravik.noralighting.enums.RemoteButtons;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.FixturesManager;
import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.ZonesManager;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.managers.interfaces.ProcessResponse;
import com.evravik.noralighting.managers.interfaces.ProcessSimpleResponse;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkLight;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.fragments.ZonesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ZonesFragment;
import com.evravik.noralighting.views.fragments.dialogs.AssignRemoteDialogFragment;
import com.evravik.noralighting.views.fragments.dialogs.MessageYesNoDialogFragment;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;
import com.evravik.noralighting.views.interfaces.OnEqualizerListener;
import com.segment.analytics.Properties;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every callback reads the view and the fields at the moment it runs, so delayed tasks and dialogs
 * act on whatever zone is current then.
 */
public class ZonePresenter extends BasePresenter<BaseHomeMvp> {

    /**
     * Receives the ZonesManager's current zone list; fetchZones and removeZoneOnHome call it
     * without a check, so setRefreshZonesListener must run before them.
     */
    public interface RefreshZonesListener {
        void onZonesRefresh(List<TelinkZone> zones);
    }
    private RefreshZonesListener mListener;
    private static final String TAG = ZonePresenter.class.getSimpleName();
    /**
     * Zone being edited on the detail screen, set by getZoneBundle or createZone.
     */
    private TelinkZone mCurrentZone;
    private TelinkZone mLastZone;
    private OnEqualizerListener onEqualizerListener;
    /**
     * Debounce timer for colour edits; replaced with a fresh Timer whenever the colour changes.
     */
    private Timer mColorTimer = new Timer();
    /**
     * Last colour passed to setEditionColorToZone, starting at 0; pending timer tasks read it when
     * they run, not when they were scheduled.
     */
    private int lastColor = 0;
    private int selectedRemote = 0;

    public void setRefreshZonesListener(RefreshZonesListener listener) {
        mListener = listener;
    }

    /**
     * Only successful fetches act, and failures are ignored. If the main container shows
     * ZonesFragment, the listener gets the refreshed list; if it shows the empty-list fragment,
     * ZonesFragment replaces it so the new zones appear.
     */
    public void fetchZones() {
        ZonesManager.getInstance().subscribeToFetchZonesPublicSubject(new Consumer<ProcessItem<Boolean>>() {
            @Override
            public void accept(ProcessItem<Boolean> booleanProcessItem) throws Exception {
                if (booleanProcessItem.isSuccess()) {
                    if (view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ZonesFragment)
                        mListener.onZonesRefresh(ZonesManager.getInstance().getCurrentZones());
                    else if (view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ZonesEmptyListFragment)
                        view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ZonesFragment()).commit();
                }
            }
        });
    }

    /**
     * Counterpart to fetchZones; ends the subscription on ZonesManager's fetch subject.
     */
    public void unsuscribeFromSubject(){
        ZonesManager.getInstance().unsubscribeToFetchZonesPublicSubject();
    }

    public List<TelinkZone> getZones() {
        return ZonesManager.getInstance().getCurrentZones();
    }

    /**
     * Compares address bytes with Arrays.equals, not references; the first matching zone wins, and
     * null comes back when none match.
     */
    public TelinkZone getZone(byte[] address) {
        for (TelinkZone zone : ZonesManager.getInstance().getCurrentZones()) {
            if (Arrays.equals(address, zone.getAddress())) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Asks for confirmation, and cancelling does nothing. On yes it calls removeFixture for each
     * member of mCurrentZone, deletes the zone from Cognito, then after a fixed 2 seconds hides
     * the loading view and opens the zones tab.
     */
    public void removeZoneOnDetail()
    {
        new MessageYesNoDialogFragment(view.getContext(), "",
                view.getContext().getResources().getString(R.string.delete_zone),
                view.getContext().getResources().getString(R.string.no_cancel),
                view.getContext().getResources().getString(R.string.yes_delete), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
            @Override
            public void onDialogAction(MessageYesNoDialogFragment fragment) {
                fragment.dismiss();
                view.showLoadingView();
                // Iterates mCurrentZone's members directly, so the member list must be non-null
                // here.
                for(TelinkLight t: mCurrentZone.getMembers())
                {
                    ZonesManager.getInstance().removeFixture(view.getContext(),t);
                }
                ZonesManager.getInstance().removeCognitoZone(view.getContext(), mCurrentZone);
                // The handler is bound to the thread that runs the dialog callback; the 2-second
                // wait is fixed and not tied to the removals finishing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoadingView();
                        view.openSectionOutside(BottomTabs.ZONES);
                    }
                }, 2000);
            }

            @Override
            public void onDialogCancel() {

            }
        }).show(view.getContext().getSupportFragmentManager(), "DELETE_SCENE_DIALOG");
    }

    /**
     * Makes zone the manager's current zone before removing its member fixtures and its Cognito
     * record, so the removals act with that zone current.
     */
    public void removeZoneOnHome(TelinkZone zone)
    {
        view.showLoadingView();
        ZonesManager.getInstance().setCurrentZone(zone);
        for(TelinkLight t: zone.getMembers())
        {
            ZonesManager.getInstance().removeFixture(view.getContext(),t);
        }
        ZonesManager.getInstance().removeCognitoZone(view.getContext(), zone);
        // The listener is refreshed at once, before the 2-second wait, so the list redraws while
        // the loading view is still shown.
        mListener.onZonesRefresh(ZonesManager.getInstance().getCurrentZones());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                // Only when no zones remain after the wait does the empty-list fragment replace
                // the list screen.
                if(ZonesManager.getInstance().getCurrentZones().size() == 0) {
                    view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ZonesEmptyListFragment()).commit();
                }
            }
        }, 2000);
    }


    /**
     * Members/Fixtures zone actions
     **/

    public boolean hasExistingMembers(TelinkZone telinkZone) {
        return ZonesManager.getInstance().checkZoneMembers(view.getContext(), telinkZone.getMembers());
    }

    /**
     * Returns the manager's live fixture selection; saveZone checks each known fixture against it
     * to decide zone membership.
     */
    public List<TelinkLight> getSelectedTelinkLights() {
        return ZonesManager.getInstance().getFixtures();
    }

    /**
     * Returns a new current zone without storing it; createZone below stores the same kind of
     * result in mCurrentZone.
     */
    public TelinkZone createNewZone() {
        return ZonesManager.getInstance().setCurrentZone();
    }

    public void createZone() {
        mCurrentZone = ZonesManager.getInstance().setCurrentZone();
    }

    /**
     * Debounces colour changes so only the colour left after 200 ms is applied. Example: A then B
     * 50 ms apart cancels the timer holding A's task, and B is set around 250 ms. Repeating one
     * colour cancels nothing, so several tasks run, each applying lastColor.
     */
    public void setEditionColorToZone(int color) {
        if (null != mCurrentZone) {
            if(color != lastColor) {
                mColorTimer.cancel();
                mColorTimer = null;
                mColorTimer = new Timer();
            }

            lastColor = color;
            // The task runs on the Timer's background thread and reads lastColor at run time.
            mColorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mCurrentZone.setColor(lastColor);
                }
            }, 200L);
        }
    }

    /**
     * Maps kelvin ranges to four presets: [2700,2850) warm, [3000,3250) soft, [3250,3750) natural,
     * and every other value cool. Example: 2900 falls between the ranges and becomes cool, as do
     * values under 2700 and from 3750 up. Brightness passes unchanged into translateWYLevelsColor.
     */
    public void setEditionBrightTempToZone(int brightness, int temperature) {
        if (null != mCurrentZone) {
            if (temperature >= 2700 && temperature < 2850) {
                mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_WARM, brightness));
            } else if (temperature >= 3000 && temperature < 3250) {
                mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_SOFT, brightness));
            } else if (temperature >= 3250 && temperature < 3750) {
                mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_NATURAL, brightness));
            } else {
                mCurrentZone.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_COOL, brightness));
            }
        }
    }

    /**
     * Sets only the manager's current zone; mCurrentZone is left as it is.
     */
    public void setCurrentZone(TelinkZone zone) {
        ZonesManager.getInstance().setCurrentZone(zone);
    }

    public void saveZone(boolean isOn, String name, boolean isLightOn, int color, int brightness, int warmth, boolean isColorSet) {
        TelinkStatus status;

        int red = android.graphics.Color.red(color);
        int green = android.graphics.Color.green(color);
        int blue = android.graphics.Color.blue(color);
        // Scales a 0-100 percentage to 0-140 with integer division, so 50 gives 70, 100 gives 140
        // and 33 gives 46 (4620 / 100, truncated).
        int rawBrightness = brightness * 140 / 100;

        // Both branches pass isColorSet into the status, so the saved status records whether
        // colour or brightness and temperature was chosen.
        if (isColorSet) {
            status = new TelinkStatus(mCurrentZone.getAddress(), true, isLightOn, red, green, blue, rawBrightness, warmth, isColorSet);
        } else {
            status = new TelinkStatus(mCurrentZone.getAddress(), true, isLightOn, red, green, blue, rawBrightness, warmth, isColorSet);
        }

        mCurrentZone.fill(name, status);
        // Members default to an empty list when FixturesManager has no fixtures.
        List<TelinkLight> members = new ArrayList<>();
        if(FixturesManager.getInstance(view.getContext()).getCurrentFixtures() != null && FixturesManager.getInstance(view.getContext()).getCurrentFixtures().size() > 0)
        {
            // Syncs the manager's selection with every known fixture: fixtures already selected
            // are added again, the rest are removed. The selection that remains becomes the zone's
            // member list.
            for(TelinkLight t : FixturesManager.getInstance(view.getContext()).getCurrentFixtures())
            {
                if(getSelectedTelinkLights().contains(t))
                {
                    ZonesManager.getInstance().addFixture(t);
                }
                else
                {
                    ZonesManager.getInstance().removeFixture(view.getContext(), t);
                }
            }
            members = ZonesManager.getInstance().getFixtures();
        }
        mCurrentZone.setMembers(members);
        view.showLoadingView();
        // A zone whose address is not in the unbound list counts as bound and is rebound first.
        // The first address byte is the option, so a byte from 1 to 4 picks a fixed button and any
        // other byte takes the next unbound address.
        if(checkIfIsRemoteIsBinded(mCurrentZone))
        {
            setRemoteButtonSelected(isOn,  mCurrentZone.getAddress()[0], mCurrentZone, new ProcessResponse<TelinkZone>() {
                @Override
                public void onSuccess(TelinkZone value) {
                    saveZone(value);
                }

                @Override
                public void onError(String error) {
                    // On error the zone is not saved and only a log line is written.
                    Log.e(TAG, "Error binding remote");
                }
            });
        }
        else
        {
            saveZone(mCurrentZone);
        }

    }

    /**
     * Reads the keys getZoneBundle writes plus COLOR; isLightOn is always true. A missing int key
     * reads as 0, as Bundle.getInt does.
     */
    public void saveZone(boolean isOn, Bundle zoneBundle) {
        saveZone(isOn, zoneBundle.getString("NAME"), true, zoneBundle.getInt("COLOR"), zoneBundle.getInt("BRIGHTNESS"), zoneBundle.getInt("TEMPERATURE"), zoneBundle.getBoolean("IS_COLOR_SET"));
    }

    /**
     * Removes and then re-adds the zone so the manager's list holds the edited object; Cognito
     * gets a copy made by TelinkZone.copy.
     */
    private void saveZone(TelinkZone zone)
    {
        ZonesManager.getInstance().removeZone(zone);
        ZonesManager.getInstance().addZone(zone);
        CognitoManager.getInstance().upsertZone(view.getContext(), TelinkZone.copy(zone));
        Properties zoneProperties = new Properties();
        // Tracking sends rgb as three decimal strings and dim and warmth as strings.
        zoneProperties.put("rgb", new String[]{String.valueOf(zone.getStatus().getRed()), String.valueOf(zone.getStatus().getGreen()), String.valueOf(zone.getStatus().getBlue())});
        zoneProperties.put("dim", String.valueOf(zone.getStatus().getBrightness()));
        zoneProperties.put("warmth", String.valueOf(zone.getStatus().getTemperature()));
        TrackingManager.getInstance().trackEvent(view.getContext(), "app_lighting_zone_save", zoneProperties);
        // Waits a fixed 3 seconds before closing the loading view and going back to the zone list.
        // The task runs on the main thread, also when a remote binding's callback saves.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                // Clearing the selection after the save makes the next edit start from an empty
                // selection.
                cleanSelectedFixtures();
                view.openSectionOutside(BottomTabs.ZONES);
            }
        }, 3000);
    }

    /**
     * Registers the back-from-detail handler on every call; that handler restores the last
     * configuration of whatever mCurrentZone is when the user goes back. Null comes back when no
     * zone matches the address, after the handler is already registered.
     */
    public Bundle getZoneBundle(byte[] address) {

        view.subscribeToBackFromDetailHandler(new Consumer<ProcessItem<String>>() {
            @Override
            public void accept(ProcessItem<String> item) throws Exception {
                mCurrentZone.turnOnLastConfiguration();
            }
        });

        for (TelinkZone zone : ZonesManager.getInstance().getCurrentZones()) {
            if (Arrays.equals(address, zone.getAddress())) {
                // The matching zone becomes current in both the presenter and the manager, and the
                // selection is rebuilt from its members so the edit screen starts with them
                // chosen.
                mCurrentZone = zone;
                ZonesManager.getInstance().setCurrentZone(mCurrentZone);
                cleanSelectedFixtures();
                if(null != mCurrentZone.getMembers() && !mCurrentZone.getMembers().isEmpty())
                {
                    for(TelinkLight fixture : mCurrentZone.getMembers())
                    {
                        selectFixture(fixture);
                    }
                }
                Bundle bundle = new Bundle();

                bundle.putString("NAME", mCurrentZone.getName());
                bundle.putSerializable("TELINK_TYPE", TelinkType.ZONE);
                bundle.putInt("BRIGHTNESS", mCurrentZone.getStatus().getBrightness());
                bundle.putInt("TEMPERATURE", mCurrentZone.getStatus().getTemperature());
                // IS_BRIGHTEMP_SET is always the inverse of IS_COLOR_SET.
                bundle.putBoolean("IS_BRIGHTEMP_SET", !mCurrentZone.getStatus().isColorSet());
                bundle.putBoolean("IS_COLOR_SET", mCurrentZone.getStatus().isColorSet());
                // COLOR and the RGB and palette flags are written only for colour zones; without
                // them saveZone(Bundle) reads COLOR as 0.
                if (mCurrentZone.getStatus().isColorSet()) {
                    int colorInt = ColorHelper.convertRGBtoInt(mCurrentZone.getStatus().getRed(), mCurrentZone.getStatus().getGreen(), mCurrentZone.getStatus().getBlue());
                    bundle.putInt("COLOR", colorInt);
                    // A colour using a single RGB channel opens in RGB mode with that channel
                    // preselected; any other colour opens in palette mode.
                    if (ColorHelper.isSingleRGBChannelColor(colorInt)) {
                        bundle.putBoolean("IS_COLOR_RGB", true);
                        bundle.putBoolean("IS_COLOR_PALETTE", false);
                        bundle.putSerializable("SELECTED_RGB", ColorHelper.getColorChannel(colorInt));
                    } else
                    {
                        bundle.putBoolean("IS_COLOR_PALETTE", true);
                        bundle.putBoolean("IS_COLOR_RGB", false);
                    }
                }
                return bundle;
            }
        }
        return null;
    }


    /**
     * Music Mode utilities
     **/

    public void startsMusicMode(boolean isOn) {
        if (isOn) {
            MusicManager.getInstance().enableMusicMode(view.getContext(), mCurrentZone);
        } else {
            MusicManager.getInstance().disableMusicMode(view.getContext());
        }
    }

    public void startsPartyMode(boolean isOn) {
        if (isOn) {
            MusicManager.getInstance().enablePartyMode(mCurrentZone);
        } else {
            MusicManager.getInstance().disablePartyMode(view.getContext());
        }
    }

    /**
     * Any mode other than MUSIC_MODE subscribes to the party subject. Both callbacks read
     * onEqualizerListener at event time, so a later call that replaces the listener redirects
     * earlier subscriptions too.
     */
    public void setEqualizerListener(MusicMode mode, OnEqualizerListener listener) {
        onEqualizerListener = listener;
        if (mode == MusicMode.MUSIC_MODE) {
            MusicManager.getInstance().subscribeToMusicSubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> floatProcessItem) throws Exception {
                    onEqualizerListener.onMusicBandRefresh(floatProcessItem.getData());
                }
            });

        } else {
            MusicManager.getInstance().subscribeToPartySubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> floatProcessItem) throws Exception {
                    onEqualizerListener.onPartyBandRefresh(floatProcessItem.getData());
                }
            });
        }
    }


    public void selectFixture(TelinkLight fixture) {
        ZonesManager.getInstance().addFixture(fixture);
    }

    /**
     * Returns false only when the zone's address matches an unbound address, and true otherwise,
     * including when the unbound list is empty.
     */
    public boolean checkIfIsRemoteIsBinded(TelinkZone zoneToCheck) {
        for (byte[] unboundAddress : ZonesManager.getInstance().getUnbindedAddresses()) {
            if (Arrays.equals(unboundAddress, zoneToCheck.getAddress())) {
                return false;
            }
        }

        return true;
    }

    public void cleanSelectedFixtures() {
        ZonesManager.getInstance().resetSelectedFixtures();
    }

    /**
     * Needs a logged fixture and at least one member in mCurrentZone; otherwise it only shows an
     * error message.
     */
    public void setRemoteToZone()
    {
        if(FixturesManager.getInstance(view.getContext()).getLoggedFixture() != null &&
                mCurrentZone.getMembers() != null &&
                mCurrentZone.getMembers().size() > 0)
        {
        new AssignRemoteDialogFragment(view.getContext(), new AssignRemoteDialogFragment.AssignButtonListener() {
            @Override
            public void onRemoteSelected(final RemoteButtons buttonId, final AssignRemoteDialogFragment dialog) {
                    view.showLoadingView();
                    // The chosen button's id is the option, with isOn false; on success the zone
                    // is saved, and on error the dialog is dismissed and a log line written.
                    setRemoteButtonSelected(false, buttonId.getId(), mCurrentZone, new ProcessResponse<TelinkZone>() {
                    @Override
                    public void onSuccess(TelinkZone value) {
                        saveZone(value);
                        }

                        @Override
                        public void onError(String error) {
                            dialog.dismiss();
                            Log.e(TAG, "Error binding remote");
                        }
                    });
            }

                @Override
                public void onDialogDismiss(AssignRemoteDialogFragment dialog) {
                    dialog.dismiss();
                }
            }).show(view.getContext().getSupportFragmentManager(), "ASSIGN_BUTTON");
        }
        else
        {
            view.showMessageByString(view.getContext().getString(R.string.assing_remote_error));
        }
    }

    /**
     * Picks a target address from option, then checks whether it is free. A free address, or the
     * zone's own, is bound directly; an address held by another zone needs confirmation first. On
     * success the zone takes the new address and its listener gets the zone. When the manager has
     * no zone list, nothing happens and no callback fires.
     */
    public void setRemoteButtonSelected(boolean isOn, int option, final TelinkZone zone, final ProcessResponse<TelinkZone> listener) {
        byte[] tempAddress = new byte[]{};
        if(ZonesManager.getInstance().getCurrentZones() != null) {
            List<byte[]> freeAddresses = ZonesManager.getInstance().getFreeAddresses();
            // Options 1-4 map to the fixed remote button addresses
            switch (option) {
                case 1:
                    tempAddress = Telink.intToByteArray(ZonesManager.REMOTE_BUTTON_1);
                    break;
                case 2:
                    tempAddress = Telink.intToByteArray(ZonesManager.REMOTE_BUTTON_2);
                    break;
                case 3:
                    tempAddress = Telink.intToByteArray(ZonesManager.REMOTE_BUTTON_3);
                    break;
                case 4:
                    tempAddress = Telink.intToByteArray(ZonesManager.REMOTE_BUTTON_4);
                    break;
                default:
                    if (ZonesManager.getInstance().getNextUnbindedAddress() != null && ZonesManager.getInstance().getNextUnbindedAddress().length > 0) {
                        tempAddress = ZonesManager.getInstance().getNextUnbindedAddress();
                    } else {
                        // No address to bind: the caller's loading view is closed and nothing changes.
                        view.hideLoadingView();
                        view.showMessageByString(view.getContext().getString(R.string.no_free_spaces_for_remotes));
                        return;
                    }
                    break;
            }

            // Linear byte-wise search of the free addresses for the chosen target.
            boolean isFree = false;
            for (byte[] freeAddress : freeAddresses) {
                if (Arrays.equals(freeAddress, tempAddress)) {
                    isFree = true;
                    break;
                }
            }

            // This compares against mCurrentZone rather than zone. Both callers pass mCurrentZone
            // as zone.
            if (!isFree && !Arrays.equals(mCurrentZone.getAddress(), tempAddress)) {
                final byte[] addressToAssign = tempAddress;
                // The current holder of the address is looked up only to name it in the
                // confirmation text.
                TelinkZone buttonHolder = ZonesManager.getInstance().getZone(addressToAssign);
                new MessageYesNoDialogFragment(view.getContext(), "",
                        String.format(view.getContext().getString(R.string.already_bound_to_button),
                                buttonHolder.getName(), zone.getName()),
                        view.getContext().getString(R.string.no_cancel),
                        view.getContext().getString(R.string.yes_replace_it),
                        new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
                            @Override
                            public void onDialogAction(final MessageYesNoDialogFragment dialog) {

                                ZonesManager.getInstance().setZoneToRemote(view.getContext(), zone, addressToAssign, new ProcessSimpleResponse() {
                                    @Override
                                    public void onSuccess() {
                                        dialog.dismiss();
                                        // After binding, the zone's address and its status MAC
                                        // become the button address, so later lookups by address
                                        // find it there.
                                        zone.setAddress(addressToAssign);
                                        zone.getStatus().setMac(addressToAssign);
                                        listener.onSuccess(zone);
                                    }
                                });
                            }

                            @Override
                            public void onDialogCancel() {
                                // Cancelling hides the loading view and never calls the listener,
                                // so the zone is not saved.
                                view.hideLoadingView();
                            }
                        }).show(view.getContext().getSupportFragmentManager(), "BUTTON_ALREADY_SELECTED");
            } else {
                // Shows the loading view again before binding; both callers have already shown it.
                view.showLoadingView();
                final byte[] addressToAssign = tempAddress;
                ZonesManager.getInstance().setZoneToRemote(view.getContext(), zone, tempAddress, new ProcessSimpleResponse() {
                    @Override
                    public void onSuccess() {
                        zone.setAddress(addressToAssign);
                        zone.getStatus().setMac(addressToAssign);
                        listener.onSuccess(zone);
                    }
                });
            }
        }
    }
}
