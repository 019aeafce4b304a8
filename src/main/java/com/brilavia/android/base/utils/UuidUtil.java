package com.brilavia.android.base.utils;

import java.util.UUID;

public class UuidUtil {

    /**
     * A new random id.
     */
    public static String create() {
        return UUID.randomUUID().toString();
    }
}
