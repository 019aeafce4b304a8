/*
 * A TextView that draws its own text and scrolls it leftward by speed pixels on every frame when
 * the text is wider than the view. Text that fits is drawn normally. Measurements are taken on the
 * first draw that sees a zero view width, and each scrolling frame calls invalidate to schedule
 * the next one.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    private float textWidth = 0;
    private float viewWidth = 0;
    private float offset = 0;
    private float speed = 1;
    private float lineHeight = 0;
    private float startX = 0;
    private float loopWidth = 0;

    private Paint paint = null;
    private String text = "";

    public MarqueeTextView(Context context) {
        super(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Pixels moved per drawn frame; the default is 1.
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Text and widths are captured here, so later text changes take effect only after this runs
     * again. The baseline is the text size plus the top padding.
     */
    public void prepareScroll() {
        paint = this.getPaint();
        text = this.getText().toString();
        textWidth = paint.measureText(text);
        viewWidth = this.getWidth();

        // Setting offset and startX both to textWidth makes the first scrolling frame draw at x =
        // 0.
        offset = textWidth;

        this.startX = textWidth;
        this.loopWidth = textWidth * 2;
        lineHeight = this.getTextSize() + this.getPaddingTop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While getWidth is still 0, measuring is repeated on each draw.
        if (viewWidth == 0) {
            super.onDraw(canvas);
            prepareScroll();
        }

        if (textWidth <= viewWidth) {
            super.onDraw(canvas);
        } else {
            canvas.drawText(text, startX - offset, lineHeight, paint);
            offset += speed;

            // Restart the scroll from the right edge once the text has moved out
            if (offset > loopWidth) {
                // Example: with textWidth 300 and viewWidth 200, the first pass ends once offset
                // passes 600. After the reset, x starts at 500 − 300 = 200, which is the right
                // edge, and the pass runs until offset passes 1100.
                offset = textWidth;
                startX = viewWidth + textWidth;
                loopWidth = viewWidth + textWidth * 2;
            }

            invalidate();
        }
    }
}
