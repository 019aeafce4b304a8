/*
 * Reads the app's own PackageInfo from the PackageManager to get its version name and code.
 */
package com.brilavia.android.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's package name and version from its package info.
 */
public class VersionUtil {

    private static PackageInfo info(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is rethrown unchecked, so callers such as
            // BaseApplication.onCreate get an exception, not a default version.
            throw new IllegalStateException(e);
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return info(context).versionName;
    }

    public static int getVersionCode(Context context) {
        return info(context).versionCode;
    }
}
