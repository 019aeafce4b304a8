/*
 * Draws an inline drawable in text so that it sits vertically centred in the line instead of
 * resting on the baseline. getSize reports font metrics sized to the drawable's height and split
 * evenly around the baseline. draw then translates the canvas to centre the drawable between the
 * line's top and bottom, less an optional upward offset.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    /**
     * Pixels subtracted from the centred draw position, so a positive value lifts the drawable;
     * zero keeps it centred.
     */
    private int verticalOffset = 0;

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
        // Bounds must be set here because getSize and draw both read them, and a drawable's
        // default bounds are an empty rect.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    public CenteredImageSpan(Drawable d, int verticalOffset) {
        super(d);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        this.verticalOffset = verticalOffset;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: a 40px drawable with a 20px font gives top 15 and bottom 25, so ascent -25
            // and descent 15 make the line exactly 40px tall.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // The width is the right edge of the bounds, which is the intrinsic width set in the
        // constructor.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        canvas.save();
        // Example: line top 0, bottom 40, a drawable 30 tall and offset 0 give (40 - 30) / 2 + 0 =
        // 5, leaving 5px above and below it.
        int transY = (bottom - top - b.getBounds().bottom) / 2 + top - verticalOffset;

        canvas.translate(x, transY);
        b.draw(canvas);
        // restore undoes the translate so that later spans draw from the original origin.
        canvas.restore();

    }
}
