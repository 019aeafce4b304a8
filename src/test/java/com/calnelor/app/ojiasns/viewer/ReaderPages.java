package com.calnelor.app.ojiasns.viewer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.viewer.view.ReadView;

/** What the reader's tests read off the screen. */
final class ReaderPages {

    private ReaderPages() {
    }

    /**
     * The text the page the reader mostly shows draws, "" while it shows none: mostly in width where
     * its pages turn sideways (flip mode), else in height.
     */
    static String shownText(View view, boolean sideways) {
        Rect seen = new Rect();
        if (view instanceof ReadView && view.isShown() && view.getGlobalVisibleRect(seen)
                && (sideways ? seen.width() * 2 > view.getWidth() : seen.height() * 2 > view.getHeight())) {
            StringBuilder text = new StringBuilder();
            view.draw(new Canvas() {
                @Override
                public void drawText(String line, float x, float y, Paint paint) {
                    text.append(line).append('\n');
                }
            });
            return text.toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = shownText(((ViewGroup) view).getChildAt(i), sideways);
            if (!text.isEmpty()) {
                return text;
            }
        }
        return "";
    }
}
