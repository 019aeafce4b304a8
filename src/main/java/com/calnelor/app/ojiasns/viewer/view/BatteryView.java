/*
 * An ImageView that paints a filled bar over its image whose width follows a battery level;
 * setBatteryPercentage takes a value from 0 to 100 and setColor picks the fill, and each triggers
 * a redraw.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brilavia.android.base.util.StatusBarUtil;

public class BatteryView extends ImageView {
    Paint paint = new Paint();
    private RectF rect;
    private float percentage;
    private Context context;
    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        rect = new RectF();
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        // The bar is inset 1dp from the left, top and bottom, and its right edge is the width less
        // 2.5dp, times the stored fraction: a 40dp-wide view at 50 ends at 18.75dp.
        rect.set(StatusBarUtil.dpToPx(context, 1.0f),
                StatusBarUtil.dpToPx(context, 1.0f),
                (getWidth() - StatusBarUtil.dpToPx(context, 2.5f)) * percentage,
                getHeight() - StatusBarUtil.dpToPx(context, 1.0f));
        canvas.drawRect(rect, paint);
    }

    public void setColor(int color){
        paint.setColor(color);
        invalidate();
    }

    public void setBatteryPercentage(float percentage){
        this.percentage = percentage / 100;
        invalidate();
    }

}
