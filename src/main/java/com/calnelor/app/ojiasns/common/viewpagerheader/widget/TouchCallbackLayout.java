/*
 * A FrameLayout that hands both touch interception and touch handling to an attached
 * TouchEventListener when one is set, and otherwise falls back to the standard FrameLayout
 * behavior, so the listener's boolean results decide whether this layout takes and consumes
 * gestures from its children.
 */
package com.calnelor.app.ojiasns.common.viewpagerheader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchCallbackLayout extends FrameLayout {

    /**
     * Null until setTouchEventListener is called; each touch callback checks it again for every
     * event.
     */
    private TouchEventListener touchEventListener;

    public TouchCallbackLayout(Context context) {
        super(context);
    }

    public TouchCallbackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public  TouchCallbackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchEventListener != null ? touchEventListener.onInterceptTouchEvent(ev)
                : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchEventListener != null ? touchEventListener.onTouchEvent(event)
                : super.onTouchEvent(event);
    }

    /**
     * Passing null restores the default FrameLayout touch handling.
     */
    public void setTouchEventListener(TouchEventListener listener) {
        this.touchEventListener = listener;
    }
}
