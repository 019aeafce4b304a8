/*
 * Runs onLazyLoad at most once, triggered from onResume unless shouldLoadOnResume was cleared for
 * one resume.
 */
package com.brilavia.android.base.utils.ui;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;

@SuppressLint("NewApi")
public abstract class AbsFragment extends Fragment {
  public boolean loadedOnce = false;
  public boolean shouldLoadOnResume = true;
  int loadCount = 0;
  private LoadingView loadingView = null;

  /**
   * 避免多次调用onLazyLoad
   */
  public void lazyLoad() {
    // loadCount only grows, so only the first call reaches onLazyLoad.
    if (loadCount++ == 0) {
      onLazyLoad();
    }
  }

  public abstract void onLazyLoad();

  /**
   * 调用父类的对应回调
   */
  public void callSuperResume() {
    super.onResume();
  }

  @Override
  public void onResume() {
    callSuperResume();

    if (shouldLoadOnResume) {
      lazyLoad();
    } else {
      // Skipping is one-shot: the flag is restored so the next resume loads.
      shouldLoadOnResume = true;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

}
