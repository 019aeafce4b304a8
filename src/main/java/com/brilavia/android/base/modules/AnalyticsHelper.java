package com.brilavia.android.base.modules;

import android.content.Context;

/**
 * Static wrappers over the analytics library. PageMatrixActivity calls page start and page end in
 * pairs with the same name.
 */
public class AnalyticsHelper {

    public  static boolean debug = false;


    public static final void onResume(Context context) {
        com.umeng.analytics.b.b(context);
    }

    public static final void onPause(Context context) {
        com.umeng.analytics.b.a(context);
    }

    public static final void onPageStart(String pageName) {
        com.umeng.analytics.b.a(pageName);
    }

    public static final void onPageEnd(String pageName) {
        com.umeng.analytics.b.b(pageName);
    }

}
