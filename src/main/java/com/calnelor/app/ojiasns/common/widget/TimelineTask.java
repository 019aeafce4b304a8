package com.calnelor.app.ojiasns.common.widget;

import android.app.Activity;

import com.calnelor.app.ojiasns.common.event.DividerDecoration;

/**
 * The divider line between the rows of a timeline list (see DividerDecoration).
 */
public class TimelineTask extends DividerDecoration {

    public TimelineTask(Activity activity, boolean drawFirst, boolean drawLast) {
        super(activity, drawFirst, drawLast);
    }
}
