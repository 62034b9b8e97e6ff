/*
 * Keeps the app's settings in one private SharedPreferences file named after NORA_SETTINGS: the
 * signed-in user stored as a Gson JSON string, plus an integer credentials type. Every accessor
 * opens that same file, so cleanSettings wipes both values at once. Writes use apply, which
 * returns before the data reaches disk.
 */
package com.evravik.noralighting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evravik.noralighting.managers.CognitoManager;

public class AppSettings {
    public static void cleanSettings(Context context) {
        // clear drops every key in the file, so both the stored user and the credentials type are
        // gone afterwards.
        getSharedPreferences(context).edit().clear().apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(KeysSetting.NORA_SETTINGS.name(), Context.MODE_PRIVATE);
    }

    public static void setUserInfo(Context context, CognitoManager.User user) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(user);
        editor.putString(KeysSetting.USER_INFO.name(), json);
        editor.apply();
    }

    public static CognitoManager.User getUserInfo(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        Gson gson = new Gson();
        String json = sharedPreferences.getString(KeysSetting.USER_INFO.name(), null);
        // If no user was saved, the lookup yields null and Gson returns null for a null string, so
        // callers get null.
        return gson.fromJson(json, CognitoManager.User.class);
    }

    public static void setCredentialsType(Context context, int credentialsType) {
        getSharedPreferences(context).edit()
                .putInt(KeysSetting.DEAFULT_CREDENTIALS.name(), credentialsType).apply();
    }

    public static int getCredentialsType(Context context) {
        // Returns 1 when no type has been saved yet or after cleanSettings.
        return getSharedPreferences(context).getInt(KeysSetting.DEAFULT_CREDENTIALS.name(), 1);
    }

    /**
     * Keys are stored under name(), so renaming a constant leaves values saved under the old name
     * unreachable.
     */
    private enum KeysSetting {
        NORA_SETTINGS, USER_INFO, DEAFULT_CREDENTIALS
    }
}
