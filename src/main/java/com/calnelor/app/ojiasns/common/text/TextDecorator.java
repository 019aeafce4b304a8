package com.calnelor.app.ojiasns.common.text;

import android.widget.TextView;

/**
 * Shows the faces written in a text view as images (see AppInitializer).
 */
public class TextDecorator {

    public static void decorate(TextView view) {
        AppInitializer.apply(view);
    }
}
