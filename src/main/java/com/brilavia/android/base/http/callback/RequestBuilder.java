/*
 * Collects the method, URL, parameters and headers for one request and builds a Volley
 * StringRequest that reports to a ResponseCallback. For GET, getUrl appends the parameters to the
 * URL once as a query string; other methods send them in the body through getParams. execute
 * queues the request after cancelling any queued request tagged with the same full URL.
 * executeWithCache can answer from Volley's cache without a network call. executeSync runs the
 * request on the calling thread and returns the body. The cachedResponse field, shared with the
 * request's parser, keeps an identical GET body from being delivered twice when Volley serves a
 * cached copy and then refreshes it.
 */
package com.brilavia.android.base.http.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.brilavia.android.base.AppStore;
import com.brilavia.android.base.http.VolleyHttp;
import com.brilavia.android.base.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * Desc: wrapper of volley request Http methods: GET, POST, PUT, DELETE, HEAD,
 * OPTIONS, TRACE, CONNECT
 */
@SuppressWarnings({"rawtypes"})
public class RequestBuilder {

    /**
     * Default method is {@link Request.Method#POST}
     */
    private int method = Method.POST;
    /**
     * Full url
     */
    private String url;

    /**
     * Static request tag, cancel request by tag
     */
    private String tag;

    // Set once the query string has been appended, so later getUrl calls don't append the
    // parameters again.
    private boolean urlBuilt = false;
    /**
     * Request params
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    /**
     * request headers
     */
    private HashMap<String, String> headers = new HashMap<String, String>();
    /**
     * enable response cache or not
     */

    private boolean shouldCache = false;
    /**
     * Default response cache expired time, 4 seconds
     */
    private long cacheMillis = 4 * 1000L;

    // Holds null, a GET body that came from the cache, or the marker "cache" after a network body
    // matched it.
    private String cachedResponse;

