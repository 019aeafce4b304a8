package com.brilavia.android.base;

/**
 * Number of activities attached so far, and the folder of the web pages that NormalActivity shows.
 */
public class ActivityCounter {

    private static int activityCount = 0;

    public static int getActivityCount() {
        return activityCount;
    }

    public static void setActivityCount(int count) {
        activityCount = count;
    }

    public static String getBasePath() {
        return "file:///android_asset/";
    }
}
