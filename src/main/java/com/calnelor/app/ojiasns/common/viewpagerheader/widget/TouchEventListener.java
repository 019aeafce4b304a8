package com.calnelor.app.ojiasns.common.viewpagerheader.widget;

import android.view.MotionEvent;

/**
 * Takes over the touch handling of a TouchCallbackLayout.
 */
public interface TouchEventListener {
    boolean onInterceptTouchEvent(MotionEvent ev);

    boolean onTouchEvent(MotionEvent ev);
}
