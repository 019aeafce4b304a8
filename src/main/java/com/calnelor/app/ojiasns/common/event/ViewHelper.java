package com.calnelor.app.ojiasns.common.event;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Builds a scroll listener for a view floating over the top of a list: the view slides up out of
 * the way while the list scrolls down, and comes back as soon as it scrolls up.
 */
public class ViewHelper {

    private View target;

    public ViewHelper(View view) {
        this.target = view;
    }

    public ViewHelper setTarget(View target) {
        this.target = target;
        return this;
    }

    public ViewHelper attach(View target) {
        return setTarget(target);
    }

    public RecyclerView.OnScrollListener build() {
        final View view = target;
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                float offset = view.getTranslationY() - dy;
                view.setTranslationY(Math.max(-view.getHeight(), Math.min(0, offset)));
            }
        };
    }
}
