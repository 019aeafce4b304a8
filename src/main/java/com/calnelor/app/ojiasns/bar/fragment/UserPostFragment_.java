/*
 * Subclass of UserPostFragment that connects it to the AndroidAnnotations view-change notifier.
 * During onCreate it copies the "targetUid" and "fragmentIndex" arguments written by newInstance
 * and restores posts from the saved bundle. onCreateView falls back to inflating
 * R.layout.fragment_bar_user_post. After onViewCreated, onViewChanged fills the parent's refresh,
 * list and container view fields from the stored content view and then calls setupRecyclerView.
 * onSaveInstanceState writes posts under "postList", the key the next onCreate reads back.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Post;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserPostFragment_
    extends UserPostFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserPostFragment_() {
    }

    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration in init_ targets it, and restores
        // the earlier notifier afterwards. Injection and restore run before super.onCreate, so
        // targetUid and posts are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        // With no stored content view, before onCreateView or after onDestroyView, every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the parent supplies no view, with attachToRoot false so
        // the container provides layout parameters only.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_user_post, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Cleared before the parent's teardown so later lookups cannot reach views of the
        // discarded layout.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedState(savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view fields are assigned only after the parent's onViewCreated returns, through
        // onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        footerContainer = ((View) hasViews.findViewById(R.id.refresh_layout_empty));
        emptyView = ((View) hasViews.findViewById(R.id.refresh_layout_load));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        // Runs after every view field is assigned.
        setupRecyclerView();
    }

    private void injectExtras_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Only keys that are present overwrite the fields; a missing key leaves the initial
            // value.
            if (args.containsKey("fragmentIndex")) {
                fragmentIndex = args.getInt("fragmentIndex");
            }
            if (args.containsKey("targetUid")) {
                targetUid = args.getLong("targetUid");
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current posts list, including pages already loaded, under the key
        // restoreSavedState reads.
        outState.putSerializable("postList", posts);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // Replaces the initial empty list; if the bundle has no "postList" entry,
            // getSerializable returns null and posts becomes null.
            posts = ((ArrayList<Post> ) savedInstanceState.getSerializable("postList"));
        }
    }

}
