package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.b.c;

/**
 * Supplies the root view and binds the RecyclerViews once the view exists.
 */
public final class SearchPersonFragment_ extends SearchPersonFragment implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {
    private View rootView;
    private final c viewNotifier = new c();

    /**
     * Returns null before the view is created and after f() has cleared rootView.
     */
    @Override
    public View findViewById(int paramInt) {
        if (this.rootView == null)
            return null;
        return this.rootView.findViewById(paramInt);
    }

    @Override
    public void a(Bundle paramBundle) {
        // The value returned here is put back after super.a, so the swap lasts only for the
        // superclass call.
        c previous = c.a(this.viewNotifier);
        registerAnnotations(paramBundle);
        super.a(paramBundle);
        c.a(previous);
    }

    @Override
    public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // A view returned by the superclass takes priority. fragment_search_person is inflated
        // only when that view is null.
        this.rootView = super.a(paramLayoutInflater, paramViewGroup, paramBundle);
        if (this.rootView == null)
            this.rootView = paramLayoutInflater.inflate(R.layout.fragment_search_person, paramViewGroup, false);
        return this.rootView;
    }

    @Override
    public void f() {
        this.rootView = null;
        super.f();
    }

    private void registerAnnotations(Bundle paramBundle) {
        c.a((org.androidannotations.api.b.b) this);
    }

    @Override
    public void a(View paramView, Bundle paramBundle) {
        super.a(paramView, paramBundle);
        this.viewNotifier.a((org.androidannotations.api.b.a) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a hasViews) {
        // Both views must be assigned before setupViews, which uses them directly.
        this.resultView = (RecyclerView) hasViews.findViewById(R.id.resultView);
        this.historyView = (RecyclerView) hasViews.findViewById(R.id.historyView);
        setupViews();
    }
}
