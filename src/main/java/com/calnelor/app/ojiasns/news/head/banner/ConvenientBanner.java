/*
 * Wraps a ViewPager and a LinearLayout of dots in one FrameLayout, with the dots pinned
 * bottom-centre. setPages installs a fresh adapter whose pages are built by the factory and mapped
 * back to data positions, and it rebuilds the dots. With looping on and at least two items, the
 * adapter reports LOOP_PAGES pages and starts near the middle, so modulo arithmetic keeps the
 * pager position and the data in step. startTurning posts a self-repeating Runnable. Touches pause
 * it and release restarts it. A sideways drag asks the enclosing RecyclerView not to steal the
 * gesture.
 */
package com.calnelor.app.ojiasns.news.head.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of pages made by a BannerHolderFactory, that turns by itself, may loop, and shows a row
 * of indicator dots. Touching it pauses the turning.
 */
public class ConvenientBanner<T> extends FrameLayout {

    /** Pages when looping: the data repeats, starting in the middle so both ways can scroll. */
    private static final int LOOP_PAGES = 10000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    /**
     * Never null once setPages has run, because null data is replaced with an empty list.
     */
    private List<T> pages = new ArrayList<>();
    private BannerHolderFactory factory;
    private OnBannerItemClickListener listener;
    /**
     * Only used to stop the surrounding list from intercepting while the pager is being dragged;
     * it may be null.
     */
    private RecyclerView parentList;
    /**
     * Index 0 is the unselected dot and index 1 the selected dot; null hides the whole row.
     */
    private int[] indicatorRes;
    private boolean canLoop = true;
    /**
     * Set by startTurning and cleared only by stopTurning; a touch removes the pending callback
     * but leaves this flag true, so release can resume.
     */
    private boolean turning;
    private long interval;

    /**
     * Advances one page and reposts itself every interval, forming the auto-turn loop.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // With one page or fewer, it stops rescheduling, so startTurning must be called again
            // after more pages are set.
            if (turning && pages.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                // Wraps to page 0 at the adapter's end: without looping and with 3 pages, item 2
                // gives next 3, which is not below 3, so it jumps to 0.
                pager.setCurrentItem(next < pager.getAdapter().getCount() ? next : 0);
                postDelayed(this, interval);
            }
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(indicator, params);
        // Each selected page moves the highlighted dot.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A sideways drag belongs to the banner, not to the list around it.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && parentList != null) {
                    // Only the start of a drag is handled; settling and idle states leave the
                    // parent alone.
                    parentList.requestDisallowInterceptTouchEvent(true);
                }
            }
        });
    }

    /**
     * Shows one page per item of data, each made by factory. parentList is the scrolling list
     * that holds this banner.
     */
    public ConvenientBanner<T> setPages(BannerHolderFactory factory, List<T> data, RecyclerView parentList) {
        this.factory = factory;
        // The list is kept as given, not copied, so later changes to it show up in the adapter.
        this.pages = data != null ? data : new ArrayList<T>();
        this.parentList = parentList;
        // A new adapter on each call makes the ViewPager drop and rebuild every page.
        pager.setAdapter(new BannerAdapter());
        if (canLoop && pages.size() > 1) {
            int middle = LOOP_PAGES / 2;
            // Aligns the start to data item 0: with 3 items, middle 5000 minus 5000 % 3 = 2 gives
            // 4998, and 4998 % 3 is 0. The jump is not animated.
            pager.setCurrentItem(middle - middle % pages.size(), false);
        }
        // Runs after the adapter is set, so updateIndicator reads the new current item.
        buildIndicator();
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * res[0] is the dot of a page not shown, res[1] the dot of the page shown; null hides the
     * dots.
     */
    public ConvenientBanner<T> setPageIndicator(int[] res) {
        indicatorRes = res;
        // Rebuilds immediately. If setPages has not run yet, pages is empty and the row stays
        // hidden until setPages rebuilds it.
        buildIndicator();
        return this;
    }

    /**
     * setPages reads this to choose the starting page, and getCount reads it live, so it belongs
     * before setPages.
     */
    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public ConvenientBanner<T> startTurning(long interval) {
        // Clears any pending callback first, so repeated calls never leave two turn loops running.
        stopTurning();
        this.interval = interval;
        turning = true;
        postDelayed(turn, interval);
        return this;
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A finger down cancels the pending turn so the page does not move under the touch.
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turn);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turn);
            postDelayed(turn, interval);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Maps a pager index to a data index: with 3 items, 4998 gives 0 and 4999 gives 1. With no
     * items it returns 0.
     */
    private int dataPosition(int pagerPosition) {
        return pages.isEmpty() ? 0 : pagerPosition % pages.size();
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        // One page needs no dots, so fewer than two items hides the row as well.
        if (indicatorRes == null || pages.size() < 2) {
            indicator.setVisibility(GONE);
            return;
        }
        indicator.setVisibility(VISIBLE);
        // 4 dp of padding on each side leaves 8 dp between neighbouring dots.
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicator.addView(dot);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        if (indicatorRes == null) {
            return;
        }
        int current = dataPosition(pager.getCurrentItem());
        // Dot i is highlighted when i equals the current data position; every other dot gets the
        // unselected drawable.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            ((ImageView) indicator.getChildAt(i)).setImageResource(indicatorRes[i == current ? 1 : 0]);
        }
    }

    /**
     * Pages are plain Views returned as their own keys, built fresh on every instantiate and
     * removed on destroy.
     */
    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Looping needs at least two items; otherwise the count is the real item count,
            // including 0.
            return canLoop && pages.size() > 1 ? LOOP_PAGES : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, int position) {
            final int dataPosition = dataPosition(position);
            // Each instantiated page gets its own holder from the factory. Holders are not
            // recycled across positions.
            BannerHolder<T> holder = (BannerHolder<T>) factory.create();
            View view = holder.createView(container.getContext());
            holder.bindData(container.getContext(), dataPosition, pages.get(dataPosition));
            // The listener receives the data position, not the pager position, so looping is
            // invisible to it.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(dataPosition);
                    }
                }
            });
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the View returned by instantiateItem, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
