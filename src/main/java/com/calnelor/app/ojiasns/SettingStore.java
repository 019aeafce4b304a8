/*
 * Stores app settings as booleans in the private SETTING_CONFIG preferences file; the image flag
 * reads as true until it is first set.
 */
package com.calnelor.app.ojiasns;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStore {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("SETTING_CONFIG", Context.MODE_PRIVATE);
    }

    private static void putSetting(Context context, String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean isImageEnabled(Context context) {
        return getPrefs(context).getBoolean("IMAGE", true);
    }

    public static void setImageEnabled(Context context, boolean value) {
        putSetting(context, "IMAGE", value);
    }
}
