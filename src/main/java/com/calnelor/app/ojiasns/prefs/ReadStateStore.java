/*
 * Wraps a private SharedPreferences file named ReadStateStore through the AndroidAnnotations
 * helper, exposing one long field.
 */
package com.calnelor.app.ojiasns.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * 已读到的最新消息 id.
 */
public final class ReadStateStore extends SharedPreferencesHelper {

    public ReadStateStore(Context context) {
        super(context.getSharedPreferences("ReadStateStore", Context.MODE_PRIVATE));
    }

    public LongPrefField lastMessageId() {
        // Reads as 0 before any id is stored.
        return longField("lastMessageId", 0L);
    }
}
