/*
 * Extends CommentActivity so that its fields are filled before setupContent runs. onCreate fetches
 * the input method service and reads postId, mainPostId and post from the intent extras, then sets
 * activity_fragment. Setting any content view makes the notifier call onViewChanged, which binds
 * the toolbar, calls initToolbar and then setupContent.
 */
package com.calnelor.app.ojiasns.bar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.calnelor.app.ojiasns.R;
import com.calnelor.app.ojiasns.bar.model.Post;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentActivity_ extends CommentActivity
    implements HasViews, OnViewChangedListener {
  /** Notifies registered listeners once the content view is set. */
  private final OnViewChangedNotifier annotationHelper = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes annotationHelper current while initState registers this activity as its listener, then
    // restores the previous notifier before the layout is set.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(annotationHelper);
    initState(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout call fires onViewChanged, so setupContent sees the extras already loaded in
    // initState.
    setContentView(com.calnelor.app.ojiasns.R.layout.activity_fragment);
  }

  private void initState(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    {
      inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    }
    loadIntentExtras();
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each setContentView overload notifies after the view is set, which runs onViewChanged again
    // and so calls setupContent again.
    super.setContentView(layoutResID);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    annotationHelper.notifyViewChanged((HasViews) this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Below API level 5 the platform does not call onBackPressed, so the first back press calls it
    // here before the superclass handles the key.
    if (SdkVersionHelper.getSdkInt() < 5
        && keyCode == KeyEvent.KEYCODE_BACK
        && event.getRepeatCount() == 0) {
      onBackPressed();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    toolbarContainer = (ViewGroup) hasViews.findViewById(R.id.toolbar);
    initToolbar();
    setupContent();
  }

  private void loadIntentExtras() {
    // Only keys present in the extras overwrite fields; the post is read back as a Serializable,
    // matching how startWithTransition puts it in.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
      if (extras_.containsKey("postId")) {
        postId = extras_.getLong("postId");
      }
      if (extras_.containsKey("mainPostId")) {
        mainPostId = extras_.getLong("mainPostId");
      }
      if (extras_.containsKey("post")) {
        post = (Post) extras_.getSerializable("post");
      }
    }
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Reloads the extras so the fields match the intent that was just set.
    super.setIntent(newIntent);
    loadIntentExtras();
  }
}
