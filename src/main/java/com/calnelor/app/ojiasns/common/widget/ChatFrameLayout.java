package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * FrameLayout whose touch interception a listener can take over. When a listener is set and
 * returns true, the event is intercepted.
 */
public class ChatFrameLayout extends FrameLayout {

    private RefreshPtrFrameLayout.InterceptTouchListener interceptListener;

    public ChatFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchEventListener(RefreshPtrFrameLayout.InterceptTouchListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (interceptListener != null && interceptListener.onInterceptTouch(event)) {
            return true;
        }
        // Reached with no listener or on a false answer, so FrameLayout's usual interception
        // decides.
        return super.onInterceptTouchEvent(event);
    }
}
