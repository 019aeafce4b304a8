/*
 * Draws the normal checked text first and then, only while checked with a positive thickness, a
 * filled band along the bottom edge.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

/**
 * Tab label that draws an underline in its text colour while checked.
 */
public class MyCheckedTextView extends CheckedTextView {
    private final Paint linePaint = new Paint();
    private int underLineDp;

    public MyCheckedTextView(Context context) {
        super(context);
    }

    public MyCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Thickness of the underline in dp; 0 draws none.
     */
    public void setUnderLine(int dp) {
        underLineDp = dp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isChecked() && underLineDp > 0) {
            // Converts dp to pixels: 2dp at density 3 gives a 6px band ending at the bottom edge.
            float height = underLineDp * getResources().getDisplayMetrics().density;
            // Takes the current text colour, so the line follows any colour state list.
            linePaint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), linePaint);
        }
    }
}
