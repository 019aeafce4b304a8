// Stand-in for the Weibo SDK (no registry serves it): answers as when Weibo is not installed.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private final String uid;
    private final String token;
    private final long expiresTime;

    public Oauth2AccessToken(String uid, String token, long expiresTime) {
        this.uid = uid;
        this.token = token;
        this.expiresTime = expiresTime;
    }

    /** Reads "uid", "access_token" and "expires_in" (seconds from now) of an authorization answer. */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(bundle.getString("expires_in"));
        } catch (NumberFormatException e) {
            // no lifetime: not valid
        }
        return new Oauth2AccessToken(bundle.getString("uid"), bundle.getString("access_token"),
                System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
