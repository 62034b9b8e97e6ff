/*
 * Holds the mesh name and password for the lighting network, picked from two fixed pairs by the
 * credentials type stored in AppSettings. The getters return null until
 * configureDefaultCredentials has run; CognitoManager.performLogin calls it. cleanManager drops
 * the shared instance, so the next getInstance starts unconfigured.
 */
package com.evravik.noralighting.managers;

import android.content.Context;

import com.evravik.noralighting.AppSettings;

public class DefaultCredentialsManager extends BaseManager {
    private static final String TAG = DefaultCredentialsManager.class.getSimpleName();

    private static final String noraUsername = "noraltg";
    private static final String noraPassword = "NORA_MESH_PASSWORD";

    private static final String smartliteUsername = "smartlite";
    private static final String smartlitePassword = "SMARTLITE_MESH_PASSWORD";

    private String meshName;
    private String meshPassword;

    private static DefaultCredentialsManager instance;

    public static DefaultCredentialsManager getInstance() {
        if (instance == null) {
            instance = new DefaultCredentialsManager();
        }
        return instance;
    }

    public void configureDefaultCredentials(Context context) {
        int credentialsType = AppSettings.getCredentialsType(context);
        // Type 0 selects the smartlite pair; any other value, including the 1 that performLogin
        // stores, selects the nora pair.
        if(credentialsType == 0){
            meshName = smartliteUsername;
            meshPassword = smartlitePassword;
        } else {
            meshName = noraUsername;
            meshPassword = noraPassword;
        }
    }

    public String getUsername() {
        return meshName;
    }

    public String getPassword() {
        return meshPassword;
    }

    @Override
    public void cleanManager() {
        super.cleanManager();
        // After this, getInstance creates a new, unconfigured instance.
        instance = null;
    }
}
