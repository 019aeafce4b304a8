package com.duowan.social;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP GET for the share module's open-platform calls; run it off the main thread.
 */
public class HttpUtil {

    /**
     * Sends params as the URL-encoded query of url and returns the answer's body, or null when
     * the request fails.
     */
    public static String request(String url, Map<String, String> params) {
        try {
            StringBuilder query = new StringBuilder(url);
            char sep = url.contains("?") ? '&' : '?';
            for (Map.Entry<String, String> e : params.entrySet()) {
                query.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                sep = '&';
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(query.toString()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                byte[] body = ShareUtils.readStream(in);
                return body == null ? null : new String(body, "UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.e("Social", "HttpUtil request failed: " + e.getMessage());
            return null;
        }
    }
}
