package com.calnelor.app.ojiasns.common;

import android.view.View;

/**
 * Gives a view a "height" property (setHeight) that an ObjectAnimator can animate.
 */
public class ViewWrapper {
    private final View view;

    public ViewWrapper(View view) {
        this.view = view;
    }

    public void setHeight(int height) {
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
