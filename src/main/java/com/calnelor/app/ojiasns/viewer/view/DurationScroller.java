/*
 * Replaces any requested scroll duration with its own value for both startScroll overloads. That
 * value is 2000 ms by default, or whatever setDuration last stored, so callers that pass their own
 * durations are overridden.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.widget.Scroller;

public class DurationScroller extends Scroller{
    private int duration=2000;

    public DurationScroller(Context ctx) {
        super(ctx);
    }

    public void setDuration(int milis) {
        duration = milis;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is discarded in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll (int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
