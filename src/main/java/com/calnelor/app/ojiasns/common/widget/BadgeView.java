/*
 * Count bubble that formats its text and sets its visibility in one place: each call to
 * setBadgeCount stores the raw count, writes the display text and shows or hides the view.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

/**
 * Small count bubble. A count of 0 or less hides it; counts above 99 show as "99+".
 */
public class BadgeView extends TextView {
    /**
     * Holds the count exactly as it was given, not as it is displayed: after setBadgeCount(150)
     * the text reads "99+" but getBadgeCount returns 150.
     */
    private int badgeCount;

    public BadgeView(Context context) {
        this(context, null);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(10);
        setTextColor(0xFFFFFFFF);
        setBackgroundResource(R.drawable.bg_badge);
        // Starting at zero keeps a new badge hidden until a positive count is set.
        setBadgeCount(0);
    }

    public void setBadgeCount(int count) {
        badgeCount = count;
        setText(count > 99 ? "99+" : String.valueOf(count));
        // Zero and negative counts hide the view with GONE, so it takes up no room in the layout.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public int getBadgeCount() {
        return badgeCount;
    }
}
