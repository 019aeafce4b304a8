/*
 * Holds the process-wide Volley request queue and the HttpStack beneath it. init builds them from
 * an Apache HttpClient with pooled connections and timeouts; initWithClient builds them from a
 * client the caller supplies. RequestBuilder then queues asynchronous requests with addRequest,
 * runs blocking ones through performRequest on the same stack, cancels requests by tag and reads
 * the queue's cache. Each entry point does nothing, or returns null, until a queue or stack
 * exists, so init must run first. Calling init again stops the previous queue.
 */
package com.brilavia.android.base.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class VolleyHttp {

    private static RequestQueue requestQueue;

    private static HttpStack network;

    public static void init(Context context) {
        HttpParams mHttpParams = new BasicHttpParams();

        // The same 30-second limit covers waiting for a pooled connection, connecting and reading.
        // The pool allows 5 connections in total and 5 per route.
        final int TIME_OUT = 30000;

        ConnManagerParams.setMaxTotalConnections(mHttpParams, 5); // set max
        // connection
        // number
        ConnManagerParams.setTimeout(mHttpParams, TIME_OUT); // set network
        // time out
        // mills
        ConnPerRouteBean connRoute = new ConnPerRouteBean(5);
        ConnManagerParams.setMaxConnectionsPerRoute(mHttpParams, connRoute); // set
        // route
        // max
        // number
        HttpConnectionParams.setConnectionTimeout(mHttpParams, TIME_OUT); // set
        // connection
        // timeout
        // mills
        HttpConnectionParams.setSoTimeout(mHttpParams, TIME_OUT); // set socket
        // timeout
        // mills

        // set http scheme
        SchemeRegistry mSchemeRegistry = new SchemeRegistry();
        mSchemeRegistry.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));

        // set https scheme
        try {
            // The empty store only satisfies the SSLSocketFactory constructor. Sockets come from
            // the overridden createSocket methods below.
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = new TlsSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            mSchemeRegistry.register(new Scheme("https", sf, 443));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // create client with params
        ClientConnectionManager mClientConnectionManager = new ThreadSafeClientConnManager(
                mHttpParams, mSchemeRegistry);
        HttpClient client = new DefaultHttpClient(mClientConnectionManager,
                mHttpParams);

        initWithClient(context, client);
    }

    public static void initWithClient(Context context, HttpClient client) {

        // Only AbstractHttpClient exposes setCookieStore. Each call installs a new in-memory
        // store, so cookies are not carried over from an earlier client.
        if (client instanceof AbstractHttpClient) {
            CookieStore bshCookie = new BasicCookieStore();
            ((AbstractHttpClient) client).setCookieStore(bshCookie);
        }

        /* 1. compatibility 2.netscape 3.rfc2109 4.rfc2965 */
        HttpClientParams.setCookiePolicy(client.getParams(),
                CookiePolicy.BROWSER_COMPATIBILITY);

        // The old queue is stopped before it is replaced. Requests still pending in it are not
        // moved to the new queue.
        if (requestQueue != null)
            requestQueue.stop();
        network = new HttpClientStack(client);
        // The stack is kept in the network field as well, so performRequest uses the same client
        // and connection pool as the queue.
        requestQueue = Volley.newRequestQueue(context, network);
    }

    public static void addRequest(Request<?> request) {
        // Silently dropped before init or when the request is null.
        if (requestQueue != null && request != null)
            requestQueue.add(request);
    }

    /**
     * Runs on the calling thread and blocks it. It bypasses the queue, its cache and the retry
     * policy.
     */
    public static HttpResponse performRequest(Request<?> request) {

        return performRequestWithHeaders(request, new HashMap<String, String>());
    }

    public static HttpResponse performRequestWithHeaders(Request<?> request, Map<String, String> headers) {
        // Returns null before init and after an AuthFailureError or IOException, so a caller
        // cannot tell these cases apart.
        if (network != null) {
            try {
                return network.performRequest(request, headers);
            } catch (AuthFailureError e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void cancelRequests(String tag) {
        // An empty tag is ignored. RequestBuilder passes the full URL, which is also its default
        // request tag.
        if (requestQueue != null && !TextUtils.isEmpty(tag))
            requestQueue.cancelAll(tag);
    }

    /**
     * Looks up the queue's cache by key. RequestBuilder uses the full URL as the cache key, so the
     * lookup matches its requests.
     */
    public static Cache.Entry getCacheEntry(String url) {
        if (requestQueue != null) {
            Cache cache = requestQueue.getCache();
            if (cache != null) {
                return cache.get(url);
            }
        }

        return null;
    }

    /**
     * Produces sockets from a "TLS" SSLContext initialised with the platform's default key and
     * trust managers.
     */
    public static class TlsSocketFactory extends SSLSocketFactory {

        SSLContext sslContext = SSLContext.getInstance("TLS");

        public TlsSocketFactory(KeyStore truststore)
                throws NoSuchAlgorithmException, KeyManagementException,
                KeyStoreException, UnrecoverableKeyException {
            super(truststore);

            // platform default key and trust managers
            sslContext.init(null, null, null);
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port,
                                   boolean autoClose) throws IOException {
            // A port of -1 means none was given, so 443 is used.
            if (port == -1)
                port = 443;
            return sslContext.getSocketFactory().createSocket(socket, host,
                    port, autoClose);
        }

        @Override
        public Socket createSocket() throws IOException {
            return sslContext.getSocketFactory().createSocket();
        }
    }

}
