/*
 * Shows one item per Noble in a horizontal strip, each a third of the view's width, and can draw a
 * bitmap indicator along the bottom edge under the selected item. setData inflates the items into
 * a single LinearLayout child. Clicks, zoomItemAt and setSelectedItem all go through setItemZoom,
 * which enlarges the chosen item, recolors the names, scrolls to it, moves the indicator and
 * notifies the listener. onDraw reads indicateX on every frame, so the animator only has to update
 * it and invalidate.
 */
package com.calnelor.app.ojiasns.common.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.model2.Noble;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NobleHeadView extends HorizontalScrollView {
    public float getIndicateX() {
        return indicateX;
    }

    /**
     * Stores the position without redrawing; callers must invalidate, as animateIndicateX does.
     */
    public void setIndicateX(float indicateX) {
        this.indicateX = indicateX;
    }

    private LinearLayout container;
    private int selectedPosition;
    private Bitmap indicator;
    /**
     * Left edge of the indicator bitmap in view coordinates. Zero means not yet placed, and
     * drawIndicator then centers it under the first item.
     */
    private float indicateX;
    private ItemSelectedListener itemSelectedListener;

    public NobleHeadView(Context context) {
        super(context, null);
        init(null);
    }


    public NobleHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public NobleHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Until setIndicate is called again, drawIndicator draws nothing.
     */
    public void recycleIndicator() {
        if (indicator != null && !indicator.isRecycled()) {
            indicator.recycle();
        }
        indicator = null;
    }

    private void init(AttributeSet attrs) {
        // Fill-viewport stretches the container to at least the visible width when the items are
        // narrower than the view.
        this.setFillViewport(true);
        this.setHorizontalScrollBarEnabled(false);
        this.setOverScrollMode(NobleHeadView.OVER_SCROLL_NEVER);
        // Passing this view's own attributes lets layout XML attributes reach the inner
        // LinearLayout too.
        container = new LinearLayout(this.getContext(), attrs);
        this.addView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
    }

    /**
     * 设置指示器图片
     *
     * @param indicate
     */
    public void setIndicate(Bitmap indicate) {
        this.indicator = indicate;
    }

    /**
     * 设置指示器图片
     *
     * @param resId
     */
    public void setIndicate(int resId) {
        // The decoded bitmap replaces the current indicator and appears on the next draw.
        this.indicator = BitmapFactory.decodeResource(NobleHeadView.this.getResources(), resId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawIndicator(canvas);
    }

    private void drawIndicator(Canvas canvas) {
        if (indicator != null) {
            if (indicateX == 0 && container.getChildCount() != 0) {
                // Centers the indicator under the first item: a child 240 wide and a bitmap 60
                // wide give (240 - 60) / 2 = 90. Any position that is exactly 0 is re-centered
                // this way.
                indicateX = (container.getChildAt(0).getWidth() - indicator.getWidth()) / 2.0f;
            }
            // Aligns the bitmap's bottom edge with the bottom of this view.
            canvas.drawBitmap(indicator, indicateX, getHeight() - indicator.getHeight(), null);
        }
    }

    public void setData(ArrayList<Noble> data) {
        if (data == null) return;
        // One listener instance is shared by every item, because onClick only needs the clicked
        // view.
        ItemClickListener itemClickListener = new ItemClickListener();
        container.removeAllViews();
        for (Noble noble : data) {
            View nobleItem = inflate(NobleHeadView.this.getContext(), R.layout.item_noble, null);
            // With a view width of 1080 each item gets 360, so three are visible at once. If this
            // is called before layout, getWidth() is 0 and the items get zero width.
            int width = this.getWidth() / 3;
            // Inflating with a null root sets no layout params, so the first branch normally runs.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) nobleItem.getLayoutParams();
            if (layoutParams == null) {
                nobleItem.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                layoutParams.width = width;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            nobleItem.setOnClickListener(itemClickListener);
            ImageView iconView = (ImageView) nobleItem.findViewById(R.id.icon_iv);
            TextView nameView = (TextView) nobleItem.findViewById(R.id.name_tv);
            ImageLoader.getInstance().displayImage(noble.img,iconView);
            nameView.setText(noble.name);
            container.addView(nobleItem);
        }
    }


    private class ItemClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            setItemZoom(v);
        }
    }

    /**
     * Animates from the current indicateX to x1 over 200 ms. Each frame stores the value and
     * invalidates, so onDraw repaints the indicator at the new spot.
     */
    private void animateIndicateX(float x1) {
        ValueAnimator iterAnimator = ValueAnimator.ofFloat(indicateX, x1);
        iterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                NobleHeadView.this.setIndicateX((Float) (animation.getAnimatedValue()));
                NobleHeadView.this.invalidate();
            }
        });
        iterAnimator.setDuration(200);
        iterAnimator.start();
    }

    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Posting defers the work until pending layout has run, so the children have positions. An
     * out-of-range position yields a null child, and then every item is reset and none is
     * selected.
     */
    public void zoomItemAt(final int position) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setItemZoom(container.getChildAt(position));
            }
        });
    }

    /**
     * Walks every item, enlarging the clicked one to 1.2 and resetting all the others to 1.0, so
     * only one item looks selected.
     */
    private void setItemZoom(View v) {
        View child;
        for (int i = 0; i < container.getChildCount(); i++) {
            child = container.getChildAt(i);
            TextView nameView = (TextView) child.findViewById(R.id.name_tv);
            if (v == container.getChildAt(i)) {
                selectedPosition = i;
                container.getChildAt(i).animate().scaleY(1.2f).scaleX(1.2f).setDuration(200).start();
                if (indicator != null)
                    animateIndicateX((v.getLeft() + v.getRight() - indicator.getWidth()) / 2.0f);
                // Scrolls so the item's left edge sits at the start of the viewport, within the
                // scroll range.
                this.smoothScrollTo(v.getLeft(), 0);
                nameView.setTextColor(this.getResources().getColor(R.color.readboard_red));
                if (this.itemSelectedListener != null)
                    this.itemSelectedListener.onItemSelected(v, i);
            } else {
                container.getChildAt(i).animate().scaleY(1.0f).scaleX(1.0f).setDuration(200).start();
                nameView.setTextColor(this.getResources().getColor(R.color.light));
            }
        }
    }

    public void setSelectedItem(final int position) {
        this.post(new Runnable() {
            @Override
            public void run() {
                setItemZoom(container.getChildAt(position));
            }
        });
    }

    public interface ItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    /**
     * Set only by setItemZoom; it stays 0 until an item is selected.
     */
    public int getSelectedItemPosition() {
        return selectedPosition;
    }
}
