/*
 * Adds fixed spacing after each item along the list's axis, and before the first item too when
 * includeEdge is set. Any orientation other than LinearLayoutManager.VERTICAL is handled as
 * horizontal, and the default is vertical with no edge spacing.
 */
package com.calnelor.app.ojiasns.common.event;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 线性列表间隔
 */
public class LinearSpacingDecoration extends RecyclerView.ItemDecoration {

    private int orientation = LinearLayoutManager.VERTICAL;
    private int spacing;
    private boolean includeEdge = false;

    public LinearSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    public LinearSpacingDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    public LinearSpacingDecoration(int spacing, int orientation) {
        this.spacing = spacing;
        this.orientation = orientation;
    }

    public LinearSpacingDecoration(int spacing, int orientation, boolean includeEdge) {
        this.spacing = spacing;
        this.orientation = orientation;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        if (orientation == LinearLayoutManager.VERTICAL) {
            // Only adapter position 0 gets the leading space. With spacing 8 and three items,
            // includeEdge gives 8 above the first item and 8 below each item.
            if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else { //horizontal
            if (includeEdge && parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
            }
            outRect.right = spacing;
        }
    }
}
