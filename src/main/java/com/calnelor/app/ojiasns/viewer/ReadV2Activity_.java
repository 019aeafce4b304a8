/*
 * Concrete reader activity that fills the inherited fields from intent extras and saved state and
 * starts the reader once its layout exists. onCreate attaches this object to its own
 * OnViewChangedNotifier, loads extras then saved state, runs the parent's theme, fullscreen and
 * EventBus setup, and sets activity_read_v2; any setContentView then fires onViewChanged, which
 * calls setupReader.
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

public final class ReadV2Activity_
    extends ReadV2Activity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is active only around init_ and super.onCreate, so
        // registerOnViewChangedListener attaches this activity to onViewChangedNotifier_; the
        // previous notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so theme and fullscreen flag apply first; this call leads to
        // setupReader.
        setContentView(R.layout.activity_read_v2);
    }

    private void init_(Bundle savedInstanceState) {
        loadIntentExtras();
        // Runs after the extras, so on recreation the saved values override the launching intent.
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
        // Below API level 5 a first back press is forwarded to onBackPressed by hand; super then
        // still handles the event, including volume-key paging.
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
            if (extras_.containsKey("initialChapterId")) {
                initialChapterId = ((long) extras_.getLong("initialChapterId"));
            }
            if (extras_.containsKey("barId")) {
                barId = ((long) extras_.getLong("barId"));
            }
            // Read when present although neither starter puts it; otherwise barName stays null.
            if (extras_.containsKey("barName")) {
                barName = extras_.getString("barName");
            }
            if (extras_.containsKey("bookId")) {
                bookId = ((long) extras_.getLong("bookId"));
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
        outState.putLong("initialChapterId", initialChapterId);
        outState.putLong("barId", barId);
        outState.putString("barName", barName);
        outState.putLong("bookId", bookId);
    }

    private void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // No containsKey checks because onSaveInstanceState always writes these four keys; a
            // null barName is restored as null.
            initialChapterId = ((long) savedInstanceState.getLong("initialChapterId"));
            barId = ((long) savedInstanceState.getLong("barId"));
            barName = ((String) savedInstanceState.getString("barName"));
            bookId = ((long) savedInstanceState.getLong("bookId"));
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setupReader();
    }

}