    /**
     * Use request method and url to build a http request
     *
     * @param method use {@link Request.Method} to define http request method
     * @param url    full url address
     */
    public RequestBuilder(int method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getUrl() {
        // The first call for a GET rewrites url in place. Parameters added after that never reach
        // the URL, so add them all before the first call.
        if (method == Method.GET && !urlBuilt) {
            buildQueryString();
        }

        return url;
    }

    public void addParam(String key, Object value) {
        // Values are stored as String.valueOf(value). Empty keys and null values are ignored, and
        // a repeated key replaces the earlier value.
        if (!TextUtils.isEmpty(key) && value != null)
            this.params.put(key, String.valueOf(value));
    }

    public void addHeader(String key, Object value) {
        if (!TextUtils.isEmpty(key) && value != null)
            this.headers.put(key, String.valueOf(value));
    }

    public HashMap<String, String> getParams() {
        // Volley calls this when building the body, so in debug mode each request logs its
        // parameters.
        if ((AppStore.isDebug()) && params != null) {
            Logger.debug("HTTP", "request url: %s, params: %s", url,
                    JSONObject.toJSON(params));
        }
        return params;
    }

    /**
     * @see Request#setShouldCache(boolean)
     */

    public void setShouldCache(boolean shouldCache) {
        this.shouldCache = shouldCache;
    }

    /**
     * @see Request#getCacheKey()
     */

    public String getFullUrl() {
        // Returns the same value as getUrl. It serves as both the cache key and the cache lookup
        // key, so the two always agree.
        return getUrl();
    }

    public String getTag() {
        return tag;
    }

    private void buildQueryString() {
        // With no parameters, url stays unchanged and urlBuilt stays false.
        if (params != null && !params.isEmpty()) {
            try {
                StringBuilder fullUrl = new StringBuilder(url);

                if (url.indexOf("?") == -1) {
                    fullUrl.append("?");
                }

                Iterator<Map.Entry<String, String>> it = params.entrySet()
                        .iterator();
                Map.Entry<String, String> entry;
                int stepIndex = 0;
                while (it.hasNext()) {
                    entry = it.next();

                    // "&" goes before every entry after the first. Values are URL-encoded as UTF-8
                    // and keys are not. Order follows HashMap iteration, not insertion order.
                    if (stepIndex != 0)
                        fullUrl.append("&");
                    if (!(TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getKey()))) {
                        fullUrl.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    }

                    ++stepIndex;
                }

                this.url = fullUrl.toString();

                urlBuilt = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void execute(ResponseCallback callback) {
        executeWithCache(callback, false);
    }

    public void executeWithCache(ResponseCallback callback, boolean enableCache) {
        String fullUrl = getUrl();

        // Cancels any still-queued request whose tag is this URL. By default buildRequest tags
        // with the URL, so calling again with the same URL replaces the earlier request.
        VolleyHttp.cancelRequests(fullUrl);

        // Method 0 is Volley's GET; every other method is logged as "post".
        Logger.debug("HTTP",
                String.format("request method: %s, url: %s", method == 0 ? "get"
                        : "post", fullUrl));

        if (enableCache) {
            Cache.Entry cacheEntry = VolleyHttp
                    .getCacheEntry(getFullUrl());

            // a failing cached result falls through to a network request
            if (cacheEntry != null && !cacheEntry.isExpired() && callback != null) {
                try {
                    // The finally block runs both after a successful return and after an
                    // exception. In the second case the network request that follows ends with its
                    // own onFinish calls.
                    callback.onSuccess(new String(cacheEntry.data));
                    Logger.debug(
                            "HTTP",
                            String.format(
                                    "request method: %s, url: %s, result from cache: %s",
                                    method == 0 ? "get" : "post", fullUrl,
                                    enableCache));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFinish();
                    clearCachedResponse();
                }
            }
        }

        // Hook for subclasses, reached only on the network path.
        onRequestStart();

        Request<?> request = this.buildRequest(callback);
        VolleyHttp.addRequest(request);
    }

    // Blocks the caller. Returns the body only for HTTP 200 with an entity; otherwise it returns
    // "". That covers failures and a call made before VolleyHttp.init.
    public String executeSync() {
        String fullUrl = getUrl();

        Logger.debug("HTTP", "async request url: %s", fullUrl);

        // Without a callback the listener is never used, because this request is not queued.
        Request<?> request = this.buildRequest(null);

        HttpResponse response = VolleyHttp.performRequest(request);

        String result = "";

        if (response != null) {
            int status = response.getStatusLine().getStatusCode();
            Logger.debug("HTTP",
                    "async request url: %s, statue: %d", fullUrl, status);

            if (status == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();

                try {

                    if (entity != null) {
                        // EntityUtils decodes with the charset the response declares, or
                        // HttpClient's default when none is declared.
                        result = EntityUtils.toString(response.getEntity());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (entity != null) {
                        try {
                            // Consuming the entity releases the pooled connection. The pool holds
                            // only 5 connections.
                            entity.consumeContent();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Build volley request
     *
     * @param callback response callback
     * @return return {@link Request}
     */
    @SuppressWarnings("unchecked")
    protected Request<?> buildRequest(final ResponseCallback callback) {
        // The listener clears cachedResponse when the request finishes, so the next request starts
        // with no stored body.
        RequestListener2 listener = new RequestListener2(url, callback) {
            public void onFinish() {
                clearCachedResponse();
            }
        };

        // Reads the url field directly. execute and executeSync call getUrl first, so GET
        // parameters are already in it.
        StringRequest request = new StringRequest(method,
                url, listener, listener) {

            @Override
            public String getCacheKey() {
                // The full URL including its query, which is the key executeWithCache looks up.
                return getFullUrl();
            }

            @Override
            protected Map<String, String> getParams() {
                return RequestBuilder.this.getParams();
            }

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Example: a cached body "A" arrives with networkTimeMs 0 and is stored. If the
                // refresh also returns "A", the marker "cache" is delivered instead and
                // RequestListener2 only logs it. If the refresh returns "B", the field is cleared
                // and "B" is delivered normally.
                if (method == Method.GET) {
                    String parsed;
                    try {
                        parsed = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers));
                    } catch (UnsupportedEncodingException e) {
                        parsed = new String(response.data);
                    }
                    // identical responses from cache and network are delivered only once
                    if (response.networkTimeMs == 0) {
                        cachedResponse = parsed;
                    } else if (!TextUtils.isEmpty(cachedResponse)) {
                        if (cachedResponse.equals(parsed)) {
                            cachedResponse = "cache";
                            return Response.success(
                                    cachedResponse, null);
                        } else {
                            cachedResponse = null;
                        }
                    }

                    // Every GET gets its own cache entry, whatever the server's cache headers say.
                    // Volley keeps it only when shouldCache is true.
                    return Response
                            .success(parsed, buildCacheEntry(getCacheKey(),
                                    cacheMillis, response));
                } else {
                    // Non-GET responses are parsed by StringRequest, which derives the cache entry
                    // from the response headers.
                    return super.parseNetworkResponse(response);
                }
            }
        };

        // 30-second timeout, 0 retries and backoff 1.0 give a single attempt.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
                30000, 0, 1.0F);
        request.setRetryPolicy(retryPolicy);
        request.setShouldCache(this.shouldCache);
        // No setter for tag is shown, so the tag is the url. That is what cancelRequests(fullUrl)
        // matches.
        request.setTag(TextUtils.isEmpty(tag) ? url : tag);

        return request;
    }

    protected void onRequestStart() {
    }

    protected void clearCachedResponse() {
        cachedResponse = null;
    }

    // Returns null for an empty body, so nothing is cached. Example: now = 1,000,000 and
    // cacheMillis = 4,000 give softTtl 1,004,000 and ttl 1,000,000 + 604,800,000 = 605,800,000.
    public static Cache.Entry buildCacheEntry(String cacheKey,
                                              long cacheMillis, NetworkResponse response) {
        Cache.Entry entry = null;
        if (response.data == null || response.data.length == 0) {
            return entry;
        }

        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            // serverDate stays 0 when the response has no Date header.
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        final long cacheHitButRefreshed = cacheMillis;
        final long cacheExpired = 7 * 24 * 60 * 60 * 1000l;
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = cacheKey;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    // Bridges Volley's success and error callbacks to a ResponseCallback. Success with a non-null,
    // non-marker body, or any error, calls the callback then callback.onFinish. The listener's own
    // onFinish runs after every outcome.
    abstract public static class RequestListener2 implements Response.Listener<String>,
            Response.ErrorListener {

        private ResponseCallback callback;
        private String url;

        public RequestListener2(String fullUrl, ResponseCallback callback) {
            this.callback = callback;
            this.url = fullUrl;
        }

        abstract public void onFinish();

        @Override
        public void onResponse(String response) {
            // A null response skips the callback, including its onFinish.
            if (response != null) {
                if (response.equals("cache")) {
                    Logger.debug("HTTP",
                            "request url: %s, response: %s", url, response);
                } else {
                    Logger.info("HTTP",
                            "request url: %s, response: %s", url, response);

                    if (callback != null) {
                        // Exceptions from onSuccess, including JSONException, are printed and not
                        // passed on. callback.onFinish still runs.
                        try {
                            callback.onSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            callback.onFinish();
                        }
                    }
                }
            }

            onFinish();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // error.getMessage() can be null and is logged as it is.
            Logger.error("HTTP", "request  error: %s",
                    error.getMessage());

            if (callback != null) {
                try {
                    callback.onError(error);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    callback.onFinish();
                }
            }

            onFinish();
        }
    }
}
