/*
 * Adds spacing to grid items by adapter position. Every item gets bottom space, items outside the
 * first column get left space, and first-row items get top space. With spanCount 3, positions 0, 3
 * and 6 get no left space, and positions 0 to 2 get top space.
 */
package com.calnelor.app.ojiasns.common.event;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表分割线
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int spanCount;

    public GridItemDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position % spanCount != 0) {
            outRect.left = spacing;
        }
        outRect.bottom = spacing;
        if (position < spanCount) {
            outRect.top = spacing;
        }
    }
}
