/*
 * Static checks on runtime permissions. needsRuntimePermission tells whether the system asks at
 * run time, lacksPermission tests one permission, and lacksPermissions tests several at once.
 */
package com.calnelor.app.ojiasns.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks (Android 6 and later ask at run time).
 */
public class PermissionUtil {

    public static boolean needsRuntimePermission() {
        // VERSION_CODES.M is API level 23.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean lacksPermission(Context context, String permission) {
        // checkSelfPermission answers granted or denied, so anything not denied counts as held.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }

    public static boolean needsPermission(Context context, String permission) {
        return lacksPermission(context, permission);
    }

    /**
     * Returns true at the first missing permission; an empty list gives false.
     */
    public static boolean lacksPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }
}
