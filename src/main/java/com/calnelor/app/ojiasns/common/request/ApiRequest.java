/*
 * Request builder that adds shared identity headers at construction and can show a cancelable
 * loading dialog while a request runs. It can also compute an MD5 signature over its parameters.
 * The dialog is created in onRequestStart and dismissed in clearCachedResponse, which also drops
 * the activity reference. enableDialog must therefore be called again before the same builder can
 * show a dialog.
 */
package com.calnelor.app.ojiasns.common.request;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;

import com.android.volley.Request;
import com.calnelor.app.ojiasns.common.widget.LoadingDialog;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.http.VolleyHttp;
import com.brilavia.android.base.http.callback.RequestBuilder;
import com.brilavia.android.base.util.Md5Util;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 面向接口的请求对象
 * <p/>
 * 构造时添加公共参数
 */
public class ApiRequest extends RequestBuilder {

    private Activity activity;
    // 是否显示对话框
    private boolean showDialog = false;
    private LoadingDialog dialog;
    // 加载用对话框主题
    private int dialogTheme;

    /**
     * 构造函数
     * @param method   get还是post
     * @param url      url
     */
    public ApiRequest(int method, String url) {
        super(method, url);
        addCommonParams();
    }

    /**
     * 构造函数
     * @param url url
     */
    public ApiRequest(String url) {
        this(Request.Method.GET, url);
    }

    public void enableDialog(Activity activity, boolean show) {
        this.activity = activity;
        showDialog = show;
    }

    public void enableDialogWithTheme(Activity activity, int theme) {
        this.activity = activity;
        showDialog = true;
        dialogTheme = theme;
    }

    @TargetApi(17)
    @Override
    protected void onRequestStart() {
        if (showDialog) {
            // The dialog is shown only for a live activity and only on the main thread;
            // isDestroyed is checked only on API 17 and up, where it exists. Off the main thread
            // no dialog appears and dialog stays null.
            if (activity != null && !activity.isFinishing() &&
                    !(Build.VERSION.SDK_INT >= 17 && activity.isDestroyed())) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    dialog = new LoadingDialog(activity, dialogTheme);
                    //设置点击取消关闭Dialog响应
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Cancelling the dialog cancels the requests tagged with getTag(); the
                        // dismiss in clearCachedResponse does not fire this listener.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            //利用reqTag取消请求本身
                            VolleyHttp.cancelRequests(getTag());
                        }
                    });
                    dialog.show();
                }
            }
        }
    }

    @Override
    protected void clearCachedResponse() {
        if (showDialog) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // dialog is cleared only when showDialog is set, while activity is cleared in every
            // case.
            dialog = null;
        }
        activity = null;
    }

    /**
     * 在此添加公共参数
     */
    private void addCommonParams() {
        // Header values are read from AppStore once, when the request is constructed.
        addHeader("uid", AppStore.getUid());
        addHeader("ver", AppStore.getAppVersion());
        addHeader("token", AppStore.getToken());
        addHeader("channel", AppStore.getChannel());
        addHeader("appid", AppStore.getAppId());
        addHeader("appId", AppStore.getAppId());
        //添加平台type
        addHeader("os", String.valueOf(2));
    }

    public String buildQueryString() {
        // 按字典对参数顺序排序
        TreeMap<String, Object> sortParams = new TreeMap<String, Object>();
        sortParams.putAll(getParams());
        StringBuilder build = new StringBuilder();
        // 增加一个首次的计数
        int firstNumber = 0;
        Set<Map.Entry<String, Object>> es = sortParams.entrySet();
        Iterator<Map.Entry<String, Object>> it = es.iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            String k = entry.getKey();
            Object o = entry.getValue();
            // Entries with a null key or value are skipped, and firstNumber counts the written
            // pairs so that & appears only between them. For example, b=2, a=1 and c=null give
            // a=1&b=2, and the app id is prefixed before hashing.
            if(k != null && o != null) {
                if (firstNumber != 0) {
                    build.append("&");
                }
                build.append(k).append("=").append(o);
                firstNumber++;
            }
        }
        // appId与排序后的参数串拼接
        String src = AppStore.getAppId() + build.toString();
        return Md5Util.md5(src);
    }

}
