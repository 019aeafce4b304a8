/*
 * Subclass of RongyuRankView that inflates R.layout.layout_bar_star into itself and binds
 * rankLayout to star_layout. Constructors register this view with its own notifier; the first
 * onFinishInflate inflates and notifies, which runs onViewChanged. setUsers works only after this.
 */
package com.calnelor.app.ojiasns.bar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StarUsersView_ extends RongyuRankView implements OnViewChangedListener {
    private boolean inflated = false;
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    public StarUsersView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setupNotifier();
    }

    public StarUsersView_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setupNotifier();
    }

    @Override
    public void onFinishInflate() {
        if (!this.inflated) {
            // Guards against inflating a second time if onFinishInflate is called again.
            this.inflated = true;
            inflate(this.getContext(), R.layout.layout_bar_star, this);
            this.viewNotifier.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void setupNotifier() {
        // replaceNotifier returns the old notifier, which is restored after registering so that
        // only this view's notifier receives the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        this.rankLayout = (LinearLayout) hasViews.findViewById(R.id.star_layout);
    }
}
