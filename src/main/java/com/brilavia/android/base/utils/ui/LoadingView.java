/*
 * Puts an inflated loading layout into the content view's parent and hides the content while a
 * progress bar and retry control show. Callers set the content view and retry action, then call
 * show; showRetryState can be called again later to return to the progress state.
 */
package com.brilavia.android.base.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilavia.android.base.R;

public class LoadingView {

  public static LoadingView create(Context context) {
    LoadingView instance = new LoadingView();
    instance.context = context;
    // Inflated without a parent; show attaches it beside the content view.
    instance.loadingContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.common_loading2,null);
    instance.progressBar = instance.loadingContainer.findViewById(R.id.loadProgressBar);
    instance.messageText = (TextView) instance.loadingContainer.findViewById(R.id.msgText);
    instance.retryText = (TextView) instance.loadingContainer.findViewById(R.id.clickRetry);

    return instance;
  }

  final String retryLabel = "重试";
  final String loadingSlowText = "数据加载好慢...";
  private Context context;
  private TextView messageText;
  private TextView retryText;
  private View contentView;
  private Runnable retryAction;
  private ViewGroup loadingContainer;
  private ViewGroup parentContainer;
  private View progressBar;

  public void setContentView(View contentView) {
    this.contentView = contentView;
  }

  public void setRetryAction(Runnable retryAction) {
    this.retryAction = retryAction;
  }

  public void showRetryState() {
    // INVISIBLE keeps the content's space in the layout; the message text's container is hidden so
    // only the progress bar shows.
    contentView.setVisibility(View.INVISIBLE);
    loadingContainer.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);

    ViewGroup textContainer = (ViewGroup) messageText.getParent();
    textContainer.setVisibility(View.GONE);
  }

  public void show() {
    try {
      if (parentContainer != null) {
        // Removing from the previous parent first lets show run repeatedly without adding the
        // container twice.
        parentContainer.removeView(loadingContainer);
      }
    } catch (Throwable t) {
    }

    parentContainer = (ViewGroup) contentView.getParent();
    ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
    // This is the content view's own LayoutParams object, so its height becomes MATCH_PARENT as
    // well.
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    // Index 0 puts the loading container first among the parent's children.
    parentContainer.addView(loadingContainer, 0, layoutParams);

    showRetryState();

    retryText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // retryAction must be set before a tap, since it is run without a null check.
        retryAction.run();
      }
    });
  }

  /**
   * 为 BaseActivity 定制的
   */
  public interface OnRetryListener {
    void onRetry();
  }
}
