/*
 * POST request that sends its parameters and attached files as a multipart request, without
 * response caching and tagged with its URL. When the request finishes, the listener calls
 * clearCachedResponse, which dismisses any loading dialog that ApiRequest showed.
 */
package com.calnelor.app.ojiasns.common.request;

import android.text.TextUtils;

import com.android.volley.Request;
import com.brilavia.android.base.http.callback.RequestBuilder;
import com.brilavia.android.base.http.callback.ResponseCallback;
import com.brilavia.android.base.upload.MultipartRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 带文件上传的请求
 */
public class UploadRequest extends ApiRequest {

    private Map<String, File> files = new HashMap<>();

    public UploadRequest(String url) {
        super(Request.Method.POST, url);
    }

    public void addFile(String key, File file) {
        // Blank keys, null files and files that do not exist are dropped silently; reusing a key
        // replaces the earlier file.
        if (files != null && !TextUtils.isEmpty(key) && file != null && file.exists()) {
            files.put(key, file);
        }
    }

    @Override
    protected Request<?> buildRequest(ResponseCallback callback) {
        RequestBuilder.RequestListener2 listener2 = new RequestBuilder.RequestListener2(getUrl(), callback) {
            @Override
            public void onFinish() {
                UploadRequest.this.clearCachedResponse();
            }
        };
        MultipartRequest request = new MultipartRequest(getUrl(), getParams(), files, listener2, listener2);
        request.setShouldCache(false);
        request.setTag(getUrl());
        return request;
    }
}
