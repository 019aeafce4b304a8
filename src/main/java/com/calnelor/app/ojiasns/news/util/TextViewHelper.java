/*
 * Sets a TextView's text only when the view is non-null and the text is neither null nor empty,
 * and otherwise leaves the view unchanged.
 */
package com.calnelor.app.ojiasns.news.util;

import android.text.TextUtils;
import android.widget.TextView;

public class TextViewHelper {
    public static void setTextIfNotEmpty(TextView textView, String text) {
        if (textView == null || TextUtils.isEmpty(text)) return;
        textView.setText(text);
    }
}
