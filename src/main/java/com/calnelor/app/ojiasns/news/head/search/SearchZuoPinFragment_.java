/*
 * Generated subclass that provides view binding for SearchZuoPinFragment. onCreate registers this
 * object as a listener while its own notifier is installed, and the superclass still reads its
 * arguments. onCreateView inflates fragment_search_zuo when the superclass gives no view and keeps
 * it as rootView. onViewCreated fires the notifier, so onViewChanged binds resultView and calls
 * onViewReady.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchZuoPinFragment_ extends SearchZuoPinFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * Receives the listener registered in onCreate and delivers to it from onViewCreated.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView has set rootView.
        if (this.rootView == null)
            return null;
        return this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous value is put back after super.onCreate, so the swap lasts only for that call.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(this.viewNotifier);
        registerAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass takes precedence over the default layout.
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null)
            this.rootView = inflater.inflate(R.layout.fragment_search_zuo, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super.onDestroyView, so later findViewById calls return null.
        this.rootView = null;
        super.onDestroyView();
    }

    private void registerAnnotations(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at that moment; from onCreate that is
        // viewNotifier.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, once rootView is set, so the lookup in onViewChanged
        // finds the list.
        this.viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // resultView must be set before onViewReady, which attaches the adapter to it.
        this.resultView = (RecyclerView) hasViews.findViewById(R.id.resultView);
        onViewReady();
    }
}
