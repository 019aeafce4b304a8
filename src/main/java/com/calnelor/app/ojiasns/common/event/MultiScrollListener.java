/*
 * Scroll listener that passes each scroll-state change and each scroll delta on to every listener
 * added to it. The listeners are held in a HashSet, so adding one twice has no effect and the call
 * order is not fixed.
 */
package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;

import java.util.HashSet;
import java.util.WeakHashMap;

/**
 * 将滚动事件分发给多个滚动监听
 */
public class MultiScrollListener extends RecyclerView.OnScrollListener {

    private static final WeakHashMap<RecyclerView, MultiScrollListener> instances = new WeakHashMap<>();

    private final HashSet<RecyclerView.OnScrollListener> listeners = new HashSet<>();

    public void addListener(RecyclerView.OnScrollListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        for (RecyclerView.OnScrollListener listener : listeners) {
            listener.onScrolled(recyclerView, dx, dy);
        }
    }
}
