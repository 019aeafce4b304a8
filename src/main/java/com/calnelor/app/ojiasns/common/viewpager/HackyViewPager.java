/*
 * ViewPager that can be locked against paging, and that hands horizontal-scroll checks to children
 * implementing ScrollableChild. While locked, both interception and touch handling return false,
 * so the pager neither takes nor consumes gestures.
 */
package com.calnelor.app.ojiasns.common.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calnelor.app.ojiasns.common.widget.ScrollableChild;

public class HackyViewPager extends ViewPager {
    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                // swallow invalid pointer index errors from multi-touch
            }
        }

        // Reached when locked or after a caught exception, leaving the event to the children.
        return false;
    }


    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ScrollableChild) {
            // dx is negated before asking the child, so a drag with dx 30 asks
            // canScrollInDirection(-30).
            return ((ScrollableChild) v).canScrollInDirection(-dx);
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!locked) {
            return super.onTouchEvent(ev);
        }

        return false;
    }


    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
