/*
 * Typed accessors for the private "BarPrefs" shared preferences file, covering two keys. When
 * unset, replyReadHabit reads as 0 and followBarList reads as an empty string.
 */
package com.calnelor.app.ojiasns.session;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class BarPreferences extends SharedPreferencesHelper {

    public BarPreferences(Context context) {
        super(context.getSharedPreferences("BarPrefs", Context.MODE_PRIVATE));
    }

    public IntPrefField replyReadHabit() {
        return intField("replyReadHabit", 0);
    }

    public StringPrefField followBarList() {
        return stringField("followBarList", "");
    }
}
