/*
 * Binds AtContactsSearchFragment to its layout in the same way as the contacts picker. During
 * onCreate, injectViews fills userSession and inputMethodManager; onCreateView falls back to
 * fragment_post_at_search; and onViewChanged binds the list views, the search box and the back
 * button before calling setupRecyclerView. The notifier is swapped in around onCreate so listener
 * registration goes to this instance, and rootView exists only between onCreateView and
 * onDestroyView.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;
import com.calnelor.app.ojiasns.session.UserPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AtContactsSearchFragment_
    extends AtContactsSearchFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in injectViews goes to whichever notifier is installed, so this instance's
        // notifier is installed first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Placed before super.onCreate so the base class's onCreate already has the session and
        // the input manager, and it requires an attached activity.
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the view's lifetime rather than throwing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // The base class's own view takes priority, and this layout is the fallback.
            rootView = inflater.inflate(R.layout.fragment_post_at_search, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared before teardown so later lookups return null.
        rootView = null;
        super.onDestroyView();
    }

    private void injectViews(Bundle savedInstanceState) {
        userSession = new UserPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        inputMethodManager = ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        // The search box is only looked up here, and no click handler is set on it.
        searchEditText = ((EditText) hasViews.findViewById(R.id.search_at));
        {
            // The back button is optional in the layout, and if it is absent no handler is
            // attached.
            View view = hasViews.findViewById(R.id.toolbar_back);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AtContactsSearchFragment_.this.onBackClick(view);
                    }

                }
                );
            }
        }
        // Called last, after every view above is bound.
        setupRecyclerView();
    }

}
