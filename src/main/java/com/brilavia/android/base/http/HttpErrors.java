/*
 * Turns a request failure into the text shown to the user. Checks run in this order: timeout,
 * server or auth failure, network failure, any other exception's own message, then a fixed
 * fallback for objects that are not exceptions. ResponseCallback.onError passes Volley errors
 * through here and shows whatever text is not empty.
 */
package com.brilavia.android.base.http;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Maps request errors to user-facing messages.
 */
public class HttpErrors {

    /**
     * 用于获取具体的报错信息
     */
    public static String getErrorMessage(Context context, Object response) {
        String errorMsg = null;
        if (response instanceof TimeoutError) {
            // A timeout yields an empty string, which ResponseCallback.onError treats as nothing
            // to show.
            errorMsg = "";
        } else if (isServerError(response)) {
            errorMsg = getServerErrorMessage(response, context);
        } else if (isNetworkError(response)) {
            errorMsg = "当前网络不可用，请检测网络环境";
        } else if (response instanceof Exception) {
            // Uses the exception's own message, which can be null.
            Exception ex = (Exception) response;
            errorMsg = ex.getMessage();
        } else {
            errorMsg = "连接失败，请稍候再试";
        }
        return errorMsg;
    }

    /**
     * 当前错误是否为网络错误
     */
    public static boolean isNetworkError(Object response) {
        return response instanceof NetworkError
                || response instanceof NoConnectionError;
    }

    /**
     * 当前错误是否为服务器错误
     */
    public static boolean isServerError(Object response) {
        return response instanceof ServerError
                || response instanceof AuthFailureError;
    }

    /**
     * 获取服务器错误信息
     */
    public static String getServerErrorMessage(Object response, Context context) {
        // The caller must pass a VolleyError; getErrorMessage only calls this after isServerError
        // has matched. The text returned is fixed whatever the response holds.
        VolleyError error = (VolleyError) response;
        NetworkResponse res = error.networkResponse;
        if (res != null) {
        }
        return "连接服务器失败";
    }

}
