/*
 * Thin static wrappers that forward activity lifecycle calls and named page start and end events
 * to MobclickAgent; PageMatrixActivity reports its pages through onPageStart and onPageEnd using
 * the hosted fragment's class name.
 */
package com.brilavia.android.base.modules;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class AnalyticsHelper {

    public  static boolean debug = false;


    public static final void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static final void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static final void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    public static final void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

}
