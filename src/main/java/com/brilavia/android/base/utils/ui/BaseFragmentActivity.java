/*
 * FragmentActivity counterpart of BaseActivity with the same ActivityDelegate wiring: creation
 * registers the close receiver, resume and pause go to analytics, results drive chained finishing,
 * and destruction unregisters the receiver.
 */
package com.brilavia.android.base.utils.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class BaseFragmentActivity extends FragmentActivity implements LoadingView.OnRetryListener {
  ActivityDelegate delegate;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    delegate = new ActivityDelegate();
    delegate.attach(this);
  }

	/**
	 * 返回点击按钮处理，使用时布局总xml的onClick属性绑定本方法
	 */
	public void onBack(View view) {
		onBackPressed();
	}

	@Override public void onBackPressed() {
		try {
			// An IllegalStateException from the back handling is printed and ignored rather than
			// crashing.
			super.onBackPressed();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 右上角按钮点击事件，子类重写
	 */
	public void doTopBarRightClick(View view) { }

  /**
   * 显示loading状态
   */
  public void initLoading(View contentView) {
    // contentView must already have a parent, since the loading container is inserted into it.
    delegate.showLoading(this, contentView);
  }

  /**
   * 子类重写
   */
  @Override
  public void onRetry() {
    // should be override in subclass.
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    delegate.detach();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    delegate.handleActivityResult(requestCode, resultCode, data, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Calls onRetry on every resume until initLoading has been used.
    delegate.onResumeHook(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    delegate.onPauseHook(this);
  }
  
  /**
   * Calls FragmentActivity.onResume directly, skipping the delegate's analytics and onRetry hook.
   */
  public void superOnResume(){
    super.onResume();
  }

  /**
   * Calls FragmentActivity.onPause directly, skipping the analytics pause hook.
   */
  public void superOnPause() {
    super.onPause();
  }
  
}
