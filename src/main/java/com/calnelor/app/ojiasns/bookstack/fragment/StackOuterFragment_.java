/*
 * Concrete fragment returned by StackOuterFragment.newInstance. It inflates fragment_stack_parent,
 * binds the view fields and click handlers, and then starts initData. In onCreate it registers
 * with its own view-changed notifier, which onViewCreated fires, so binding happens only once the
 * view exists. It also saves and restores the chosen popup category under "category", and it
 * defers setupViewPager to a main-looper handler.
 */
package com.calnelor.app.ojiasns.bookstack.fragment;

import android.os.Bundle;
import android.view.View;

import com.calnelor.app.ojiasns.R;

public final class StackOuterFragment_ extends StackOuterFragment
        implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {

    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and
     * findViewById returns null in both cases.
     */
    private View contentView_;


    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ = new org.androidannotations.api.view.OnViewChangedNotifier();
    private android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's own while restoreState registers this
        // object, then put back. This makes the registration land only on onViewChangedNotifier_.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so category is restored before the base class registers with
        // the EventBus.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public android.view.View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (android.view.View) contentView_.findViewById(id);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // The base class supplies no view of its own, since Fragment returns null by default. The
        // layout is therefore inflated here without attaching, and the container adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_stack_parent, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base teardown, so lookups during and after it return null rather than
        // a detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void restoreState(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreCategory(savedInstanceState);
    }

    @Override
    public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged with this fragment as the view finder, now that contentView_ is set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
        // Each field is looked up in contentView_, and a missing id leaves that field null.
        firstIndexLayout = (android.widget.LinearLayout) finder.findViewById(R.id.first_index);
        typeLayout = (android.widget.RadioGroup) finder.findViewById(R.id.type_linearlayout);
        secondIndexLayout = (android.widget.LinearLayout) finder.findViewById(R.id.second_index_layout);
        sortTypeView = (android.widget.CheckedTextView) finder.findViewById(R.id.sort_type);
        completeLayout = (android.widget.RadioGroup) finder.findViewById(R.id.complete_linearlayout);
        sortReadView = (android.widget.CheckedTextView) finder.findViewById(R.id.sort_read);
        viewPager = (android.support.v4.view.ViewPager) finder.findViewById(R.id.viewpager);
        sortFlowerView = (android.widget.CheckedTextView) finder.findViewById(R.id.sort_flower);
        {
            android.view.View view = finder.findViewById(R.id.publish);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        StackOuterFragment_.this.onPublishClick(view);
                    }
                });
            }
        }
        {
            // Listeners are attached only to views present in the layout. The sort_type view gets
            // none itself; its frame forwards clicks to it.
            if (sortFlowerView != null) {
                sortFlowerView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        StackOuterFragment_.this.onSortFlowerClick(view);
                    }
                });
            }
        }
        {
            if (sortReadView != null) {
                sortReadView.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        StackOuterFragment_.this.onSortReadClick(view);
                    }
                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.sort_type_frame);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        StackOuterFragment_.this.onSortTypeFrameClick(view);
                    }
                });
            }
        }
        {
            android.view.View view = finder.findViewById(R.id.cartoon);
            if (view != null) {
                view.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        StackOuterFragment_.this.onCartoonClick(view);
                    }
                });
            }
        }
        // Runs last, after every field is bound, because the callbacks started by initData use
        // firstIndexLayout, the radio groups and viewPager.
        initData();
    }

    @Override
    public void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the popup choice, which may be null or 全部; restoreCategory reads it back on
        // re-creation.
        outState.putString("category", category);
    }

    private void restoreCategory(android.os.Bundle savedInstanceState) {
        // A fresh start passes a null bundle, which leaves category null, so the popup marks 全部.
        if (savedInstanceState != null) {
            category = savedInstanceState.getString("category");
        }
    }

    @Override
    public void setupViewPager() {
        // Posting defers the base setup to a later turn of the main loop, even when called on the
        // main thread, so setUserVisibleHint returns before the adapter is attached.
        handler.post(new Runnable() {


            @Override
            public void run() {
                StackOuterFragment_.super.setupViewPager();
            }
        });
    }
}
