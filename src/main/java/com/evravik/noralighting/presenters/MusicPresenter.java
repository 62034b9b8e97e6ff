/*
 * Forwards music and party mode commands from the home view to the shared MusicManager, reads that
 * manager's mode flags back, and keeps a record of whether audio permission was granted.
 */
package com.evravik.noralighting.presenters;

import com.evravik.noralighting.enums.Permissions;
import com.evravik.noralighting.managers.MusicManager;
import com.evravik.noralighting.peripherals.telink.TelinkEntity;
import com.evravik.noralighting.views.interfaces.BaseHomeMvp;

public class MusicPresenter extends BasePresenter<BaseHomeMvp> {
    /**
     * Starts false and changes only through permissionsGranted, so isPermissionGranted reports
     * false until that call is made.
     */
    public boolean isPermissionGranted = false;

    public void startsMusicListener(final TelinkEntity entity){
        MusicManager.getInstance().enableMusicMode(view.getContext(), entity);
    }

    public void stopsMusicListener(){
        MusicManager.getInstance().disableMusicMode(view.getContext());
    }

    public void generatePartyValues(){
        MusicManager.getInstance().generateRandomPartyValue();
    }

    /**
     * Only asks the view to run its permission check; the outcome is not read here.
     */
    public void checkAudioPermission(){
        view.checkPermissions(Permissions.AUDIO_PERMISSION);
    }

    public boolean checkMusicModeEnabled(){
        return MusicManager.getInstance().isMusicModeEnabled;
    }

    public boolean checkPartyModeEnabled(){
        return MusicManager.getInstance().isPartyModeEnabled;
    }

    public void permissionsGranted(boolean isGranted){
        this.isPermissionGranted = isGranted;
    }

    public boolean isPermissionGranted(){
        return  this.isPermissionGranted;
    }
}
