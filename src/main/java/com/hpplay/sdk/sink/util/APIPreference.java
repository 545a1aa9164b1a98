/*
 * Keeps a single wrapper around the app's default SharedPreferences, storing on/off flags and an
 * app version number.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class APIPreference {
    private static final String APP_VERSION_KEY = "app_version";

    private static APIPreference sInstance;

    /**
     * The instance is built from the first caller's context; contexts passed in later calls are
     * ignored.
     */
    public static APIPreference getInstance(Context context) {
        synchronized (APIPreference.class) {
            if (sInstance == null)
                sInstance = new APIPreference(context);
        }
        return sInstance;
    }

    private SharedPreferences preferences;

    private APIPreference(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes synchronously, so the flag is stored by the time this returns.
     */
    public void disableFlag(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, false);
        editor.commit();
    }

    /**
     * An unset flag reads as enabled; disableFlag is the only writer of flags here.
     */
    public boolean isFlagEnabled(String key) {
        return preferences.getBoolean(key, true);
    }

    public void setAppVersion(int appVersion) {
        preferences.edit().putInt(APP_VERSION_KEY, appVersion).commit();
    }

    public int getAppVersion() {
        // Returns 0 when no version has been stored.
        return preferences.getInt(APP_VERSION_KEY, 0);
    }

}
