// Stand-in for the Weibo SDK (no registry serves it): answers as when Weibo is not installed.
package com.sina.weibo.sdk.openapi.legacy;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class ShortUrlAPI {
    public ShortUrlAPI(Context context, String appKey, Oauth2AccessToken token) {
    }

    /** The Weibo service is not reachable from here: the request fails. */
    public void shorten(String[] longUrls, RequestListener listener) {
        listener.onWeiboException(new WeiboException("Weibo service not reachable"));
    }
}
