/*
 * Wraps a PopupWindow that shows one line of text centred over an activity. The constructor
 * inflates the layout and configures the window once. setText fills the text view, show displays
 * the popup, and dismiss hides it.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

public class ChapterPopup {

    TextView titleView;
    PopupWindow popupWindow;

    public ChapterPopup(Context ctx) {
        View popupView = LayoutInflater.from(ctx).inflate(R.layout.layout_chapter_popup, null);
        titleView = (TextView) popupView.findViewById(R.id.textView);
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));// outside can be clickable.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.PopUpAnimStyle);
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void show(Activity activity) {
        // The decor view serves only as the anchor that supplies the window token, and
        // Gravity.CENTER with zero offsets places the popup in the middle of that window.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        // The isShowing check makes calling dismiss again, or before show, a no-op.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
