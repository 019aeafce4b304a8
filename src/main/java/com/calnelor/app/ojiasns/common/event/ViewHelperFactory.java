/*
 * Returns a new ViewHelper built around the given view on every call.
 */
package com.calnelor.app.ojiasns.common.event;

import android.view.View;

import com.calnelor.app.ojiasns.common.event.ViewHelper;

public class ViewHelperFactory {

    public static ViewHelper createHelper(View searchedView) {
        return new ViewHelper(searchedView);
    }
}
