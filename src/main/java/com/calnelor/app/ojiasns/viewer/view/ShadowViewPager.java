/*
 * Paints a horizontal gradient shadow just to the right of any page whose right edge lies inside
 * the pager after the pages are drawn. This gives the moving page's edge a shadow during a swipe.
 * The shadow width comes from a dimension resource read in the constructor.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.calnelor.app.ojiasns.R;

public class ShadowViewPager extends ViewPager {

    /**
     * The colours run from darker to fully transparent, left to right, so the shadow fades away
     * from the page edge.
     */
    private int[] gradientColors = {0x88000000, 0x33000000, 0x00000000};
    private Drawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, gradientColors);
    private int shadowWidth;

    public ShadowViewPager(Context context, AttributeSet attr) {
        super(context, attr);
        shadowWidth = getResources().getDimensionPixelOffset(R.dimen.reading_board_page_shadow_width);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cRight = (int) (child.getX() + child.getWidth());
            // getX includes translation. With a width of 1080, a page at x -300 has cRight 780, so
            // it gets a shadow. A page resting at x 0 has cRight 1080, which is not less than the
            // width, so it gets none.
            if (cRight - getWidth() < 0 && cRight > 0) {
                Log.i("tuling", "draw shadow");
                // The shadow starts at the page's layout right edge, spans shadowWidth pixels and
                // covers the full canvas height.
                int l = child.getLeft() + child.getWidth();
                int gradientRight = l + shadowWidth;
                shadowDrawable.setBounds(l, 0, gradientRight, canvas.getHeight());
                shadowDrawable.draw(canvas);
            }
        }
    }
}
