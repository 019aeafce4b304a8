/*
 * Subclass of ShouhuRankFragment that connects it to the AndroidAnnotations view-change notifier
 * and supplies its arguments, saved state and child views. During onCreate it copies the "type"
 * and "authorId" arguments into rankType and authorId and restores rankList from the saved bundle.
 * onCreateView keeps the parent's view or inflates R.layout.fragment_main_rank_rongyu_child.
 * onViewCreated then triggers onViewChanged, which looks up the child views by id into the
 * parent's fields and calls setupRecyclerView. Between onCreateView and onDestroyView,
 * findViewById searches only that stored content view.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import java.util.ArrayList;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShouhuRankFragment_
    extends ShouhuRankFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ShouhuRankFragment_() {
    }

    /**
     * Swapping in this instance's notifier first means the registration inside init_ attaches this
     * fragment to its own notifier, and the earlier notifier is put back afterwards. init_ runs
     * before super.onCreate, so the injected arguments and the restored list are already set when
     * the parent's onCreate runs.
     */
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, because every lookup goes through
     * the stored content view.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent wins and the layout is inflated only as a fallback, with
        // attachToRoot false so the container is used only for layout parameters.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_rank_rongyu_child, container, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        // Cleared before the parent's teardown, so any lookup made during or after it returns null
        // instead of a view from the discarded layout.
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
        // Runs only after the parent's onViewCreated, so the view fields are still unset until
        // this call; setupRecyclerView comes last, after every field has been assigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void onViewChanged(HasViews hasViews) {
        emptyView = ((View) hasViews.findViewById(R.id.refresh_layout_load));
        footerContainer = ((View) hasViews.findViewById(R.id.refresh_layout_empty));
        tipsView = ((TextView) hasViews.findViewById(R.id.tips));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        rootLayout = ((FrameLayout) hasViews.findViewById(R.id.root));
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        setupRecyclerView();
    }

    private void injectExtras_() {
        Bundle args = getArguments();
        if (args != null) {
            // Each key is read only when present, so a missing argument leaves the field at its
            // initial value.
            if (args.containsKey("type"))
                rankType = args.getInt("type");
            if (args.containsKey("authorId"))
                authorId = args.getLong("authorId");
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list under "rankList", the same key restoreSavedState reads back in the next
        // onCreate.
        outState.putSerializable("rankList", rankList);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // If the bundle has no "rankList" entry, getSerializable returns null and rankList
            // becomes null.
            rankList = ((ArrayList) savedInstanceState.getSerializable("rankList"));
        }
    }

}
