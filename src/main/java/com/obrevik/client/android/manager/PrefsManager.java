/*
 * Wraps the default SharedPreferences behind static methods. init must be called first, because
 * every access goes through prefs(), which throws otherwise.
 */
package com.obrevik.client.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Static access to the app's default SharedPreferences. Putting a null String removes the key.
 */
public final class PrefsManager {

    private static SharedPreferences prefs;

    private PrefsManager() {
    }

    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences prefs() {
        if (prefs == null) {
            throw new IllegalStateException("PrefsManager not initialized");
        }
        return prefs;
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following get already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
