/*
 * Turns a network response body into a String and hands it to a listener that can be set only
 * through the constructor. parseNetworkResponse decodes the bytes with the charset named in the
 * response headers and attaches cache metadata from those headers. The request queue later passes
 * that String to deliverResponse, which forwards it to the listener until onFinish clears it.
 */
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request {
    private Response.Listener<String> mListener;

    /**
     * Request is used as a raw type, so this Object override casts the parsed value and forwards
     * it to the typed String overload below.
     */
    @Override
    protected void deliverResponse(Object obj) {
        deliverResponse((String) obj);
    }

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    @Override
    protected void onFinish() {
        // The listener is dropped once the request finishes, so a response delivered afterwards is
        // silently ignored.
        super.onFinish();
        this.mListener = null;
    }

    protected void deliverResponse(String response) {
        if (this.mListener != null) {
            this.mListener.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the header names a charset the JVM does not support, the catch decodes with the
            // platform default charset instead of failing the request.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
