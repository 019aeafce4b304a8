/*
 * put picks the typed setter from the runtime class of the value, and get picks the typed getter
 * from the class of the default, so a key must be read with a default of the type it was written
 * with or the preferences throw ClassCastException. Values of other types are stored as text, and
 * save stores an object as JSON text through fastjson. Writes use apply: they are visible to reads
 * at once and reach disk later.
 */
package com.calnelor.app.ojiasns.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;

/**
 * Single values in the app's default preferences. The type of a value is taken from the value put
 * or from the default asked with.
 */
public class PrefUtil {

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Double, Short and other types fall through to text; 1.5d is stored as "1.5", and a later
        // get with a Double default returns a String.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Putting a null string removes the key, as Android's editor defines it.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String, null or other default reads the key as text; with a null default a missing key
        // gives null.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }

    public static Object getValue(Context context, String key, Object defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    /**
     * Keeps a whole object as its JSON text.
     */
    public static void save(Context context, String key, Object object) {
        // Read back with get and a String default, which returns the JSON text.
        put(context, key, JSON.toJSONString(object));
    }
}
