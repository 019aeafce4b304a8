package com.calnelor.app.ojiasns.common.text;

import android.widget.TextView;

/**
 * Shows the faces written in a text view as images (see AppInitializer).
 */
public class TextViewFormatter {

    public static void format(TextView view) {
        AppInitializer.apply(view);
    }
}
