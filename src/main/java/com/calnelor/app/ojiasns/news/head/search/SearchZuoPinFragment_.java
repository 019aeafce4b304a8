package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.b.c;

/**
 * Supplies the root view and binds resultView once the view exists.
 */
public final class SearchZuoPinFragment_ extends SearchZuoPinFragment implements org.androidannotations.api.b.a, org.androidannotations.api.b.b {
    private View rootView;
    private final c viewNotifier = new c();

    @Override
    public View findViewById(int paramInt) {
        if (this.rootView == null)
            return null;
        return this.rootView.findViewById(paramInt);
    }

    @Override
    public void a(Bundle paramBundle) {
        // The previous value is put back after super.a, so the swap lasts only for that call.
        c previous = c.a(this.viewNotifier);
        registerAnnotations(paramBundle);
        super.a(paramBundle);
        c.a(previous);
    }

    @Override
    public View a(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        // fragment_search_zuo is inflated only when the superclass returns no view.
        this.rootView = super.a(paramLayoutInflater, paramViewGroup, paramBundle);
        if (this.rootView == null)
            this.rootView = paramLayoutInflater.inflate(R.layout.fragment_search_zuo, paramViewGroup, false);
        return this.rootView;
    }

    @Override
    public void f() {
        // Cleared before super.f, so later findViewById calls return null.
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
        // resultView is assigned before onViewReady is called.
        this.resultView = (RecyclerView) hasViews.findViewById(R.id.resultView);
        onViewReady();
    }
}
