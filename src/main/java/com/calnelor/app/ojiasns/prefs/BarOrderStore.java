/*
 * Wraps a private SharedPreferences file named BarOrderStore through the AndroidAnnotations
 * helper. Each method returns a field accessor bound to one key.
 */
package com.calnelor.app.ojiasns.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * 我的吧排序(JSON id 数组)和已关闭的推荐 id.
 */
public final class BarOrderStore extends SharedPreferencesHelper {

    public BarOrderStore(Context context) {
        super(context.getSharedPreferences("BarOrderStore", Context.MODE_PRIVATE));
    }

    public StringPrefField barOrder() {
        // Reads as an empty string until something is stored.
        return stringField("barOrder", "");
    }

    public LongPrefField closedIntroId() {
        // Reads as 0 while nothing has been stored.
        return longField("closedIntroId", 0L);
    }
}
