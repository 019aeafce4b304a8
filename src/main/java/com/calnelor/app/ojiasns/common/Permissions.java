/*
 * Lists the storage read, storage write and phone state permissions as one shared array.
 */
package com.calnelor.app.ojiasns.common;

import android.Manifest;

public class Permissions {

    public static final String[] permissions = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE };
}
