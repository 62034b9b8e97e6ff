/*
 * Presenter for the scenes section that sits between the home view and the ScenesManager and
 * MusicManager singletons. It keeps one scene under edit in mCurrentScene. getSceneBundle or
 * createScene sets that scene, the edit methods change it, and saveScene or removeSceneOnDetail
 * finish with it. Zone selection for a scene is not stored here: it lives in ScenesManager and is
 * read again when the scene is saved. Saves and deletes show a loading view, start a Cognito call,
 * and then go back to the scenes tab after a fixed delay instead of waiting for the call to report
 * back.
 */
package com.evravik.noralighting.presenters;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;

import com.evravik.noralighting.R;
import com.evravik.noralighting.enums.BottomTabs;
import com.evravik.noralighting.enums.MusicMode;
import com.evravik.noralighting.enums.TelinkType;
import com.evravik.noralighting.helpers.ColorHelper;
import com.evravik.noralighting.helpers.TelinkPresetBrighTempHelper;
import com.evravik.noralighting.managers.CognitoManager;
import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.managers.ScenesManager;
import com.evravik.noralighting.managers.TrackingManager;
import com.evravik.noralighting.managers.datacontainers.ProcessItem;
import com.evravik.noralighting.peripherals.telink.Telink;
import com.evravik.noralighting.peripherals.telink.TelinkScene;
import com.evravik.noralighting.peripherals.telink.TelinkStatus;
import com.evravik.noralighting.peripherals.telink.TelinkZone;
import com.evravik.noralighting.views.fragments.ScenesEmptyListFragment;
import com.evravik.noralighting.views.fragments.ScenesFragment;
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

public class ScenePresenter extends BasePresenter<BaseHomeMvp> {

    /**
     * Callback that the scenes list screen sets so that it can redraw with the manager's current
     * list.
     */
    public interface RefreshScenesListener
    {
        public void onScenesRefresh (List<TelinkScene> scenes);
    }

    private RefreshScenesListener mListener;
    /**
     * Timer used to delay colour pushes. It is replaced rather than reused because a cancelled
     * java.util.Timer cannot schedule new tasks.
     */
    private Timer mColorTimer = new Timer();
    /**
     * Scene being viewed or edited. Methods that use it without a null check need getSceneBundle
     * or createScene to have run first.
     */
    private TelinkScene mCurrentScene;
    private OnEqualizerListener onEqualizerListener;
    /**
     * Colour from the most recent setEditionColorToScene call. A pending task reads it when it
     * runs, not the value it was scheduled with.
     */
    private int lastColor = 0;

    public ScenePresenter()
    {

    }

    public void setRefreshScenesListener (RefreshScenesListener listener)
    {
        mListener = listener;
    }

