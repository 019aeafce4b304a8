/*
 * Concrete catalog activity that fills the inherited fields from intent extras and saved state and
 * builds the menu once its view exists. onCreate attaches this object to its own
 * OnViewChangedNotifier, loads extras then saved state, runs the parent's theme choice and sets
 * activity_catalog; each setContentView variant then fires onViewChanged, which calls
 * addMenuFragment.
 */
package com.calnelor.app.ojiasns.viewer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.calnelor.app.ojiasns.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CatalogActivity_
    extends CatalogActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around init_ and super.onCreate so that
        // registerOnViewChangedListener attaches this activity to onViewChangedNotifier_; the
        // previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so the chosen theme applies; this call ends in onViewChanged
        // and so adds the menu fragment.
        setContentView(R.layout.activity_catalog);
    }

    private void init_(Bundle savedInstanceState) {
        loadIntentExtras();
        // Runs after loadIntentExtras, so after recreation the saved values win over the launching
        // intent.
        restoreSavedState(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below API level 5 the back key is not routed to onBackPressed, so a first, non-repeated
        // press is forwarded by hand; the event still goes to super.
        if (SdkVersionHelper.getSdkInt() < 5) {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0))
            {
                onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void loadIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // A field changes only when its key is present; otherwise it keeps its previous or
            // default value of 0.
            if (extras_.containsKey("bookId")) {
                bookId = ((long) extras_.getLong("bookId"));
            }
            if (extras_.containsKey("chapterId")) {
                chapterId = ((long) extras_.getLong("chapterId"));
            }
            if (extras_.containsKey("mode")) {
                mode = ((int) extras_.getInt("mode"));
            }
            if (extras_.containsKey("barId")) {
                barId = ((long) extras_.getLong("barId"));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("bookId", bookId);
        outState.putLong("chapterId", chapterId);
        outState.putInt("mode", mode);
        outState.putLong("barId", barId);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        // No containsKey checks because onSaveInstanceState writes all four keys.
        if (savedInstanceState!= null) {
            bookId = ((long) savedInstanceState.getLong("bookId"));
            chapterId = ((long) savedInstanceState.getLong("chapterId"));
            mode = ((int) savedInstanceState.getInt("mode"));
            barId = ((long) savedInstanceState.getLong("barId"));
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        addMenuFragment();
    }

}
