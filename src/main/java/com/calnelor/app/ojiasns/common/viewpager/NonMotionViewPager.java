package com.calnelor.app.ojiasns.common.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager that ignores swipes: its pages change only through setCurrentItem, so touches all reach
 * the page content.
 */
public class NonMotionViewPager extends ViewPager {

    public NonMotionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
