/*
 * Subclass that supplies the fragment_search_bar layout when the base class returns no view, and
 * binds the three view fields after onViewCreated, then calls setupHistoryView. contentView_ is
 * kept from onCreateView to onDestroyView, and findViewById returns null outside that span.
 */
package com.calnelor.app.ojiasns.news.head.search;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchBarFragment_
    extends SearchBarFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as in the activity, so init_ registers this fragment on its own
        // notifier.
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
        // The fallback inflates with attachToRoot false because the fragment manager adds the
        // returned view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_search_bar, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so lookups after the view is destroyed return null.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies only after the view exists, so the lookups in onViewChanged go through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        errorLayout = ((LinearLayout) hasViews.findViewById(R.id.errorLayout));
        listView = ((RecyclerView) hasViews.findViewById(R.id.listView));
        historyView = ((RecyclerView) hasViews.findViewById(R.id.historyView));
        // Runs after the fields are set, because setupHistoryView uses historyView.
        setupHistoryView();
    }

}
