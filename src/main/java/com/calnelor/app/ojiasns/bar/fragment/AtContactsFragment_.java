/*
 * Wires AtContactsFragment to its layout. During onCreate it supplies the user session and the
 * input manager; it inflates fragment_post_at_search when the base class returns no view; and once
 * the view exists it binds views and click handlers. Control runs from onCreate to injectViews,
 * then onCreateView, then onViewCreated, which fires the notifier and lands in onViewChanged,
 * where setupRecyclerView runs last. findViewById reads from rootView, which exists only between
 * onCreateView and onDestroyView.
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

public final class AtContactsFragment_
    extends AtContactsFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the length of onCreate, so the registration in
        // injectViews attaches to it, and then puts the previous notifier back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base class already sees userSession and
        // inputMethodManager, and it needs an attached activity.
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Before the view is created or after it is destroyed, lookups return null instead of
        // failing.
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view returned by the base class is used as is, and this layout serves only as a
        // fallback.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_post_at_search, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Cleared first so lookups made during teardown return null.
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
        // A lookup returns null when the layout lacks that id, and only the search box and the
        // back button are checked for null before use.
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        searchEditText = ((EditText) hasViews.findViewById(R.id.search_at));
        if (searchEditText != null) {
            // Tapping the search box opens the search screen instead of typing here.
            searchEditText.setOnClickListener(new android.view.View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AtContactsFragment_.this.openSearch();
                }

            }
            );
        }
        {
            View view = hasViews.findViewById(R.id.toolbar_back);
            if (view!= null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AtContactsFragment_.this.onBackClick(view);
                    }

                }
                );
            }
        }
        // Runs last because it needs recyclerView and the other fields assigned above.
        setupRecyclerView();
    }

}
