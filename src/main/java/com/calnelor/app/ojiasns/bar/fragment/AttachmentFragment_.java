/*
 * Binds AttachmentFragment to fragment_attachment. During onCreate it registers for view callbacks
 * and reads the starting page from the arguments. Once the view exists it finds the
 * NonMotionViewPager and calls setupPager, which opens that page. rootView is kept only between
 * onCreateView and onDestroyView, and findViewById returns null outside that span.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.common.viewpager.NonMotionViewPager;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AttachmentFragment_
    extends AttachmentFragment
    implements HasViews, OnViewChangedListener {

    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installed only for onCreate so the registration in injectViews attaches to this
        // instance's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so position is already set from the arguments.
        injectViews(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_attachment, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    private void injectViews(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreArguments();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = ((NonMotionViewPager) hasViews.findViewById(R.id.viewpager));
        // Needs viewPager assigned first, which is why it follows that line.
        setupPager();
    }

    private void restoreArguments() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, position keeps its default of 0, the photo page.
            if (args_.containsKey("attachment")) {
                position = args_.getInt("attachment");
            }
        }
    }

}
