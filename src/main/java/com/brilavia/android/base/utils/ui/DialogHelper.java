/*
 * Shows confirm/cancel alert dialogs for a context and short toasts through the application. The
 * dialog overloads all reach showDialogFull, which fills in the default title and button labels
 * from resources and sends both buttons and a cancel to one listener. Toasts are throttled by
 * isFastClick, whose last accepted time is a static field shared by every caller.
 */
package com.brilavia.android.base.utils.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.R;
import com.brilavia.android.base.utils.Logger;

import java.util.Date;

public class DialogHelper {
  public Dialog dialog = null;
  public Toast toast = null;
  public Context context;

  public DialogHelper(Context context) {
    this.context = context;
  }

  @SuppressLint("NewApi")
  private AlertDialog.Builder newBuilder() {
    // Above API 10 the holo light dialog theme is used; older versions get the default theme.
    if (Build.VERSION.SDK_INT > 10) {
      return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
    } else {
      return new AlertDialog.Builder(context);
    }
  }

  public Dialog showDialog(String title, String msg, DialogInterface.OnClickListener listener) {
    return showDialog(title, msg, null, null, listener);
  }

  public Dialog showDialog(String title, String msg, String positive, String negative, DialogInterface.OnClickListener listener) {
    return showDialogFull(title, msg, positive, negative, listener, true);
  }


  /**
   * 完整的携带取消提示相关接口的对话框展示方法
   *
   * @param title    提示框标题，若无则可以设置为null
   * @param msg      提示信息
   * @param positive 确定按钮的文字
   * @param negative 取消按钮的文字
   * @param listener 确定、取消的回调监听
   * @return 若activity已经finish则返回null, 否则返回Dialog对象
   */
  public Dialog showDialogFull(String title, String msg, String positive, String negative, final DialogInterface.OnClickListener listener, boolean cancelable) {
    AlertDialog.Builder builder = newBuilder();

    // title
    String defaultTitle = AppStore.application.getResources().getString(R.string.duowan_sdk_default_tip_title);
    // An empty title becomes the default tip title, while null means no title.
    title = "".equals(title) ? defaultTitle : title;
    if (title != null) {
      builder.setTitle(title);
    }

    // msg
    if (msg != null) {
      builder.setMessage(msg);
    }

    // 按钮
    String sureStr = AppStore.application.getResources().getString(R.string.duowan_sdk_ensure);
    String cancelStr = AppStore.application.getResources().getString(R.string.duowan_sdk_cancel);
    // Null labels fall back to resource strings; both buttons call the same listener, which tells
    // them apart by its which argument.
    builder.setPositiveButton(positive == null ? sureStr : positive, listener);
    builder.setNegativeButton(negative == null ? cancelStr : negative, listener);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // A back or outside cancel is reported as BUTTON_NEGATIVE, so listener must not be null
        // for a cancelable dialog.
        listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
      }
    });

    builder.setCancelable(cancelable);

    Dialog dialog = builder.create();

    // 设置Dialog type
    if (!(context instanceof Activity)) {
      // A non-activity context shows the dialog as a system alert window, which needs the overlay
      // permission.
      dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    } else {
      Activity activity = (Activity) context;
      // For a finishing activity the built dialog is never shown and null is returned.
      if (activity == null || activity.isFinishing()) {
        Logger.logDebug("Activity has been finished, stop showDialog.");
        return null;
      }
    }

    dialog.show();
    return dialog;
  }


  public static void showToast(String content) {
    // A toast within 400 ms of the last accepted call is dropped.
    if (!isFastClick()) {
      Toast.makeText(AppStore.application, content, Toast.LENGTH_SHORT).show();
    }
  }

  public static void showCenterToast(String content) {
    if (!isFastClick() && AppStore.application != null) {
      Toast toast = Toast.makeText(AppStore.application, content, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.CENTER, 0, 0);
      toast.show();
    }
  }


  private static long lastClickTime = 0;

  public static boolean isFastClick() {
    return isClickTooFast(400);
  }

  public static boolean isClickTooFast(int fastTime) {
    long curTime = new Date().getTime();
    long spanTime = curTime - lastClickTime;

    // Rejected calls leave lastClickTime unchanged, so the window counts from the last accepted
    // call: with last 1000 ms, a call at 1300 (span 300) is rejected and one at 1450 (span 450) is
    // accepted and becomes the new mark.
    if (spanTime < fastTime) {// 两次的时间间隔小于指定时间则丢弃此次消息
      Logger.logDebug("click too fast. span:" + spanTime);
      return true;
    }

    lastClickTime = curTime;
    return false;
  }
}
