/*
 * Records, at construction, the class name of the top activity of the first running task, together
 * with a tag the caller supplies. className stays null when the activity manager or the top
 * activity is null.
 */
package com.calnelor.app.ojiasns.model;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

public class TopActivityInfo {
    public TopActivityInfo(Context context, String tag) {
        ActivityManager manager = (ActivityManager) context.getSystemService
                ("activity");
        if (manager != null) {
            ActivityManager.RunningTaskInfo taskInfo = manager.getRunningTasks(1).get(0);
            ComponentName activity = taskInfo.topActivity;
            if (activity != null) {
                className = activity.getClassName();
            }
        }

        this.tag = tag;
    }

    public String className;

    public String tag;
}
