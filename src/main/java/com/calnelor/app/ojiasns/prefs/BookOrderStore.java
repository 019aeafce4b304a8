/*
 * Wraps a private SharedPreferences file named BookOrderStore through the AndroidAnnotations
 * helper, exposing one string field.
 */
package com.calnelor.app.ojiasns.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * 书架排序(JSON id 数组).
 */
public final class BookOrderStore extends SharedPreferencesHelper {

    public BookOrderStore(Context context) {
        super(context.getSharedPreferences("BookOrderStore", Context.MODE_PRIVATE));
    }

    public StringPrefField bookOrder() {
        // Yields an empty string until an order is saved.
        return stringField("bookOrder", "");
    }
}
