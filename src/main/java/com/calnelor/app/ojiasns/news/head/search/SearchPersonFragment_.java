/*
 * Generated subclass that provides view binding for SearchPersonFragment. onCreate registers this
 * object as a view listener while its own notifier is installed. onCreateView inflates
 * fragment_search_person when the superclass supplies no view and keeps it as rootView.
 * onViewCreated then fires the notifier, and onViewChanged fills resultView and historyView before
 * calling setupViews.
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

public final class SearchPersonFragment_ extends SearchPersonFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    /**
     * Holds the listener registered during onCreate; notifyViewChanged in onViewCreated delivers
     * to it.
     */
    private final OnViewChangedNotifier viewNotifier = new OnViewChangedNotifier();

    /**
     * Returns null before the view is created and after onDestroyView() has cleared rootView.
     */
    @Override
    public View findViewById(int id) {
        if (this.rootView == null)
            return null;
        return this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is put back after super.onCreate, so the swap lasts only for the
        // superclass call.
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
            this.rootView = inflater.inflate(R.layout.fragment_search_person, container, false);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        this.rootView = null;
        super.onDestroyView();
    }

    private void registerAnnotations(Bundle savedInstanceState) {
        // Registers with whichever notifier is installed at that moment; onCreate calls this while
        // viewNotifier is installed.
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, when rootView is already set, so findViewById inside
        // onViewChanged can find the views.
        this.viewNotifier.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both fields must be set before setupViews, which uses them straight away.
        this.resultView = (RecyclerView) hasViews.findViewById(R.id.resultView);
        this.historyView = (RecyclerView) hasViews.findViewById(R.id.historyView);
        // Runs on every view creation, so a recreated view gets fresh adapters.
        setupViews();
    }
}
