/*
 * Wraps a PopupWindow built from layout_chapter_popup. The first setTitle call writes the text and
 * shows the window centred over the activity's decor view, and later calls only change the text
 * while it is showing; dismiss hides it. Touches on the popup are offered to the
 * ViewerTouchListener set with setTouchListener.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

/**
 * Shows the title of the chapter picked on the reader's seek bar in the middle of the screen;
 * touches on it go to the reader's touch listener.
 */
public class ReadPopup {

    private final Activity activity;
    private final TextView titleView;
    private final PopupWindow popupWindow;
    private ViewerTouchListener touchListener;

    public ReadPopup(Activity activity) {
        this.activity = activity;
        titleView = (TextView) activity.getLayoutInflater().inflate(R.layout.layout_chapter_popup, null).findViewById(R.id.textView);
        // The window holds the TextView's parent, so the whole inflated layout is shown, not only
        // the text.
        popupWindow = new PopupWindow((View) titleView.getParent(), WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch; with no listener set, the touch passes on to
                // the popup.
                return touchListener != null && touchListener.interceptTouchEvent(event);
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    public void setTouchListener(ViewerTouchListener listener) {
        touchListener = listener;
    }

    public void dismiss() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
