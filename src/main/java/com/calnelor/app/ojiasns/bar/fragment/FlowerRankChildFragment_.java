/*
 * Subclass that wires FlowerRankChildFragment into the fragment lifecycle through the
 * AndroidAnnotations view notifier. During onCreate it reads the arguments and any saved rank
 * list. Once the view exists, onViewChanged looks up each widget into the inherited fields and
 * calls setupRecyclerView, and onSaveInstanceState writes the list back out for the next restore.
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

public final class FlowerRankChildFragment_ extends FlowerRankChildFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers its listener, then puts the
        // previous one back so other fragments keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so rankType, authorId, bookId and rankList are set before the
        // parent's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, since lookups go through the
        // held content view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the child rank layout only when the parent created no view.
        if(contentView_ == null){
            contentView_ = inflater.inflate(R.layout.fragment_main_rank_rongyu_child, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the reference makes findViewById return null between view lifetimes.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadArguments();
        restoreRankList(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the widgets.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        tipsView = (TextView) hasViews.findViewById(R.id.tips);
        container = (FrameLayout) hasViews.findViewById(R.id.refresh_layout);
        refreshLayout = (RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout);
        recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerView);
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        rootLayout = (FrameLayout) hasViews.findViewById(R.id.root);
        // Called only after all the lookups above.
        setupRecyclerView();
    }

    private void loadArguments() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // Absent keys keep the field defaults; "type" carries the 1 to 3 value set by the
            // parent pager.
            if (args_.containsKey("type")) {
                rankType = args_.getInt("type");
            }
            if (args_.containsKey("authorId")) {
                authorId = args_.getLong("authorId");
            }
            if (args_.containsKey("bookId")) {
                bookId = args_.getLong("bookId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("rankList", rankList);
    }

    private void restoreRankList(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Replaces rankList with the list written by onSaveInstanceState; the cast is
            // unchecked.
            rankList = (ArrayList) savedInstanceState.getSerializable("rankList");
        }
    }

}
