/*
 * Subclass of AuthorFragment that ties it to its layout, view fields and saved state using
 * AndroidAnnotations' view-change notifier. onCreate installs this fragment's notifier, and while
 * it is current, initFromBundle registers the fragment as a listener and restores items from the
 * saved bundle. After the view exists, onViewCreated fires the notifier, so onViewChanged binds
 * the fields by id through findViewById, which searches contentView_, and then calls
 * setupRecyclerView. contentView_ lives from onCreateView until onDestroyView, and
 * setupToolbarScrollToTop runs its superclass body as a BackgroundExecutor task.
 */
package com.calnelor.app.ojiasns.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.widget.RefreshPtrFrameLayout;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthorFragment_
        extends AuthorFragment
        implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private Handler handler_ = new Handler(Looper.getMainLooper());

    public AuthorFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this fragment's notifier in so the registration in initFromBundle reaches it; the
        // previous notifier is put back once super.onCreate has run.
        OnViewChangedNotifier oldNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(oldNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView() has cleared the view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the superclass's view if it returns one; otherwise inflates fragment_main_author
        // without attaching it to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_main_author, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the superclass teardown so no reference to the destroyed view hierarchy
        // is kept.
        contentView_ = null;
        super.onDestroyView();
    }

    private void initFromBundle(Bundle savedInstanceState) {
        // Must run while this fragment's notifier is installed, which is why it is called between
        // the two replaceNotifier calls in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreItems(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated, when contentView_ is set, so the lookups in
        // onViewChanged find the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All five fields are looked up in the current content view each time the view is
        // recreated.
        container = ((FrameLayout) hasViews.findViewById(R.id.refresh_layout));
        emptyView = hasViews.findViewById(R.id.refresh_layout_load);
        refreshLayout = ((RefreshPtrFrameLayout) hasViews.findViewById(R.id.refresh_ptr_layout));
        recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerView));
        footerContainer = hasViews.findViewById(R.id.refresh_layout_empty);
        // Called last, once every view field has been assigned.
        setupRecyclerView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // items is saved under "dataList", the key restoreItems reads back on recreation.
        outState.putSerializable("dataList", items);
    }

    private void restoreItems(Bundle bundle) {
        // Without saved state items keeps its initial value; with saved state it is replaced, and
        // becomes null if "dataList" is absent.
        if (bundle != null) {
            items = ((ArrayList) bundle.getSerializable("dataList"));
        }
    }

    @Override
    public void setupToolbarScrollToTop() {
        // The superclass call becomes a task with empty id and serial and no delay, so it runs off
        // the calling thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    AuthorFragment_.super.setupToolbarScrollToTop();
                } catch (Throwable localThrowable) {
                    // Any throwable is passed to the default uncaught-exception handler instead of
                    // being dropped inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), localThrowable);
                }
            }
        });
    }
}
