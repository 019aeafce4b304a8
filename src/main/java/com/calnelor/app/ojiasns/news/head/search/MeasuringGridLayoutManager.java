/*
 * Makes a GridLayoutManager report a wrap-content size by measuring every adapter item itself.
 * onMeasure walks all positions and calls measureChild for each one. measureChild fetches the view
 * from the recycler, measures it against the manager's padding, stores its size with margins in
 * the shared childSizes array, then recycles it. Along the orientation, the first item of each row
 * or column adds to the total; across it, only item 0's size counts. An EXACTLY spec on an axis
 * replaces the computed value for that axis.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class MeasuringGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch output of measureChild: [0] is the measured width plus left and right margins, [1]
     * the measured height plus top and bottom margins; overwritten for every item.
     */
    private int[] childSizes = new int[2];

    public MeasuringGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width, height;
        final int modeWidth = View.MeasureSpec.getMode(widthSpec);
        final int modeHeight = View.MeasureSpec.getMode(heightSpec);

        final int sizeWidth = View.MeasureSpec.getSize(widthSpec);
        final int sizeHeight = View.MeasureSpec.getSize(heightSpec);

        width = 0;
        height = 0;
        final int count = getItemCount();
        for (int i = 0; i < count; i++) {
            // Items per line. For example, spanCount 4 with span size 1 gives 4, so with 10 items
            // in vertical mode positions 0, 4 and 8 each add one row's height.
            int span = getSpanCount() / getSpanSizeLookup().getSpanSize(i);
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSizes);
            if (getOrientation() == HORIZONTAL) { //水平方向
                // Only the first item of each line adds to the total, so each line's extent is
                // taken from that item alone.
                if (i % span == 0) {
                    width = width + childSizes[0];
                }
                if (i == 0) {
                    height = childSizes[1];
                }
            } else {
                if (i % span == 0) {
                    height = height + childSizes[1];
                }
                if (i == 0) {
                    width = childSizes[0];
                }
            }
        }

        /**
         * 经过循环测量后设置该容器的宽高，如果容器的宽或高为WRAP_CONTENT则使用我们计算出来的宽或高
         * 否则如果宽或高为EXACTLY时则使用父容器传递过来的宽或高
         * 所以这里实现的效果就是如果宽高属性为具体的值或match_parent时，宽、高就为具体的值，如果宽高属性为wrap_content时则宽高就为
         * 子view累加的宽、高
         */
        switch (modeWidth) {
            case View.MeasureSpec.EXACTLY:
                width = sizeWidth;
            // Any mode other than EXACTLY, AT_MOST included, keeps the computed sum without
            // clamping it to the given size.
            default:
                break;
        }
        switch (modeHeight) {
            case View.MeasureSpec.EXACTLY:
                height = sizeHeight;
            default:
                break;
        }
        setMeasuredDimension(width, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] childSize) {
        // Positions at or past the item count are skipped and childSize is left untouched.
        if (position < getItemCount()) {
            try {
                View view = recycler.getViewForPosition(position);
                if (view != null) {
                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                    // The manager's padding is passed as the used space, so a match_parent child
                    // gets the parent size minus padding.
                    int widthSpec1 = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft()+ getPaddingRight(), lp.width);
                    int heightSpec1 = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), lp.height);
                    view.measure(widthSpec1, heightSpec1);
                    childSize[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                    childSize[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
                    // The measured view is handed back to the recycler so layout can reuse it.
                    recycler.recycleView(view);
                }
            } catch (Exception e) {
                // Exceptions are printed and swallowed; childSize then still holds the previous
                // item's values, and onMeasure adds those as if they were this item's.
                e.printStackTrace();
            }
        }
    }

}
