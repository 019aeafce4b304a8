/*
 * Wraps one private SharedPreferences file, opened by name through AppStore.application. Getters
 * fall back to 0, null or false for keys never written, and each setter commits its value at once.
 */
package com.brilavia.android.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named store of the process's settings, kept in the SharedPreferences file of that name.
 */
public class KeyValueStore {

    private final SharedPreferences prefs;

    public KeyValueStore(String name) {
        // AppStore.application must already be set before any store is built;
        // BaseApplication.onCreate sets it.
        prefs = AppStore.application.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
