package com.brilavia.android.base;

import android.os.Environment;

/**
 * Roots of the app's internal storage and of the shared external storage.
 */
public class StorageUtils {

    public static String getInternalRoot() {
        return AppStore.application.getFilesDir().getAbsolutePath();
    }

    public static String getExternalRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
