/*
 * Converts between dp, px and sp, and reads screen and status-bar sizes from the given context's
 * resources, so results follow that context's configuration.
 */
package com.brilavia.android.base.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Sizes of the screen and the status bar, and unit changes, from a context's display metrics.
 */
public class StatusBarUtil {

    public static int dpToPx(Resources resources, float dp) {
        // Adding 0.5 before the int cast rounds a positive value to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int pxToSp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimen is not found the identifier is 0, and the height is given as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
