/*
 * Extends AvatarStackView so that, when inflation finishes, it inflates layout_author_nobility
 * into itself once and binds the inherited container field to nobility_layout. Each constructor
 * calls init_, which registers this view with its own notifier by briefly making that notifier the
 * static current one and then restoring the previous one. onFinishInflate fires the notifier with
 * findViewById as the lookup, so container is set before the parent's onFinishInflate runs.
 */
package com.calnelor.app.ojiasns.viewer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HonorLinearLayout_ extends AvatarStackView implements OnViewChangedListener {

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ =
            new OnViewChangedNotifier();

    public HonorLinearLayout_(Context context) {
        super(context);
        init_();
    }

    public HonorLinearLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public HonorLinearLayout_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps a second onFinishInflate call from inflating the layout again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_author_nobility, this);
            onViewChangedNotifier_.notifyViewChanged(this::findViewById);
        }
        super.onFinishInflate();
    }

    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        container = ((LinearLayout) finder.findViewById(R.id.nobility_layout));
    }

}
