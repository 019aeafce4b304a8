/*
 * Subclass of MarkMeFragment that binds its views and wires them into the lifecycle. During
 * onCreate it installs its own notifier, so that init_ registers this fragment as a view-change
 * listener. onCreateView keeps the root view, inflating fragment_bar_list when the parent returns
 * none. onViewCreated then fires the notifier, and onViewChanged looks up the recycler, refresh
 * and empty views by id before calling setupRecyclerView. findViewById resolves ids only against
 * the kept root, so it returns null before onCreateView and after onDestroyView.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

final public class MarkMeFragment_ extends com.calnelor.app.ojiasns.fragment.MarkMeFragment implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored right after super.onCreate, so the registration done
        // in init_ lands only on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before calling super so that findViewById returns null while no view exists.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(final HasViews view) {
        this.footerContainer = view.findViewById(R.id.refresh_layout_empty);
        this.recyclerView = ((RecyclerView) view.findViewById(R.id.recyclerView));
        this.refreshLayout = ((RefreshPtrFrameLayout) view.findViewById(R.id.refresh_ptr_layout));
        this.container = ((FrameLayout) view.findViewById(R.id.refresh_layout));
        this.emptyView = (view.findViewById(R.id.refresh_layout_load));
        // setupRecyclerView runs only after every view field above has been assigned.
        setupRecyclerView();
    }

}
