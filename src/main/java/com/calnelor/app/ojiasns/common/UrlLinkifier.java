package com.calnelor.app.ojiasns.common;

import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Turns the web addresses in a post's text into tappable links; the spans already in the text
 * (faces, nick colours) stay.
 */
public class UrlLinkifier {

    public static void linkify(TextView textView) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }
}
