package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * ViewPager whose pages shrink and fade while they are dragged out. The adapter registers each
 * page view with setViewForPosition so the pager can find the two pages of a drag.
 */
public class MyJazzyViewPager extends ViewPager {
    private final SparseArray<View> pageViews = new SparseArray<View>();

    public MyJazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewForPosition(View view, int position) {
        pageViews.put(position, view);
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        View left = pageViews.get(position);
        View right = pageViews.get(position + 1);
        if (left != null) {
            left.setScaleX(1 - offset * 0.2f);
            left.setScaleY(1 - offset * 0.2f);
            left.setAlpha(1 - offset * 0.5f);
        }
        if (right != null) {
            right.setScaleX(0.8f + offset * 0.2f);
            right.setScaleY(0.8f + offset * 0.2f);
            right.setAlpha(0.5f + offset * 0.5f);
        }
    }
}
