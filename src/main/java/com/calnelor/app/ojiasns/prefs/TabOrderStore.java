/*
 * Wraps a private SharedPreferences file named TabOrderStore through the AndroidAnnotations
 * helper, exposing one string field.
 */
package com.calnelor.app.ojiasns.prefs;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.StringPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * 首页吧/书两栏的顺序(JSON 数组, "ba"/"bo").
 */
public final class TabOrderStore extends SharedPreferencesHelper {

    public TabOrderStore(Context context) {
        super(context.getSharedPreferences("TabOrderStore", Context.MODE_PRIVATE));
    }

    public StringPrefField tabOrder() {
        // Yields an empty string until an order is saved.
        return stringField("tabOrder", "");
    }
}
