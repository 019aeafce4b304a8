/*
 * Extends the image viewer with the view binding and extra loading it depends on. onCreate swaps
 * in its own notifier, registers itself, and loads the extras. After that, any setContentView call
 * notifies it, and onViewChanged looks up the views, builds the toolbar, and sets up the pager.
 * Because of this order, photos and index are filled in before setupPager reads them.
 */
package com.calnelor.app.ojiasns.news.head.sug;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageActivity_
        extends ImageActivity
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * The notifier is swapped in only while super.onCreate runs, so that only this activity
     * registers with it. The layout is set afterwards, which is what triggers view binding and
     * pager setup.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_image);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        loadExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies the listener, so the views are rebound whichever
        // overload is used.
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Below SDK 5 the first back-key press is turned into onBackPressed; repeats are
                // ignored. The key is then passed on to the superclass in every case.
                if (SdkVersionHelper.getSdkInt() < 5 && event.getRepeatCount() == 0) {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Assigns the toolbar, indicator, back button and pager from the new layout, then runs
        // initToolbar and setupPager. This is the only place where setupPager is called.
        toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
        pageIndicator = ((TextView) hasViews.findViewById(R.id.navigation));
        backButton = ((ImageView) hasViews.findViewById(R.id.back));
        pager = ((ViewPager) hasViews.findViewById(R.id.viewpager));
        initToolbar();
        setupPager();
    }

    /**
     * A missing key leaves the matching field unchanged: index stays 0 and photos stays null.
     */
    private void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("index")) {
                index = extras_.getInt("index");
            }
            if (extras_.containsKey("photos")) {
                photos = extras_.getStringArrayList("photos");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reloads index and photos from the replacement intent. The pager is not rebuilt here.
        super.setIntent(newIntent);
        loadExtras();
    }

}
