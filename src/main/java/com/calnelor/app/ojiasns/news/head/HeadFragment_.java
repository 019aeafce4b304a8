/*
 * Subclass that supplies HeadFragment's layout, binds its view fields, wires the search button and
 * then runs setupViews. In onCreate it registers itself with its own notifier. Once the view
 * exists, onViewCreated notifies that notifier, which calls onViewChanged to look up each view
 * through findViewById on the stored root view. setupViews is called last there, so every field it
 * dereferences is already assigned.
 */
package com.calnelor.app.ojiasns.news.head;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;

public final class HeadFragment_ extends HeadFragment
        implements HasViews, org.androidannotations.api.view.OnViewChangedListener {

    private View rootView;

    private final org.androidannotations.api.view.OnViewChangedNotifier onViewChangedNotifier_ =
            new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps in this instance's notifier so the registration in initAnnotations
        // lands on it, and the previous notifier is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousNotifier =
                org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        initAnnotations(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Views are looked up only under the root kept from onCreateView, so this returns null
        // before that view exists and after onDestroyView clears it.
        return (rootView == null) ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_head when the superclass supplies no view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_head, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void initAnnotations(@SuppressWarnings("unused") Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Layout ids differ from field names: recBar feeds recBarTab, rec feeds recTab, my feeds
        // myTab, and viewpager feeds viewPager.
        myLayout = (android.widget.LinearLayout) hasViews.findViewById(R.id.myLayout);
        viewPager = (android.support.v4.view.ViewPager) hasViews.findViewById(R.id.viewpager);
        recBarTab = (com.calnelor.app.ojiasns.common.widget.MyCheckedTextView) hasViews.findViewById(R.id.recBar);
        recLayout = (android.widget.LinearLayout) hasViews.findViewById(R.id.recLayout);
        recBarLayout = (android.widget.LinearLayout) hasViews.findViewById(R.id.recBarLayout);
        myTab = (com.calnelor.app.ojiasns.common.widget.MyCheckedTextView) hasViews.findViewById(R.id.my);
        recTab = (com.calnelor.app.ojiasns.common.widget.MyCheckedTextView) hasViews.findViewById(R.id.rec);
        {
            android.view.View view = hasViews.findViewById(R.id.search);
            // The search listener is attached only if the layout has a view with that id.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HeadFragment_.this.onSearchClick(view);
                    }
                });
            }
        }
        setupViews();
    }

}
