/*
 * Wires views into BarRecomFragment through the androidannotations view API. onCreate makes this
 * instance the listener of its own OnViewChangedNotifier, restoring the previous notifier after
 * super.onCreate. onCreateView inflates fragment_recommend_bar when the parent returns no view.
 * onViewCreated then fires the notifier, whose onViewChanged assigns recyclerView and
 * refreshLayout and calls initViews.
 */
package com.calnelor.app.ojiasns.news.head.bar;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BarRecomFragment_
    extends BarRecomFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier annotationState = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousState = OnViewChangedNotifier.replaceNotifier(annotationState);
        injectState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousState);
    }

    @Override
    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no root view, so every lookup
        // returns null.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_recommend_bar, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        annotationState.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Both views must be assigned before initViews, which uses them straight away.
        recyclerView = ((RecyclerView) finder.findViewById(R.id.recyclerView));
        refreshLayout = ((PtrFrameLayout) finder.findViewById(R.id.refresh_ptr_layout));
        initViews();
    }

}
