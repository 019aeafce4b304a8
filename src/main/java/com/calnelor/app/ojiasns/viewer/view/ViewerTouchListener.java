package com.calnelor.app.ojiasns.viewer.view;

import android.view.MotionEvent;

/**
 * Receives the reading area's taps, sorted by ReadGroup into the center, the top-left and the
 * bottom-right zones; interceptTouchEvent may take a touch before the pages see it.
 */
public interface ViewerTouchListener {

    void onCenterTap();

    void onTopLeftTap();

    void onBottomRightTap();

    boolean interceptTouchEvent(MotionEvent event);
}
