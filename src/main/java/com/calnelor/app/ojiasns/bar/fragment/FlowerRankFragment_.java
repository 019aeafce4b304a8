/*
 * Subclass that wires FlowerRankFragment to its layout. During onCreate it reads the author and
 * book ids and any saved tabId. When the view is created it binds the tab group and pager and runs
 * setupViews. setupViewPager is overridden to run the parent's version as a posted main-thread
 * message.
 */
package com.calnelor.app.ojiasns.bar.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FlowerRankFragment_ extends FlowerRankFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    /**
     * Main-looper handler used to post setupViewPager.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to this fragment's notifier, and the previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Ids are set before super.onCreate and before any page is built.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups return null while no content view is held.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if(contentView_ == null){
            // Used only when the parent returned no view.
            contentView_ = inflater.inflate(R.layout.fragment_bar_gift_rank, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectArguments();
        restoreTabId(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tabGroup = (RadioGroup) hasViews.findViewById(R.id.tab_group);
        viewPager = (ViewPager) hasViews.findViewById(R.id.rank_viewpager);
        // Needs both lookups non-null, since setupViews uses tabGroup and the pager.
        setupViews();
    }

    private void injectArguments() {
        Bundle args_ = getArguments();
        // Missing keys leave the ids at zero, so each page sends no authorId and picks the
        // author-wide endpoint.
        if (args_ != null) {
            if (args_.containsKey("bookId")) {
                bookId = args_.getLong("bookId");
            }
            if (args_.containsKey("authorId")) {
                authorId = args_.getLong("authorId");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabId", tabId);
    }

    private void restoreTabId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key yields 0, which updateTabSelection treats as the week tab.
            tabId = savedInstanceState.getInt("tabId");
        }
    }

    @Override
    public void setupViewPager() {
        // Posting delays the adapter until the current main-thread work, including setupViews,
        // returns, so the tab listeners are attached first.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                FlowerRankFragment_.super.setupViewPager();
            }
        });
    }
}
