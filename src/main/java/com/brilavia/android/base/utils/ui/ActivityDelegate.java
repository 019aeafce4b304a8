/*
 * Shared lifecycle logic for the base activities: attach counts the activity and registers a close
 * receiver, detach unregisters it, and the hooks forward resume and pause to AnalyticsHelper. It
 * also owns the LoadingView, routes retries to the activity's onRetry and chains finishes on
 * result code 10000.
 */
package com.brilavia.android.base.utils.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.brilavia.android.base.ActivityCounter;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.modules.AnalyticsHelper;

/**
 * 请不需要直接使用此类<br>
 * 处理finishActivity
 *
 */
public class ActivityDelegate {
  Activity activity;
  BroadcastReceiver closeReceiver;
  LoadingView loadingView;

  protected void attach(final Activity activity) {
    this.activity = activity;
    ActivityCounter.setActivityCount(ActivityCounter.getActivityCount() + 1);

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_kalagame_close");
    closeReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // Only broadcasts whose package is set to this app finish the activity; one without a
        // package is ignored.
        if (AppStore.application.getPackageName().equals(intent.getPackage()))
          activity.finish();
      }
    };
    activity.registerReceiver(closeReceiver, intentFilter);
  }

  public void showLoading(Activity activity, View contentView) {
    if (loadingView == null) {
      loadingView = LoadingView.create(activity);
    }

    // Tapping retry goes through onLoadFailed, which shows the progress state again and then calls
    // the activity's onRetry.
    loadingView.setRetryAction(new Runnable() {
      @Override
      public void run() {
        onLoadFailed();
      }
    });

    loadingView.setContentView(contentView);
    loadingView.show();
  }

  /**
   * The activity must implement LoadingView.OnRetryListener, or the cast throws
   * ClassCastException.
   */
  public void onLoadFailed() {
    if (loadingView != null) {
      loadingView.showRetryState();
    }
    ((LoadingView.OnRetryListener)activity).onRetry();
  }

  protected void detach() {
    if (closeReceiver != null) {
      activity.unregisterReceiver(closeReceiver);
      closeReceiver = null;
    }

    activity = null;
    loadingView = null;
  }

  protected void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
    // Unwinds several activities: with count 3 this one passes 2 up and finishes, its parent
    // passes 1, the next passes 0, and the one receiving 0 stays open.
    if(resultCode == 10000){
      int count = data.getIntExtra("count", 0);
      int remaining = count - 1;
      if(count > 0){
        //通过count来计算能回退几层Activity,不断设置回退信息。
        data.putExtra("count", remaining);
        activity.setResult(10000,data);
        activity.finish();
      }
    }
  }

  protected void onResumeHook(Activity activity) {
    // activity统计
    AnalyticsHelper.onResume(activity);

    // 未初始化loading时直接回调onRetry
    if (loadingView == null) {
      // With no loading view yet, every resume calls onRetry directly.
      onLoadFailed();
    }

    onResumeInternal(activity);
  }

  private void onResumeInternal(Activity activity) {
  }

  protected void onPauseHook(Activity activity) {
    AnalyticsHelper.onPause(activity);
  }
}
