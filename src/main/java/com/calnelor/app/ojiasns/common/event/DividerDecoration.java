/*
 * Paints a divider drawable between the visible children of a RecyclerView laid out by a
 * LinearLayoutManager, and optionally before the first and after the last visible child. The
 * drawable comes from the activity theme's themeDividerItem attribute or is passed in directly.
 * onDraw fixes the cross-axis bounds from the parent's padding once. It then sets each divider's
 * main-axis bounds from the child's leading edge and the drawable's intrinsic size.
 */
package com.calnelor.app.ojiasns.common.event;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.calnelor.app.ojiasns.R;

/**
 * 列表分割线
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;
    /** 是否在第一项之前绘制分割线 默认不绘制 */
    private boolean drawFirst = false;
    /** 是否在最后一项之后绘制分割线 默认不绘制 */
    private boolean drawLast = false;

    public DividerDecoration(Activity activity, boolean drawFirst, boolean drawLast) {
        TypedValue outValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.themeDividerItem, outValue, true);
        divider = activity.getResources().getDrawable(outValue.resourceId);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    public DividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerDecoration(Drawable divider, boolean drawFirst, boolean drawLast) {
        this(divider);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no drawable, nothing is painted beyond the base class default.
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();
        View nextView = null;
        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }
        // Starting at 1 skips the edge above the first visible child. With three visible children
        // and drawFirst false, dividers go above children 1 and 2, that is, between the three
        // items. Indices count attached children, not adapter positions.
        for (int i = drawFirst ? 0 : 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The divider starts at the child's top edge less its top margin and extends size
                // pixels downward.
                top = child.getTop() - params.topMargin;
                bottom = top + size;
            } else { //horizontal
                left = child.getLeft() - params.leftMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        // The closing divider is placed just past the last attached child's bottom (or right) edge
        // plus its margin.
        if (drawLast && childCount > 0) {
            nextView = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) nextView.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                top = nextView.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else {
                left = nextView.getRight() + params.rightMargin;
                right = left + size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            // Any other layout manager makes onDraw throw.
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }
}