    /**
     * Listens for the end of a scene fetch and, on success, updates the screen based on the
     * fragment in main_container. A shown ScenesFragment gets the new list through mListener,
     * which must already be set. A shown empty-list fragment is swapped for a ScenesFragment. Any
     * other fragment is left alone.
     */
    public void fetchScenes ()
    {
        ScenesManager.getInstance().subscribeToFetchScenesPublicSubject(new Consumer<ProcessItem<Boolean>>() {
            @Override
            public void accept(ProcessItem<Boolean> item) throws Exception {
                if (item.isSuccess())
                {
                    if (view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ScenesFragment)
                    {
                        mListener.onScenesRefresh(ScenesManager.getInstance().getCurrentScenes());
                    }
                    else if (view.getContext().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof ScenesEmptyListFragment)
                    {
                        view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ScenesFragment()).commit();
                    }
                }
            }
        });
    }

    public void unsuscribeFromSubject ()
    {
        ScenesManager.getInstance().unsubscribeToFetchScenesPublicSubject();
    }

    public List<TelinkScene> getScenes ()
    {
        return ScenesManager.getInstance().getCurrentScenes();
    }

    /**
     * Linear search that compares address bytes by content. Returns null if no current scene
     * matches.
     */
    public TelinkScene getScene (byte [] address)
    {
        for (TelinkScene scene : ScenesManager.getInstance().getCurrentScenes())
        {
            if (Arrays.equals(address, scene.getAddress()))
                return scene;
        }
        return null;
    }

    /**
     * Makes the chosen scene the current one and copies its settings into a detail Bundle. It also
     * marks the scene's members as the selected zones, replacing any earlier selection. Returns
     * null when no scene has that address.
     */
    public Bundle getSceneBundle (byte [] address)
    {
        // Registered on every call, before the address search, so a back press from the detail
        // screen restores the last configuration of whichever scene is current at that moment.
        view.subscribeToBackFromDetailHandler(new Consumer<ProcessItem<String>>() {
            @Override
            public void accept(ProcessItem<String> item) throws Exception {
                mCurrentScene.turnOnLastConfiguration();
            }
        });

        for (TelinkScene scene : ScenesManager.getInstance().getCurrentScenes())
        {
            if (Arrays.equals(address, scene.getAddress()))
            {
                mCurrentScene = scene;
                // Clearing first makes the selection match this scene's members exactly, with no
                // zones left over from an earlier edit.
                cleanSelectedZones();
                if (mCurrentScene.getMembers() != null && !mCurrentScene.getMembers().isEmpty())
                {
                    for (TelinkZone zone : mCurrentScene.getMembers())
                    {
                        selectZone(zone);
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putString("NAME", mCurrentScene.getName());
                bundle.putSerializable("TELINK_TYPE", TelinkType.SCENE);
                bundle.putInt("BRIGHTNESS", mCurrentScene.getStatus().getBrightness());
                bundle.putInt("TEMPERATURE", mCurrentScene.getStatus().getTemperature());
                // The brightness/temperature flag is always the opposite of the colour flag, so
                // exactly one mode is marked as set.
                bundle.putBoolean("IS_BRIGHTEMP_SET", !mCurrentScene.getStatus().isColorSet());
                bundle.putBoolean("IS_COLOR_SET", mCurrentScene.getStatus().isColorSet());
                // COLOR and the RGB/palette flags are written only for colour scenes. A reader
                // calling getInt("COLOR") on a bright/temp scene gets Bundle's default of 0.
                if (mCurrentScene.getStatus().isColorSet())
                {
                    int color = ColorHelper.convertRGBtoInt(mCurrentScene.getStatus().getRed(), mCurrentScene.getStatus().getGreen(), mCurrentScene.getStatus().getBlue());
                    bundle.putInt("COLOR", color);

                    // A colour that uses a single RGB channel opens on the RGB picker with that
                    // channel preselected. Any other colour opens on the palette.
                    if (ColorHelper.isSingleRGBChannelColor(color))
                    {
                        bundle.putBoolean("IS_COLOR_RGB", true);
                        bundle.putBoolean("IS_COLOR_PALETTE", false);
                        bundle.putSerializable("SELECTED_RGB", ColorHelper.getColorChannel(color));
                    }
                    else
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
     * Delays sending the colour to the scene by 200 ms so that quick picker changes collapse into
     * one write. A new colour cancels the pending task. Repeating the same colour does not cancel,
     * so the tasks already queued stay and each one sends lastColor. The task runs on the Timer's
     * background thread.
     */
    public void setEditionColorToScene (int color)
    {
        if (mCurrentScene != null)
        {
            if (color != lastColor)
            {
                mColorTimer.cancel();
                mColorTimer = null;
                mColorTimer = new Timer();
            }
            lastColor = color;
            mColorTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mCurrentScene.setColor(lastColor);
                }
            }, 200);
        }
    }

    /**
     * Copies the zones currently selected in ScenesManager into the current scene. It needs
     * mCurrentScene to be set.
     */
    public void setMembersToScene ()
    {
        mCurrentScene.setMembers(getSelectedZones());
    }

    /**
     * Maps the requested temperature into one of four preset bands and applies it with the
     * brightness. For example, 3100 uses TEMPERATURE_SOFT and 3600 uses TEMPERATURE_NATURAL.
     * Values outside the three listed bands, including 2850–2999 and anything under 2700, take the
     * TEMPERATURE_COOL branch.
     */
    public void setEditionBrightTempToScene (int brightness, int temperature)
    {
        if (mCurrentScene != null)
        {
            if (temperature >= 2700 && temperature < 2850)
            {
                mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_WARM, brightness));
            }
            else if (temperature >= 3000 && temperature < 3250)
            {
                mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_SOFT, brightness));
            }
            else if (temperature >= 3250 && temperature < 3750)
            {
                mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_NATURAL, brightness));
            }
            else
            {
                mCurrentScene.setBightnessAndTemperature(Telink.translateWYLevelsColor(TelinkPresetBrighTempHelper.TEMPERATURE_COOL, brightness));
            }
        }
    }

    /**
     * Builds a new status from the edit values, replaces the scene's entry in ScenesManager, and
     * sends a copy to Cognito. After 3 seconds it clears the zone selection, hides the loading
     * view and opens the scenes tab.
     */
    public void saveScene (TelinkScene scene, String name, boolean isOn, int color, int brightness, int temperature, boolean isColorSet)
    {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);

        // Brightness is scaled by 140/100 in integer arithmetic. For example, 50 becomes 50 * 140
        // / 100 = 70, and 33 becomes 4620 / 100 = 46 after truncation.
        TelinkStatus status = new TelinkStatus (scene.getAddress(), true, isOn, red, green, blue, brightness * 140/ 100, temperature, isColorSet);
        scene.fill(name, status);
        List<TelinkZone> emptyZones = new ArrayList<>();
        // When nothing is selected, the scene gets a new empty list instead of null or the
        // manager's own list.
        scene.setMembers((ScenesManager.getInstance().getSelectedZones() != null && ScenesManager.getInstance().getSelectedZones().size() > 0) ? ScenesManager.getInstance().getSelectedZones() : emptyZones);
        // Removing and then adding means that, for an existing scene, the manager ends up with the
        // updated scene instead of a second copy.
        ScenesManager.getInstance().removeScene(scene);
        ScenesManager.getInstance().addScene(scene);
        view.showLoadingView();
        CognitoManager.getInstance().upsertScene(view.getContext(), TelinkScene.copy(scene));

        Properties properties = new Properties();
        // Tracked values are the saved RGB channels and the already scaled brightness, not the raw
        // brightness argument.
        properties.put("rgb", new String [] {String.valueOf(red), String.valueOf(green), String.valueOf(blue) });
        properties.put("dim", String.valueOf(status.getBrightness()));
        properties.put("warmth", String.valueOf(status.getTemperature()));
        TrackingManager.getInstance().trackEvent(view.getContext(), "app_lighting_scene_save", properties);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cleanSelectedZones();
                view.hideLoadingView();
                view.openSectionOutside(BottomTabs.SCENES);
            }
        }, 3000);
    }

    /**
     * Saves mCurrentScene using the detail Bundle keys and always marks the scene as on. Missing
     * int keys give 0 and a missing IS_COLOR_SET gives false.
     */
    public void saveScene (Bundle bundle)
    {
        saveScene(mCurrentScene, bundle.getString("NAME"), true, bundle.getInt("COLOR"), bundle.getInt("BRIGHTNESS"), bundle.getInt("TEMPERATURE"), bundle.getBoolean("IS_COLOR_SET"));
    }

    /**
     * Returns a new scene from the manager without making it the current one. createScene below
     * does make it current.
     */
    public TelinkScene createNewScene ()
    {
        return ScenesManager.getInstance().newScene();
    }

    public void createScene ()
    {
        mCurrentScene = ScenesManager.getInstance().newScene();
    }

    /**
     * Starts music mode on the current scene or stops it. Enabling it needs mCurrentScene to be
     * set.
     */
    public void startsMusicMode (boolean isEnabled)
    {
        if (isEnabled)
        {
            MusicManager.getInstance().enableMusicMode(view.getContext(), mCurrentScene);
        }
        else
        {
            MusicManager.getInstance().disableMusicMode(view.getContext());
        }
    }

    public void startsPartyMode (boolean isEnabled)
    {
        if (isEnabled)
        {
            MusicManager.getInstance().enablePartyMode(mCurrentScene);
        }
        else
        {
            MusicManager.getInstance().disablePartyMode(view.getContext());
        }
    }

    /**
     * Subscribes to either the music or the party band stream, depending on the mode. The consumer
     * reads the onEqualizerListener field each time data arrives, so a later call to this method
     * also redirects the stream subscribed earlier.
     */
    public void setEqualizerListener (MusicMode mode, OnEqualizerListener listener)
    {
        this.onEqualizerListener = listener;
        if (mode == MusicMode.MUSIC_MODE)
        {
            MusicManager.getInstance().subscribeToMusicSubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> item) throws Exception {
                    onEqualizerListener.onMusicBandRefresh(item.getData());
                }
            });
        }
        else
        {
            MusicManager.getInstance().subscribeToPartySubject(new Consumer<ProcessItem<float[]>>() {
                @Override
                public void accept(ProcessItem<float[]> item) throws Exception {
                    onEqualizerListener.onPartyBandRefresh(item.getData());
                }
            });
        }
    }

    /**
     * Asks for confirmation and then deletes the current scene. Cancelling does nothing.
     * Confirming starts the delete and opens the scenes tab after 2 seconds.
     */
    public void removeSceneOnDetail ()
    {
        MessageYesNoDialogFragment dialogFragment = new MessageYesNoDialogFragment(view.getContext(), "", view.getContext().getResources().getString(R.string.delete_scene), view.getContext().getResources().getString(R.string.no_cancel), view.getContext().getResources().getString(R.string.yes_delete), new MessageYesNoDialogFragment.MessageDialogConfirmActions() {
            @Override
            public void onDialogAction(MessageYesNoDialogFragment currentDialog) {
                currentDialog.dismiss();
                view.showLoadingView();
                ScenesManager.getInstance().removeCognitoScene(view.getContext(), mCurrentScene);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.hideLoadingView();
                        view.openSectionOutside(BottomTabs.SCENES);
                    }
                }, 2000);
            }

            @Override
            public void onDialogCancel() {

            }
        });

        dialogFragment.show(view.getContext().getSupportFragmentManager(), "DELETE_SCENE_DIALOG");
    }

    /**
     * Deletes a scene from the list screen and redraws at once with whatever list ScenesManager
     * holds right after the delete call. After 2 seconds it shows the empty-list fragment if no
     * scenes remain.
     */
    public void removeSceneOnHome (TelinkScene scene)
    {
        view.showLoadingView();
        ScenesManager.getInstance().removeCognitoScene(view.getContext(), scene);
        mListener.onScenesRefresh(ScenesManager.getInstance().getCurrentScenes());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                view.hideLoadingView();
                if (ScenesManager.getInstance().getCurrentScenes().size() == 0)
                {
                    view.getContext().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new ScenesEmptyListFragment()).commit();
                }
            }
        }, 2000);

    }

    public boolean hasExistingMembers (TelinkScene scene)
    {
        return ScenesManager.getInstance().checkSceneMembers(scene.getMembers());
    }

    /**
     * Marks a zone as selected in ScenesManager. The selection is shared through that singleton
     * and is read when a scene is saved.
     */
    public void selectZone (TelinkZone updatedZone)
    {
        ScenesManager.getInstance().setZoneAsSelected(updatedZone, true);
    }

    public void cleanSelectedZones ()
    {
        ScenesManager.getInstance().resetSelectedZones();
    }

    public List<TelinkZone> getSelectedZones ()
    {
        return ScenesManager.getInstance().getSelectedZones();
    }

}
