/*
 * Subclass of UserPostReplyFragment that connects it to the AndroidAnnotations view-change
 * notifier. It shares UserPostFragment_'s layout R.layout.fragment_bar_user_post and its
 * "postList" saved-state key. During onCreate it copies the "targetUid" and "fragmentIndex"
 * arguments written by newReplyInstance and restores the flattened posts list, including the
 * viewType, masterId and barName values set in loadData. After onViewCreated, onViewChanged fills
 * the view fields and calls setupRecyclerView.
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

public final class UserPostReplyFragment_
    extends UserPostReplyFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public UserPostReplyFragment_() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is used when it returns one, and the shared post-list layout is
        // inflated otherwise, with attachToRoot false.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_bar_user_post, container, false);
        }
        return contentView_;
    }

    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so init_ registers against it, and injects the
        // arguments and restores the list before super.onCreate runs. Afterwards the earlier
        // notifier is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public void onDestroyView() {
        // Cleared before the parent's teardown, so findViewById returns null from here on.
        contentView_ = null;
        super.onDestroyView();
    }

    public View findViewById(int id) {
        // Before onCreateView and after onDestroyView there is no content view, so every lookup
        // yields null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only after the parent's onViewCreated does onViewChanged assign the view fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
        restoreSavedState(savedInstanceState);
    }

    public void onViewChanged(HasViews hasViews) {
        emptyView = ((View) hasViews.findViewById(R.id.refresh_layout_load));
        footerContainer = ((View) hasViews.findViewById(R.id.refresh_layout_empty));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        // Called after all five view fields are set.
        setupRecyclerView();
    }

    private void injectExtras_() {
        Bundle args = getArguments();
        if (args!= null) {
            // Missing keys leave targetUid and fragmentIndex at their initial values.
            if (args.containsKey("targetUid")) {
                targetUid = args.getLong("targetUid");
            }
            if (args.containsKey("fragmentIndex")) {
                fragmentIndex = args.getInt("fragmentIndex");
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flattened row list, so the row types and reply links survive a restore without
        // refetching.
        outState.putSerializable("postList", posts);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // With no "postList" entry in the bundle, getSerializable returns null and posts
            // becomes null.
            posts = ((ArrayList<Post> ) savedInstanceState.getSerializable("postList"));
        }
    }

}
