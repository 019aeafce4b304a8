/*
 * Stores reader preferences through static get and set calls on the private viewer_setting
 * SharedPreferences of AppStore.application, which must be set before any call. Setters use
 * commit, so each write reaches storage before returning. Getters fall back to 0 or false when a
 * key is absent.
 */
package com.calnelor.app.ojiasns.viewer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.util.BrightnessUtils;

public class ViewerSettings {

    public static int getColorIndex() {
        return AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).getInt("color_index", 0);
    }

    /**
     * Color index and color mode are separate keys, and changing one leaves the other untouched.
     */
    public static void setColorMode(int index) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putInt("color_mode", index);
        spe.commit();
    }

    public static int getColorMode() {
        return AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).getInt("color_mode", 0);
    }

    public static void setColorIndex(int index) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putInt("color_index", index);
        spe.commit();
    }

    public static void setTextSize(int size) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putInt("text_size", size);
        spe.commit();
    }

    public static void setPageMode(int index) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putInt("page_mode", index);
        spe.commit();
    }

    public static int getPageMode() {
        return AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).getInt("page_mode", 0);
    }

    public static void setBrightness(int brightness) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putInt("brightness", brightness);
        spe.commit();
    }

    /**
     * The default is the window's current brightness, computed from the activity on every call
     * even when a value is stored, so activity must be non-null.
     */
    public static int getBrightness(Activity activity) {
        return AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).getInt("brightness", BrightnessUtils.getWindowBrightness(activity.getWindow()));
    }

    /**
     * Volume-key use stays off until setVolumeKeysEnabled stores true.
     */
    public static boolean isVolumeKeysEnabled() {
        return AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).getBoolean("volume_keys_enable", false);
    }

    public static void setVolumeKeysEnabled(boolean enabled) {
        SharedPreferences.Editor spe = AppStore.application.getSharedPreferences("viewer_setting", Context.MODE_PRIVATE).edit();
        spe.putBoolean("volume_keys_enable", enabled);
        spe.commit();
    }
}
