package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh frame with the classic header. A listener gets the first look at each intercept
 * pass and may take the touch from the content.
 */
public class RefreshPtrFrameLayout extends PtrClassicFrameLayout {

    public interface InterceptTouchListener {
        boolean onInterceptTouch(MotionEvent ev);
    }

    private InterceptTouchListener interceptListener;

    public RefreshPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInterceptTouchEventListener(InterceptTouchListener listener) {
        this.interceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptListener != null && interceptListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
