// Stand-in for RecyclerViewPager (com.lsjwzh.widget.recyclerviewpager), a UI library no registry
// here serves: a RecyclerView whose pages fill it the way they turn, that, in pager mode, snaps page
// by page and reports page changes.
package com.lsjwzh.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewPager extends RecyclerView {
    private final List<OnPageChangedListener> pageListeners = new ArrayList<OnPageChangedListener>();
    private float flingFactor = 1f;
    private boolean pagerMode;
    private boolean singlePageFling;
    private SnapHelper snapHelper;
    private int currentPosition;

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingFactor(float flingFactor) {
        this.flingFactor = flingFactor;
    }

    /**
     * Pager mode snaps each scroll to a page: one page per fling when single page fling is on.
     */
    public void setPagerMode(boolean pagerMode) {
        this.pagerMode = pagerMode;
        updateSnap();
    }

    public boolean isPagerMode() {
        return pagerMode;
    }

    public void setSinglePageFling(boolean singlePageFling) {
        this.singlePageFling = singlePageFling;
        updateSnap();
    }

    private void updateSnap() {
        if (snapHelper != null) {
            snapHelper.attachToRecyclerView(null);
            snapHelper = null;
        }
        if (pagerMode) {
            snapHelper = singlePageFling ? new PagerSnapHelper() : new LinearSnapHelper();
            snapHelper.attachToRecyclerView(this);
        }
    }

    /**
     * Each page fills the pager the way it turns (its width when the pages turn sideways), as the
     * library's pager adapter sets at each bind: no strip of the next page shows beside it.
     */
    @Override
    public void onChildAttachedToWindow(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (getLayoutManager().canScrollHorizontally()) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public void addOnPageChangedListener(OnPageChangedListener listener) {
        pageListeners.add(listener);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling((int) (velocityX * flingFactor), (int) (velocityY * flingFactor));
    }

    /**
     * The page in view: the snapped one in pager mode, else the first visible one.
     */
    public int getCurrentPosition() {
        LayoutManager lm = getLayoutManager();
        if (lm == null) {
            return currentPosition;
        }
        View view = snapHelper != null ? snapHelper.findSnapView(lm) : null;
        if (view != null) {
            return getChildAdapterPosition(view);
        }
        if (lm instanceof LinearLayoutManager) {
            int first = ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
            if (first != NO_POSITION) {
                return first;
            }
        }
        return currentPosition;
    }

    public void scrollToPage(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        if (pagerMode) {
            smoothScrollToPosition(position);
        } else {
            scrollToPosition(position);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            int position = getCurrentPosition();
            if (position != NO_POSITION && position != currentPosition) {
                int old = currentPosition;
                currentPosition = position;
                for (OnPageChangedListener listener : new ArrayList<OnPageChangedListener>(pageListeners)) {
                    listener.OnPageChanged(old, position);
                }
            }
        }
    }

    public interface OnPageChangedListener {
        void OnPageChanged(int oldPosition, int newPosition);
    }
}
